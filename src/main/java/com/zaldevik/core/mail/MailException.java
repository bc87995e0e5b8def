package com.zaldevik.core.mail;

/**
 * Error al enviar o leer correo.
 */
@SuppressWarnings("serial")
public class MailException extends Exception {
	/**
	 * Carries only a message. The wrapped exception and its stack trace are not kept.
	 */
	public MailException(String mensaje) {
		super(mensaje);
	}
}
