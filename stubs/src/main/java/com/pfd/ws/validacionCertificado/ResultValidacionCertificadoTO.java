// Stands in for the certificate-validation service client (com.pfd.ws.validacionCertificado.ResultValidacionCertificadoTO): the service's answer.
package com.pfd.ws.validacionCertificado;

/**
 * Resultado de la validaci&oacute;n: CERTIFICADO_OK, CERTIFICADO_CADUCADO, CERTIFICADO_REVOCADO,
 * CERTIFICADO_CASKO, CERTIFICADO_AUN_SIN_VIGENCIA o CRLS_KO.
 */
public class ResultValidacionCertificadoTO {

	private String resultado;

	public ResultValidacionCertificadoTO(String resultado) {
		this.resultado = resultado;
	}

	public String getResultado() {
		return resultado;
	}
}
