package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * No se ha podido firmar con la tarjeta.
 */
@SuppressWarnings("serial")
public class ErrorAlFirmarException extends Exception {
	/**
	 * Carries no message or cause; callers tell failures apart by type.
	 */
	public ErrorAlFirmarException() {
		super();
	}
}
