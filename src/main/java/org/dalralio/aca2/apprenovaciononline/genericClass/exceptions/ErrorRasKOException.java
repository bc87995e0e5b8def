package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * No se encuentra la RA del certificado.
 */
@SuppressWarnings("serial")
public class ErrorRasKOException extends Exception {
	/**
	 * Carries no message or cause, so callers can tell it apart only by its type.
	 */
	public ErrorRasKOException() {
		super();
	}
}
