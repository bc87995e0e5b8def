// Stands in for IAIK-JCE (iaik.pkcs.pkcs10.CertificateRequest): PKCS#10 request built with BouncyCastle, signed with the AlgorithmID engine.
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

public class CertificateRequest {

	private final PublicKey clavePublica;
	private final Name sujeto;
	private Attribute[] atributos = new Attribute[0];
	private byte[] codificado;

	public CertificateRequest(PublicKey clavePublica, Name sujeto) {
		this.clavePublica = clavePublica;
		this.sujeto = sujeto;
	}

	public void setAttributes(Attribute[] atributos) {
		this.atributos = atributos;
	}

	/**
	 * Firma con el motor que da algoritmo.getSignatureInstance(): una subclase de AlgorithmID puede dar
	 * el de la tarjeta, así que la clave no tiene por qué ser exportable.
	 */
	public void sign(AlgorithmID algoritmo, PrivateKey clave) throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException {
		final Signature motor = algoritmo.getSignatureInstance();
		motor.initSign(clave);
		final AlgorithmIdentifier id = new AlgorithmIdentifier(ASN1ObjectIdentifier.getInstance(algoritmo.getAlgorithm()),
				DERNull.INSTANCE);
		PKCS10CertificationRequestBuilder builder = new PKCS10CertificationRequestBuilder(
				X500Name.getInstance(sujeto.getEncoded()), SubjectPublicKeyInfo.getInstance(clavePublica.getEncoded()));
		for (Attribute a : atributos) {
			org.bouncycastle.asn1.cms.Attribute atributo = org.bouncycastle.asn1.cms.Attribute.getInstance(a);
			builder.addAttribute(atributo.getAttrType(), atributo.getAttributeValues());
		}
		final ByteArrayOutputStream datos = new ByteArrayOutputStream();
		try {
			codificado = builder.build(new ContentSigner() {
				public AlgorithmIdentifier getAlgorithmIdentifier() {
					return id;
				}

				public OutputStream getOutputStream() {
					return datos;
				}

				public byte[] getSignature() {
					try {
						motor.update(datos.toByteArray());
						return motor.sign();
					} catch (SignatureException e) {
						throw new RuntimeOperatorException(e.toString(), e);
					}
				}
			}).getEncoded();
		} catch (RuntimeOperatorException e) {
			throw new SignatureException(e.getMessage());
		} catch (IOException e) {
			throw new SignatureException(e.toString());
		}
	}

	public byte[] toByteArray() {
		return codificado;
	}

	public Name getSubject() {
		return sujeto;
	}
}
