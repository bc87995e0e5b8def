// Stands in for es.satec.commons.mime.MimeException (SATEC's MIME reader): error while reading a MIME message.
package es.satec.commons.mime;

@SuppressWarnings("serial")
public class MimeException extends Exception {
	public MimeException() {
		super();
	}

	public MimeException(String mensaje) {
		super(mensaje);
	}
}
