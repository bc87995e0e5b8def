// Stands in for IAIK-JCE (iaik.pkcs.PKCSParsingException): error reading a PKCS structure.
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

	public PKCSParsingException(String mensaje) {
		super(mensaje);
	}
}
