package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * La tarjeta no está soportada.
 */
@SuppressWarnings("serial")
public class TarjetaNoSoportadaException extends Exception {
	/**
	 * Declared by TarjetaTO.obtenerTarjeta; it carries no message.
	 */
	public TarjetaNoSoportadaException() {
		super();
	}
}
