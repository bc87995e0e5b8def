// Stands in for es.satec.commons.mime.lectura.NodoMime (SATEC's MIME reader): one node of the MIME tree, over a JavaMail Part.
package es.satec.commons.mime.lectura;

import es.satec.commons.mime.MimeException;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimePart;

public class NodoMime {

	protected final String ruta;
	protected final Part parte;

	public NodoMime(String ruta, Part parte) {
		this.ruta = ruta;
		this.parte = parte;
	}

	public String getRuta() {
		return ruta;
	}

	public RutaMime getRutaMime() {
		return new RutaMime(ruta);
	}

	public Part getMimePart() {
		return parte;
	}

	public ContentType getContentType() throws MimeException {
		try {
			return new ContentType(parte.getContentType());
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		}
	}

	public String getContentDisposition() throws MimeException {
		try {
			return parte.getDisposition();
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		}
	}

	public String getContentLanguage() throws MimeException {
		try {
			String[] idiomas = parte instanceof MimePart ? ((MimePart) parte).getContentLanguage() : null;
			return idiomas == null ? null : String.join(",", idiomas);
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		}
	}

	public String getFileName() throws MimeException {
		try {
			return parte.getFileName();
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		}
	}

	/** Contenido según los manejadores de JAF registrados para su tipo (texto, mensaje, contenido firmado...). */
	public Object getContenido() throws MimeException {
		try {
			return parte.getContent();
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		} catch (IOException e) {
			throw new MimeException(e.toString());
		}
	}

	/** Contenido descodificado del nodo (en un message/rfc822, el mensaje adjunto; en la raíz, el cuerpo). */
	public InputStream getInputStream() throws IOException, MimeException {
		try {
			return parte.getInputStream();
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		}
	}
}
