package com.zaldevik.core.security.certificate.exceptions;

/**
 * El DN del certificado no tiene T.
 */
@SuppressWarnings("serial")
public class DNSinTException extends Exception {
	public DNSinTException() {
		super();
	}

	/**
	 * DN.getT throws this with the whole DN text as its message.
	 */
	public DNSinTException(String mensaje) {
		super(mensaje);
	}
}
