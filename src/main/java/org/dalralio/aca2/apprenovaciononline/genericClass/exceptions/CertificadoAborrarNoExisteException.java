package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * No está en la tarjeta el certificado que se va a renovar.
 */
@SuppressWarnings("serial")
public class CertificadoAborrarNoExisteException extends Exception {
	/**
	 * Thrown by the RenovacionTarjeta constructor when no initialized slot holds that serial
	 * number.
	 */
	public CertificadoAborrarNoExisteException() {
		super();
	}
}
