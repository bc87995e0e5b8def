package com.zaldevik.core.mail.Exception;

/**
 * Error al firmar el correo.
 */
@SuppressWarnings("serial")
public class FirmaMailKOException extends Exception {
	/**
	 * Internal failure, turned into ErrorSignMessageException by the public wrapper methods.
	 */
	public FirmaMailKOException() {
		super();
	}
}
