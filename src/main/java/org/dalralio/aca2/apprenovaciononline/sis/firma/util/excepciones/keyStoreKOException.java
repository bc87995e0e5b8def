package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * No se puede abrir el almacén de claves de la tarjeta.
 */
@SuppressWarnings("serial")
public class keyStoreKOException extends Exception {
	/**
	 * Thrown by PrivateKeyAndChain.getKeyStore; carries no message or cause.
	 */
	public keyStoreKOException() {
		super();
	}
}
