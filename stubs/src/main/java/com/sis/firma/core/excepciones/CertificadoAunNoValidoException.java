// Stands in for the certificate-validation service client (com.sis.firma.core.excepciones.CertificadoAunNoValidoException).
package com.sis.firma.core.excepciones;

/**
 * El certificado a&uacute;n no ha entrado en vigor.
 */
@SuppressWarnings("serial")
public class CertificadoAunNoValidoException extends Exception {
	public CertificadoAunNoValidoException() {
		super();
	}
}
