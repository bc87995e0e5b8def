package com.zaldevik.core.security.firma.iaik.exceptions;

/**
 * La firma no es correcta.
 */
@SuppressWarnings("serial")
public class ErrorFirmaException extends Exception {
	/**
	 * Carries no message; the caller learns only that verification failed.
	 */
	public ErrorFirmaException() {
		super();
	}
}
