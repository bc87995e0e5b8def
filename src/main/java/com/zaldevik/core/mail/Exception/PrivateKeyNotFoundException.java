package com.zaldevik.core.mail.Exception;

/**
 * No se encuentra la clave privada.
 */
@SuppressWarnings("serial")
public class PrivateKeyNotFoundException extends Exception {
	/**
	 * Thrown by AlmacenP12Mngr when the store holds no key entry.
	 */
	public PrivateKeyNotFoundException() {
		super();
	}
}
