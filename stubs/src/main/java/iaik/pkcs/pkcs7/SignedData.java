// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.SignedData): SignedData in memory (see SignedDataStream).
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSParsingException;

import java.io.IOException;
import java.io.InputStream;

public class SignedData extends SignedDataStream {

	/** modo 1 = implícito (el contenido va dentro), 2 = explícito (firma separada). */
	public SignedData(byte[] contenido, int modo) {
		this.contenido = contenido;
		this.modo = modo;
	}

	public SignedData(InputStream is) throws PKCSParsingException, IOException {
		decode(is);
	}

	/** El contenido firmado, o null si la firma va separada. */
	public byte[] getContent() {
		return contenido;
	}
}
