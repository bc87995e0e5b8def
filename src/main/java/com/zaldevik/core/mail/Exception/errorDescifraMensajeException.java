package com.zaldevik.core.mail.Exception;

/**
 * Error al descifrar el mensaje.
 */
@SuppressWarnings("serial")
public class errorDescifraMensajeException extends Exception {
	/**
	 * Holds the text of the exception that stopped the decryption.
	 */
	public errorDescifraMensajeException(String mensaje) {
		super(mensaje);
	}
}
