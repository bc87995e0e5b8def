// Stands in for IAIK-JCE (iaik.security.smime.encrypted_content): JAF content handler for application/(x-)pkcs7-mime.
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

public class encrypted_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[0];
	}

	public Object getTransferData(DataFlavor sabor, DataSource ds) throws IOException {
		return getContent(ds);
	}

	static byte[] leer(DataSource ds) throws IOException {
		InputStream is = ds.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;)
			bos.write(buf, 0, n);
		is.close();
		return bos.toByteArray();
	}

	/** Un signed-data (o certs-only) da un SignedContent; un enveloped-data, un EncryptedContent. */
	public Object getContent(DataSource ds) throws IOException {
		byte[] der = leer(ds);
		try {
			ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
			if (CMSObjectIdentifiers.signedData.equals(ci.getContentType()))
				return new SignedContent(der);
			if (CMSObjectIdentifiers.envelopedData.equals(ci.getContentType()))
				return new EncryptedContent(der);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.toString());
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
		throw new IOException("Contenido PKCS#7 no admitido");
	}

	public void writeTo(Object obj, String tipo, OutputStream os) throws IOException {
		try {
			if (obj instanceof SignedContent)
				((SignedContent) obj).writeTo(os);
			else if (obj instanceof EncryptedContent)
				os.write(((EncryptedContent) obj).cifrado());
			else if (obj instanceof byte[])
				os.write((byte[]) obj);
			else
				throw new IOException("No se puede escribir como " + tipo + ": " + obj);
		} catch (MessagingException e) {
			throw new IOException(e.toString());
		}
	}
}
