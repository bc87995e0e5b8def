/*
 * Checked exception created either with no detail or with a message that getMessage later returns.
 */
package com.zaldevik.core.security.certificate.exceptions;

/**
 * No se conoce la clave privada.
 */
@SuppressWarnings("serial")
public class ClavePrivadaDesconocidaException extends Exception {
	public ClavePrivadaDesconocidaException() {
		super();
	}

	public ClavePrivadaDesconocidaException(String mensaje) {
		super(mensaje);
	}
}
