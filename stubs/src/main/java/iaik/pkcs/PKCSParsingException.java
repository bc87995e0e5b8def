// Sustituye a IAIK-JCE (iaik.pkcs.PKCSParsingException): error al leer una estructura PKCS.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String mensaje) {
		super(mensaje);
	}
}
