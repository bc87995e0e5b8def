// Stands in for the certificate-validation service client (com.sis.firma.coreServer.accesoWS): does the service's checks locally with the JDK.
package com.sis.firma.coreServer;

import com.pfd.ws.validacionCertificado.ResultValidacionCertificadoTO;
import com.sis.firma.core.excepciones.ProblemasComunicacionWSException;
import com.sis.firma.core.excepciones.urlHttpNotFoundException;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Valida un certificado como el servicio remoto de validaci&oacute;n: vigencia, camino PKIX hasta una CA
 * del almac&eacute;n de confianza y revocaci&oacute;n en las CRL de su extensi&oacute;n de puntos de distribuci&oacute;n.
 * El almac&eacute;n (PKCS#12 o JKS) se toma de las claves <code>com.sis.firma.accesoWS.almacenConfianza</code> y
 * <code>com.sis.firma.accesoWS.pwdAlmacenConfianza</code> de la configuraci&oacute;n.
 */
public class accesoWS {

	private static final int TIEMPO_ESPERA = 10000;

	/**
	 * idCliente is never read and no service is contacted, so this stub never throws
	 * urlHttpNotFoundException, and ProblemasComunicacionWSException comes only from local
	 * failures such as an undecodable certificate, an unreadable trust store or a failure while
	 * building the PKIX path.
	 */
	public static ResultValidacionCertificadoTO solicitarValidacionCertificadoFirma(String idCliente,
			String certBase64, String tiposValidacion) throws ProblemasComunicacionWSException, urlHttpNotFoundException {

		X509Certificate cert;
		KeyStore almacen;
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(certBase64)));
			almacen = cargarAlmacenConfianza();
		} catch (Exception e) {
			throw new ProblemasComunicacionWSException(e.toString());
		}

		if (tiposValidacion.indexOf("CADUCIDAD") != -1) {
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				return new ResultValidacionCertificadoTO("CERTIFICADO_CADUCADO");
			} catch (CertificateNotYetValidException e) {
				return new ResultValidacionCertificadoTO("CERTIFICADO_AUN_SIN_VIGENCIA");
			}
		}

		PublicKey claveEmisor = null;
		try {
			X509CertSelector objetivo = new X509CertSelector();
			objetivo.setCertificate(cert);
			PKIXBuilderParameters params = new PKIXBuilderParameters(almacen, objetivo);
			params.addCertStore(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(Collections.singletonList(cert))));
			params.setRevocationEnabled(false);
			PKIXCertPathBuilderResult camino = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
			List<?> certs = camino.getCertPath().getCertificates();
			claveEmisor = certs.size() > 1 ? ((X509Certificate) certs.get(1)).getPublicKey()
					: camino.getTrustAnchor().getTrustedCert().getPublicKey();
		} catch (CertPathBuilderException e) {
			if (tiposValidacion.indexOf("CONFIANZA") != -1) {
				return new ResultValidacionCertificadoTO("CERTIFICADO_CASKO");
			}
		} catch (Exception e) {
			throw new ProblemasComunicacionWSException(e.toString());
		}

		if (tiposValidacion.indexOf("REVOCACION") != -1) {
			try {
				for (String url : urlsCrl(cert)) {
					X509CRL crl = descargarCrl(url);
					if (claveEmisor != null) crl.verify(claveEmisor);
					if (crl.isRevoked(cert)) return new ResultValidacionCertificadoTO("CERTIFICADO_REVOCADO");
				}
			} catch (Exception e) {
				return new ResultValidacionCertificadoTO("CRLS_KO");
			}
		}
		return new ResultValidacionCertificadoTO("CERTIFICADO_OK");
	}

	private static KeyStore cargarAlmacenConfianza() throws Exception {
		String fichero = SettingsSingleton.getInstance().getConfiguration().getProperty("com.sis.firma.accesoWS.almacenConfianza");
		String pwd = SettingsSingleton.getInstance().getConfiguration().getProperty("com.sis.firma.accesoWS.pwdAlmacenConfianza", "");
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(fichero);
		try {
			almacen.load(in, pwd.toCharArray());
		} finally {
			in.close();
		}
		return almacen;
	}

	/** Las URL de la extensi&oacute;n de puntos de distribuci&oacute;n de CRL (2.5.29.31). */
	private static List<String> urlsCrl(X509Certificate cert) {
		List<String> urls = new ArrayList<String>();
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null) return urls;
		CRLDistPoint cdp = CRLDistPoint.getInstance(ASN1OctetString.getInstance(ext).getOctets());
		for (DistributionPoint dp : cdp.getDistributionPoints()) {
			DistributionPointName nombre = dp.getDistributionPoint();
			if (nombre == null || nombre.getType() != DistributionPointName.FULL_NAME) continue;
			for (GeneralName gn : GeneralNames.getInstance(nombre.getName()).getNames()) {
				if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) urls.add(gn.getName().toString());
			}
		}
		return urls;
	}

	private static X509CRL descargarCrl(String url) throws Exception {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(TIEMPO_ESPERA);
		con.setReadTimeout(TIEMPO_ESPERA);
		InputStream in = con.getInputStream();
		try {
			return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		} finally {
			in.close();
		}
	}
}
