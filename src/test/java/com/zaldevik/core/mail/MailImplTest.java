/*
 * Integration tests that run the mail implementation against an in-process GreenMail server for
 * SMTP and IMAP on loopback. arrancar starts the server, registers two mailbox users, points the
 * shared configuration at the server and at a generated signing keystore, and only then obtains
 * the mail object. parar restores the saved settings. Each test starts from empty mailboxes and
 * counts deliveries through recibidos. Signed results are checked on their own with BouncyCastle
 * through verificado.
 */
package com.zaldevik.core.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.objetos.ResultadoEnvioTO;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.util.condicionesBusquedaMailServer;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MailImpl, creado por MailFactory, contra GreenMail en 127.0.0.1 (SMTP 25, IMAP 143). */
class MailImplTest {

	static final String ANN = "ann@example.com", BOB = "bob@example.com", CARL = "carl@example.com";
	/**
	 * Body for the signed and encrypted tests: non-ASCII characters, a CRLF, then one
	 * 480-character line (40 × the 12-character piece). Any change to charset, line endings or
	 * wrapping makes the equality checks on TEXTO fail.
	 */
	static final String TEXTO = "Señoría: la acción del año está firmada.\r\n" + "línea larga ".repeat(40);

	@TempDir
	static Path dir;
	static GreenMail servidor;
	static IMail mail;
	static Configuration config;
	static String bobP12, bobCer, adjuntoA, adjuntoB;
	/**
	 * Snapshot taken in arrancar before any override and written back in parar. putAll restores
	 * the values of keys that already existed, but keys that did not exist before stay set.
	 */
	static Configuration original = new Configuration();

	@BeforeAll
	static void arrancar() throws Exception {
		servidor = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"),
				new ServerSetup(143, "127.0.0.1", "imap") });
		servidor.start();
		servidor.setUser(ANN, "ann", "clave-ann");
		servidor.setUser(BOB, "bob", "clave-bob");
		// The configuration is the shared singleton, so these overrides are seen by the mail code
		// and by any other test class in the same JVM.
		config = SettingsSingleton.getInstance().getConfiguration();
		original.putAll(config);
		config.setProperty("config.smtp.smtphost", "127.0.0.1");
		// The signing keystore holds ANN's key, so signed messages are expected to carry ANN as
		// signer. p12 also writes ann.cer, which confianza reads later.
		config.setProperty("config.smtp.storefirma", p12("ann", ANN));
		config.setProperty("config.smtp.pwdstorefirma", "1234");
		// p12 for bob must run before the next line. It writes bob.cer, the recipient certificate
		// for the encrypted sends and the source of one trust store.
		bobP12 = p12("bob", BOB);
		bobCer = dir.resolve("bob.cer").toString();
		adjuntoA = Files.write(dir.resolve("a.txt"), "adjunto A".getBytes()).toString();
		adjuntoB = Files.write(dir.resolve("b.txt"), "adjunto B".getBytes()).toString();
		mail = MailFactory.getMail();
	}

	/** P12 (clave 1234) con una clave RSA y su certificado autofirmado con la dirección en el DN; el certificado, en nombre.cer. */
	static String p12(String nombre, String email) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("EMAILADDRESS=" + email + ", CN=" + nombre);
		// The serial comes from System.nanoTime, so the certificates for ANN and BOB get different
		// serials. Validity runs from one minute back (60000 ms) to one day ahead (86400000 ms).
		// Subject and issuer are the same DN, so the certificate is self-signed.
		X509CertificateHolder h = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), dn,
				kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(h);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(nombre, kp.getPrivate(), "1234".toCharArray(), new Certificate[] { cert });
		Path p12 = dir.resolve(nombre + ".p12");
		try (OutputStream os = new FileOutputStream(p12.toFile())) {
			ks.store(os, "1234".toCharArray());
		}
		Files.write(dir.resolve(nombre + ".cer"), cert.getEncoded());
		return p12.toString();
	}

	/** Almacen de confianza PKCS#12 (clave 1234) con el certificado nombre.cer. */
	static String confianza(String nombre) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// This store holds a certificate entry with no private key. Holding bob.cer makes ANN's
		// signatures untrusted, while holding ann.cer makes them trusted.
		ks.setCertificateEntry(nombre, CertificateFactory.getInstance("X.509")
				.generateCertificate(Files.newInputStream(dir.resolve(nombre + ".cer"))));
		Path p12 = dir.resolve("confianza-" + nombre + ".p12");
		try (OutputStream os = new FileOutputStream(p12.toFile())) {
			ks.store(os, "1234".toCharArray());
		}
		return p12.toString();
	}

	@AfterAll
	static void parar() {
		config.putAll(original);
		servidor.stop();
	}

	@BeforeEach
	void vaciar() throws Exception {
		servidor.purgeEmailFromAllMailboxes();
	}

	static MimeMessage[] recibidos(int n) {
		// Waits up to 5000 ms. GreenMail stores one copy per recipient mailbox, so a message to
		// BOB with CARL in copy counts as 2. The exact length check after the wait also catches
		// extra deliveries.
		assertTrue(servidor.waitForIncomingEmail(5000, n));
		MimeMessage[] msgs = servidor.getReceivedMessages();
		assertEquals(n, msgs.length);
		return msgs;
	}

	/** Comprueba con BouncyCastle la firma y que el firmante es Ann. */
	static SMIMESigned verificado(SMIMESigned s) throws Exception {
		// Only the first signer is checked, and it is checked against the certificate carried in
		// the message. This tests integrity and the DN that p12 wrote, not a trust chain.
		SignerInformation si = s.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder h = (X509CertificateHolder) s.getCertificates().getMatches(si.getSID()).iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(h)));
		assertTrue(h.getSubject().toString().contains(ANN));
		return s;
	}

	@Test
	void textoConCopiaYAsuntoPorDefecto() throws Exception {
		// The test expects a null subject to become config.smtp.defsubject, and CARL to appear in
		// CC.
		mail.sendMail(BOB, CARL, ANN, null, "Hola Bob");
		MimeMessage m = recibidos(2)[0];
		assertEquals(config.getProperty("config.smtp.defsubject"), m.getSubject());
		assertEquals(CARL, m.getRecipients(Message.RecipientType.CC)[0].toString());
		assertTrue(GreenMailUtil.getBody(m).contains("Hola Bob"));
	}

	@Test
	void conAutenticacion() throws Exception {
		// The credentials are those of the GreenMail user. The same call with a wrong password is
		// expected to raise MailException.
		mail.sendMail(BOB, CARL, ANN, "Con clave", "Hola", "ann", "clave-ann");
		recibidos(2);
		assertThrows(MailException.class, () -> mail.sendMail(BOB, CARL, ANN, "Clave mala", "Hola", "ann", "mala"));
	}

	@Test
	void adjuntos() throws Exception {
		mail.sendMailWhitAttachment(BOB, ANN, "Un adjunto", "Ver adjunto", adjuntoA);
		// One attachment gives multipart/mixed with two parts: the text, then the file.
		MimeMultipart mp = (MimeMultipart) recibidos(1)[0].getContent();
		assertTrue(mp.getContentType().startsWith("multipart/mixed"));
		assertEquals(2, mp.getCount());
		assertTrue(mp.getBodyPart(1).getFileName().endsWith("a.txt"));
		servidor.purgeEmailFromAllMailboxes();
		mail.sendMailWhitAttachment(BOB, ANN, "Dos adjuntos", "Ver adjuntos", "ann", "clave-ann",
				Arrays.asList(adjuntoA, adjuntoB));
		mp = (MimeMultipart) recibidos(1)[0].getContent();
		// Two attachments give three parts. JavaMail returns text/plain content as a String, so it
		// is compared with the file text directly.
		assertEquals(3, mp.getCount());
		assertEquals("b.txt", mp.getBodyPart(2).getFileName());
		assertEquals("adjunto B", mp.getBodyPart(2).getContent());
	}

	@Test
	void htmlAVariasDirecciones() throws Exception {
		// Addresses joined by ';' are expected to become two TO recipients and two deliveries.
		// Passing true, as in the second send, gives the signed form.
		mail.sendMailHTML(BOB + ";" + CARL, ANN, "HTML", "<p>Hola</p>", "ann", "clave-ann", false);
		MimeMessage m = recibidos(2)[0];
		assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
		assertTrue(GreenMailUtil.getBody(m).contains("<p>Hola</p>"));
		servidor.purgeEmailFromAllMailboxes();
		mail.sendMailHTML(BOB + ";" + CARL, ANN, "HTML firmado", "<p>Hola</p>", "ann", "clave-ann", true);
		SMIMESigned s = verificado(new SMIMESigned(recibidos(2)[0]));
		assertEquals("<p>Hola</p>", ((MimeMultipart) s.getContent().getContent()).getBodyPart(0).getContent());
	}

	@Test
	void copiaOcultaYMasivo() throws Exception {
		mail.sendMailHTMLCopiaOculta(BOB + ";" + CARL, ANN, "Oculta", "<p>Hola</p>", "ann", "clave-ann", false);
		// With hidden copies there is no TO header, yet both addresses still get a delivery.
		assertNull(recibidos(2)[0].getRecipients(Message.RecipientType.TO));
		assertThrows(MailException.class,
				() -> mail.sendMailHTMLCopiaOculta(BOB, ANN, "Oculta", "<p>Hola</p>", "ann", "mala", false));
		servidor.purgeEmailFromAllMailboxes();
		ArrayList<String> lista = new ArrayList<String>();
		for (int i = 1; i <= 5; i++)
			lista.add("u" + i + "@example.com");
		ResultadoEnvioTO r = mail.sendMailMasivosHTMLCopiaOcultaValidas(lista, ANN, "Masivo", "<p>Hola</p>", "ann",
				"clave-ann", false, 2, "10000", 0, 0);
		assertEquals(5, r.getSentAddress());
		assertEquals(0, r.getUnsentAddress());
		recibidos(5);
		// una direccion mal escrita no se envia ni para a las demas
		servidor.purgeEmailFromAllMailboxes();
		// An address with a space, inserted at index 2, gives six entries. The expected result is
		// 5 sent, 1 unsent and 5 deliveries.
		lista.add(2, "u 6@example.com");
		r = mail.sendMailMasivosHTMLCopiaOcultaValidas(lista, ANN, "Masivo", "<p>Hola</p>", "ann", "clave-ann", false, 2,
				"10000", 0, 0);
		assertEquals(5, r.getSentAddress());
		assertEquals(1, r.getUnsentAddress());
		recibidos(5);
		// A malformed sender fails the whole call. lista is mutated but never reassigned, so the
		// lambda can capture it.
		assertThrows(MailException.class, () -> mail.sendMailMasivosHTMLCopiaOcultaValidas(lista, "ann en example",
				"Masivo", "<p>Hola</p>", "ann", "clave-ann", false, 2, "10000", 0, 0));
	}

	@Test
	void reenviaEml() throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(ANN);
		m.setRecipients(Message.RecipientType.TO, BOB);
		m.setSubject("Guardado");
		m.setText("Texto guardado");
		Path eml = dir.resolve("guardado.eml");
		try (OutputStream os = new FileOutputStream(eml.toFile())) {
			m.writeTo(os);
		}
		mail.enviarEml(eml.toString(), "ann", "clave-ann");
		assertEquals("Guardado", recibidos(1)[0].getSubject());
	}

	@Test
	void textoFirmado() throws Exception {
		// el remite de un envio anterior no se queda para los siguientes
		mail.sendMailTextoPlanoFirmadoYCifradoFNMT(BOB, null, CARL, "Otro remite", "Hola", "ann", "clave-ann", bobCer);
		recibidos(1);
		servidor.purgeEmailFromAllMailboxes();
		mail.sendMailTextoPlanoFirmado(BOB, "otro@example.com", "Firmado", TEXTO, "ann", "clave-ann");
		MimeMessage m = recibidos(1)[0];
		assertEquals(ANN, m.getFrom()[0].toString());
		// This message is multipart/signed, so SMIMESigned takes the multipart. The HTML case
		// above passes the whole message instead.
		SMIMESigned s = verificado(new SMIMESigned((MimeMultipart) m.getContent()));
		assertEquals(TEXTO, s.getContent().getContent());
	}

	@Test
	void firmadosYCifradosSeLeenDescifranYVerifican() throws Exception {
		// Four sends to BOB, one delivery each. Two are signed and encrypted with 'Cifrado' in the
		// subject, one is plain, and the fourth is kept for the trust-store check.
		mail.sendMailTextoPlanoFirmadoYCifrado(BOB, null, ANN, "Cifrado sin adjunto", TEXTO, "ann", "clave-ann", bobCer);
		mail.sendMailTextoPlanoAttachFirmadoYCifrado(BOB, null, ANN, "Cifrado con adjunto", TEXTO, "ann", "clave-ann",
				bobCer, adjuntoA);
		mail.sendMail(BOB, ANN, "Sin cifrar", "Hola");
		mail.sendMailTextoPlanoFirmadoYCifrado(BOB, null, ANN, "Firmante sin confianza", TEXTO, "ann", "clave-ann", bobCer);
		recibidos(4);
		condicionesBusquedaMailServer condiciones = new condicionesBusquedaMailServer();
		// Combined with AND, these conditions match only the first two sends. 'Sin cifrar' and
		// 'Firmante sin confianza' lack 'Cifrado', which gives the size 2 asserted below.
		condiciones.addCondicionSubject("Cifrado");
		condiciones.addCondicionFrom(ANN);
		assertThrows(MailException.class, () -> mail.leerCorreosNuevos("bob", "mala", false, condiciones.obtenerCondicionesY()));
		// This read is expected to consume both matches. The last assertion, with the same
		// conditions, finds none new.
		List correos = mail.leerCorreosNuevos("bob", "clave-bob", false, condiciones.obtenerCondicionesY());
		// la firma se valida contra el almacen de confianza: primero sin el certificado de Ann
		config.setProperty("com.sis.firma.accesoWS.almacenConfianza", confianza("bob"));
		config.setProperty("com.sis.firma.accesoWS.pwdAlmacenConfianza", "1234");
		condicionesBusquedaMailServer otro = new condicionesBusquedaMailServer();
		otro.addCondicionSubject("Firmante sin confianza");
		correoTO sinConfianza = (correoTO) mail.leerCorreosNuevos("bob", "clave-bob", false, otro.obtenerCondicionesY()).get(0);
		// The trust store holds only bob.cer, not the certificate of the signer ANN.
		assertThrows(FirmaIncorrectaException.class, () -> mail.obtenerInfoCorreo(sinConfianza, bobP12, "1234"));
		config.setProperty("com.sis.firma.accesoWS.almacenConfianza", confianza("ann"));
		assertEquals(2, correos.size());
		for (Object o : correos) {
			correoTO correo = (correoTO) o;
			// obtenerInfoCorreo is expected to fill the correoTO in place, using bobP12 as the
			// decryption keystore. The flags, signer and body read next come from that call.
			mail.obtenerInfoCorreo(correo, bobP12, "1234");
			assertTrue(correo.isCifrado() && correo.isFirmado());
			assertTrue(correo.getFirmadoPor().contains(ANN));
			assertEquals(TEXTO, correo.getCuerpo().getTexto());
			if (correo.getMm().getSubject().endsWith("con adjunto")) {
				assertEquals("a.txt", correo.getCuerpo().getNombreFileAttach());
				assertEquals("adjunto A", new String(correo.getCuerpo().getIsFileAttache().readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(0, mail.leerCorreosNuevos("bob", "clave-bob", false, condiciones.obtenerCondicionesY()).size());
	}
}
