package org.dalralio.aca2.apprenovaciononline.erroresws;

/**
 * El servicio de renovación no ha respondido a tiempo.
 */
@SuppressWarnings("serial")
public class TimeOutWsException extends Exception {
	/**
	 * No-message form; getMessage() then returns null.
	 */
	public TimeOutWsException() {
		super();
	}

	public TimeOutWsException(String mensaje) {
		super(mensaje);
	}
}
