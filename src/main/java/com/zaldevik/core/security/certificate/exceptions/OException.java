package com.zaldevik.core.security.certificate.exceptions;

/**
 * La O del certificado no tiene el formato esperado.
 */
@SuppressWarnings("serial")
public class OException extends Exception {
	/**
	 * This is the only constructor, so every instance is built with a message.
	 */
	public OException(String mensaje) {
		super(mensaje);
	}
}
