package com.zaldevik.core.mail.Exception;

/**
 * Error al tratar el mensaje.
 */
@SuppressWarnings("serial")
public class MensajeKOException extends Exception {
	/**
	 * Raised when the MIME content of a message cannot be read.
	 */
	public MensajeKOException() {
		super();
	}
}
