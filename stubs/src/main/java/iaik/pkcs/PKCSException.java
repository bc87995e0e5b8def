// Stands in for IAIK-JCE (iaik.pkcs.PKCSException): error in a PKCS structure.
package iaik.pkcs;

public class PKCSException extends Exception {

	public PKCSException(String mensaje) {
		super(mensaje);
	}
}
