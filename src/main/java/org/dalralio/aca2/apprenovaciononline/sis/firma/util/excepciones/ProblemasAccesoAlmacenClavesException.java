package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * No se puede acceder al almacén de claves.
 */
@SuppressWarnings("serial")
public class ProblemasAccesoAlmacenClavesException extends Exception {
	/**
	 * Thrown by obtenerKeyAndChain when the store is null, unreadable or fails otherwise.
	 */
	public ProblemasAccesoAlmacenClavesException() {
		super();
	}
}
