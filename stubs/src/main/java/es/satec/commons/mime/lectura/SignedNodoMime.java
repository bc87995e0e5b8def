// Stands in for es.satec.commons.mime.lectura.SignedNodoMime (SATEC's MIME reader): signed content of an S/MIME message, verified with BouncyCastle CMS.
package es.satec.commons.mime.lectura;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.SignatureException;
import java.util.Collection;

import javax.mail.Part;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Contenido firmado: la parte 0 de un multipart/signed (la firma es la parte 1) o el contenido
 * encapsulado de un application/pkcs7-mime. Se usa CMS de BouncyCastle y no bcmail, cuyo
 * SMIMESigned registra sus propios manejadores JAF por delante de los de IAIK.
 */
public class SignedNodoMime extends NodoMime {

	private static final Provider BC = new BouncyCastleProvider();

	private MimeMultipart multipartFirmado;
	private CMSSignedData firmado;

	public SignedNodoMime(String ruta, Part parte, MimeMultipart multipartFirmado) {
		super(ruta, parte);
		this.multipartFirmado = multipartFirmado;
	}

	public SignedNodoMime(String ruta, Part parte, CMSSignedData firmado) {
		super(ruta, parte);
		this.firmado = firmado;
	}

	/**
	 * Verifica cada firmante con el certificado que trae la firma.
	 * @throws SignatureException si no hay firmantes o alguna firma no cuadra con el contenido
	 */
	public void verify() throws SignatureException {
		try {
			CMSSignedData sd = firmado;
			if (sd == null) {
				ByteArrayOutputStream contenido = new ByteArrayOutputStream();
				parte.writeTo(contenido);
				sd = new CMSSignedData(new CMSProcessableByteArray(canonico(contenido.toByteArray())),
						leer(multipartFirmado.getBodyPart(1).getInputStream()));
			}
			Collection firmantes = sd.getSignerInfos().getSigners();
			if (firmantes.isEmpty())
				throw new SignatureException("No hay firmantes en " + ruta);
			for (Object o : firmantes) {
				SignerInformation firmante = (SignerInformation) o;
				Collection certs = sd.getCertificates().getMatches(firmante.getSID());
				if (certs.isEmpty())
					throw new SignatureException("Falta el certificado del firmante en " + ruta);
				X509CertificateHolder cert = (X509CertificateHolder) certs.iterator().next();
				if (!firmante.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)))
					throw new SignatureException("Firma no valida en " + ruta);
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException("Firma no valida en " + ruta + ": " + e);
		}
	}

	/** Forma can&oacute;nica MIME: fin de l&iacute;nea CRLF. */
	private static byte[] canonico(byte[] datos) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < datos.length; i++) {
			if (datos[i] == '\n' && (i == 0 || datos[i - 1] != '\r'))
				bos.write('\r');
			bos.write(datos[i]);
		}
		return bos.toByteArray();
	}

	private static byte[] leer(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n = is.read(buf); n > 0; n = is.read(buf))
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
