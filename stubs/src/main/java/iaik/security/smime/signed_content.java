// Stands in for IAIK-JCE (iaik.security.smime.signed_content): JAF content handler for multipart/signed and application/(x-)pkcs7-signature.
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;

public class signed_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[0];
	}

	public Object getTransferData(DataFlavor sabor, DataSource ds) throws IOException {
		return getContent(ds);
	}

	/** Un multipart/signed da un SignedContent; una firma suelta, sus octetos. */
	public Object getContent(DataSource ds) throws IOException {
		try {
			if (new ContentType(ds.getContentType()).match("multipart/signed"))
				return new SignedContent(ds);
			return encrypted_content.leer(ds);
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
	}

	public void writeTo(Object obj, String tipo, OutputStream os) throws IOException {
		try {
			if (obj instanceof Multipart)
				((Multipart) obj).writeTo(os);
			else if (obj instanceof byte[])
				os.write((byte[]) obj);
			else
				throw new IOException("No se puede escribir como " + tipo + ": " + obj);
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
	}
}
