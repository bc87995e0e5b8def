// Stands in for IAIK-JCE (iaik.security.smime.EncryptedContent): S/MIME enveloped-data content with BouncyCastle CMS.
package iaik.security.smime;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs7.RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptedContent extends MimeBodyPart {

	private static final Provider BC = new BouncyCastleProvider();
	private static final String TIPO = "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";

	private SignedContent firmado;
	private final List<X509Certificate> destinatarios = new ArrayList<X509Certificate>();
	private ASN1ObjectIdentifier algoritmo = CMSAlgorithm.DES_EDE3_CBC;
	private int longitud = -1;
	private byte[] codificado;
	private CMSEnvelopedData envuelto;
	private MimeBodyPart interno;

	public EncryptedContent(SignedContent firmado) {
		this.firmado = firmado;
	}

	/** Un application/pkcs7-mime enveloped-data recibido, en DER. */
	EncryptedContent(byte[] der) throws MessagingException {
		codificado = der;
		try {
			envuelto = new CMSEnvelopedData(der);
		} catch (CMSException e) {
			throw new SMimeException(e.toString());
		}
	}

	/** Destinatario con transporte de clave RSA. */
	public void addRecipient(X509Certificate certificado, AlgorithmID algoritmoClave) {
		// The key-encryption algorithm argument is ignored, and key transport follows the
		// certificate's key; in IAIK this AlgorithmID chooses how the content-encryption key is
		// encrypted for this recipient.
		destinatarios.add(certificado);
	}

	public void setEncryptionAlgorithm(AlgorithmID algoritmo, int longitud) {
		this.algoritmo = ASN1ObjectIdentifier.getInstance(algoritmo.getAlgorithm());
		this.longitud = longitud;
	}

	public String getContentType() {
		return TIPO;
	}

	/** Cabeceras del mensaje que lleva este contenido. */
	public void setHeaders(Part parte) throws MessagingException {
		parte.setHeader("Content-Disposition", "attachment; filename=smime.p7m");
		parte.setHeader("Content-Transfer-Encoding", "base64");
	}

	/** El EnvelopedData en DER; se cifra una sola vez. */
	byte[] cifrado() throws IOException {
		if (codificado == null) {
			try {
				byte[] datos = SignedContent.canonico(firmado.comoParte());
				CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
				for (X509Certificate c : destinatarios)
					gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(c).setProvider(BC));
				JceCMSContentEncryptorBuilder cifrador = longitud > 0 ? new JceCMSContentEncryptorBuilder(algoritmo, longitud)
						: new JceCMSContentEncryptorBuilder(algoritmo);
				codificado = gen.generate(new CMSProcessableByteArray(datos), cifrador.setProvider(BC).build()).getEncoded();
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		}
		return codificado;
	}

	private RecipientInformation[] receptores() {
		return envuelto.getRecipientInfos().getRecipients().toArray(new RecipientInformation[0]);
	}

	public RecipientInfo[] getRecipientInfos() {
		RecipientInformation[] ri = receptores();
		RecipientInfo[] lista = new RecipientInfo[ri.length];
		for (int i = 0; i < ri.length; i++)
			lista[i] = new RecipientInfo(ri[i]);
		return lista;
	}

	/** Índice del destinatario de ese certificado, o -1. */
	public int getRecipientInfoIndex(X509Certificate certificado) {
		RecipientInformation[] ri = receptores();
		try {
			JcaX509CertificateHolder holder = new JcaX509CertificateHolder(certificado);
			for (int i = 0; i < ri.length; i++)
				if (ri[i].getRID().match(holder))
					return i;
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/** Descifra el contenido con la clave privada del destinatario i. */
	public void decryptSymmetricKey(Key clave, int i) throws InvalidKeyException, SMimeException {
		if (!(clave instanceof PrivateKey))
			throw new InvalidKeyException("Se necesita una clave privada");
		RecipientInformation[] ri = receptores();
		if (i < 0 || i >= ri.length)
			throw new SMimeException("No hay destinatario " + i);
		try {
			byte[] datos = ri[i].getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) clave).setProvider(BC));
			interno = new MimeBodyPart(new ByteArrayInputStream(datos));
		} catch (CMSException e) {
			throw new SMimeException(e.toString());
		} catch (MessagingException e) {
			throw new SMimeException(e.toString());
		}
	}

	/** El contenido descifrado (p. ej. un SignedContent). */
	public Object getContent() throws IOException, MessagingException {
		return interno != null ? interno.getContent() : super.getContent();
	}

	public DataHandler getDataHandler() throws MessagingException {
		return interno != null ? interno.getDataHandler() : super.getDataHandler();
	}
}
