// Stands in for es.satec.commons.mime.lectura.MultiplesNodosMimeException (SATEC's MIME reader): a path that selects several nodes.
package es.satec.commons.mime.lectura;

import es.satec.commons.mime.MimeException;

@SuppressWarnings("serial")
public class MultiplesNodosMimeException extends MimeException {
	public MultiplesNodosMimeException() {
		super();
	}

	public MultiplesNodosMimeException(String mensaje) {
		super(mensaje);
	}
}
