// Stands in for es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler (SATEC's MIME reader): JAF content handler for message/rfc822.
package es.satec.commons.mime.lectura.contentHandlers;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/** Da el contenido message/rfc822 como MimeMessage y lo escribe de vuelta. */
public class RFC822DataContentHandler implements DataContentHandler {

	private static final ActivationDataFlavor SABOR = new ActivationDataFlavor(MimeMessage.class, "message/rfc822", "Message");

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { SABOR };
	}

	public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
		return SABOR.equals(df) ? getContent(ds) : null;
	}

	public Object getContent(DataSource ds) throws IOException {
		try {
			return new MimeMessage(null, ds.getInputStream());
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
	}

	public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
		if (!(obj instanceof Message))
			throw new IOException("\"" + mimeType + "\" necesita un Message, no " + obj.getClass().getName());
		try {
			((Message) obj).writeTo(os);
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
	}
}
