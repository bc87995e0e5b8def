package com.zaldevik.core.security.firmaPdf;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.zaldevik.core.security.certificate.util.CN;
import com.zaldevik.core.security.certificate.util.DN;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.firma.iaik.exceptions.ErrorAlFirmarException;
import com.zaldevik.core.security.firmaPdf.exceptions.FirmarPdfKOException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p> Clase que es capaz de firmar pdf de acuerdo con el certificado
 * que se le indique mediante el fichero de propiedades properties de
 * la aplicación
 * <p>
 * config.smtp.pwdstorefirmaPdf : password fichero almacen de claves
 * <p>
 * config.smtp.storefirmaPdf : fichero almacen de claves
 * 
 */
public class FirmaPdf {

	private static ISettings is = SettingsSingleton.getInstance();

	// funcionalidad de LOG
	private static ILog logger = LogFactory.getBackEndLog(FirmaPdf.class.getName());

	private X509Certificate[] certificates;

	static private FirmaPdf instance_firma_datos = null;

	final static String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirmaPdf";

	final static String DEFAULT_STORE_FIRMA = "config.smtp.storefirmaPdf";

	// password del Store
	private String storepass;

	// key
	private PrivateKey privateKey;

	// certificado público
	private X509Certificate cert;

	private String keystore;

	GenDataCert genData;

	Certificate[] chain;

	String nombre;

	/**
	 * Constructor
	 * 
	 * @throws FirmarPdfKOException
	 */
	public FirmaPdf() throws FirmarPdfKOException {
		try {
			storepass = is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA_PWD);
			keystore = is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA);

			this.obtenerInfoCertificado();
		} catch (FirmarPdfKOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new FirmarPdfKOException(e.toString());
		}
	}

	public FirmaPdf(String keystore, String pwd) throws FirmarPdfKOException {
		storepass = pwd;
		this.keystore = keystore;

		this.obtenerInfoCertificado();
	}

	private void obtenerInfoCertificado() throws FirmarPdfKOException {
		try {
			PKCS12 pkcs12 = new PKCS12(new FileInputStream(keystore));
			pkcs12.decrypt(storepass.toCharArray());
			privateKey = pkcs12.getKeyBag().getPrivateKey();
			CertificateBag cb[] = pkcs12.getCertificateBags();
			certificates = CertificateBag.getCertificates(cb);
			cert = certificates[0];
			chain = CertificateBag.getCertificates(cb);

			genData = new GenDataCert();
			genData.setHuella_digital(cert.getFingerprint());

			// obtener la persona propietaria del certificado:
			String dn = cert.getSubjectDN().toString();

			try {

				CN micn = new CN(cert.getSubjectDN().toString());
				nombre = micn.getNombre();

			} catch (Exception e) {

				DN midn = new DN();
				midn.setDn(cert.getSubjectDN().toString());

				nombre = midn.Obtener_cn_dn();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new FirmarPdfKOException(e.toString());
		}
	}

	/**
	 * Devuelve la instancia única de FirmaPdf, configurada con el almacen
	 * de claves indicado en el fichero de propiedades
	 * 
	 * @return objeto FirmaPdf
	 * 
	 */
	public static FirmaPdf getInstance() throws FirmarPdfKOException {
		if (instance_firma_datos == null) {
			instance_firma_datos = new FirmaPdf();
		}
		return instance_firma_datos;
	}

	public static FirmaPdf getInstance(String store, String pwd) throws FirmarPdfKOException {
		if (instance_firma_datos == null) {
			instance_firma_datos = new FirmaPdf(store, pwd);
		}
		return instance_firma_datos;
	}

	/**
	 * @param nomFichero
	 * @param nombreFicheroFirmado
	 * @param razon
	 * @param location
	 * @param fecha
	 * @throws FirmarPdfKOException
	 * 
	 * <p>
	 * firma el documento nomFichero mediante el certificado especificado en
	 * el properties generando el documento firmado de salida
	 * nombreFicheroFirmado
	 * 
	 */
	public void firmar(String nomFichero, String nombreFicheroFirmado, String razon, String location, Calendar fecha)
			throws FirmarPdfKOException {

		try {
			PdfReader reader = new PdfReader(nomFichero);
			FileOutputStream fout = new FileOutputStream(nombreFicheroFirmado);

			PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0');
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setCrypto(privateKey, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			if (fecha != null)
				sap.setSignDate(fecha);
			if (razon != null)
				sap.setReason(razon);
			if (location != null)
				sap.setLocation(location);
			stp.close();
		} catch (Exception e) {
			throw new FirmarPdfKOException(e.toString());
		}
	}

	/**
	 * @param fichero
	 * @param razon
	 * @param location
	 * @param fecha
	 * @return el documento firmado
	 * @throws ErrorAlFirmarException
	 * @throws FirmarPdfKOException
	 * 
	 * firma el objeto byte[] con los parámetros recibidos devolviendo el fichero
	 * firmado en un objeto ByteArrayOutputStream
	 * 
	 */
	public ByteArrayOutputStream firmar(byte[] fichero, String razon, String location, Calendar fecha)
			throws ErrorAlFirmarException, FirmarPdfKOException {

		try {
			PdfReader reader = new PdfReader(fichero);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PdfStamper stp = PdfStamper.createSignature(reader, baos, '\0');
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			sap.setCrypto(privateKey, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			if (fecha != null)
				sap.setSignDate(fecha);
			if (razon != null)
				sap.setReason(razon);
			if (location != null)
				sap.setLocation(location);
			stp.close();
			return baos;
		} catch (Exception e) {
			throw new FirmarPdfKOException(e.toString());
		}
	}

	/**
	 * @return String
	 * 
	 *         <p>
	 *         Se obtendrá la huella digital propia del certificado de firma.
	 * 
	 */
	public String obtenerHuellaDigital() {
		return genData.getHuella_digitalStr();
	}

	public String obtenerFirmadoPor() {
		return nombre;
	}

	/**
	 * @param ficheroPdf
	 *            fichero a verificar
	 * @return true si el fichero pdf está firmado y el certificado de firma es
	 *         conocido y v&aacute;lido
	 * @return false si el fichero pdf no está firmado o el certificado de
	 *         firma es desconocido, corrompido o expir&oacute; en la fecha en
	 *         firmado
	 */
	public static boolean validarFirmaPDF(byte[] ficheroPdf) {
		try {

			KeyStore kall = PdfPKCS7.loadCacertsKeyStore();
			PdfReader reader = new PdfReader(ficheroPdf);
			AcroFields af = reader.getAcroFields();
			ArrayList names = af.getSignatureNames();

			for (int k = 0; k < names.size(); ++k) {
				String name = (String) names.get(k);

				System.out.println("Signature name: " + name);
				System.out.println("Signature covers whole document: " + af.signatureCoversWholeDocument(name));
				System.out.println("Document revision: " + af.getRevision(name) + " of " + af.getTotalRevisions());

				FileOutputStream out = new FileOutputStream("revision_" + af.getRevision(name) + ".pdf");
				byte bb[] = new byte[8192];

				InputStream ip = af.extractRevision(name);
				int n = 0;
				while ((n = ip.read(bb)) > 0)
					out.write(bb, 0, n);

				out.close();
				ip.close();

				PdfPKCS7 pk = af.verifySignature(name);
				Calendar cal = pk.getSignDate();
				Certificate pkc[] = pk.getCertificates();

				System.out.println("Subject: " + PdfPKCS7.getSubjectFields(pk.getSigningCertificate()));
				System.out.println("Document modified: " + !pk.verify());

				if (pk.verify()) {
					Object fails[] = PdfPKCS7.verifyCertificates(pkc, kall, null, cal);
					if (fails == null) {
						System.out.println("Certificates verified against the KeyStore");
						return true;
					}
					else {
						System.out.println("Certificate failed: " + fails[1]);
						return false;
					}
				}
				else {
					return false;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		}

		return false;
	}

}
