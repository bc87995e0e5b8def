package com.zaldevik.core.mail.Firma;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.FirmaMailKOException;
import com.zaldevik.core.mail.Exception.KeyStoreSignNotFoundException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.CertificadoNoValidoException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.ListCrlsKOException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs7.EncryptedContentInfoStream;
import iaik.pkcs.pkcs7.EnvelopedDataStream;
import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.security.provider.IAIK;
import iaik.security.rsa.RSAPrivateKey;
import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SMimeBodyPart;
import iaik.security.smime.SMimeException;
import iaik.security.smime.SMimeMultipart;
import iaik.security.smime.SignedContent;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.util.Date;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class FirmaMailIAIK {

	final static String DEFAULT_SUBJECT = "config.smtp.defsubject";

	final static String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirma";

	final static String DEFAULT_STORE_FIRMA = "config.smtp.storefirma";

	private Message message;

	private String keystore;

	private String storetype = "PKCS12";

	private String alias;

	private String storepass;

	private PrivateKey privateKey;

	private X509Certificate cert;

	private String from;

	private CollectionCertStoreParameters listaCert;

	private CertStore certs;

	private static ISettings is = SettingsSingleton.getInstance();

	private static ILog logger;

	private X509Certificate[] certificates;

	private static FirmaMailIAIK instance_firma_mail = null;

	// patrones para decodificar el e del DN
	final static String EMAILADDRESS_TOKEN = "EMAILADDRESS=";

	final static String E_TOKEN = "E=";

	final static String EMAIL_TOKEN = "EMAIL=";

	final static String SEPARADOR = ",";

	static Class mailImplClass;

	static  {
		Class c = mailImplClass;
		if(c==null){
			try {
				c = Class.forName("com.zaldevik.core.mail.MailImpl");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mailImplClass = c;
		}
		logger = LogFactory.getBackEndLog(c.getName());
	}

	public FirmaMailIAIK(String fromMsg) throws ConfigurationException,
			GeneralSecurityException, KeyStoreSignNotFoundException,
			PrivateKeyNotFoundException, CertificadoNotFoundExceptio,
			FileNotFoundException, IOException, PKCSException,
			FechaCaducidadException, DNSinEException, OException,
			ListCrlsKOException {

		IAIK.addAsProvider(true);

		this.setStorepass(is.getConfiguration().getProperty(
				DEFAULT_STORE_FIRMA_PWD));

		this.setKeystore(is.getConfiguration()
				.getProperty(DEFAULT_STORE_FIRMA));

		FileInputStream fis = new FileInputStream(this.keystore);

		PKCS12 pkcs12 = new PKCS12(fis);

		pkcs12.decrypt(this.storepass.toCharArray());

		privateKey = pkcs12.getKeyBag().getPrivateKey();

		certificates = CertificateBag.getCertificates(pkcs12
				.getCertificateBags());

		cert = certificates[0];

		if (fromMsg == null)
			from = Obtener_e_dn(cert.getSubjectDN().toString());
		else
			from = fromMsg;

	}

	public static FirmaMailIAIK getInstance(String fromMsg)
			throws ConfigurationException, FileNotFoundException,
			GeneralSecurityException, KeyStoreSignNotFoundException,
			PrivateKeyNotFoundException, CertificadoNotFoundExceptio,
			IOException, PKCSException, FechaCaducidadException, CNException,
			DNSinCNException, DNSinEException, DNSinOUException,
			DNSinTException, DNSinNumSerieException, DNSinOException,
			OException, ListCrlsKOException {

		if (instance_firma_mail == null)
			instance_firma_mail = new FirmaMailIAIK(fromMsg);

		return instance_firma_mail;

	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getKeystore() {
		return this.keystore;
	}

	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public String getStorepass() {
		return storepass;
	}

	public void setStorepass(String storepass) {
		this.storepass = storepass;
	}

	public String getStoretype() {
		return storetype;
	}

	public void setStoretype(String storetype) {
		this.storetype = storetype;
	}

	public Message FirmaMensaje(String txt, Session sesion, String to,
			String cc, String subject) throws GeneralSecurityException,
			IOException, KeyStoreSignNotFoundException,
			PrivateKeyNotFoundException, CertificadoNotFoundExceptio,
			ErrorSignMessageException, ConfigurationException,
			AddressException, MessagingException {

		try {
			message = this.getMensajeFirmado(txt, sesion, to, cc, subject);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}

		return message;
	}

	public Message getMensajeFirmado(String txt, Session sesion, String to,
			String cc, String subject) throws FirmaMailKOException,
			AddressException, MessagingException {
		Message signedMessage = null;

		SignedContent sc = new SignedContent(false);

		// Generate a part containing the given text
		sc.setText(txt);
		// tell the signed content to include the passed certificate chain
		sc.setCertificates(certificates);

		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);

			signedMessage = createMessage(sesion, to, cc);

			signedMessage.setContent(sc, sc.getContentType());

			signedMessage.setSubject(subject);

		} catch (InvalidKeyException e) {
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			throw new FirmaMailKOException();
		}
		return signedMessage;

	}

	/**
	 * Load a keystore
	 * 
	 * @param storeType
	 *            the keystore type.
	 * @param keystoreFilename
	 *            the name of the file to load the keystore from.
	 * @param storepass
	 *            the protection password for the store.
	 * @return the loaded keystore, or null if the type or the file name is null.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public KeyStore loadKeystore(String storeType, String keystoreFilename,
			String storepass) throws GeneralSecurityException, IOException {
		KeyStore keystore = null;

		if ((storeType != null) && (keystoreFilename != null)) {
			keystore = KeyStore.getInstance(storeType);
			File keystoreFile = new File(keystoreFilename);
			FileInputStream in = new FileInputStream(keystoreFile);
			keystore.load(in, (storepass == null) ? null : storepass
					.toCharArray());
			in.close();
		}
		return keystore;
	}

	private void trazaMensaje(MimeMessage msg) {

		try {
			logger.error(new StringBuffer("CONTENT:  ").append(
					msg.getContent().toString()).toString());
		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			Address[] direccionesFrom = msg.getFrom();
			Address from = direccionesFrom[0];
			logger.error(new StringBuffer("FROM :  ").append(from.toString())
					.toString());

		} catch (MessagingException e1) {
			e1.printStackTrace();
		}
		try {
			logger.error(new StringBuffer(" SUBJECT: ").append(
					msg.getSubject()).toString());
		} catch (MessagingException e2) {
			e2.printStackTrace();
		}
		try {

			Address[] direccionesTO = msg.getAllRecipients();
			Address to = direccionesTO[0];
			logger.error(new StringBuffer("TO :  ").append(to.toString())
					.toString());

		} catch (MessagingException e1) {
			e1.printStackTrace();
		}
		try {
			logger.error(msg.getDescription());
		} catch (MessagingException e3) {
			e3.printStackTrace();
		}
		try {
			logger.error(msg.getInputStream().toString());
		} catch (IOException e4) {

			e4.printStackTrace();
		} catch (MessagingException e4) {

			e4.printStackTrace();
		}

	}

	public static void SalvarMensaje(MimeMessage msg, String fichero) {

		// file to save message to
		File saveFile = new File(fichero);
		logger.info(new StringBuffer("Saving message to ").append(
				saveFile.toString()).toString());

		// write the message to a file
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			msg.writeTo(out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}

	}

	public static void SalvarMensaje(Message msg, String fichero) {

		// file to save message to
		File saveFile = new File(fichero);
		logger.info(new StringBuffer("Saving message to ").append(
				saveFile.toString()).toString());

		// write the message to a file
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			msg.writeTo(out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}

	}

	public static void SalvarMensaje(MimeMultipart mm, String fichero) {

		// file to save message to
		File saveFile = new File(fichero);
		logger.info(new StringBuffer("Saving message to ").append(
				saveFile.toString()).toString());

		// write the message to a file
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			mm.writeTo(out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (MessagingException e1) {
			e1.printStackTrace();
		}

	}

	private InternetAddress[] ObtenerDirecciones(String direcciones)
			throws AddressException {
		StringTokenizer st = new StringTokenizer(direcciones, ";");

		int i = 0;
		InternetAddress[] ia = new InternetAddress[st.countTokens()];
		while (st.hasMoreTokens()) {
			ia[i] = new InternetAddress(st.nextToken());
			++i;
		}
		return ia;
	}

	private Message createMessage(Session sesion, String to, String cc)
			throws AddressException, MessagingException {
		MimeMessage msg = new MimeMessage(sesion);

		msg.setFrom(new InternetAddress(from));

		StringTokenizer st = new StringTokenizer(to, ";");

		int i = 0;
		InternetAddress[] destino = new InternetAddress[st.countTokens()];

		while (st.hasMoreTokens()) {
			destino[i] = new InternetAddress(st.nextToken());
			logger.debug(new StringBuffer("DIRECCION ").append(i)
					.append(" VALE: ").append(destino[i].getAddress())
					.toString());
			++i;
		}

		msg.setRecipients(Message.RecipientType.TO, destino);

		if (cc != null) {
			st = new StringTokenizer(cc, ";");

			i = 0;
			InternetAddress[] ccopia = new InternetAddress[st.countTokens()];

			while (st.hasMoreTokens()) {
				ccopia[i] = new InternetAddress(st.nextToken());
				logger.debug(new StringBuffer("DIRECCION ").append(i).append(
						" VALE: ").append(ccopia[i].getAddress()).toString());
				++i;
			}

			msg.setRecipients(Message.RecipientType.CC, ccopia);

		}

		msg.setSentDate(new Date());

		return msg;
	}

	public Message FirmaMensajeHTML(SMimeMultipart multipart, Session sesion,
			String to, String cc, String subject)
			throws GeneralSecurityException, IOException,
			KeyStoreSignNotFoundException, PrivateKeyNotFoundException,
			CertificadoNotFoundExceptio, ErrorSignMessageException,
			ConfigurationException, AddressException, MessagingException {

		try {
			message = this.getMensajeFirmadoHTML(multipart, sesion, to, cc,
					subject);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}

		return message;

	}

	public Message getMensajeFirmadoHTML(SMimeMultipart multipart,
			Session sesion, String to, String cc, String subject)
			throws FirmaMailKOException, AddressException, MessagingException {

		Message signedMessage = null;

		SignedContent sc = new SignedContent(true);
		sc.setContent(multipart);

		sc.setCertificates(certificates);
		try {

			sc.setSigner((RSAPrivateKey) privateKey, cert);

			signedMessage = createMessage(sesion, to, cc);

			signedMessage.setContent(sc, sc.getContentType());

			signedMessage.setSubject(subject);

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		}
		return signedMessage;

	}

	private String Obtener_e_dn(String dn) throws DNSinEException {
		int indice_e;

		String substring_dn;
		int indice_e_fin;

		dn = dn.replaceAll("\"", "");
		String e = "";
		int longEtiquetaMail = 0;
		indice_e = dn.indexOf(FirmaMailIAIK.EMAILADDRESS_TOKEN);
		if (indice_e == -1) {
			indice_e = dn.indexOf(FirmaMailIAIK.EMAIL_TOKEN);
			if (indice_e == -1) {

				indice_e = dn.indexOf(FirmaMailIAIK.E_TOKEN);
				if (indice_e == -1)
					throw new DNSinEException();

				longEtiquetaMail = FirmaMailIAIK.E_TOKEN.length();
			}

			else
				longEtiquetaMail = FirmaMailIAIK.EMAIL_TOKEN.length();
		} else
			longEtiquetaMail = FirmaMailIAIK.EMAILADDRESS_TOKEN.length();

		indice_e = indice_e + longEtiquetaMail;

		substring_dn = dn.substring(indice_e);

		substring_dn = substring_dn + FirmaMailIAIK.SEPARADOR;
		indice_e_fin = substring_dn.indexOf(FirmaMailIAIK.SEPARADOR);
		e = substring_dn.substring(0, indice_e_fin);

		return e;
	}

	public Message getMensajeFirmadoYCifrado(String txt, Session sesion,
			String to, String cc, String subject, String rutaCertCifrado)
			throws FirmaMailKOException, AddressException, MessagingException {
		Message signedMessage = null;

		SignedContent sc = new SignedContent(false);

		// Generate a part containing the given text
		sc.setText(txt);
		// tell the signed content to include the passed certificate chain
		sc.setCertificates(certificates);

		signedMessage = createMessage(sesion, to, cc);
		signedMessage.setSubject(subject);

		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);

			EncryptedContent ec = new EncryptedContent(sc);
			X509Certificate certificate = this
					.obtenerCertificado(rutaCertCifrado);
			ec.addRecipient(certificate, AlgorithmID.rsaEncryption);
			ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(),
					128);

			signedMessage.setContent(ec, ec.getContentType());

			ec.setHeaders(signedMessage);

		} catch (InvalidKeyException e) {
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			throw new FirmaMailKOException();
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (IOException e) {

			e.printStackTrace();
			throw new FirmaMailKOException();
		}
		return signedMessage;
	}

	public Message FirmaYCifraMensaje(String txt, Session sesion, String to,
			String cc, String subject, String rutaCertCifrado)
			throws GeneralSecurityException, IOException,
			KeyStoreSignNotFoundException, PrivateKeyNotFoundException,
			CertificadoNotFoundExceptio, ErrorSignMessageException,
			ConfigurationException, AddressException, MessagingException {

		try {
			message = this.getMensajeFirmadoYCifrado(txt, sesion, to, cc,
					subject, rutaCertCifrado);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}

		return message;

	}

	private X509Certificate obtenerCertificado(String rutaCert)
			throws CertificateException, FileNotFoundException, IOException {
		return new X509Certificate(new FileInputStream(rutaCert));

	}

	public Message FirmaYCifraMensajeConAttach(String txt, Session sesion,
			String to, String cc, String subject, String rutaCertCifrado,
			String rutaAttach) throws GeneralSecurityException, IOException,
			KeyStoreSignNotFoundException, PrivateKeyNotFoundException,
			CertificadoNotFoundExceptio, ErrorSignMessageException,
			ConfigurationException, AddressException, MessagingException {

		try {
			message = this.getMensajeFirmadoYCifradoConAttach(txt, sesion, to,
					cc, subject, rutaCertCifrado, rutaAttach);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}

		return message;

	}

	private Message getMensajeFirmadoYCifradoConAttach(String txt,
			Session sesion, String to, String cc, String subject,
			String rutaCertCifrado, String rutaAttach)
			throws FirmaMailKOException, AddressException, MessagingException {

		// Definimos la primera parte del mensaje
		MimeBodyPart mbp1 = new SMimeBodyPart();
		mbp1.setText(txt);

		// Definimos la segunda parte del mensaje (file attacheado)
		MimeBodyPart attachment = new SMimeBodyPart();
		attachment.setDataHandler(new DataHandler(new FileDataSource(rutaAttach)));
		attachment.setFileName(this.obtenerNombreFichero(rutaAttach));

		// Definimos el mensaje Multiparte y metemos las dos partes en el MIME
		Multipart mp = new SMimeMultipart();
		mp.addBodyPart(mbp1);
		mp.addBodyPart(attachment);
		DataHandler multipart = new DataHandler(mp, mp.getContentType());

		Message signedMessage = null;
		signedMessage = this.createMessage(sesion, to, cc);

		SignedContent sc = new SignedContent(false);
		sc.setDataHandler(multipart);
		// tell the signed content to include the passed certificate chain
		sc.setCertificates(certificates);

		signedMessage.setSubject(subject);

		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);

			EncryptedContent ec = new EncryptedContent(sc);
			X509Certificate certificate = this
					.obtenerCertificado(rutaCertCifrado);
			ec.addRecipient(certificate, AlgorithmID.rsaEncryption);
			ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(),
					128);

			signedMessage.setContent(ec, ec.getContentType());

			ec.setHeaders(signedMessage);

		} catch (InvalidKeyException e) {
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			throw new FirmaMailKOException();
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (IOException e) {

			e.printStackTrace();
			throw new FirmaMailKOException();

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new FirmaMailKOException();
		}
		return signedMessage;
	}

	private String obtenerNombreFichero(String rutaFichero) {
		StringTokenizer st = new StringTokenizer(rutaFichero, "/");
		String fichero = "";
		while (st.hasMoreTokens())
			fichero = st.nextToken();

		return fichero;
	}

	private X509Certificate obtenerX509(String certificado, String pwd)
			throws CertificadoNotFoundExceptio, CertificadoNoValidoException {

		try {
			FileInputStream fis = new FileInputStream(certificado);

			PKCS12 pkcs12 = new PKCS12(fis);

			pkcs12.decrypt(pwd.toCharArray());

			return CertificateBag
					.getCertificates(pkcs12.getCertificateBags())[0];

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new CertificadoNotFoundExceptio();
		} catch (PKCSParsingException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		} catch (PKCSException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		}
	}

	private SignedContent descifraMensaje(MimeMessage msg, PrivateKey key,
			X509Certificate certificate) throws IOException, MessagingException,
			InvalidKeyException, SMimeException {

		// Extraemos el contenido del mensaje
		EncryptedContent ec = (EncryptedContent) msg.getContent();

		// Desencriptamos la clave simétrica usando nuestra clave privada
		ec.decryptSymmetricKey(key, 0);

		// Extraemos el contenido original
		Object content = ec.getContent();

		return (SignedContent) content;
	}

	private PrivateKey obtenerClavePrivada(String certificadoCifrado, String pwd)
			throws CertificadoNotFoundExceptio, CertificadoNoValidoException {

		PrivateKey clavePrivada = null;
		try {
			FileInputStream fis = new FileInputStream(certificadoCifrado);

			PKCS12 pkcs12 = new PKCS12(fis);

			pkcs12.decrypt(pwd.toCharArray());

			CertificateBag[] certbag = pkcs12.getCertificateBags();

			CertificateBag cerbagguno = certbag[0];

			clavePrivada = pkcs12.getKeyBag().getPrivateKey();

			return clavePrivada;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new CertificadoNotFoundExceptio();
		} catch (PKCSParsingException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		} catch (PKCSException e) {
			e.printStackTrace();
			throw new CertificadoNoValidoException();
		}
	}

	public void establecerCertificado(String certificadoCifrado, String pwd)
			throws IOException, PKCSException, DNSinEException {

		this.setStorepass(pwd);

		this.setKeystore(certificadoCifrado);
		FileInputStream fis = new FileInputStream(this.keystore);

		PKCS12 pkcs12 = new PKCS12(fis);

		pkcs12.decrypt(this.storepass.toCharArray());

		privateKey = pkcs12.getKeyBag().getPrivateKey();

		certificates = CertificateBag.getCertificates(pkcs12
				.getCertificateBags());

		cert = certificates[0];

		from = Obtener_e_dn(cert.getSubjectDN().toString());

	}

	private SignedContent descifraMensaje(InputStream is, PrivateKey privKey,
			X509Certificate certificate) throws IOException, MessagingException,
			InvalidKeyException, NoSuchAlgorithmException, PKCSException {

		File f = new File("Mensajito.txt");

		FileInputStream fis = null;
		BufferedOutputStream fos = null;
		fis = new FileInputStream("Mensajito.txt");
		BufferedInputStream iss = new BufferedInputStream(fis);

		EnvelopedDataStream envelopedData = new EnvelopedDataStream(iss);
		EncryptedContentInfoStream eci = (EncryptedContentInfoStream) envelopedData
				.getEncryptedContentInfo();

		// get some information about recipients
		RecipientInfo[] recipients = envelopedData.getRecipientInfos();
		for (int i = 0; i < recipients.length; i++) {
			System.out.print("Recipient " + (i + 1) + ":");
			System.out.println(recipients[i]);
		}

		// before we can decrypt the ContentInfo we must create a suitable Cipher
		envelopedData.setupCipher(privKey, 0);

		MimeMessage mm = new MimeMessage(null, envelopedData.getInputStream());

		// ahora obtenemos el SignedContent
		return (SignedContent) mm.getContent();
	}

	public cuerpoMensajeTO obtenerAttach(Multipart multipartSC)
			throws IOException, MessagingException {
		String nombreFichero = "";

		int numPartes = multipartSC.getCount();
		System.out.println(new StringBuffer("numPartes ").append(numPartes)
				.toString());

		for (int i = 0; i < numPartes; i++) {

			MimeBodyPart mbp = (MimeBodyPart) multipartSC.getBodyPart(i);
			nombreFichero = mbp.getFileName();
			System.out.println(new StringBuffer("NOMBRE FICHERO ").append(
					nombreFichero).toString());
			if (nombreFichero != null) {
				String disposicion = mbp.getDisposition();
				if (disposicion != null && disposicion.equals("attachment")) {

					nombreFichero = mbp.getFileName();
					System.out.println(new StringBuffer(
							"NOMBRE FICHERO ").append(nombreFichero).toString());
					if (nombreFichero != null) {
						i = numPartes;
					}

					InputStream is = mbp.getInputStream();
					cuerpoMensajeTO correo = new cuerpoMensajeTO();
					correo.setNombreFileAttach(nombreFichero);
					correo.setIsFileAttache(is);
					return correo;
				}

			}

		}
		return null;
	}

	public void DescifraMensaje(correoTO correo, String certificadoCifrado,
			String pwd) throws errorDescifraMensajeException,
			MensajeKOException, CertificadoNotFoundExceptio,
			CertificadoNoValidoException {

		if (certificadoCifrado != null && pwd != null) {
			descifraMensaje(correo, obtenerClavePrivada(certificadoCifrado, pwd),
					obtenerX509(certificadoCifrado, pwd));

		} else {

			correo.setCifrado(false);
			try {
				// la partimos yo manualmente
				correo.setContenidoDescifrado(correo.getMm().getContent());
				correo.setDatasourceDesencriptado(correo.getMm().getDataHandler()
						.getDataSource());
			} catch (MessagingException ex) {
				ex.printStackTrace();
				throw new MensajeKOException();

			} catch (IOException ex) {
				ex.printStackTrace();
				throw new MensajeKOException();
			}

		}

	}

	public void CompruebaFirmaMensaje(correoTO correo)
			throws FirmaIncorrectaException, MensajeKOException {

		SignedContent sc = null;

		try {

			sc = (SignedContent) correo.getContenidoDescifrado();

			correo.setFirmado(true);
			validarFirma(correo);
		} catch (ClassCastException e) {

			correo.setFirmado(false);
			try {
				correo.setMultipartSC(new SMimeMultipart(correo
						.getDatasourceDesencriptado()));
			} catch (MessagingException e1) {
				e1.printStackTrace();
				throw new MensajeKOException();
			}

		}

	}

	private void validarFirma(correoTO correo)
			throws FirmaIncorrectaException, MensajeKOException {
		SignedContent sc = (SignedContent) correo.getContenidoDescifrado();

		if (sc.getSMimeType().equals("certs-only")) {
			Certificate[] certs = sc.getCertificates();
			for (int i = 0; i < certs.length; i++) {

			}

		} else {

			X509Certificate signer = null;

			try {
				signer = sc.verify();
				correo.setSigner(signer);

				System.out.println(new StringBuffer(
						"This message is signed from: ").append(
						correo.getFirmadoPor()).toString());
				X509Certificate[] certs = Util.convertCertificateChain(sc
						.getCertificates());
				certs = Util.arrangeCertificateChain(certs, false);

			} catch (SignatureException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();
			} catch (CertificateException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();
			}

			correo.setSigner_infos(sc.getSignerInfos());

			for (int i = 0; i < correo.getSigner_infos().length; i++) {

				Attribute[] signedAttributes = correo.getSigner_infos()[i]
						.getAuthenticatedAttributes();

				if (signedAttributes != null) {
					for (int j = 0; j < signedAttributes.length; j++) {
					}
				}

				Attribute[] unsignedAttributes = correo.getSigner_infos()[i]
						.getUnauthenticatedAttributes();

				if (unsignedAttributes != null) {
					for (int j = 0; j < unsignedAttributes.length; j++) {
					}
				}

			}
		}

		try {
			// con el dataSource creamos un multiparte propio
			correo.setMultipartSC(new SMimeMultipart(sc.getDataHandler()
					.getDataSource()));
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		}

	}

	private void descifraMensaje(correoTO correo, PrivateKey key,
			X509Certificate certificate)
			throws errorDescifraMensajeException, MensajeKOException {

		SignedContent sc = null;
		try {
			EncryptedContent ec = (EncryptedContent) correo
					.getContenidoMensaje();

			correo.setCifrado(true);
			correo.setRecipients(ec.getRecipientInfos());

			descifraMensaje(ec, key, certificate, correo);
		} catch (ClassCastException e) {
			e.printStackTrace();
			System.out.println("NO ESTA CIFRADO !!!!!!!!!!!!!!!!!!!!!!");
			correo.setCifrado(false);

			try {
				// la partimos yo manualmente
				correo.setContenidoDescifrado(correo.getMm().getContent());

				correo.setDatasourceDesencriptado(correo.getMm().getDataHandler()
						.getDataSource());
			} catch (MessagingException ex) {
				ex.printStackTrace();
				throw new MensajeKOException();

			} catch (IOException ex) {
				ex.printStackTrace();
				throw new MensajeKOException();
			}
		}
	}

	private static void descifraMensaje(EncryptedContent ec, PrivateKey key,
			X509Certificate certificate, correoTO correo)
			throws errorDescifraMensajeException {

		// indice del destinatario que corresponde al certificado
		int indice = ec.getRecipientInfoIndex(certificate);

		System.out.println(new StringBuffer("\n\n indice :  ").append(
				indice).append("  ALGORITMO : ").append(key.getAlgorithm())
				.append(key.getFormat()).toString());
		// metodo para desencriptar
		try {

			// primero se desencripta la clave simetrica con la key
			ec.decryptSymmetricKey(key, indice);

			correo.setDatasourceDesencriptado(ec.getDataHandler().getDataSource());
			correo.setContenidoDescifrado(ec.getContent());

		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new errorDescifraMensajeException(e.toString());
		} catch (SMimeException e) {
			e.printStackTrace();
			throw new errorDescifraMensajeException(e.toString());
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new errorDescifraMensajeException(e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new errorDescifraMensajeException(e.toString());
		}

	}

	public void obtenerInfoMensaje(correoTO correo) throws MensajeKOException {

		try {
			String nombreFichero = "";
			DataHandler dh = null;
			InputStream in = null;

			cuerpoMensajeTO correoAtt = new cuerpoMensajeTO();
			int numPartes = correo.getMultipartSC().getCount();
			System.out.println(new StringBuffer("numPartes ").append(numPartes)
					.toString());
			for (int i = 0; i < numPartes; i++) {

				MimeBodyPart mbp = (MimeBodyPart) correo.getMultipartSC()
						.getBodyPart(i);

				String disposicion = mbp.getDisposition();
				if (disposicion != null && disposicion.equals("attachment")) {

					nombreFichero = mbp.getFileName();
					System.out.println(new StringBuffer("NOMBRE FICHERO ").append(
							nombreFichero).toString());
					if (nombreFichero != null) {
						i = numPartes;
					}

					InputStream is = mbp.getInputStream();
					correoAtt.setNombreFileAttach(nombreFichero);
					correoAtt.setIsFileAttache(is);
					System.out.println(new StringBuffer("CORREO: ").append(
							correoAtt.toString()).toString());
				} else {
					System.out.println(new StringBuffer(" mbp.").append(
							mbp.getContentType()).toString());

					dh = mbp.getDataHandler();
					in = dh.getInputStream();
					System.out.println(in.available());

					byte[] data = new byte[in.available()];
					in.read(data);
					in.close();

					String textoMsg = new String(data);
					System.out.println(new StringBuffer("  DATOS  DEL MENSAJE:")
							.append(textoMsg).toString());
					correoAtt.setTexto(textoMsg);
				}
			}
			correo.setCuerpo(correoAtt);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		}
	}
}
