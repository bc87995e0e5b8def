// Stands in for IAIK-JCE (iaik.asn1.structures.GeneralNames): list of general names over BouncyCastle.
package iaik.asn1.structures;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

public class GeneralNames implements ASN1Encodable {

	private final List<org.bouncycastle.asn1.x509.GeneralName> nombres = new ArrayList<org.bouncycastle.asn1.x509.GeneralName>();

	public GeneralNames() {
	}

	public void addName(GeneralName nombre) {
		nombres.add(nombre.nombre);
	}

	public ASN1Primitive toASN1Primitive() {
		return new org.bouncycastle.asn1.x509.GeneralNames(
				nombres.toArray(new org.bouncycastle.asn1.x509.GeneralName[nombres.size()])).toASN1Primitive();
	}
}
