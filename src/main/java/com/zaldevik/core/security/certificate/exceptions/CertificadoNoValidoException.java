package com.zaldevik.core.security.certificate.exceptions;

/**
 * El certificado no es valido.
 */
@SuppressWarnings("serial")
public class CertificadoNoValidoException extends Exception {
	/**
	 * With no message, getMessage() returns null.
	 */
	public CertificadoNoValidoException() {
		super();
	}
}
