// Stands in for IAIK-JCE (iaik.asn1.ObjectID): object identifier over BouncyCastle ASN1ObjectIdentifier.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectID extends ASN1Object {

	public static final ObjectID country = new ObjectID("2.5.4.6");
	public static final ObjectID organization = new ObjectID("2.5.4.10");
	public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
	public static final ObjectID stateOrProvince = new ObjectID("2.5.4.8");
	public static final ObjectID locality = new ObjectID("2.5.4.7");
	public static final ObjectID title = new ObjectID("2.5.4.12");
	public static final ObjectID givenName = new ObjectID("2.5.4.42");
	public static final ObjectID surName = new ObjectID("2.5.4.4");
	public static final ObjectID commonName = new ObjectID("2.5.4.3");
	public static final ObjectID serialNumber = new ObjectID("2.5.4.5");
	public static final ObjectID description = new ObjectID("2.5.4.13");
	public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");
	public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3");
	public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");
	public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1");

	public ObjectID(String oid) {
		super(new ASN1ObjectIdentifier(oid));
	}

	/** El nombre y el nombre corto no se usan: Name.toString() sigue el formato del JDK. */
	public ObjectID(String oid, String nombre, String nombreCorto) {
		this(oid);
	}
}
