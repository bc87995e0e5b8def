package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene OU.
 */
@SuppressWarnings("serial")
public class DNSinOUException extends Exception {
	public DNSinOUException() {
		// DN.getOu throws this with the whole DN text as its message.
		super();
	}

	public DNSinOUException(String mensaje) {
		super(mensaje);
	}
}
