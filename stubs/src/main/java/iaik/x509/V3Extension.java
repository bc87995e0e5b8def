// Stands in for IAIK-JCE (iaik.x509.V3Extension): X.509 v3 extension (OID and ASN.1 value).
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public abstract class V3Extension {

	public abstract ObjectID getObjectID();

	/** El valor de la extensión (el contenido de extnValue) ya decodificado. */
	public abstract ASN1Object toASN1Object();
}
