// Stands in for the certification authority of the renewal web service: a test CA made with BouncyCastle.
package servidorrenovacion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * CA de pruebas: su clave y su certificado se guardan en [carpeta]/ca-pruebas.p12 (clave "changeit")
 * y se crean la primera vez. Emite el certificado TLS del servidor y los certificados de prueba.
 */
public class CAPruebas {

	public static final String CLAVE = "changeit";
	private static final String FICHERO = "ca-pruebas.p12";
	private static final long DIA = 24L * 3600 * 1000;

	private final SecureRandom aleatorio = new SecureRandom();
	private PrivateKey clave;
	private X509Certificate certificado;

	public CAPruebas(File carpeta) throws Exception {
		File fichero = new File(carpeta, FICHERO);
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		if (fichero.exists()) {
			InputStream in = new FileInputStream(fichero);
			try {
				almacen.load(in, CLAVE.toCharArray());
			} finally {
				in.close();
			}
			clave = (PrivateKey) almacen.getKey("ca", CLAVE.toCharArray());
			certificado = (X509Certificate) almacen.getCertificate("ca");
			return;
		}
		KeyPair par = generarClaves();
		clave = par.getPrivate();
		X500Name nombre = new X500Name("CN=CA de pruebas E-Renovacion, O=Servidor de renovacion de pruebas, C=ES");
		Date ahora = new Date();
		X509v3CertificateBuilder constructor = new JcaX509v3CertificateBuilder(nombre, numeroSerie(), new Date(ahora.getTime() - DIA),
				new Date(ahora.getTime() + 3650 * DIA), nombre, par.getPublic());
		constructor.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		constructor.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		certificado = firmar(constructor);
		carpeta.mkdirs();
		almacen.load(null, null);
		almacen.setKeyEntry("ca", clave, CLAVE.toCharArray(), new Certificate[] { certificado });
		OutputStream out = new FileOutputStream(fichero);
		try {
			almacen.store(out, CLAVE.toCharArray());
		} finally {
			out.close();
		}
	}

	public X509Certificate getCertificado() {
		return certificado;
	}

	public KeyPair generarClaves() throws Exception {
		KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
		generador.initialize(2048, aleatorio);
		return generador.generateKeyPair();
	}

	/**
	 * Emite un certificado para la clave pública, firmado SHA256withRSA por la CA.
	 */
	public X509Certificate emitir(X500Name sujeto, PublicKey clavePublica, Date desde, Date hasta, Extension... extensiones) throws Exception {
		X509v3CertificateBuilder constructor = new JcaX509v3CertificateBuilder(certificado, numeroSerie(), desde, hasta, sujeto, clavePublica);
		for (Extension extension : extensiones) {
			constructor.addExtension(extension);
		}
		return firmar(constructor);
	}

	/** Almacén de confianza JKS (clave "changeit") con el certificado de la CA. */
	public void guardarAlmacenConfianza(File fichero) throws Exception {
		KeyStore almacen = KeyStore.getInstance("JKS");
		almacen.load(null, null);
		almacen.setCertificateEntry("ca-pruebas", certificado);
		OutputStream out = new FileOutputStream(fichero);
		try {
			almacen.store(out, CLAVE.toCharArray());
		} finally {
			out.close();
		}
	}

	private BigInteger numeroSerie() {
		return new BigInteger(63, aleatorio);
	}

	private X509Certificate firmar(X509v3CertificateBuilder constructor) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(constructor.build(new JcaContentSignerBuilder("SHA256withRSA").build(clave)));
	}
}
