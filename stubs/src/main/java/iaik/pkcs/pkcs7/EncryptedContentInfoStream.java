// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.EncryptedContentInfoStream): the encrypted content of an EnvelopedData and its algorithm.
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
