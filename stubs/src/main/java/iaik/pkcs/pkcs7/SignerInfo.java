// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.SignerInfo): one signer of a SignedData, generated or read with BouncyCastle CMS.
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class SignerInfo {

	private static final Provider BC = new BouncyCastleProvider();

	private IssuerAndSerialNumber emisor;
	private AlgorithmID algoritmo;
	private PrivateKey clave;
	private Attribute[] atributos;
	final SignerInformation informacion;

	public SignerInfo(IssuerAndSerialNumber emisor, AlgorithmID algoritmo, PrivateKey clave) {
		this.emisor = emisor;
		this.algoritmo = algoritmo;
		this.clave = clave;
		this.informacion = null;
	}

	SignerInfo(SignerInformation informacion) {
		this.informacion = informacion;
	}

	public void setAuthenticatedAttributes(Attribute[] atributos) {
		this.atributos = atributos;
	}

	public Attribute[] getAuthenticatedAttributes() {
		return informacion == null ? atributos : convertir(informacion.getSignedAttributes());
	}

	public Attribute[] getUnauthenticatedAttributes() {
		return informacion == null ? null : convertir(informacion.getUnsignedAttributes());
	}

	private static Attribute[] convertir(AttributeTable tabla) {
		if (tabla == null)
			return null;
		List<Attribute> lista = new ArrayList<Attribute>();
		ASN1EncodableVector v = tabla.toASN1EncodableVector();
		for (int i = 0; i < v.size(); i++)
			lista.add(new Attribute(org.bouncycastle.asn1.cms.Attribute.getInstance(v.get(i))));
		return lista.toArray(new Attribute[lista.size()]);
	}

	/** Generador de BouncyCastle para este firmante: p. ej. MD5withRSA, con los atributos firmados dados. */
	SignerInfoGenerator generador() throws OperatorCreationException, CertificateEncodingException {
		String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(ASN1ObjectIdentifier.getInstance(algoritmo.getAlgorithm()));
		String tipo = "EC".equals(clave.getAlgorithm()) ? "ECDSA" : clave.getAlgorithm();
		JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(BC).build());
		if (atributos == null) {
			builder.setDirectSignature(true);
		} else {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (Attribute a : atributos)
				v.add(a);
			builder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(v)));
		}
		return builder.build(new JcaContentSignerBuilder(digest + "with" + tipo).build(clave), emisor.certificado);
	}
}
