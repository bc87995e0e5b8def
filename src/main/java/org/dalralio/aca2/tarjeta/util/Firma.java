/*
 * Produces an enveloping XML signature over a certificate serial number with a key that stays on
 * the card. firmaTextoXades first finds, in one PKCS#11 session, the certificate with the matching
 * serial and then the private key with the same CKA_ID. It builds the XAdES qualifying properties
 * as a DOM subtree. The Java XML signature API then assembles and signs the document, while a
 * one-off Provider routes the SignatureValue to PKCS11SignatureEngine.
 */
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
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.PKCS11SignatureEngine;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.TokenPrivateKey;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Firma con la clave de la tarjeta.
 */
public class Firma {

	/**
	 * Hash algorithm given to PKCS11SignatureEngine. The engine hashes on the host and places this
	 * algorithm's OID in the DigestInfo sent to the card.
	 */
	private static final AlgorithmID SHA256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1"));
	/**
	 * Namespace URI for every xades: element built below.
	 */
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	/**
	 * Firma XAdES-BES envolvente del número de serie (firmaDatos) con la clave privada del certificado de ese número de serie.
	 * El texto firmado, en el ds:Object "Datos", es el número de serie en hexadecimal en minúsculas y sin ceros a la izquierda
	 * (BigInteger.toString(16)). SignedInfo (C14N, RSA-SHA256) referencia ese objeto y las xades:SignedProperties, con
	 * SigningTime y SigningCertificate (resumen SHA-256, emisor y número de serie del certificado); KeyInfo lleva el certificado.
	 * El valor de la firma lo calcula la tarjeta con PKCS11SignatureEngine. Devuelve el documento XML firmado en Base64.
	 * @param numSerie número de serie del certificado en hexadecimal (con o sin ceros a la izquierda)
	 * @param session sesión autenticada sobre la tarjeta
	 */
	public static String firmaTextoXades(String numSerie, Session session) throws ErrorAlFirmarException {
		try {
			// Parsing as hexadecimal makes "00FF", "ff" and "FF" the same value, 255. Text that is
			// not hexadecimal throws and ends as ErrorAlFirmarException.
			BigInteger serie = new BigInteger(numSerie, 16);
			byte[] id = null;
			X509Certificate cert = null;
			session.findObjectsInit(new X509PublicKeyCertificate());
			PKCS11Object[] objetos = session.findObjects(1);
			// Certificates are fetched one object at a time. The loop stops right after a match,
			// so cert keeps the matching certificate rather than the last one parsed.
			while (objetos.length > 0 && id == null) {
				X509PublicKeyCertificate certificado = (X509PublicKeyCertificate) objetos[0];
				cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
						new ByteArrayInputStream(certificado.getValue().getByteArrayValue()));
				if (cert.getSerialNumber().equals(serie)) {
					id = certificado.getId().getByteArrayValue();
				}
				objetos = session.findObjects(1);
			}
			// A session allows one active search, so this one is closed before the key search
			// starts.
			session.findObjectsFinal();
			if (id == null) {
				throw new ErrorAlFirmarException();
			}

			// The key is paired with the certificate through CKA_ID. The template carries only the
			// certificate's id, so the first RSA private key with that id is used.
			RSAPrivateKey plantilla = new RSAPrivateKey();
			plantilla.getId().setByteArrayValue(id);
			session.findObjectsInit(plantilla);
			objetos = session.findObjects(1);
			session.findObjectsFinal();
			if (objetos.length == 0) {
				throw new ErrorAlFirmarException();
			}

			// With CKM_RSA_PKCS the engine builds the DigestInfo itself, so the card receives a
			// hash-wrapped block ready for PKCS#1 v1.5 padding.
			final Signature firma = new PKCS11SignatureEngine("SHA256withRSA", session, Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), SHA256);
			// Whatever type or algorithm is requested, this provider's service returns the same
			// engine instance, so the XML signature code signs on the card. The provider is not
			// registered globally; it reaches the signer only through the context property below.
			Provider tarjeta = new Provider("Tarjeta", 1.0, "Firma con la clave de la tarjeta") {
				public Service getService(String type, String algorithm) {
					return new Service(this, type, algorithm, PKCS11SignatureEngine.class.getName(), null, null) {
						public Object newInstance(Object parametro) {
							return firma;
						}
					};
				}
			};

			DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
			factoria.setNamespaceAware(true);
			Document documento = factoria.newDocumentBuilder().newDocument();
			Element propiedades = documento.createElementNS(XADES, "xades:QualifyingProperties");
			propiedades.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xades", XADES);
			// Target must match the Signature Id "Firma" passed to newXMLSignature.
			propiedades.setAttribute("Target", "#Firma");
			Element firmadas = elemento(propiedades, XADES, "xades:SignedProperties", null);
			firmadas.setAttribute("Id", "PropiedadesFirmadas");
			Element propiedadesFirma = elemento(firmadas, XADES, "xades:SignedSignatureProperties", null);
			// The XXX pattern writes the zone offset as, for example, +01:00, or as Z for UTC.
			elemento(propiedadesFirma, XADES, "xades:SigningTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()));
			Element certificado = elemento(elemento(propiedadesFirma, XADES, "xades:SigningCertificate", null), XADES, "xades:Cert", null);
			Element resumen = elemento(certificado, XADES, "xades:CertDigest", null);
			elemento(resumen, XMLSignature.XMLNS, "ds:DigestMethod", null).setAttribute("Algorithm", DigestMethod.SHA256);
			elemento(resumen, XMLSignature.XMLNS, "ds:DigestValue",
					java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
			Element emisor = elemento(certificado, XADES, "xades:IssuerSerial", null);
			elemento(emisor, XMLSignature.XMLNS, "ds:X509IssuerName", cert.getIssuerX500Principal().getName());
			// Decimal here, unlike the hexadecimal text in the Datos object: serial 255 appears as
			// 255 in this element and as ff there.
			elemento(emisor, XMLSignature.XMLNS, "ds:X509SerialNumber", cert.getSerialNumber().toString());

			XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
			DigestMethod sha256 = fabrica.newDigestMethod(DigestMethod.SHA256, null);
			KeyInfoFactory claves = fabrica.getKeyInfoFactory();
			// Neither reference has transforms. "#Datos" points to the first XMLObject, whose Id
			// is Datos. "#PropiedadesFirmadas" points to the SignedProperties inside the second,
			// unnamed XMLObject, and its Type marks it as XAdES signed properties.
			XMLSignature xades = fabrica.newXMLSignature(
					fabrica.newSignedInfo(fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
							fabrica.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
							Arrays.asList(fabrica.newReference("#Datos", sha256),
									fabrica.newReference("#PropiedadesFirmadas", sha256, null, "http://uri.etsi.org/01903#SignedProperties", null))),
					claves.newKeyInfo(Collections.singletonList(claves.newX509Data(Collections.singletonList(cert)))),
					Arrays.asList(fabrica.newXMLObject(Collections.singletonList(new DOMStructure(documento.createTextNode(serie.toString(16)))), "Datos", null, null),
							fabrica.newXMLObject(Collections.singletonList(new DOMStructure(propiedades)), null, null, null)),
					"Firma", null);
			// The signing parent is the still-empty Document, so the ds:Signature element becomes
			// the document root.
			DOMSignContext contexto = new DOMSignContext(new TokenPrivateKey((RSAPrivateKey) objetos[0]), documento);
			contexto.setDefaultNamespacePrefix("ds");
			// Registers Id as an ID attribute of SignedProperties. Without it, the
			// "#PropiedadesFirmadas" reference cannot be dereferenced and signing fails.
			contexto.setIdAttributeNS(firmadas, null, "Id");
			contexto.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", tarjeta);
			xades.sign(contexto);

			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(xml));
			return java.util.Base64.getEncoder().encodeToString(xml.toByteArray());
		} catch (ErrorAlFirmarException e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorAlFirmarException();
		}
	}

	/** Elemento nuevo, con su texto si lo tiene, al final del padre. */
	private static Element elemento(Element padre, String espacio, String nombre, String texto) {
		// The qualified name carries the prefix. A null text leaves the element empty.
		Element elemento = padre.getOwnerDocument().createElementNS(espacio, nombre);
		if (texto != null) {
			elemento.setTextContent(texto);
		}
		padre.appendChild(elemento);
		return elemento;
	}
}
