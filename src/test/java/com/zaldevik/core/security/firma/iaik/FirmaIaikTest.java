/*
 * Tests this package's signing code against CMS data built with BouncyCastle. firmaPkcs7 signs
 * through FirmaDatos with a keystore registered in the shared configuration, then expects
 * verification to fail for altered text or for another certificate. emlDobleFirma assembles a
 * multipart/signed message wrapping a client pkcs7-mime message. It expects EmlFirmadoManager to
 * read and verify both layers and to reject a one-letter change.
 */
package com.zaldevik.core.security.firma.iaik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldevik.core.security.CertificadosPrueba;
import com.zaldevik.core.security.firma.iaik.exceptions.ErrorFirmaException;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmaIaikTest {

	@TempDir
	File dir;

	@Test
	void firmaPkcs7() throws Exception {
		File p12 = CertificadosPrueba.p12(dir, CertificadosPrueba.emitir("CN=Firma de datos,O=Pruebas,C=ES", BigInteger.TEN));
		Configuration conf = SettingsSingleton.getInstance().getConfiguration();
		// These settings go on the configuration singleton and are never restored.
		conf.setProperty("config.smtp.storefirmaDatos", p12.getPath());
		conf.setProperty("config.smtp.pwdstorefirmaDatos", CertificadosPrueba.CLAVE);
		// The result is base64 text, which is why it is MIME-decoded before the CMS parsing below.
		byte[] firma = FirmaDatos.getInstance().firmar("Texto firmado");
		FirmaDatos.getInstance().verificar(firma, "Texto firmado");
		assertThrows(ErrorFirmaException.class, () -> FirmaDatos.getInstance().verificar(firma, "Texto cambiado"));
		assertEquals("2.16.840.1.101.3.4.2.1", new CMSSignedData(Base64.getMimeDecoder().decode(firma))
				.getSignerInfos().getSigners().iterator().next().getDigestAlgOID(), "SHA-256, no MD5");

		// una firma buena, pero de otro certificado
		X509Certificate otro = CertificadosPrueba.emitir("CN=Otro,O=Pruebas,C=ES", BigInteger.valueOf(11));
		// The key pair is the same CLAVES as the configured certificate, so the signature value is
		// sound and only the certificate differs. Rejection is still expected.
		byte[] ajena = Base64.getEncoder().encode(firmar("Texto firmado", otro, false));
		assertThrows(ErrorFirmaException.class, () -> FirmaDatos.getInstance().verificar(ajena, "Texto firmado"));
	}

	/** Un correo del cliente (pkcs7-mime firmado) dentro de uno del servidor (multipart/signed). */
	@Test
	void emlDobleFirma() throws Exception {
		X509Certificate cliente = CertificadosPrueba.emitir("CN=Cliente,E=cliente@ejemplo.test,C=ES", BigInteger.valueOf(21));
		X509Certificate servidor = CertificadosPrueba.emitir("CN=Servidor,E=registro@ejemplo.test,C=ES", BigInteger.valueOf(22));
		String contenidoCliente = "Content-Type: multipart/mixed; boundary=\"c1\"\r\n\r\n--c1\r\n"
				+ "Content-Type: text/plain; charset=us-ascii\r\n\r\nTexto del cliente\r\n--c1--\r\n";
		String emlCliente = "From: cliente@ejemplo.test\r\nSubject: Escrito\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=smime.p7m\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n" + b64(firmar(contenidoCliente, cliente, true));
		String contenido = "Content-Type: multipart/mixed; boundary=\"s1\"\r\n\r\n--s1\r\n"
				+ "Content-Type: text/plain; charset=us-ascii\r\n\r\nTexto del servidor\r\n--s1\r\n"
				+ "Content-Type: message/rfc822\r\n\r\n" + emlCliente + "--s1--\r\n";
		// The CRLF after contenido belongs to the boundary delimiter, so the signed bytes are
		// exactly contenido, which firmar signs detached.
		String eml = "From: registro@ejemplo.test\r\nSubject: Acuse\r\nMIME-Version: 1.0\r\nContent-Type: multipart/signed;"
				+ " protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"f1\"\r\n\r\n--f1\r\n" + contenido
				+ "\r\n--f1\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n" + b64(firmar(contenido, servidor, false)) + "--f1--\r\n";

		// Everything is ASCII, so the parsed bytes match the signed bytes.
		EmlFirmadoManager efm = new EmlFirmadoManager(new ByteArrayInputStream(eml.getBytes("US-ASCII")));
		efm.extraerInfo();
		efm.VerificarFirma();
		efm.VerificarFirmaCliente();
		assertEquals("Texto del servidor", efm.getTextoClaroEmlSigned1().trim());
		assertEquals("Texto del cliente", efm.getTextoClaroEmlSigned2().trim());
		assertEquals(cliente, efm.getEmlSigned2().getX509Mensaje2()[0]);
		// The expected digest is the SHA-256 of the client content exactly as signed.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(contenidoCliente.getBytes("US-ASCII")),
				efm.getEmlSigned2().getDigestMsg2());

		// One letter changes inside the server-signed text. extraerInfo still succeeds, and only
		// VerificarFirma must throw.
		String cambiado = eml.replace("Texto del servidor", "Texto del servidoR");
		EmlFirmadoManager otro = new EmlFirmadoManager(new ByteArrayInputStream(cambiado.getBytes("US-ASCII")));
		otro.extraerInfo();
		assertThrows(ErrorFirmaException.class, otro::VerificarFirma);

		// la instancia compartida lee el correo que se le pasa cada vez
		EmlFirmadoManager.getInstance(new ByteArrayInputStream(eml.getBytes("US-ASCII"))).extraerInfo();
		EmlFirmadoManager compartida = EmlFirmadoManager.getInstance(new ByteArrayInputStream(cambiado.getBytes("US-ASCII")));
		compartida.extraerInfo();
		assertEquals("Texto del servidoR", compartida.getTextoClaroEmlSigned1().trim());
	}

	private static byte[] firmar(String datos, X509Certificate cert, boolean encapsular) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(new BouncyCastleProvider())
				.build("SHA256withRSA", CertificadosPrueba.CLAVES.getPrivate(), cert));
		gen.addCertificates(new JcaCertStore(Arrays.asList(cert)));
		// encapsular true embeds the data for pkcs7-mime, while false gives a detached signature.
		// The certificate is added so a verifier finds it.
		return gen.generate(new CMSProcessableByteArray(datos.getBytes("US-ASCII")), encapsular).getEncoded();
	}

	private static String b64(byte[] datos) {
		// The trailing CRLF starts the next boundary on its own line.
		return Base64.getMimeEncoder().encodeToString(datos) + "\r\n";
	}
}
