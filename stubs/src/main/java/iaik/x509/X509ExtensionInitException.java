// Sustituye a IAIK-JCE (iaik.x509.X509ExtensionInitException): error al leer una extensión X.509.
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {

	public X509ExtensionInitException(String mensaje) {
		super(mensaje);
	}
}
