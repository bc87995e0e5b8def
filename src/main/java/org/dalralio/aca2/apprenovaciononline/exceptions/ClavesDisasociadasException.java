package org.dalralio.aca2.apprenovaciononline.exceptions;

/**
 * No hay en la tarjeta clave privada para el certificado que se importa.
 */
@SuppressWarnings("serial")
public class ClavesDisasociadasException extends Exception {
	/**
	 * Thrown by importarCertificado when no private key matches and certificadoRaiz is false.
	 */
	public ClavesDisasociadasException() {
		super();
	}
}
