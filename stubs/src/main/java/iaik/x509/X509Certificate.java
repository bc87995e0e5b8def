// Stands in for IAIK-JCE (iaik.x509.X509Certificate): X.509 certificate wrapping the JDK one.
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Base64;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;

public class X509Certificate extends java.security.cert.X509Certificate {

	private final java.security.cert.X509Certificate cert;

	/** Lee un certificado en DER, en PEM o en base64 sin cabeceras. */
	public X509Certificate(byte[] datos) throws CertificateException {
		java.security.cert.X509Certificate leido;
		try {
			leido = leer(new ByteArrayInputStream(datos));
		} catch (CertificateException e) {
			try {
				leido = leer(new ByteArrayInputStream(Base64.getMimeDecoder().decode(datos)));
			} catch (IllegalArgumentException e2) {
				throw e;
			}
		}
		cert = leido;
	}

	public X509Certificate(InputStream is) throws CertificateException, IOException {
		cert = leer(is);
	}

	private static java.security.cert.X509Certificate leer(InputStream is) throws CertificateException {
		try {
			return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(is);
		} catch (NoSuchProviderException e) {
			throw new CertificateException(e.toString());
		}
	}

	/** Huella MD5, la de IAIK por defecto. */
	public byte[] getFingerprint() {
		try {
			return getFingerprint("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public byte[] getFingerprintSHA() {
		try {
			return getFingerprint("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public byte[] getFingerprint(String algoritmo) throws NoSuchAlgorithmException {
		try {
			return MessageDigest.getInstance(algoritmo).digest(cert.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** La extensión pedida, o null si el certificado no la tiene. */
	public V3Extension getExtension(final ObjectID oid) throws X509ExtensionInitException {
		byte[] valor = cert.getExtensionValue(ASN1ObjectIdentifier.getInstance(oid).getId());
		if (valor == null)
			return null;
		try {
			final ASN1Primitive contenido = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(valor).getOctets());
			// Every extension comes back as a plain V3Extension with only its OID and decoded
			// value, and no critical flag. IAIK instead returns an instance of its registered
			// extension class, such as KeyUsage or BasicConstraints, which callers may cast to.
			return new V3Extension() {
				public ObjectID getObjectID() {
					return oid;
				}

				public ASN1Object toASN1Object() {
					return new ASN1Object(contenido);
				}
			};
		} catch (IOException e) {
			throw new X509ExtensionInitException(e.toString());
		} catch (IllegalArgumentException e) {
			throw new X509ExtensionInitException(e.toString());
		}
	}

	public Name getSubjectDN() {
		return new Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
	}

	public Name getIssuerDN() {
		return new Name(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date fecha) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(fecha);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey clave) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		cert.verify(clave);
	}

	public void verify(PublicKey clave, String proveedor) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(clave, proveedor);
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	public String toString() {
		return cert.toString();
	}
}
