// Stands in for the certificate-validation service client (com.sis.firma.core.excepciones.CertificadoCaducadoException).
package com.sis.firma.core.excepciones;

/**
 * El certificado est&aacute; caducado.
 */
@SuppressWarnings("serial")
public class CertificadoCaducadoException extends Exception {
	public CertificadoCaducadoException() {
		super();
	}
}
