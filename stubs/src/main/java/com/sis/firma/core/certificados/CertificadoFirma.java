// Stands in for the certificate-validation service client (com.sis.firma.core.certificados.CertificadoFirma): a certificate and the checks to ask for.
package com.sis.firma.core.certificados;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateEncodingException;
import java.util.Base64;

/**
 * Certificado que se env&iacute;a a validar, con los tipos de validaci&oacute;n pedidos.
 */
public class CertificadoFirma {

	private static final String VALIDACION_CADUCIDAD = "CADUCIDAD";
	private static final String VALIDACION_CONFIANZA = "CONFIANZA";
	private static final String VALIDACION_REVOCACION = "REVOCACION";

	private X509Certificate certificado;
	private String tiposValidacion = "";

	public CertificadoFirma(X509Certificate certificado) {
		this.certificado = certificado;
	}

	/** Pide las tres validaciones: caducidad, confianza en la CA y revocaci&oacute;n. */
	public void establecerValidacionTotal() {
		tiposValidacion = VALIDACION_CADUCIDAD + "," + VALIDACION_CONFIANZA + "," + VALIDACION_REVOCACION;
	}

	public String certBase64() throws CertificateEncodingException {
		return Base64.getEncoder().encodeToString(certificado.getEncoded());
	}

	public String toStringTiposValidacion() {
		return tiposValidacion;
	}
}
