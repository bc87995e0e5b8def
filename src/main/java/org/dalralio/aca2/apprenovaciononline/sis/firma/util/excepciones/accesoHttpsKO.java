package org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones;

/**
 * Error en el acceso HTTPS.
 */
@SuppressWarnings("serial")
public class accesoHttpsKO extends Exception {
	/**
	 * The message is kept by Exception and returned by getMessage.
	 */
	public accesoHttpsKO(String mensaje) {
		super(mensaje);
	}
}
