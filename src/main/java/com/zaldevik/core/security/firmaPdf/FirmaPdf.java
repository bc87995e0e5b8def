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
 * Signs PDFs with the key and chain from a PKCS12 file. Both getInstance variants share one static
 * instance.
 */
public class FirmaPdf {

	// logger
	private static ISettings is = SettingsSingleton.getInstance();
	private static ILog logger = LogFactory.getBackEndLog(FirmaPdf.class
			.getName());
	
	// variables certificados
	private X509Certificate[] certificates;
	// singleton
	private static FirmaPdf instance_firma_datos = null;

	// propiedades
	final static String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirmaPdf";
	final static String DEFAULT_STORE_FIRMA = "config.smtp.storefirmaPdf";
	private String storepass;
	private PrivateKey privateKey;
	private X509Certificate cert;
	private String keystore;

	GenDataCert genData;

	
	// Certificado y cadena de certificados
	Certificate[] chain;
	String nombre;

	/**
	 * Constructor firma datos
	 * 
	 * @throws FirmarPdfKOException
	 * 
	 */
	public FirmaPdf() throws FirmarPdfKOException {

		try {
			// A missing property becomes null. obtenerInfoCertificado then fails, and the failure
			// surfaces as FirmarPdfKOException.
			storepass = is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA_PWD);
			keystore = is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA);

			obtenerInfoCertificado();
		} catch (FirmarPdfKOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new FirmarPdfKOException(e.toString());
		}

	}
	/**
	 * constructor firma datos con fichero keystore
	 * @param keystoreFile
	 * @param pwd
	 * @throws FirmarPdfKOException
	 */
	public FirmaPdf(String keystoreFile,String pwd) throws FirmarPdfKOException{
		
		// There is no try block here because obtenerInfoCertificado already wraps every failure.
		storepass = pwd;
		this.keystore = keystoreFile;
		obtenerInfoCertificado();
	}

	
	/**
	 * Inicializacion para la firma
	 * 
	 * @throws FirmarPdfKOException
	 */
	private void obtenerInfoCertificado() throws FirmarPdfKOException {
		// Creamos un objeto PKCS12 para obtener el certificado
		// privado
		try {
			PKCS12 pkcs12 = new PKCS12(new FileInputStream(keystore));
			pkcs12.decrypt(storepass.toCharArray());
			privateKey = pkcs12.getKeyBag().getPrivateKey();
			CertificateBag[] certificateBags = pkcs12.getCertificateBags();
			certificates = CertificateBag.getCertificates(certificateBags);
			// Ahora tenemos todos los certificados de firma
			// certificados[0] corresponde al certificado del firmante
			cert = certificates[0];
			// This is a second, separate array with the same certificates; setCrypto embeds it as
			// the chain.
			chain = CertificateBag.getCertificates(certificateBags);
			genData = new GenDataCert();
			genData.setHuella_digital(cert.getFingerprint());

			String dn = cert.getSubjectDN().toString();
			try {

				// If CN parsing throws, the DN parser is tried instead. If that also throws,
				// initialisation fails as a whole.
				CN micn = new CN(cert.getSubjectDN().toString());
				nombre = micn.getNombre();

			} catch (Exception ex) {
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
	 * Obtiene un Objeto FirmaPdf con el keystore por defecto
	 * @return  FirmaPdf Instancia de firma de objeto
	 */
	public static FirmaPdf getInstance() throws FirmarPdfKOException {
		if (instance_firma_datos == null) {
			instance_firma_datos = new FirmaPdf();
		}
		return instance_firma_datos;
	}
	/**
	 * Obtiene un objeto FirmaPdf con el keystore determinado
	 * @param keystoreFile ruta del fichero keystore
	 * @param pwd clave para leer el fichero
	 * @return Instancia del objeto
	 * @throws FirmarPdfKOException
	 */
	public static FirmaPdf getInstance (String keystoreFile,String pwd) throws FirmarPdfKOException {
		// The instance is replaced only when the path differs. Calling again with the same path
		// but another password returns the existing instance. A replacement also changes what
		// getInstance() returns from then on, and a null keystoreFile throws NullPointerException.
		if (instance_firma_datos == null || !keystoreFile.equals(instance_firma_datos.keystore)) {
			instance_firma_datos = new FirmaPdf(keystoreFile,pwd);
		}
		return instance_firma_datos;
		
	}

	public void firmar(String nomFichero, String nombreFicheroFirmado, String razon, String location, Calendar fecha) throws FirmarPdfKOException {

		try {
			// lectura del fichero pdf

			PdfReader reader = new PdfReader(nomFichero);

			FileOutputStream fout = new FileOutputStream(nombreFicheroFirmado);

			// '\0' keeps the input's PDF version. This is not append mode, so an earlier signature
			// in the input does not stay valid.
			PdfStamper stp = PdfStamper.createSignature(reader, fout, '\0');
			PdfSignatureAppearance sap = stp.getSignatureAppearance();
			// No CRLs are embedded; only the private key and the chain are passed.
			sap.setCrypto(privateKey, chain, null, PdfSignatureAppearance.WINCER_SIGNED);
			// Fecha de firma
			if (fecha != null)
				sap.setSignDate(fecha);
			if (razon != null)
				sap.setReason(razon);
			if (location != null)
				sap.setLocation(location);
			// The signature is written to the output only when the stamper closes.
			stp.close();

		} catch (Exception e) {

			// The output file was created before any failure, so an empty or partial file may
			// remain.
			throw new FirmarPdfKOException(e.toString());

		}

	}
	/**
	 * Firma el fichero que pasamos como un array de byte y nos devuelve un
	 * ByteArrayOutputStream con el pdf firmado
	 * 
	 * @param fichero
	 * @param razon
	 * @param location
	 * @param fecha
	 * @return
	 * @throws ErrorAlFirmarException
	 * @throws FirmarPdfKOException
	 */
	public ByteArrayOutputStream firmar(byte[] fichero, String razon, String location, java.util.Calendar fecha) throws ErrorAlFirmarException, FirmarPdfKOException {

		ByteArrayOutputStream baos;
		try {
			// lectura del fichero pdf

			PdfReader reader = new PdfReader(fichero);

			// The whole signed PDF is held in memory and returned to the caller.
			baos = new ByteArrayOutputStream();

			PdfStamper stp = PdfStamper.createSignature(reader, baos, '\0');

			PdfSignatureAppearance sap = stp.getSignatureAppearance();

			sap.setCrypto(privateKey, chain, null, PdfSignatureAppearance.WINCER_SIGNED);

			// Fecha de firma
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
	 * Obtiene la huella digital del firmante del pdf
	 * 
	 * @return
	 */
	public String obtenerHuellaDigital() {

		return genData.getHuella_digitalStr();

	}

	/**
	 * Obtiene el firmado por, en este caso el CN del firmador del pdf
	 * 
	 * @return
	 */
	public String obtenerFirmadoPor() {

		// Set once during construction, either from the CN parser or from the DN fallback.
		return nombre;

	}
	/**
	 * Comprueba la validez de la primera firma de un pdf
	 * 
	 * @param ficheroPdf
	 * @return 
	 */
	public static boolean validarFirmaPDF(byte[] ficheroPdf ){
		
				// This method is static and uses no instance key. Trust comes from the JRE cacerts
				// store. It returns true only when the first signature keeps its integrity and its
				// chain verifies; runtime exceptions propagate.
				try {

					KeyStore kall = PdfPKCS7.loadCacertsKeyStore();

					PdfReader reader = new PdfReader(ficheroPdf);
					AcroFields af = reader.getAcroFields();

					// Signature names are in the order of the fields (in case
					// of multiple signatures
					// and in the order of the signing in incremental updates).

					ArrayList names = af.getSignatureNames();

					// Only the first signature is checked; every path returns
					if (names.size() > 0) {

						String name = (String) names.get(0);

						
						System.out.println("Signature name: " + name);
						System.out.println("Signature covers whole document: " + af.signatureCoversWholeDocument(name));
						System.out.println("Document revision: " + af.getRevision(name) + " of " + af.getTotalRevisions());

						ByteArrayOutputStream out = new ByteArrayOutputStream();

						byte bb[] = new byte[8192];
						InputStream ip = af.extractRevision(name);
						int n = 0;
						while ((n = ip.read(bb)) > 0) {

							out.write(bb, 0, n);
						}
						out.close();
						ip.close();

						// 'Signature covers whole document' tells you whether
						// the signature
						// is valid of this revision OR any subsequent revision
						PdfPKCS7 pk = af.verifySignature(name);

						Calendar cal = pk.getSignDate();
						Certificate[] pkc = pk.getCertificates();

						System.out.println("Subject: " + PdfPKCS7.getSubjectFields(pk.getSigningCertificate()));

						// pk.verify() checks document integrity,
						// PdfPKCS7.verifyCertificates(...) only checks certificate validity
						// at the date of signature

						System.out.println("Document modified: " + !pk.verify());

						if (pk.verify() == false) {
							return false;

						}
						

						// No CRLs are checked. fails is null on success; otherwise fails[0] is the
						// failing certificate and fails[1] the reason text.
						Object fails[] = PdfPKCS7.verifyCertificates(pkc, kall, null, cal);
						if (fails == null) {
							System.out.println("Certificates verified against the KeyStore");
							return true;
						} else {
							System.out.println("Certificate failed: " + fails[1]);
							return false;
						}
					}

					// A PDF with no signature fields is reported as not valid.
					return false;

				} catch (IOException e) {

					e.printStackTrace();
					return false;
				} catch (SignatureException e) {

					e.printStackTrace();
					return false;
				}
		
		
	}
}
