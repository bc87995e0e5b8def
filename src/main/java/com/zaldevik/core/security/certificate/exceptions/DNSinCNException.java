package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene CN.
 */
@SuppressWarnings("serial")
public class DNSinCNException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public DNSinCNException() {
		super();
	}

	public DNSinCNException(String mensaje) {
		super(mensaje);
	}
}
