// Sustituye a IAIK-JCE (iaik.x509.X509ExtensionException): error en una extensión X.509.
package iaik.x509;

public class X509ExtensionException extends Exception {

	public X509ExtensionException(String mensaje) {
		super(mensaje);
	}
}
