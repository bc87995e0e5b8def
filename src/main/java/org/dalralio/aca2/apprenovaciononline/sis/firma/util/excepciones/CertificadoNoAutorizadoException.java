package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * El certificado no está autorizado.
 */
@SuppressWarnings("serial")
public class CertificadoNoAutorizadoException extends Exception {
	/**
	 * Carries no message or cause; callers tell failures apart by type.
	 */
	public CertificadoNoAutorizadoException() {
		super();
	}
}
