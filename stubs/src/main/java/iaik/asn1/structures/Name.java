// Stands in for IAIK-JCE (iaik.asn1.structures.Name): X.500 name over BouncyCastle X500Name; toString() in the JDK format.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class Name implements Principal {

	private final List<RDN> rdns = new ArrayList<RDN>();

	public Name() {
	}

	public Name(X500Name nombre) {
		rdns.addAll(Arrays.asList(nombre.getRDNs()));
	}

	/** Añade un RDN en el orden de la llamada; un texto se codifica como lo hace BCStyle. */
	public void addRDN(ObjectID tipo, Object valor) {
		ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(tipo);
		ASN1Encodable v = valor instanceof ASN1Encodable ? (ASN1Encodable) valor
				: BCStyle.INSTANCE.stringToValue(oid, valor.toString());
		rdns.add(new RDN(oid, v));
	}

	/** Valor del primer RDN del tipo dado, o null. */
	public String getRDN(ObjectID tipo) {
		for (RDN rdn : rdns) {
			for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
				if (atv.getType().equals(tipo.toASN1Primitive())) {
					ASN1Encodable v = atv.getValue();
					return v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString();
				}
			}
		}
		return null;
	}

	public byte[] getEncoded() {
		try {
			return new X500Name(rdns.toArray(new RDN[rdns.size()])).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public String getName() {
		return toString();
	}

	public String toString() {
		return new X500Principal(getEncoded()).toString();
	}
}
