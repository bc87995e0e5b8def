package com.zaldevik.core.security.firma.iaik.exceptions;

/**
 * Error al tratar el eml.
 */
@SuppressWarnings("serial")
public class EmlKOException extends Exception {
	/**
	 * Only a message is kept; no cause is chained.
	 */
	public EmlKOException(String mensaje) {
		super(mensaje);
	}
}
