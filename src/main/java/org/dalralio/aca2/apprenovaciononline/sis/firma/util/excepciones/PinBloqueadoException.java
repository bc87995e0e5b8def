package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * El PIN de la tarjeta está bloqueado.
 */
@SuppressWarnings("serial")
public class PinBloqueadoException extends Exception {
	/**
	 * Carries no message or cause; callers tell failures apart by type.
	 */
	public PinBloqueadoException() {
		super();
	}
}
