// Stands in for IAIK-JCE (iaik.security.smime.pkcs10_content): JAF content handler for application/(x-)pkcs10 (the DER request).
package iaik.security.smime;

import iaik.pkcs.pkcs10.CertificateRequest;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class pkcs10_content implements DataContentHandler {

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[0];
	}

	public Object getTransferData(DataFlavor sabor, DataSource ds) throws IOException {
		return getContent(ds);
	}

	public Object getContent(DataSource ds) throws IOException {
		return encrypted_content.leer(ds);
	}

	public void writeTo(Object obj, String tipo, OutputStream os) throws IOException {
		if (obj instanceof CertificateRequest)
			os.write(((CertificateRequest) obj).toByteArray());
		else if (obj instanceof byte[])
			os.write((byte[]) obj);
		else
			throw new IOException("No se puede escribir como " + tipo + ": " + obj);
	}
}
