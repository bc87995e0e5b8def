// Sustituye a IAIK-JCE (iaik.asn1.CodingException): error de codificación ASN.1.
package iaik.asn1;

public class CodingException extends Exception {

	public CodingException(String mensaje) {
		super(mensaje);
	}
}
