package com.zaldevik.core.mail.objetos;

/**
 * Resultado de un env&iacute;o masivo: direcciones enviadas y no enviadas.
 */
public class ResultadoEnvioTO {

	/**
	 * Both counters start at zero until set, so an unset result reads as nothing sent.
	 */
	private int sentAddress;
	private int unsentAddress;

	public int getSentAddress() {
		return sentAddress;
	}

	public void setSentAddress(int sentAddress) {
		this.sentAddress = sentAddress;
	}

	public int getUnsentAddress() {
		return unsentAddress;
	}

	public void setUnsentAddress(int unsentAddress) {
		this.unsentAddress = unsentAddress;
	}
}
