// Sustituye a IAIK-JCE (iaik.x509.V3Extension): extensión X.509 v3 (OID y valor ASN.1).
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public abstract class V3Extension {

	public abstract ObjectID getObjectID();

	/** El valor de la extensión (el contenido de extnValue) ya decodificado. */
	public abstract ASN1Object toASN1Object();
}
