package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * El PIN de la tarjeta es incorrecto.
 */
@SuppressWarnings("serial")
public class PinIncorrectException extends Exception {
	/**
	 * Also raised for any other token error while opening a session or logging in.
	 */
	public PinIncorrectException() {
		super();
	}
}
