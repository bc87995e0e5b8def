package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * La URL no tiene un formato válido.
 */
@SuppressWarnings("serial")
public class urlFormatoKOException extends Exception {
	/**
	 * Carries no message or cause; callers tell failures apart by type.
	 */
	public urlFormatoKOException() {
		super();
	}
}
