package com.zaldevik.core.mail.Exception;

/**
 * No se encuentra el certificado.
 */
@SuppressWarnings("serial")
public class CertificadoNotFoundExceptio extends Exception {
	/**
	 * Thrown when the PKCS#12 file cannot be opened; carries no message.
	 */
	public CertificadoNotFoundExceptio() {
		super();
	}
}
