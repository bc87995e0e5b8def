package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene SERIALNUMBER.
 */
@SuppressWarnings("serial")
public class DNSinNumSerieException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public DNSinNumSerieException() {
		super();
	}

	public DNSinNumSerieException(String mensaje) {
		super(mensaje);
	}
}
