/*
 * Signs a one-paragraph PDF built in memory, using a certificate issued by the test CA and stored
 * in a PKCS#12 file. It then checks the reported signer, the certificate fingerprint and signature
 * validation against two trust stores. Validation reads cacerts under java.home, so the test
 * writes its own cacerts into the temp dir and points java.home there for one call. The finally
 * block restores the property so later code sees the real JDK again. The last step checks that
 * getInstance keeps a separate signer for each key-store path.
 */
package com.zaldevik.core.security.firmaPdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.zaldevik.core.security.CertificadosPrueba;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirmaPdfTest {

	@TempDir
	File dir;

	@Test
	void firmarYValidarPdf() throws Exception {
		// The CN wraps the name between a "NOMBRE " prefix and a " - NIF ..." suffix, and the
		// later assertion expects obtenerFirmadoPor to return only the part between them.
		X509Certificate cert = CertificadosPrueba.emitir("CN=NOMBRE GARCIA PEREZ JUAN - NIF 12345678Z,T=ABOGADO,C=ES",
				BigInteger.valueOf(31));
		String almacen = CertificadosPrueba.p12(dir, cert).getPath();
		FirmaPdf firmaPdf = new FirmaPdf(almacen, CertificadosPrueba.CLAVE);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("Documento de pruebas"));
		doc.close();

		byte[] firmado = firmaPdf.firmar(pdf.toByteArray(), "Conforme", "Madrid", Calendar.getInstance()).toByteArray();
		assertEquals("GARCIA PEREZ JUAN", firmaPdf.obtenerFirmadoPor());
		// The expected fingerprint is the MD5 of the DER-encoded certificate, written as 32
		// upper-case hex digits. %032X restores leading zeros that BigInteger drops, and signum 1
		// keeps the value positive when the first byte is 0x80 or more.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(cert.getEncoded());
		assertEquals(String.format("%032X", new BigInteger(1, md5)), firmaPdf.obtenerHuellaDigital());

		// la CA de pruebas no esta en el cacerts del JDK
		assertFalse(FirmaPdf.validarFirmaPDF(firmado));
		// un java.home cuyo lib/security/cacerts tiene la CA de pruebas
		File seguridad = new File(dir, "lib/security");
		seguridad.mkdirs();
		KeyStore cacerts = KeyStore.getInstance("JKS");
		// Loading with null creates an empty store, and a store must be loaded before entries can
		// be added.
		cacerts.load(null, null);
		cacerts.setCertificateEntry("ca", CertificadosPrueba.CA);
		FileOutputStream fos = new FileOutputStream(new File(seguridad, "cacerts"));
		// The store is saved with the JDK's customary cacerts password.
		cacerts.store(fos, "changeit".toCharArray());
		fos.close();
		String javaHome = System.getProperty("java.home");
		try {
			System.setProperty("java.home", dir.getPath());
			assertTrue(FirmaPdf.validarFirmaPDF(firmado));
		} finally {
			System.setProperty("java.home", javaHome);
		}
		assertFalse(new File("revision_1.pdf").exists(), "la validacion no deja ficheros en el directorio de trabajo");

		// cada almacen de claves, su firmante
		File otroDir = new File(dir, "otro");
		otroDir.mkdir();
		String otro = CertificadosPrueba.p12(otroDir, CertificadosPrueba.emitir(
				"CN=NOMBRE LOPEZ RUIZ ANA - NIF 87654321X,T=ABOGADO,C=ES", BigInteger.valueOf(32))).getPath();
		// Both lookups go through getInstance, and each must report the name from its own store,
		// so an instance created for one path must never be handed out for another.
		assertEquals("GARCIA PEREZ JUAN", FirmaPdf.getInstance(almacen, CertificadosPrueba.CLAVE).obtenerFirmadoPor());
		assertEquals("LOPEZ RUIZ ANA", FirmaPdf.getInstance(otro, CertificadosPrueba.CLAVE).obtenerFirmadoPor());
	}
}
