package com.zaldevik.core.security.certificate.exceptions;

/**
 * El CN del certificado no tiene el formato esperado.
 */
@SuppressWarnings("serial")
public class CNException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public CNException() {
		super();
	}

	public CNException(String mensaje) {
		super(mensaje);
	}
}
