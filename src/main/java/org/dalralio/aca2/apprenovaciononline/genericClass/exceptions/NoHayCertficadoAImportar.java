package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * El servicio no ha devuelto un certificado válido que importar.
 */
@SuppressWarnings("serial")
public class NoHayCertficadoAImportar extends Exception {
	/**
	 * Thrown when the text does not parse as X.509 or holds no certificate.
	 */
	public NoHayCertficadoAImportar() {
		super();
	}
}
