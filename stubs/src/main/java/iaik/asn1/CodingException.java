// Stands in for IAIK-JCE (iaik.asn1.CodingException): ASN.1 coding error.
package iaik.asn1;

public class CodingException extends Exception {

	public CodingException(String mensaje) {
		super(mensaje);
	}
}
