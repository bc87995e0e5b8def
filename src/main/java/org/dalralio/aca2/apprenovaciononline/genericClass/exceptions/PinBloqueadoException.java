package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * El PIN de la tarjeta está bloqueado.
 */
@SuppressWarnings("serial")
public class PinBloqueadoException extends Exception {
	/**
	 * openAuthorizedSession raises it when the token error text contains CKR_PIN_LOCKED.
	 */
	public PinBloqueadoException() {
		super();
	}
}
