package com.zaldevik.core.security.certificate.util;

import com.zaldevik.core.security.certificate.aca.util.CNAdmin;
import com.zaldevik.core.security.certificate.aca.util.TipoPoliticaACA;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Datos de un certificado de la ACA (administrador u operador), PRA (colegiado o empleado) o de persona jur&iacute;dica.
 * La pol&iacute;tica se detecta con TipoPoliticaACA a partir del CN, el T y el OID 1.3.6.1.4.1.18838.1.1 del subject.
 * El CN es un CNAdmin para la ACA y un CN para PRA; el O es un O, que tambi&eacute;n es un OAdmin.
 */
public class GenDataCert {

	private static final String OID_PJ = "1.3.6.1.4.1.18838.1.1";
	private static final String FORMATO_FECHA = "dd/MM/yyyy";

	private static String NOMBRE_CLASE = GenDataCert.class.getName();
	private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);

	X509Certificate cert;
	iaik.x509.X509Certificate iaikX509Cert;
	DN dnObject;
	String politica = "";
	Object cn_dn;
	Object o_dn;
	String e_dn;
	String ou_dn;
	String t_dn;
	String num_serie;
	String num_serieHx;
	String fecha_caducidad;
	/**
	 * This stays "" when the subject lacks the OID_PJ attribute.
	 */
	String oid1361411883811 = "";
	byte[] huella_digital;

	public GenDataCert() {
	}

	/**
	 * Lee los campos del certificado y comprueba que no haya caducado.
	 */
	public GenDataCert(X509Certificate cert) throws FechaCaducidadException, CNException, DNSinCNException,
			DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException {
		this.cert = cert;
		try {
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			// The message is the notAfter date in Date.toString form, not in FORMATO_FECHA.
			throw new FechaCaducidadException(cert.getNotAfter().toString());
		} catch (CertificateException e) {
			// aun no vigente: lo trata quien valida el certificado
		}
		num_serie = cert.getSerialNumber().toString();
		// The hex form is padded to an even length so it splits into whole octets; 4095 gives
		// "fff", then "0fff".
		num_serieHx = cert.getSerialNumber().toString(16);
		if (num_serieHx.length() % 2 != 0)
			num_serieHx = "0" + num_serieHx;
		// The date is formatted in the JVM's default time zone.
		fecha_caducidad = new SimpleDateFormat(FORMATO_FECHA).format(cert.getNotAfter());
		// This reads the attribute from the encoded subject and takes its first value, or "" if it
		// is absent.
		oid1361411883811 = leerAtributoSubject(OID_PJ);

		dnObject = new DN();
		dnObject.setDn(cert.getSubjectDN().toString());
		// CN, E and OU are required for every policy, and they are checked before the policy is
		// known.
		String cn = dnObject.getCn();
		e_dn = dnObject.getE();
		ou_dn = dnObject.getOu();
		t_dn = dnObject.getCampo("T");
		// A missing T is passed as "" only for policy detection; t_dn itself stays null at this
		// point.
		politica = TipoPoliticaACA.obtenerPolitica(cn, t_dn == null ? "" : t_dn, oid1361411883811);

		// O is required for every policy, before the CN is parsed.
		if (dnObject.getO() == null)
			throw new DNSinOException(dnObject.getDn());
		o_dn = new O(dnObject.getO());
		// Under ACA the CN is parsed from the whole DN and T is optional; getT_dn falls back to
		// the CN role.
		if (esPoliticaACA()) {
			cn_dn = new CNAdmin(dnObject);
		} else {
			// Persona juridica and any other policy leave cn_dn null, so getNombre and getNIF read
			// the CN by '/' segments.
			if (esPoliticaPRA()) {
				cn_dn = new CN(cn);
				// PRA also requires SERIALNUMBER. The call is made only for its exception.
				dnObject.getNumSerie();
			}
			// Outside ACA, T is mandatory and a missing T throws DNSinTException.
			t_dn = dnObject.getT();
		}
	}

	/**
	 * Como GenDataCert(cert); con obtenerHuella, guarda tambi&eacute;n el certificado IAIK y su huella digital.
	 */
	public GenDataCert(X509Certificate cert, boolean obtenerHuella) throws CertificateException, FechaCaducidadException,
			CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException,
			DNSinOException, OException {
		this(cert);
		if (obtenerHuella) {
			// An IAIK certificate is reused. Any other is re-parsed from its DER encoding, which
			// can throw CertificateException.
			iaikX509Cert = cert instanceof iaik.x509.X509Certificate ? (iaik.x509.X509Certificate) cert
					: new iaik.x509.X509Certificate(cert.getEncoded());
			huella_digital = iaikX509Cert.getFingerprint();
		}
	}

	/** Valor del atributo del subject con ese OID, leido del nombre codificado; "" si no est&aacute;. */
	private String leerAtributoSubject(String oid) {
		RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded())
				.getRDNs(new ASN1ObjectIdentifier(oid));
		// Only the first RDN with that OID, and its first attribute, are read.
		if (rdns.length == 0)
			return "";
		Object valor = rdns[0].getFirst().getValue();
		// ASN.1 string types give their text; any other value falls back to toString.
		return valor instanceof ASN1String ? ((ASN1String) valor).getString() : valor.toString();
	}

	public boolean esPoliticaACA() {
		return TipoPoliticaACA.esPoliticaACA(politica);
	}

	public boolean esPoliticaPRA() {
		return TipoPoliticaACA.esPoliticaPRA(politica);
	}

	public boolean esPoliticaPersonaJuridica() {
		return TipoPoliticaACA.esPoliticaPersonaJuridica(politica);
	}

	/** CNAdmin para la ACA, CN para PRA; null para persona jur&iacute;dica. */
	public Object getCn_dn() throws CNException, DNSinCNException {
		return cn_dn;
	}

	/** O (subclase de OAdmin) con c&oacute;digo, nombre y abreviatura. */
	public Object getO_dn() throws OException, DNSinOException {
		return o_dn;
	}

	public DN getDnObject() {
		return dnObject;
	}

	public String getNombre() throws CNException {
		if (cn_dn instanceof CNAdmin)
			return ((CNAdmin) cn_dn).getNombre();
		if (cn_dn instanceof CN)
			return ((CN) cn_dn).getNombre();
		// With no parsed CN, the name is the first '/' segment of the CN.
		return segmentoCN(0);
	}

	public String getNIF() throws CNException {
		if (cn_dn instanceof CNAdmin)
			return ((CNAdmin) cn_dn).getNif();
		if (cn_dn instanceof CN)
			return ((CN) cn_dn).getNif();
		// With no parsed CN, the NIF is the CIF taken from the second segment.
		return getCIF();
	}

	/** CIF de persona jur&iacute;dica: segundo tramo del CN "Empresa/CIF X/Rol", sin "CIF". */
	public String getCIF() throws CNException {
		// The CN "Empresa SA/CIF B12345678/Rol" gives "B12345678". A second segment without the
		// prefix is returned whole.
		return segmentoCN(1).replaceFirst("^CIF\\s*", "");
	}

	private String segmentoCN(int n) throws CNException {
		String cn = dnObject.Obtener_cn_dn();
		StringTokenizer st = new StringTokenizer(cn, "/");
		// Fewer than n+1 segments throws CNException with the CN. StringTokenizer skips empty
		// segments, so "A//B" has two.
		if (st.countTokens() <= n)
			throw new CNException(cn);
		for (int i = 0; i < n; i++)
			st.nextToken();
		return st.nextToken().trim();
	}

	/** Nombre y apellidos del suscriptor (GIVENNAME y SURNAME). */
	public String getNombreCompletoSuscriptor() {
		// trim drops the joining space when either part is empty.
		return (getGivenName() + " " + getSn()).trim();
	}

	public String getGivenName() {
		String s = dnObject.getCampo("GIVENNAME");
		return s == null ? "" : s;
	}

	public String getSn() {
		String s = dnObject.getCampo("SURNAME");
		return s == null ? "" : s;
	}

	public String getOid1361411883811() {
		return oid1361411883811;
	}

	public String getE_dn() {
		return e_dn;
	}

	public String getOu_dn() {
		return ou_dn;
	}

	/** Campo T; en los certificados de la ACA que no lo traen, el rol del CN. */
	public String getT_dn() throws CNException {
		// With ACA, t_dn is null when the subject has no T, and the CN role stands in.
		if (t_dn == null && cn_dn instanceof CNAdmin)
			return ((CNAdmin) cn_dn).getRol();
		return t_dn;
	}

	public void setT_dn(String t_dn) {
		this.t_dn = t_dn;
	}

	public String getNum_serie() {
		return num_serie;
	}

	public String getNum_serieHx() {
		return num_serieHx;
	}

	public String getFecha_caducidad() {
		return fecha_caducidad;
	}

	public void setFecha_caducidad(String fecha_caducidad) {
		this.fecha_caducidad = fecha_caducidad;
	}

	public void setHuella_digital(byte[] huella_digital) {
		this.huella_digital = huella_digital;
	}

	/** Huella digital en hexadecimal (may&uacute;sculas), o null si no se ha fijado. */
	public String getHuella_digitalStr() {
		if (huella_digital == null)
			return null;
		StringBuffer sb = new StringBuffer();
		// OR with 0x100 forces three hex digits, so substring(1) keeps a leading zero; 0x0A gives
		// "10a", then "0A".
		for (int i = 0; i < huella_digital.length; i++)
			sb.append(Integer.toHexString((huella_digital[i] & 0xff) | 0x100).substring(1).toUpperCase());
		return sb.toString();
	}

	public iaik.x509.X509Certificate getIaikX509Cert() {
		return iaikX509Cert;
	}

	/** URL de los puntos de distribuci&oacute;n de CRL (extensi&oacute;n 2.5.29.31). */
	public ArrayList getUrlCrlList() {
		ArrayList urls = new ArrayList();
		// getExtensionValue returns the DER OCTET STRING wrapping the extension, which is
		// unwrapped below. A null result gives an empty list.
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null)
			return urls;
		try {
			DistributionPoint[] dps = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets())
					.getDistributionPoints();
			for (int i = 0; i < dps.length; i++) {
				DistributionPointName dpn = dps[i].getDistributionPoint();
				// Only fullName points are read, so relative names are skipped, and so are general
				// names that are not URIs.
				if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME)
					continue;
				GeneralName[] nombres = GeneralNames.getInstance(dpn.getName()).getNames();
				for (int j = 0; j < nombres.length; j++)
					if (nombres[j].getTagNo() == GeneralName.uniformResourceIdentifier)
						urls.add(((ASN1String) nombres[j].getName()).getString());
			}
		} catch (IllegalArgumentException e) {
			// A malformed extension is logged, and the URLs gathered so far are returned.
			logger.error("Extension de CRL mal formada: " + e);
		}
		return urls;
	}

	public void traza() {
		logger.info("NUMERO DE SERIE CERTIFICADO: " + num_serie + " (" + num_serieHx + ")");
		// dnObject is null when the empty constructor was used.
		logger.info("DN: " + (dnObject == null ? "" : dnObject.getDn()));
		logger.info("POLITICA: " + politica + " E: " + e_dn + " OU: " + ou_dn + " T: " + t_dn);
		logger.info("CADUCIDAD: " + fecha_caducidad + " HUELLA: " + getHuella_digitalStr());
	}
}
