/*
 * Builds test certificates with BouncyCastle: a self-signed CA created at class load, certificates
 * it signs for any subject and serial, and PKCS#12 stores. Every issued certificate shares the one
 * key pair CLAVES, so they differ only in subject and serial. All stores use the password CLAVE.
 */
package com.zaldevik.core.security;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Certificados y almacenes de prueba hechos con BouncyCastle: una CA y los que ella emite. */
public class CertificadosPrueba {

	public static final String CLAVE = "1234";
	public static final KeyPair CLAVES_CA = claves();
	public static final KeyPair CLAVES = claves();
	/**
	 * This line must stay below CLAVES_CA, because static fields initialise in textual order and
	 * emitir signs with CLAVES_CA. Its subject equals the fixed issuer name, so the CA signs
	 * itself.
	 */
	public static final X509Certificate CA = emitir("CN=CA de pruebas,O=Pruebas,C=ES", BigInteger.ONE, CLAVES_CA);

	private static KeyPair claves() {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			return kpg.generateKeyPair();
		} catch (Exception e) {
			// Checked exceptions are wrapped here because these methods run from static
			// initialisers.
			throw new IllegalStateException(e);
		}
	}

	/** Certificado de CLAVES, firmado por la CA, con el subject dado en el formato de BouncyCastle. */
	public static X509Certificate emitir(String subject, BigInteger serie) {
		return emitir(subject, serie, CLAVES);
	}

	private static X509Certificate emitir(String subject, BigInteger serie, KeyPair titular) {
		try {
			long ahora = System.currentTimeMillis();
			X500Name emisor = new X500Name(BCStyle.INSTANCE, "CN=CA de pruebas,O=Pruebas,C=ES");
			// Validity runs from one hour back to 365 days ahead, so new certificates are valid at
			// once despite small clock skew.
			return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(emisor, serie,
					new Date(ahora - 3600000L), new Date(ahora + 365L * 86400000L), new X500Name(BCStyle.INSTANCE, subject),
					titular.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(CLAVES_CA.getPrivate())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Almac&eacute;n PKCS#12 con la clave de CLAVES y la cadena [cert, CA], clave CLAVE. */
	public static File p12(File dir, X509Certificate cert) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("firma", CLAVES.getPrivate(), CLAVE.toCharArray(), new Certificate[] { cert, CA });
		// The file name is fixed, so a second call on the same directory overwrites the earlier
		// store.
		File f = new File(dir, "firma.p12");
		FileOutputStream fos = new FileOutputStream(f);
		ks.store(fos, CLAVE.toCharArray());
		fos.close();
		return f;
	}
}
