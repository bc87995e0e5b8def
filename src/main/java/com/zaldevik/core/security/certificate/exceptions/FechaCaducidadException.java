/*
 * Checked exception whose message constructor keeps its text for getMessage; the empty one leaves
 * it null.
 */
package com.zaldevik.core.security.certificate.exceptions;

/**
 * El certificado ha caducado.
 */
@SuppressWarnings("serial")
public class FechaCaducidadException extends Exception {
	public FechaCaducidadException() {
		super();
	}

	public FechaCaducidadException(String mensaje) {
		super(mensaje);
	}
}
