/*
 * Checked exception carrying a message, raised when signing fails.
 */
package com.zaldevik.core.security.firma.iaik.exceptions;

/**
 * Error al firmar.
 */
@SuppressWarnings("serial")
public class ErrorAlFirmarException extends Exception {
	public ErrorAlFirmarException(String mensaje) {
		super(mensaje);
	}
}
