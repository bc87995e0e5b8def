// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.SignedDataStream): PKCS#7 SignedData generated and verified with BouncyCastle CMS.
package iaik.pkcs.pkcs7;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignedDataStream {

	protected static final int IMPLICIT = 1;
	protected static final int EXPLICIT = 2;

	private static final Provider BC = new BouncyCastleProvider();

	protected byte[] contenido;
	protected int modo = EXPLICIT;
	private X509Certificate[] certificados = new X509Certificate[0];
	private final List<SignerInfo> firmantes = new ArrayList<SignerInfo>();
	protected CMSSignedData firmado;

	protected SignedDataStream() {
	}

	/** Para verificar una firma separada del contenido dado. */
	public SignedDataStream(InputStream contenido, AlgorithmID[] algoritmos) throws IOException {
		// The digest algorithms are ignored here and the content is read whole into memory,
		// whereas IAIK's SignedDataStream uses them to hash the content as it is read.
		this.contenido = leer(contenido);
	}

	static byte[] leer(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** Lee un SignedData en DER/BER, suelto o dentro de un ContentInfo. */
	public void decode(InputStream is) throws PKCSParsingException, IOException {
		try {
			ASN1Sequence s = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(leer(is)));
			ContentInfo ci = s.getObjectAt(0) instanceof ASN1ObjectIdentifier ? ContentInfo.getInstance(s)
					: new ContentInfo(CMSObjectIdentifiers.signedData, s);
			firmado = contenido == null ? new CMSSignedData(ci) : new CMSSignedData(new CMSProcessableByteArray(contenido), ci);
			if (contenido == null && firmado.getSignedContent() != null) {
				contenido = (byte[]) firmado.getSignedContent().getContent();
				modo = IMPLICIT;
			}
		} catch (Exception e) {
			throw new PKCSParsingException(e.toString());
		}
	}

	public ASN1Object toASN1Object() {
		return new ASN1Object(firmado.toASN1Structure().getContent());
	}

	public int getMode() {
		return modo;
	}

	public AlgorithmID[] getDigestAlgorithms() {
		List<AlgorithmID> lista = new ArrayList<AlgorithmID>();
		for (AlgorithmIdentifier a : firmado.getDigestAlgorithmIDs())
			lista.add(new AlgorithmID(new ObjectID(a.getAlgorithm().getId())));
		return lista.toArray(new AlgorithmID[lista.size()]);
	}

	/** Resumen del contenido con el algoritmo dado. */
	public byte[] getMessageDigest(AlgorithmID algoritmo) throws NoSuchAlgorithmException {
		return algoritmo.getMessageDigestInstance().digest(contenido);
	}

	public void setCertificates(X509Certificate[] certificados) {
		this.certificados = certificados;
	}

	public X509Certificate[] getCertificates() {
		if (firmado == null)
			return certificados;
		List<X509Certificate> lista = new ArrayList<X509Certificate>();
		try {
			for (X509CertificateHolder h : firmado.getCertificates().getMatches(null))
				lista.add(new X509Certificate(h.getEncoded()));
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
		return lista.toArray(new X509Certificate[lista.size()]);
	}

	public void addSignerInfo(SignerInfo firmante) throws NoSuchAlgorithmException {
		firmantes.add(firmante);
	}

	public SignerInfo[] getSignerInfos() {
		if (firmado == null)
			return firmantes.toArray(new SignerInfo[firmantes.size()]);
		List<SignerInfo> lista = new ArrayList<SignerInfo>();
		for (SignerInformation si : firmado.getSignerInfos().getSigners())
			lista.add(new SignerInfo(si));
		return lista.toArray(new SignerInfo[lista.size()]);
	}

	/** Verifica la firma del firmante i y da su certificado; SignatureException si no es válida. */
	public X509Certificate verify(int i) throws SignatureException {
		if (contenido == null)
			throw new SignatureException("No hay contenido firmado que verificar");
		SignerInformation si = getSignerInfos()[i].informacion;
		try {
			for (Object h : firmado.getCertificates().getMatches(si.getSID())) {
				if (si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build((X509CertificateHolder) h)))
					return new X509Certificate(((X509CertificateHolder) h).getEncoded());
				throw new SignatureException("La firma no es válida");
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
		throw new SignatureException("No se encuentra el certificado del firmante");
	}

	/** Genera el SignedData con los firmantes y certificados dados (sin repetir). */
	CMSSignedData generar() throws PKCSException {
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			for (SignerInfo si : firmantes)
				gen.addSignerInfoGenerator(si.generador());
			gen.addCertificates(new JcaCertStore(new LinkedHashSet<X509Certificate>(Arrays.asList(certificados))));
			return gen.generate(new CMSProcessableByteArray(contenido), modo == IMPLICIT);
		} catch (Exception e) {
			throw new PKCSException(e.toString());
		}
	}
}
