package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.excepciones;

/**
 * No se ha indicado el PIN de la tarjeta.
 */
@SuppressWarnings("serial")
public class NoHayPinException extends Exception {
	/**
	 * Carries no message; the exception type alone signals the missing PIN.
	 */
	public NoHayPinException() {
		super();
	}
}
