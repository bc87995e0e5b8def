// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.ContentInfo): ContentInfo of a SignedData, generated with BouncyCastle.
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSException;

import java.io.IOException;

public class ContentInfo {

	private final SignedData signedData;

	public ContentInfo(SignedData signedData) {
		this.signedData = signedData;
	}

	/** Firma y codifica en DER. */
	public byte[] toByteArray() throws PKCSException {
		try {
			return signedData.generar().getEncoded("DER");
		} catch (IOException e) {
			throw new PKCSException(e.toString());
		}
	}
}
