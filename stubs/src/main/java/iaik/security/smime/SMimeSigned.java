// Stands in for IAIK-JCE (iaik.security.smime.SMimeSigned): the SignedData of an S/MIME message (see SignedDataStream).
package iaik.security.smime;

import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs7.SignedDataStream;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.cms.CMSSignedData;

public class SMimeSigned extends SignedDataStream {

	/** Lee un SignedData implícito (application/pkcs7-mime) en DER/BER. */
	public SMimeSigned(InputStream is) throws IOException {
		decode(is);
	}

	SMimeSigned(CMSSignedData firmado, byte[] contenido) {
		this.firmado = firmado;
		this.contenido = contenido;
		this.modo = firmado.isDetachedSignature() ? EXPLICIT : IMPLICIT;
	}

	public void decode(InputStream is) throws IOException {
		try {
			super.decode(is);
		} catch (PKCSParsingException e) {
			throw new IOException(e.toString());
		}
	}
}
