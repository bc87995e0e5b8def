package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * No se encuentra el certificado en el almacén.
 */
@SuppressWarnings("serial")
public class CertificadoNoEncontradoExcpetion extends Exception {
	/**
	 * Thrown by obtenerKeyAndChain on key store, algorithm or key recovery errors.
	 */
	public CertificadoNoEncontradoExcpetion() {
		super();
	}
}
