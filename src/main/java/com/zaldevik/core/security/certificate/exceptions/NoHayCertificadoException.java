/*
 * Checked exception with only an empty constructor, so getMessage returns null.
 */
package com.zaldevik.core.security.certificate.exceptions;

/**
 * No hay certificado.
 */
@SuppressWarnings("serial")
public class NoHayCertificadoException extends Exception {
	public NoHayCertificadoException() {
		super();
	}
}
