// Stands in for es.satec.commons.mime.lectura.LectorMime (SATEC's MIME reader): selects the nodes of a message by path, with JavaMail.
package es.satec.commons.mime.lectura;

import es.satec.commons.mime.MimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Rutas: "" es el mensaje; "/i" es el hijo i del nodo anterior ("/0/1": hijo 1 del hijo 0).
 * Los hijos de un multipart son sus partes; la parte 0 de un multipart/signed (el contenido firmado)
 * es un SignedNodoMime. Un application/pkcs7-mime firmado tiene un solo hijo "0", su contenido
 * encapsulado, tambi&eacute;n SignedNodoMime. Las dem&aacute;s partes no tienen hijos.
 */
public class LectorMime {

	private final MimeMessage mensaje;

	public LectorMime(MimeMessage mensaje) {
		this.mensaje = mensaje;
	}

	public NodoMime selectNodo(String ruta) throws MultiplesNodosMimeException, MimeException {
		NodoMime nodo = new NodoMime("", mensaje);
		for (String tramo : ruta.split("/")) {
			if (tramo.length() > 0)
				nodo = hijo(nodo, tramo);
		}
		return nodo;
	}

	private static NodoMime hijo(NodoMime nodo, String tramo) throws MimeException {
		Part parte = nodo.getMimePart();
		String ruta = nodo.getRuta() + "/" + tramo;
		try {
			int indice = Integer.parseInt(tramo);
			if (parte.isMimeType("multipart/*")) {
				MimeMultipart multipart = new MimeMultipart(new MimePartDataSource((MimePart) parte));
				if (indice < 0 || indice >= multipart.getCount())
					throw new MimeException("No existe el nodo " + ruta);
				if (indice == 0 && parte.isMimeType("multipart/signed"))
					return new SignedNodoMime(ruta, multipart.getBodyPart(0), multipart);
				return new NodoMime(ruta, multipart.getBodyPart(indice));
			}
			if (indice == 0 && (parte.isMimeType("application/pkcs7-mime") || parte.isMimeType("application/x-pkcs7-mime"))) {
				CMSSignedData firmado = new CMSSignedData(parte.getInputStream());
				byte[] contenido = (byte[]) firmado.getSignedContent().getContent();
				return new SignedNodoMime(ruta, new MimeBodyPart(new ByteArrayInputStream(contenido)), firmado);
			}
			throw new MimeException("No existe el nodo " + ruta);
		} catch (NumberFormatException e) {
			throw new MimeException("Ruta no valida: " + ruta);
		} catch (MessagingException e) {
			throw new MimeException(e.toString());
		} catch (IOException e) {
			throw new MimeException(e.toString());
		} catch (CMSException e) {
			throw new MimeException(e.toString());
		} catch (RuntimeException e) {
			// contenido PKCS#7 que no es un SignedData con contenido
			throw new MimeException(e.toString());
		}
	}
}
