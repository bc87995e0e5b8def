package org.dalralio.aca2.apprenovaciononline.genericClass.exceptions;

/**
 * El objeto de la tarjeta no es de un tipo conocido.
 */
@SuppressWarnings("serial")
public class TipoObjetoNoDefinidoException extends Exception {
	/**
	 * Marks objects whose class is not handled; callers catch it and move on.
	 */
	public TipoObjetoNoDefinidoException() {
		super();
	}
}
