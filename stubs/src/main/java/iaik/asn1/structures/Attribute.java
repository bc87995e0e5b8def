// Stands in for IAIK-JCE (iaik.asn1.structures.Attribute): attribute (type and values) over the BouncyCastle Attribute.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;

public class Attribute implements ASN1Encodable {

	private final org.bouncycastle.asn1.cms.Attribute atributo;

	public Attribute(org.bouncycastle.asn1.cms.Attribute atributo) {
		this.atributo = atributo;
	}

	public Attribute(ObjectID tipo, ASN1Object[] valores) {
		this(new org.bouncycastle.asn1.cms.Attribute(ASN1ObjectIdentifier.getInstance(tipo), new DERSet(valores)));
	}

	public Attribute(AttributeValue valor) throws CodingException {
		this(valor.getAttributeType(), new ASN1Object[] { valor.toASN1Object() });
	}

	public ASN1Primitive toASN1Primitive() {
		return atributo.toASN1Primitive();
	}

	public String toString() {
		return atributo.getAttrType() + " = " + atributo.getAttrValues();
	}
}
