package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene O.
 */
@SuppressWarnings("serial")
public class DNSinOException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public DNSinOException() {
		super();
	}

	public DNSinOException(String mensaje) {
		super(mensaje);
	}
}
