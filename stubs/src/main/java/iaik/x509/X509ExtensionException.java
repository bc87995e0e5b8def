// Stands in for IAIK-JCE (iaik.x509.X509ExtensionException): error in an X.509 extension.
package iaik.x509;

public class X509ExtensionException extends Exception {

	public X509ExtensionException(String mensaje) {
		super(mensaje);
	}
}
