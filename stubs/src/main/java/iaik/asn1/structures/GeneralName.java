// Stands in for IAIK-JCE (iaik.asn1.structures.GeneralName): general name over BouncyCastle GeneralName.
package iaik.asn1.structures;

public class GeneralName {

	public static final int rfc822Name = org.bouncycastle.asn1.x509.GeneralName.rfc822Name;

	final org.bouncycastle.asn1.x509.GeneralName nombre;

	public GeneralName(int tipo, Object valor) {
		nombre = new org.bouncycastle.asn1.x509.GeneralName(tipo, valor.toString());
	}
}
