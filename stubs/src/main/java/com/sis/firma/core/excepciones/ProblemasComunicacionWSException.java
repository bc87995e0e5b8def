// Stands in for the certificate-validation service client (com.sis.firma.core.excepciones.ProblemasComunicacionWSException).
package com.sis.firma.core.excepciones;

/**
 * No se ha podido consultar el servicio de validaci&oacute;n.
 */
@SuppressWarnings("serial")
public class ProblemasComunicacionWSException extends Exception {
	public ProblemasComunicacionWSException(String mensaje) {
		super(mensaje);
	}
}
