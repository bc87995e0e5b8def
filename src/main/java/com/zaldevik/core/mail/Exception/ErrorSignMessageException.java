package com.zaldevik.core.mail.Exception;

/**
 * Error al firmar el mensaje.
 */
@SuppressWarnings("serial")
public class ErrorSignMessageException extends Exception {
	/**
	 * Wraps any signing or encryption failure; the cause is not kept.
	 */
	public ErrorSignMessageException() {
		super();
	}
}
