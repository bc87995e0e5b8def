// Stands in for the certificate-validation service client (com.sis.firma.core.excepciones.urlHttpNotFoundException).
package com.sis.firma.core.excepciones;

/**
 * No se encuentra la direcci&oacute;n del servicio de validaci&oacute;n.
 */
@SuppressWarnings("serial")
public class urlHttpNotFoundException extends Exception {
	public urlHttpNotFoundException(String mensaje) {
		super(mensaje);
	}
}
