package com.zaldevik.core.security.certificate.exceptions;

/**
 * No se ha podido obtener la lista de CRLs.
 */
@SuppressWarnings("serial")
public class ListCrlsKOException extends Exception {
	/**
	 * The message stays null here; the other constructor carries a description.
	 */
	public ListCrlsKOException() {
		super();
	}

	public ListCrlsKOException(String mensaje) {
		super(mensaje);
	}
}
