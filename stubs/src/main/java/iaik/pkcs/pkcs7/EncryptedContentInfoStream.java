// Sustituye a IAIK-JCE (iaik.pkcs.pkcs7.EncryptedContentInfoStream): el contenido cifrado de un EnvelopedData y su algoritmo.
package iaik.pkcs.pkcs7;

public class EncryptedContentInfoStream {

	private final String algoritmo;

	EncryptedContentInfoStream(String algoritmo) {
		this.algoritmo = algoritmo;
	}

	public String toString() {
		return "contenido cifrado con " + algoritmo;
	}
}
