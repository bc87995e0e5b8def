// Stands in for IAIK-JCE (iaik.asn1.structures.AlgorithmID): algorithm identifier with JDK and BouncyCastle engines.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class AlgorithmID implements Cloneable {

	public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");
	public static final AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA");
	public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
	public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
	public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA");
	public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA");
	public static final AlgorithmID rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2");

	private static final Provider BC = new BouncyCastleProvider();

	private final ObjectID algorithm;
	private final String nombre;

	public AlgorithmID(ObjectID algorithm) {
		this.algorithm = algorithm;
		this.nombre = new DefaultAlgorithmNameFinder().getAlgorithmName(ASN1ObjectIdentifier.getInstance(algorithm));
	}

	private AlgorithmID(String oid, String nombre) {
		this.algorithm = new ObjectID(oid);
		this.nombre = nombre;
	}

	public ObjectID getAlgorithm() {
		return algorithm;
	}

	public String getImplementationName() {
		return nombre;
	}

	public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm.getValue().toString(), BC);
	}

	/** Motor de firma del JDK (elige el proveedor según la clave); una subclase puede dar otro. */
	public Signature getSignatureInstance() throws NoSuchAlgorithmException {
		return Signature.getInstance(nombre);
	}

	public Signature getSignatureInstance(String proveedor) throws NoSuchAlgorithmException {
		try {
			return Signature.getInstance(nombre, proveedor);
		} catch (NoSuchProviderException e) {
			throw new NoSuchAlgorithmException(e.toString());
		}
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return nombre;
	}
}
