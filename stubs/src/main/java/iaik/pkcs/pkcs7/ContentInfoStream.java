// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.ContentInfoStream): reads a ContentInfo and gives its content, with BouncyCastle.
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;

public class ContentInfoStream {

	private final ContentInfo contentInfo;

	public ContentInfoStream(InputStream is) throws IOException, PKCSParsingException {
		try {
			contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(SignedDataStream.leer(is)));
		} catch (IllegalArgumentException e) {
			throw new PKCSParsingException(e.toString());
		}
	}

	/** La codificación del contenido (p. ej. el SignedData). */
	public InputStream getContentInputStream() throws IOException {
		return new ByteArrayInputStream(contentInfo.getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER));
	}
}
