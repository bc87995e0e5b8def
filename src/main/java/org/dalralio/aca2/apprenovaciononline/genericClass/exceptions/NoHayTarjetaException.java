package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * No hay ninguna tarjeta en los lectores.
 */
@SuppressWarnings("serial")
public class NoHayTarjetaException extends Exception {
	/**
	 * TarjetaTO.obtenerTarjeta throws it when no slot holds an initialized token.
	 */
	public NoHayTarjetaException() {
		super();
	}
}
