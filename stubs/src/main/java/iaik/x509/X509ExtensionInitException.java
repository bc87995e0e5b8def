// Stands in for IAIK-JCE (iaik.x509.X509ExtensionInitException): error reading an X.509 extension.
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException {

	public X509ExtensionInitException(String mensaje) {
		super(mensaje);
	}
}
