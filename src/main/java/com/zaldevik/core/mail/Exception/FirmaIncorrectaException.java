package com.zaldevik.core.mail.Exception;

/**
 * La firma del mensaje no es correcta.
 */
@SuppressWarnings("serial")
public class FirmaIncorrectaException extends Exception {
	/**
	 * Raised alike for a bad signature and a rejected signer certificate.
	 */
	public FirmaIncorrectaException() {
		super();
	}
}
