/*
 * Checked exception with no message or cause; callers must declare or catch it.
 */
package com.zaldevik.core.security.certificate.exceptions;

/**
 * El certificado esta revocado.
 */
@SuppressWarnings("serial")
public class CertificadoRevocadoException extends Exception {
	public CertificadoRevocadoException() {
		super();
	}
}
