package org.dalralio.aca2.tarjeta.util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.PKCS11SignatureEngine;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.TokenPrivateKey;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;

/**
 * Firma con la clave de la tarjeta.
 */
public class Firma {

	private static final AlgorithmID SHA256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1"));

	/**
	 * Firma el número de serie con la clave privada del certificado de ese número de serie (firmaDatos).
	 * La firma es PKCS#1 v1.5 SHA256withRSA, en Base64, del número de serie en hexadecimal en minúsculas y sin
	 * ceros a la izquierda (BigInteger.toString(16), en UTF-8); el servicio la comprueba con la clave pública
	 * del certificado que se renueva.
	 * @param numSerie número de serie del certificado en hexadecimal (con o sin ceros a la izquierda)
	 * @param session sesión autenticada sobre la tarjeta
	 */
	public static String firmaTextoXades(String numSerie, Session session) throws ErrorAlFirmarException {
		try {
			BigInteger serie = new BigInteger(numSerie, 16);
			byte[] id = null;
			session.findObjectsInit(new X509PublicKeyCertificate());
			PKCS11Object[] objetos = session.findObjects(1);
			while (objetos.length > 0 && id == null) {
				X509PublicKeyCertificate certificado = (X509PublicKeyCertificate) objetos[0];
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(certificado.getValue().getByteArrayValue()));
				if (cert.getSerialNumber().equals(serie)) {
					id = certificado.getId().getByteArrayValue();
				}
				objetos = session.findObjects(1);
			}
			session.findObjectsFinal();
			if (id == null) {
				throw new ErrorAlFirmarException();
			}

			RSAPrivateKey plantilla = new RSAPrivateKey();
			plantilla.getId().setByteArrayValue(id);
			session.findObjectsInit(plantilla);
			objetos = session.findObjects(1);
			session.findObjectsFinal();
			if (objetos.length == 0) {
				throw new ErrorAlFirmarException();
			}

			Signature firma = new PKCS11SignatureEngine("SHA256withRSA", session, Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), SHA256);
			firma.initSign(new TokenPrivateKey((RSAPrivateKey) objetos[0]));
			firma.update(serie.toString(16).getBytes("UTF-8"));
			return java.util.Base64.getEncoder().encodeToString(firma.sign());
		} catch (ErrorAlFirmarException e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorAlFirmarException();
		}
	}
}
