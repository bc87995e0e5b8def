package com.zaldevik.core.security.firma.iaik.exceptions;

/**
 * Error al firmar los datos.
 */
@SuppressWarnings("serial")
public class FirmarDatosKOException extends Exception {
	/**
	 * Only a message is kept; the original exception is not chained.
	 */
	public FirmarDatosKOException(String mensaje) {
		super(mensaje);
	}
}
