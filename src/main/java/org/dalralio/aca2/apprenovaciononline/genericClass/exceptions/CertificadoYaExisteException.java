package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * El certificado que se importa ya está en la tarjeta.
 */
@SuppressWarnings("serial")
public class CertificadoYaExisteException extends Exception {
	/**
	 * Raised by importarCertificado when the serial is already on the token, before anything is
	 * written.
	 */
	public CertificadoYaExisteException() {
		super();
	}
}
