// Stands in for IAIK-JCE (iaik.security.smime.SignedContent): S/MIME signed content (multipart/signed or pkcs7-mime) with BouncyCastle CMS.
package iaik.security.smime;

import iaik.pkcs.pkcs7.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Explícito (false): un multipart/signed con la parte firmada y la firma separada (smime.p7s).
 * Implícito (true): un application/pkcs7-mime con el SignedData que lleva dentro la parte firmada.
 */
public class SignedContent extends MimeMultipart {

	private static final Provider BC = new BouncyCastleProvider();

	private final boolean implicito;
	private MimeBodyPart contenido;
	private Certificate[] certificados;
	private SMimeSigned firma;
	private byte[] codificado;

	public SignedContent(boolean implicito) {
		this.implicito = implicito;
	}

	/** Un multipart/signed recibido. */
	SignedContent(DataSource ds) throws MessagingException {
		super(ds);
		implicito = false;
		contenido = (MimeBodyPart) getBodyPart(0);
		try {
			byte[] datos = canonico(contenido);
			firma = new SMimeSigned(new CMSSignedData(new CMSProcessableByteArray(datos),
					getBodyPart(1).getInputStream()), datos);
		} catch (CMSException e) {
			throw new SMimeException(e.toString());
		} catch (IOException e) {
			throw new SMimeException(e.toString());
		}
	}

	/** Un application/pkcs7-mime (signed-data o certs-only) recibido, en DER. */
	SignedContent(byte[] der) throws MessagingException {
		implicito = true;
		codificado = der;
		try {
			CMSSignedData sd = new CMSSignedData(der);
			byte[] dentro = sd.getSignedContent() == null ? null : (byte[]) sd.getSignedContent().getContent();
			firma = new SMimeSigned(sd, dentro);
			if (dentro != null)
				contenido = new MimeBodyPart(new ByteArrayInputStream(dentro));
		} catch (CMSException e) {
			throw new SMimeException(e.toString());
		}
		contentType = "application/pkcs7-mime; smime-type=" + getSMimeType() + "; name=smime.p7m";
	}

	/** La parte en forma canónica (fin de línea CRLF), tal como se firma o se cifra. */
	static byte[] canonico(Part parte) throws IOException, MessagingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		parte.writeTo(bos);
		byte[] b = bos.toByteArray();
		ByteArrayOutputStream canon = new ByteArrayOutputStream(b.length + 64);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '\n' && (i == 0 || b[i - 1] != '\r'))
				canon.write('\r');
			canon.write(b[i]);
		}
		return canon.toByteArray();
	}

	public void setText(String texto) throws MessagingException {
		contenido = new SMimeBodyPart();
		contenido.setText(texto);
	}

	public void setContent(Multipart multipart) throws MessagingException {
		contenido = new SMimeBodyPart();
		contenido.setContent(multipart);
	}

	public void setDataHandler(DataHandler dh) throws MessagingException {
		contenido = new SMimeBodyPart();
		contenido.setDataHandler(dh);
	}

	public void setCertificates(Certificate[] certificados) {
		this.certificados = certificados;
	}

	/** Firma el contenido (SHA-256 con RSA) y deja listo el tipo de contenido final. */
	public void setSigner(PrivateKey clave, X509Certificate certificado) throws InvalidKeyException, SignatureException {
		try {
			((SMimeBodyPart) contenido).updateHeaders();
			byte[] datos = canonico(contenido);
			contenido = new MimeBodyPart(new ByteArrayInputStream(datos));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(clave), certificado));
			gen.addCertificates(new JcaCertStore(Arrays.asList(certificados != null ? certificados
					: new Certificate[] { certificado })));
			CMSSignedData sd = gen.generate(new CMSProcessableByteArray(datos), implicito);
			firma = new SMimeSigned(sd, datos);
			if (implicito) {
				codificado = sd.getEncoded();
				contentType = "application/pkcs7-mime; smime-type=signed-data; name=smime.p7m";
			} else {
				MimeBodyPart p7s = new MimeBodyPart();
				p7s.setDataHandler(new DataHandler(new ByteArrayDataSource(sd.getEncoded(),
						"application/pkcs7-signature; name=smime.p7s")));
				p7s.setHeader("Content-Type", "application/pkcs7-signature; name=smime.p7s");
				p7s.setHeader("Content-Transfer-Encoding", "base64");
				p7s.setHeader("Content-Disposition", "attachment; filename=smime.p7s");
				addBodyPart(contenido);
				addBodyPart(p7s);
				ContentType ct = new ContentType(contentType);
				ct.setSubType("signed");
				ct.setParameter("protocol", "application/pkcs7-signature");
				ct.setParameter("micalg", "sha-256");
				contentType = ct.toString();
			}
		} catch (OperatorCreationException e) {
			if (e.getCause() instanceof InvalidKeyException)
				throw (InvalidKeyException) e.getCause();
			throw new SignatureException(e.toString());
		} catch (Exception e) {
			throw new SignatureException(e.toString());
		}
	}

	/** Este contenido como parte MIME, para cifrarlo. */
	MimeBodyPart comoParte() throws MessagingException {
		SMimeBodyPart parte = new SMimeBodyPart();
		if (implicito) {
			parte.setDataHandler(new DataHandler(new ByteArrayDataSource(codificado, getContentType())));
			parte.setHeader("Content-Transfer-Encoding", "base64");
			parte.setHeader("Content-Disposition", "attachment; filename=smime.p7m");
		} else {
			parte.setContent(this, getContentType());
		}
		parte.updateHeaders();
		return parte;
	}

	public void writeTo(OutputStream os) throws IOException, MessagingException {
		if (implicito)
			os.write(codificado);
		else
			super.writeTo(os);
	}

	/** "certs-only" si no hay firmantes; si no, "signed-data". */
	public String getSMimeType() {
		return firma != null && firma.getSignerInfos().length == 0 ? "certs-only" : "signed-data";
	}

	/** Verifica la firma y da el certificado del firmante. */
	public iaik.x509.X509Certificate verify() throws SignatureException {
		if (firma == null)
			throw new SignatureException("El contenido no está firmado");
		return firma.verify(0);
	}

	public iaik.x509.X509Certificate[] getCertificates() {
		return firma == null ? new iaik.x509.X509Certificate[0] : firma.getCertificates();
	}

	public SignerInfo[] getSignerInfos() {
		return firma == null ? new SignerInfo[0] : firma.getSignerInfos();
	}

	/** El contenido firmado. */
	public DataHandler getDataHandler() throws MessagingException {
		return contenido.getDataHandler();
	}
}
