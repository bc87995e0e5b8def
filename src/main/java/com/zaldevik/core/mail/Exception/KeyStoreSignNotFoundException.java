package com.zaldevik.core.mail.Exception;

/**
 * No se encuentra el almacen de firma.
 */
@SuppressWarnings("serial")
public class KeyStoreSignNotFoundException extends Exception {
	/**
	 * Declared by the signing methods; carries no message or cause.
	 */
	public KeyStoreSignNotFoundException() {
		super();
	}
}
