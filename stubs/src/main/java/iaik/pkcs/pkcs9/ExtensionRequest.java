// Stands in for IAIK-JCE (iaik.pkcs.pkcs9.ExtensionRequest): PKCS#9 extensionRequest attribute with the BouncyCastle ExtensionsGenerator.
package iaik.pkcs.pkcs9;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;

public class ExtensionRequest extends AttributeValue {

	private final ExtensionsGenerator extensiones = new ExtensionsGenerator();

	public ExtensionRequest() {
	}

	/** Añade la extensión, no crítica. */
	public void addExtension(V3Extension extension) throws X509ExtensionException {
		try {
			// Every extension is added as non-critical here, whereas each IAIK V3Extension carries
			// its own critical flag and IAIK's ExtensionRequest keeps it.
			extensiones.addExtension(ASN1ObjectIdentifier.getInstance(extension.getObjectID()), false,
					extension.toASN1Object());
		} catch (IOException e) {
			throw new X509ExtensionException(e.toString());
		} catch (IllegalArgumentException e) {
			throw new X509ExtensionException(e.toString());
		}
	}

	public ObjectID getAttributeType() {
		return new ObjectID(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest.getId());
	}

	public ASN1Object toASN1Object() {
		return new ASN1Object(extensiones.generate());
	}
}
