// Stands in for IAIK-JCE (iaik.asn1.structures.AttributeValue): a PKCS#9 attribute value with its type.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

public abstract class AttributeValue {

	public abstract ObjectID getAttributeType();

	public abstract ASN1Object toASN1Object() throws CodingException;
}
