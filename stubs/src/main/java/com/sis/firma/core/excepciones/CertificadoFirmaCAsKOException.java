// Stands in for the certificate-validation service client (com.sis.firma.core.excepciones.CertificadoFirmaCAsKOException).
package com.sis.firma.core.excepciones;

/**
 * La CA emisora del certificado no es de confianza.
 */
@SuppressWarnings("serial")
public class CertificadoFirmaCAsKOException extends Exception {
	public CertificadoFirmaCAsKOException() {
		super();
	}
}
