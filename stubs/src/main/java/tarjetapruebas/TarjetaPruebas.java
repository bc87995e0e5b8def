// Stands in for the lawyer's smart card as the certification authority hands it out: a SoftHSM2 token with its keys and certificate.
package tarjetapruebas;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;

import servidorrenovacion.CAPruebas;

/**
 * Tarjeta de pruebas: en un token SoftHSM2 ya inicializado (softhsm2-util --init-token, ver stubs/tarjeta-pruebas.sh)
 * genera un par de claves RSA y guarda el certificado de abogado que emite la CA de pruebas del servidor de renovación,
 * con el mismo CKA_ID que las claves y CKA_SERIAL_NUMBER como lo escribe el programa (los bytes de BigInteger.toByteArray()).
 *
 * Uso: java tarjetapruebas.TarjetaPruebas [librería PKCS#11] [PIN] [carpeta de la CA] [días hasta que caduca]
 */
public class TarjetaPruebas {

	public static final String LIBRERIA = "/usr/lib/softhsm/libsofthsm2.so";
	public static final String PIN = "1234";
	/** Política SCD_COLEGIADO de la configuración de pruebas, que se renueva en los 60 días antes de caducar. */
	public static final String OID_POLITICA = "1.3.6.1.4.1.16533.10.2.1";
	/** Segundo apellido y RA / colegio, atributos propios de la ACA en el subject. */
	public static final ASN1ObjectIdentifier OID_APELLIDO2 = new ASN1ObjectIdentifier("1.3.6.1.4.1.16533.30.1");
	public static final ASN1ObjectIdentifier OID_RA_COLEGIO = new ASN1ObjectIdentifier("1.3.6.1.4.1.16533.30.3");
	private static final long DIA = 24L * 3600 * 1000;

	/**
	 * Subject de un colegiado de la RA 1 de la configuración de pruebas, en el orden en que el JDK lo escribe
	 * (EMAILADDRESS=..., CN=NOMBRE GARCIA LOPEZ [nombre] - NIF [nif], ..., OU=1 / 1234, ..., O=..., C=ES).
	 */
	public static X500Name sujetoAbogado(String nombre, String nif) {
		return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "ES").addRDN(BCStyle.O, "ILUSTRE COLEGIO DE ABOGADOS DE PRUEBAS")
				.addRDN(OID_RA_COLEGIO, "1 / 1").addRDN(BCStyle.OU, "1 / 1234").addRDN(OID_APELLIDO2, "LOPEZ")
				.addRDN(BCStyle.SERIALNUMBER, nif).addRDN(BCStyle.GIVENNAME, nombre).addRDN(BCStyle.SURNAME, "GARCIA")
				.addRDN(BCStyle.CN, "NOMBRE GARCIA LOPEZ " + nombre + " - NIF " + nif)
				.addRDN(BCStyle.EmailAddress, nombre.toLowerCase() + ".garcia@pruebas.es").build();
	}

	/**
	 * Genera en la tarjeta un par de claves RSA de 2048 bits y guarda en ella el certificado que la CA emite para su clave pública.
	 * @param diasHastaCaducar días de hoy a la caducidad del certificado (dos años de validez)
	 */
	public static X509Certificate emitir(Token token, String pin, CAPruebas ca, X500Name sujeto, int diasHastaCaducar) throws Exception {
		byte[] id = new byte[20];
		new SecureRandom().nextBytes(id);
		char[] etiqueta = sujeto.toString().toCharArray();
		Session sesion = token.openSession(true, true, null, null);
		try {
			sesion.login(true, pin.toCharArray());
			RSAPublicKey publica = new RSAPublicKey();
			publica.getToken().setBooleanValue(Boolean.TRUE);
			publica.getId().setByteArrayValue(id);
			publica.getLabel().setCharArrayValue(etiqueta);
			publica.getModulusBits().setLongValue(Long.valueOf(2048));
			publica.getPublicExponent().setByteArrayValue(new byte[] { 1, 0, 1 });
			publica.getVerify().setBooleanValue(Boolean.TRUE);
			publica.getEncrypt().setBooleanValue(Boolean.TRUE);
			RSAPrivateKey privada = new RSAPrivateKey();
			privada.getToken().setBooleanValue(Boolean.TRUE);
			privada.getPrivate().setBooleanValue(Boolean.TRUE);
			privada.getSensitive().setBooleanValue(Boolean.TRUE);
			privada.getId().setByteArrayValue(id);
			privada.getLabel().setCharArrayValue(etiqueta);
			privada.getSign().setBooleanValue(Boolean.TRUE);
			privada.getDecrypt().setBooleanValue(Boolean.TRUE);
			KeyPair par = sesion.generateKeyPair(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN), publica, privada);

			RSAPublicKey generada = (RSAPublicKey) par.getPublicKey();
			PublicKey clave = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, generada.getModulus().getByteArrayValue()),
					new BigInteger(1, generada.getPublicExponent().getByteArrayValue())));
			Date hasta = new Date(System.currentTimeMillis() + diasHastaCaducar * DIA);
			X509Certificate certificado = ca.emitir(sujeto, clave, new Date(hasta.getTime() - 730 * DIA), hasta, new Extension(Extension.certificatePolicies, false,
					new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(OID_POLITICA))).getEncoded()));

			X509PublicKeyCertificate objeto = new X509PublicKeyCertificate();
			objeto.getToken().setBooleanValue(Boolean.TRUE);
			objeto.getPrivate().setBooleanValue(Boolean.FALSE);
			objeto.getLabel().setCharArrayValue(etiqueta);
			objeto.getId().setByteArrayValue(id);
			objeto.getSubject().setByteArrayValue(certificado.getSubjectX500Principal().getEncoded());
			objeto.getIssuer().setByteArrayValue(certificado.getIssuerX500Principal().getEncoded());
			// como RenovacionTarjeta.importarCertificado: los bytes del BigInteger, no un INTEGER DER
			objeto.getSerialNumber().setByteArrayValue(certificado.getSerialNumber().toByteArray());
			objeto.getValue().setByteArrayValue(certificado.getEncoded());
			sesion.createObject(objeto);
			return certificado;
		} finally {
			sesion.closeSession();
		}
	}

	/** La primera tarjeta inicializada de la librería (ya inicializada). */
	public static Token tarjeta(Module modulo) throws Exception {
		for (Slot slot : modulo.getSlotList(true)) {
			if (slot.getToken().getTokenInfo().isTokenInitialized()) {
				return slot.getToken();
			}
		}
		throw new IllegalStateException("No hay ninguna tarjeta inicializada");
	}

	public static void main(String[] args) throws Exception {
		Module modulo = Module.getInstance(args.length > 0 ? args[0] : LIBRERIA);
		modulo.initialize(null);
		try {
			X509Certificate certificado = emitir(tarjeta(modulo), args.length > 1 ? args[1] : PIN,
					new CAPruebas(new File(args.length > 2 ? args[2] : "target/servidor-renovacion")), sujetoAbogado("JUAN", "12345678Z"),
					args.length > 3 ? Integer.parseInt(args[3]) : 30);
			System.out.println("Tarjeta de pruebas: " + certificado.getSubjectX500Principal() + ", caduca el " + certificado.getNotAfter());
		} finally {
			modulo.finalize(null);
		}
	}
}
