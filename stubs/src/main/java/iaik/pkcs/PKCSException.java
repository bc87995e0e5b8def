// Sustituye a IAIK-JCE (iaik.pkcs.PKCSException): error en una estructura PKCS.
package iaik.pkcs;

public class PKCSException extends Exception {

	public PKCSException(String mensaje) {
		super(mensaje);
	}
}
