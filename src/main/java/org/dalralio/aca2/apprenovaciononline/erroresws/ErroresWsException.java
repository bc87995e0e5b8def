package org.dalralio.aca2.apprenovaciononline.erroresws;

/**
 * El servicio de renovación ha rechazado la petición; el mensaje es la clave del texto que se muestra.
 */
@SuppressWarnings("serial")
public class ErroresWsException extends Exception {
	/**
	 * Only a message form exists, so every rejection must carry its key.
	 */
	public ErroresWsException(String mensaje) {
		super(mensaje);
	}
}
