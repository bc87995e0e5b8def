// Stands in for IAIK-JCE (iaik.asn1.ASN1Object): ASN.1 node over a BouncyCastle ASN1Primitive.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Unlike IAIK-JCE, where ASN1Object is abstract and each ASN.1 type has its own subclass, this
 * stub is one concrete wrapper; getComponentAt gives an ObjectID for identifiers and a plain
 * ASN1Object for everything else.
 */
public class ASN1Object implements ASN1Encodable {

	private final ASN1Primitive valor;

	public ASN1Object(ASN1Encodable valor) {
		this.valor = valor.toASN1Primitive();
	}

	public ASN1Primitive toASN1Primitive() {
		return valor;
	}

	public int countComponents() {
		if (valor instanceof ASN1Sequence)
			return ((ASN1Sequence) valor).size();
		if (valor instanceof ASN1Set)
			return ((ASN1Set) valor).size();
		return valor instanceof ASN1TaggedObject ? 1 : 0;
	}

	public ASN1Object getComponentAt(int indice) {
		ASN1Encodable hijo;
		if (valor instanceof ASN1Sequence)
			hijo = ((ASN1Sequence) valor).getObjectAt(indice);
		else if (valor instanceof ASN1Set)
			hijo = ((ASN1Set) valor).getObjectAt(indice);
		else
			hijo = ((ASN1TaggedObject) valor).getBaseObject();
		if (hijo.toASN1Primitive() instanceof ASN1ObjectIdentifier)
			return new ObjectID(hijo.toASN1Primitive().toString());
		return new ASN1Object(hijo);
	}

	/** Valor Java del nodo: el OID en forma de puntos, el texto, el entero o los octetos. */
	public Object getValue() {
		if (valor instanceof ASN1ObjectIdentifier)
			return ((ASN1ObjectIdentifier) valor).getId();
		if (valor instanceof ASN1String)
			return ((ASN1String) valor).getString();
		if (valor instanceof ASN1Integer)
			return ((ASN1Integer) valor).getValue();
		if (valor instanceof ASN1OctetString)
			return ((ASN1OctetString) valor).getOctets();
		return valor;
	}

	public String toString() {
		return valor.toString();
	}
}
