/*
 * Checked exception with no message, raised when there is no eml.
 */
package com.zaldevik.core.security.firma.iaik.exceptions;

/**
 * No hay eml.
 */
@SuppressWarnings("serial")
public class NoHayEmlException extends Exception {
	public NoHayEmlException() {
		super();
	}
}
