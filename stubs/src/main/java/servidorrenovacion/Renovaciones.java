// Stands in for the renewal operations of the certification authority's web service: census check, renewal keeping the keys or with new ones, end of the renewal.
package servidorrenovacion;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import servidorrenovacion.ServidorRenovacion.Rechazo;

/**
 * Operaciones de renovación del servidor de pruebas. Cada una comprueba firmaDatos (la firma XAdES-BES envolvente de la tarjeta,
 * en Base64, del número de serie en hexadecimal, como la hace Firma.firmaTextoXades) con el certificado enviado.
 * - checkDatosCento: los datos de censo que tiene para el NIF y el colegio ([carpeta]/censo.xml si existe; si no, el empaquetado).
 * - renovarCertificadoSinClaves: certificado nuevo para la misma clave y el mismo subject.
 * - renovarCertificadoConClaves: certificado nuevo para la clave y el subject del PKCS#10, si su firma es buena.
 * - FinalizarRenovacion: cierra la renovación del certificado nuevo.
 * Los certificados nuevos los firma la CA de pruebas, con número de serie nuevo, la validez del antiguo contada desde hoy
 * y sus extensiones (y las que pide el PKCS#10).
 */
public class Renovaciones {

	public static final String CERTIFICADO_NO_VALIDO = "error.ws.certificado.no.valido";
	public static final String FIRMA_NO_VALIDA = "error.ws.firma.no.valida";
	public static final String PETICION_NO_VALIDA = "error.ws.peticion.no.valida";
	public static final String NO_ESTA_EN_CENSO = "error.ws.censo.no.encontrado";
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	private final File carpeta;
	private final CAPruebas ca;
	/** Renovaciones emitidas y sin finalizar: número de serie del certificado nuevo, certificado antiguo. */
	private final Map<BigInteger, X509Certificate> pendientes = new ConcurrentHashMap<BigInteger, X509Certificate>();

	public Renovaciones(File carpeta, CAPruebas ca) {
		this.carpeta = carpeta;
		this.ca = ca;
	}

	/** Respuesta XML de la operación; null si no es una de renovación. */
	public byte[] operacion(String operacion, Map<String, String> parametros) throws Rechazo, IOException {
		try {
			if ("checkDatosCento".equals(operacion)) {
				certificadoFirmado(parametros.get("certificado"), parametros.get("firmaDatos"));
				return censo(parametros.get("numDocumento"), parametros.get("codigoColegio")).getBytes("UTF-8");
			}
			if ("renovarCertificadoSinClaves".equals(operacion)) {
				X509Certificate antiguo = certificadoFirmado(parametros.get("certificado"), parametros.get("firmaDatos"));
				return emitir(antiguo, X500Name.getInstance(antiguo.getSubjectX500Principal().getEncoded()), antiguo.getPublicKey(), null);
			}
			if ("renovarCertificadoConClaves".equals(operacion)) {
				X509Certificate antiguo = certificadoFirmado(parametros.get("certificado"), parametros.get("firmaDatos"));
				JcaPKCS10CertificationRequest peticion;
				try {
					peticion = new JcaPKCS10CertificationRequest(Base64.getMimeDecoder().decode(parametros.get("pkcs10")));
					if (!peticion.isSignatureValid(new JcaContentVerifierProviderBuilder().build(peticion.getSubjectPublicKeyInfo()))) {
						throw new Rechazo(PETICION_NO_VALIDA);
					}
				} catch (Rechazo r) {
					throw r;
				} catch (Exception e) {
					throw new Rechazo(PETICION_NO_VALIDA);
				}
				return emitir(antiguo, peticion.getSubject(), peticion.getPublicKey(), peticion.getRequestedExtensions());
			}
			if ("FinalizarRenovacion".equals(operacion)) {
				X509Certificate nuevo = leerCertificado(parametros.get("certificado"));
				X509Certificate antiguo = pendientes.get(nuevo.getSerialNumber());
				if (antiguo == null) {
					throw new Rechazo(CERTIFICADO_NO_VALIDO);
				}
				comprobarFirmaDatos(antiguo, parametros.get("firmaDatos"));
				pendientes.remove(nuevo.getSerialNumber());
				System.out.println("Renovacion finalizada (" + parametros.get("estado") + "): " + antiguo.getSerialNumber().toString(16) + " -> "
						+ nuevo.getSerialNumber().toString(16));
				return "<ok/>".getBytes("UTF-8");
			}
			return null;
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
	}

	/** El parámetro CERTIFICATE_RAIZ vacío de la configuración se llena con el certificado de la CA en PEM. */
	public byte[] conCertificadoRaiz(byte[] configuracion) throws IOException {
		try {
			String pem = pem(ca.getCertificado()).replace("\n", "&#10;");
			return new String(configuracion, "UTF-8").replace("id=\"CERTIFICATE_RAIZ\" value=\"\"", "id=\"CERTIFICATE_RAIZ\" value=\"" + pem + "\"")
					.getBytes("UTF-8");
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
	}

	/** El certificado enviado, si lo emitió la CA, está en vigor y firmaDatos es su firma. */
	private X509Certificate certificadoFirmado(String certificado, String firmaDatos) throws Rechazo {
		X509Certificate cert = leerCertificado(certificado);
		try {
			cert.verify(ca.getCertificado().getPublicKey());
			cert.checkValidity();
		} catch (GeneralSecurityException e) {
			throw new Rechazo(CERTIFICADO_NO_VALIDO);
		}
		comprobarFirmaDatos(cert, firmaDatos);
		return cert;
	}

	/**
	 * firmaDatos, documento XML en Base64, es buena si su firma XML, con todas sus referencias, lo es con la clave pública del
	 * certificado, un ds:Object referenciado tiene su número de serie en hexadecimal y unas xades:SignedProperties referenciadas
	 * lo nombran en SigningCertificate (resumen SHA-256, emisor y número de serie).
	 */
	private static void comprobarFirmaDatos(X509Certificate cert, String firmaDatos) throws Rechazo {
		try {
			Document documento = leerXml(new ByteArrayInputStream(Base64.getMimeDecoder().decode(firmaDatos)));
			DOMValidateContext contexto = new DOMValidateContext(cert.getPublicKey(), documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
			NodeList elementos = documento.getElementsByTagName("*");
			for (int i = 0; i < elementos.getLength(); i++) {
				if (((Element) elementos.item(i)).hasAttribute("Id")) {
					contexto.setIdAttributeNS((Element) elementos.item(i), null, "Id");
				}
			}
			XMLSignature firma = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
			boolean texto = false;
			boolean certificado = false;
			for (Object referencia : firma.getSignedInfo().getReferences()) {
				Element firmado = contexto.getElementById(((Reference) referencia).getURI().substring(1));
				if ("Object".equals(firmado.getLocalName()) && XMLSignature.XMLNS.equals(firmado.getNamespaceURI())) {
					texto |= new BigInteger(firmado.getTextContent().trim(), 16).equals(cert.getSerialNumber());
				} else if ("SignedProperties".equals(firmado.getLocalName()) && XADES.equals(firmado.getNamespaceURI())) {
					certificado |= nombraCertificado(firmado, cert);
				}
			}
			if (firma.validate(contexto) && texto && certificado) {
				return;
			}
		} catch (Exception e) {
			// una firma que no se puede leer no es buena
		}
		throw new Rechazo(FIRMA_NO_VALIDA);
	}

	/** Si SigningCertificate nombra el certificado: resumen SHA-256 de su DER, emisor y número de serie. */
	private static boolean nombraCertificado(Element propiedades, X509Certificate cert) throws Exception {
		String resumen = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
		NodeList certificados = ((Element) propiedades.getElementsByTagNameNS(XADES, "SigningCertificate").item(0)).getElementsByTagNameNS(XADES, "Cert");
		for (int i = 0; i < certificados.getLength(); i++) {
			Element c = (Element) certificados.item(i);
			if (texto(c, "DigestValue").equals(resumen) && new X500Principal(texto(c, "X509IssuerName")).equals(cert.getIssuerX500Principal())
					&& new BigInteger(texto(c, "X509SerialNumber")).equals(cert.getSerialNumber())) {
				return true;
			}
		}
		return false;
	}

	private static String texto(Element padre, String nombre) {
		return padre.getElementsByTagNameNS(XMLSignature.XMLNS, nombre).item(0).getTextContent().trim();
	}

	/** Documento XML, con espacios de nombres y sin DOCTYPE. */
	private static Document leerXml(InputStream in) throws Exception {
		DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
		factoria.setNamespaceAware(true);
		factoria.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factoria.newDocumentBuilder().parse(in);
	}

	/** Certificado en PEM o en Base64 del DER. */
	private static X509Certificate leerCertificado(String texto) throws Rechazo {
		try {
			byte[] datos = texto.contains("-----BEGIN") ? texto.getBytes("UTF-8") : Base64.getMimeDecoder().decode(texto);
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(datos));
		} catch (Exception e) {
			throw new Rechazo(CERTIFICADO_NO_VALIDO);
		}
	}

	/** &lt;certificado&gt; con el certificado nuevo en PEM. */
	private byte[] emitir(X509Certificate antiguo, X500Name sujeto, PublicKey clave, Extensions pedidas) throws IOException, GeneralSecurityException {
		List<Extension> extensiones = new ArrayList<Extension>();
		Extensions deAntiguo = new JcaX509CertificateHolder(antiguo).getExtensions();
		for (ASN1ObjectIdentifier oid : deAntiguo == null ? new ASN1ObjectIdentifier[0] : deAntiguo.getExtensionOIDs()) {
			if (!Extension.subjectKeyIdentifier.equals(oid) && (pedidas == null || pedidas.getExtension(oid) == null)) {
				extensiones.add(deAntiguo.getExtension(oid));
			}
		}
		for (ASN1ObjectIdentifier oid : pedidas == null ? new ASN1ObjectIdentifier[0] : pedidas.getExtensionOIDs()) {
			extensiones.add(pedidas.getExtension(oid));
		}
		Date desde = new Date();
		X509Certificate nuevo;
		try {
			nuevo = ca.emitir(sujeto, clave, desde, new Date(desde.getTime() + antiguo.getNotAfter().getTime() - antiguo.getNotBefore().getTime()),
					extensiones.toArray(new Extension[0]));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		pendientes.put(nuevo.getSerialNumber(), antiguo);
		return ("<certificado>" + pem(nuevo) + "</certificado>").getBytes("UTF-8");
	}

	private static String pem(X509Certificate cert) throws GeneralSecurityException {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
	}

	/** &lt;datosCenso&gt; del colegiado: &lt;colegiado numDocumento codigoColegio nombre apellido1 apellido2 numColegiado/&gt; del censo. */
	private String censo(String numDocumento, String codigoColegio) throws Rechazo, IOException {
		File fichero = new File(carpeta, "censo.xml");
		InputStream in = fichero.exists() ? new FileInputStream(fichero) : Renovaciones.class.getResourceAsStream("censo.xml");
		NodeList colegiados;
		try {
			colegiados = leerXml(in).getElementsByTagName("colegiado");
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			in.close();
		}
		for (int i = 0; i < colegiados.getLength(); i++) {
			Element c = (Element) colegiados.item(i);
			if (c.getAttribute("numDocumento").equalsIgnoreCase(numDocumento) && c.getAttribute("codigoColegio").equals(codigoColegio)) {
				return "<datosCenso><nombre>" + c.getAttribute("nombre") + "</nombre><apellido1>" + c.getAttribute("apellido1") + "</apellido1><apellido2>"
						+ c.getAttribute("apellido2") + "</apellido2><numColegiado>" + c.getAttribute("numColegiado") + "</numColegiado></datosCenso>";
			}
		}
		throw new Rechazo(NO_ESTA_EN_CENSO);
	}
}
