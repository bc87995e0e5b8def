package com.zaldevik.core.security.certificate.exceptions;

/**
 * El OID del certificado no es el esperado.
 */
@SuppressWarnings("serial")
public class OIDKOException extends Exception {
	/**
	 * This is the only constructor, so the message of this exception is always null.
	 */
	public OIDKOException() {
		super();
	}
}
