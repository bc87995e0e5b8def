package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene E.
 */
@SuppressWarnings("serial")
public class DNSinEException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public DNSinEException() {
		super();
	}

	public DNSinEException(String mensaje) {
		super(mensaje);
	}
}
