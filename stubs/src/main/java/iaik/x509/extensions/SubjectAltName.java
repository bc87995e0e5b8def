// Stands in for IAIK-JCE (iaik.x509.extensions.SubjectAltName): subjectAltName extension over BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.x509.Extension;

public class SubjectAltName extends V3Extension {

	private final GeneralNames nombres;

	public SubjectAltName(GeneralNames nombres) {
		this.nombres = nombres;
	}

	public ObjectID getObjectID() {
		return new ObjectID(Extension.subjectAlternativeName.getId());
	}

	public ASN1Object toASN1Object() {
		return new ASN1Object(nombres);
	}
}
