/*
 * Builds outgoing mail signed with the key and certificates held in a PKCS#12 file, and can also
 * encrypt it for one recipient certificate. It also handles incoming mail held in a correoTO:
 * decrypting it, checking its signature and splitting it into body text and attachment. The
 * signing key, the certificate chain, the signer certificate and the sender address are instance
 * state. They are loaded by the constructor or by establecerCertificado, and every signing path
 * reads them through createMessage and the IAIK SignedContent setup. getInstance keeps one shared
 * instance and only changes its sender address on later calls. Incoming mail goes through
 * DescifraMensaje, then CompruebaFirmaMensaje, then obtenerInfoMensaje, each reading the correoTO
 * fields that the previous step filled.
 */
package com.zaldevik.core.mail.Firma;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.FirmaMailKOException;
import com.zaldevik.core.mail.Exception.KeyStoreSignNotFoundException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
import com.zaldevik.core.mail.MailImpl;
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
import com.sis.firma.core.certificados.CertificadoFirma;
import com.sis.firma.core.excepciones.ProblemasComunicacionWSException;
import com.sis.firma.core.excepciones.urlHttpNotFoundException;
import com.sis.firma.coreServer.accesoWS;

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

	static final String DEFAULT_SUBJECT = "config.smtp.defsubject";
	/**
	 * Settings keys read by the constructor to find the PKCS#12 signing store and its password.
	 */
	static final String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirma";
	static final String DEFAULT_STORE_FIRMA = "config.smtp.storefirma";
	/** Cliente de la plataforma de validacion de certificados (el de CtrlOCSPFilter) */
	private static final String ID_CLIENTE_PFD = "11";

	private String alias;
	private String keystore;
	/**
	 * Holds the last message built by FirmaMensaje, FirmaMensajeHTML, FirmaYCifraMensaje or
	 * FirmaYCifraMensajeConAttach; each call overwrites it.
	 */
	private Message message;
	private String storepass;
	/**
	 * Only returned by the getter; the constructor and establecerCertificado parse the store with
	 * the PKCS12 class whatever this holds.
	 */
	private String storetype = "PKCS12";
	/**
	 * Signing key from the store's key bag; every signing path casts it to the IAIK RSAPrivateKey,
	 * so the store must hold an RSA key.
	 */
	private PrivateKey privateKey;
	/**
	 * Signer certificate passed to setSigner alongside privateKey; it is the first entry of
	 * certificates.
	 */
	private X509Certificate cert;
	/**
	 * Sender address that createMessage puts in From on every message built after it is set.
	 */
	private String from;
	private CollectionCertStoreParameters listaCert;
	private CertStore certs;
	/**
	 * Every certificate in the store's bags, attached to each SignedContent so the receiver gets
	 * the chain along with the signature.
	 */
	private X509Certificate certificates[];

	/**
	 * Created on the first getInstance call and reused afterwards; later calls only change its
	 * from field.
	 */
	private static FirmaMailIAIK instance_firma_mail = null;

	/**
	 * Mail tags searched for in the signer's subject DN by Obtener_e_dn; SEPARADOR marks where the
	 * address value ends.
	 */
	static final String EMAILADDRESS_TOKEN = "EMAILADDRESS=";
    static final String E_TOKEN = "E=";
    static final String EMAIL_TOKEN = "EMAIL=";
    static final String SEPARADOR = ",";

	/**
	 * Registers the IAIK provider, decrypts the configured PKCS#12 store and keeps its key, its
	 * certificate chain and the first certificate as signer. With a null fromMsg the sender
	 * becomes the mail address in the signer's subject DN, so a DN with no EMAILADDRESS=, EMAIL=
	 * or E= tag makes construction fail with DNSinEException.
	 */
	public FirmaMailIAIK(String fromMsg) throws ConfigurationException, GeneralSecurityException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, FileNotFoundException, IOException, PKCSException, FechaCaducidadException, DNSinEException, OException, ListCrlsKOException{

		IAIK.addAsProvider(true);
		this.setStorepass(is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA_PWD));
		this.setKeystore(is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA));
		FileInputStream fis = new FileInputStream(keystore);
		PKCS12 pkcs12 = new PKCS12(fis);
		// The bags are read only after decrypting with the store password; a wrong password fails
		// here with a PKCSException.
		pkcs12.decrypt(storepass.toCharArray());
		privateKey = pkcs12.getKeyBag().getPrivateKey();
		certificates = CertificateBag.getCertificates(pkcs12.getCertificateBags());
		// The signer is whichever certificate the bags list first; an empty bag list ends in an
		// ArrayIndexOutOfBoundsException here.
		cert = certificates[0];
		if (fromMsg == null)
			from = Obtener_e_dn(cert.getSubjectDN().toString());//Se toma del DN del certificado
		else
			from = fromMsg;
	}

	public static FirmaMailIAIK getInstance(String fromMsg) throws ConfigurationException, FileNotFoundException, GeneralSecurityException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, IOException, PKCSException, FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException, ListCrlsKOException
	{
		if(instance_firma_mail == null){
			instance_firma_mail = new FirmaMailIAIK(fromMsg);

		}else{
			if (fromMsg!=null){
				instance_firma_mail.setFrom(fromMsg);
			}else{
				instance_firma_mail.setFrom(instance_firma_mail.Obtener_e_dn(instance_firma_mail.cert.getSubjectDN().toString()));
			}
		}
		return instance_firma_mail;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getKeystore() {
		return keystore;
	}

	/**
	 * Changing the path or password after construction does not reload the key;
	 * establecerCertificado is the method that re-reads a store.
	 */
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

	/**
	 * Stores the signed message in the message field and turns a FirmaMailKOException into
	 * ErrorSignMessageException for callers.
	 */
	public Message FirmaMensaje(String txt, Session sesion, String to, String cc, String subject) throws GeneralSecurityException, IOException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, ErrorSignMessageException, ConfigurationException, AddressException, MessagingException	{

		try {
			message = getMensajeFirmado(txt, sesion, to, cc,subject);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}
		return message;
	}

	/**
	 * Signs plain text. It differs from getMensajeFirmadoHTML only in using setText and passing
	 * false to SignedContent, where that method passes true.
	 */
	public Message getMensajeFirmado(String txt, Session sesion, String to, String cc,String subject) throws FirmaMailKOException, AddressException, MessagingException
	{
		Message signedMessage = null;
		SignedContent sc = new SignedContent(false);
		sc.setText(txt);
		sc.setCertificates(certificates);
		try {
			// setSigner runs before the message is created, so an InvalidKeyException or
			// SignatureException leaves no half-built message behind.
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			signedMessage = createMessage(sesion,to,cc);
			// The content type comes from the SignedContent itself, so the MIME headers match the
			// signing form it chose.
			signedMessage.setContent(sc, sc.getContentType());
			signedMessage.setSubject(subject);
			return signedMessage;
		} catch (InvalidKeyException e) {
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			throw new FirmaMailKOException();
		}
	}

	/**
	 * Returns null when either the store type or the file name is null. A null password is passed
	 * to load as null instead of as an empty char array.
	 */
	public KeyStore loadKeystore(final String storeType, final String keystoreFilename, final String storepass)
			throws GeneralSecurityException, IOException
	{
		KeyStore keystore = null;
		if (storeType != null && keystoreFilename != null) {
			// Get keystore
			keystore = KeyStore.getInstance(storeType); // Return a keystore object of the specified type.
			// Load keystore
			final File keystoreFile = new File(keystoreFilename);
			final FileInputStream in = new FileInputStream(keystoreFile);
			keystore.load(in, storepass == null ? null : storepass.toCharArray());
			in.close();
		}
		return keystore;
	}

	/**
	 * Each field is read in its own try block, so a failure reading one field still lets the later
	 * ones be logged.
	 */
	private void trazaMensaje(MimeMessage msg)
	{
		try {
			logger.error("CONTENT:  " + msg.getContent().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Address direccionesFrom[];
		try {
			direccionesFrom = msg.getFrom();
			Address from = direccionesFrom[0];
			logger.error("FROM :  " + (from.toString()));
		} catch (MessagingException e1) {

			e1.printStackTrace();
		}
		try {
			logger.error(" SUBJECT: " + msg.getSubject());
		} catch (MessagingException e2) {

			e2.printStackTrace();
		}
		Address direccionesTO[];
		try {
			direccionesTO = msg.getAllRecipients();
			Address to = direccionesTO[0];
			logger.error("TO :  " + (to.toString()));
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

	/**
	 * Writes the whole message in its MIME wire form to the named file. Failures are only printed,
	 * so the caller cannot tell whether the file was written.
	 */
	public static void SalvarMensaje(MimeMessage msg, String fichero)
	{
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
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

	/**
	 * Same as the MimeMessage overload; Java picks this one when the argument's static type is
	 * Message.
	 */
	public static void SalvarMensaje(Message msg, String fichero)
	{
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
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

	/**
	 * Writes only the multipart body, with its boundaries, and none of the message headers.
	 */
	public static void SalvarMensaje(MimeMultipart mm, String fichero)
	{
		File saveFile = new File(fichero);
		logger.info("Saving message to " + saveFile.toString());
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

	private InternetAddress[] ObtenerDirecciones(String direcciones) throws AddressException
	{
		InternetAddress ia[]; // direcciones destinatario
		StringTokenizer st = new StringTokenizer(direcciones, ";");
		ia = new InternetAddress[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			ia[i] = new InternetAddress(st.nextToken());
			i++;
		}
		return ia;
	}

	/**
	 * Builds the unsigned envelope: From taken from the from field, To and Cc split on semicolons,
	 * and the current time as sent date. to must not be null, while a null cc leaves out the Cc
	 * header. Callers set the subject and the content afterwards.
	 */
	private Message createMessage(Session sesion,String to, String cc) throws AddressException, MessagingException{
		// Crea el mensaje

		MimeMessage msg = new MimeMessage(sesion);

		msg.setFrom(new InternetAddress(from));

		//Obtiene las direcciones:
		StringTokenizer st = new StringTokenizer(to, ";");

		InternetAddress[] destino;
		// The array is sized by countTokens before any token is consumed, so the loop fills it
		// exactly.
		destino = new InternetAddress[st.countTokens()];
		int i=0;

		while (st.hasMoreTokens()){
			destino[i]= new InternetAddress(st.nextToken());
			logger.debug("DIRECCION "+i+" VALE: "+destino[i].getAddress());
			i++;
		}


		msg.setRecipients(Message.RecipientType.TO,destino );


		//Si hay multiples cc, los añade
		if (cc!=null){
			st = new StringTokenizer(cc, ";");

			InternetAddress ccopia[];
			ccopia = new InternetAddress[st.countTokens()];
			i = 0;

			while (st.hasMoreTokens()){
				ccopia[i] = new InternetAddress (st.nextToken());
				logger.debug("DIRECCION "+i+" VALE: "+ccopia[i].getAddress());
				i++;
			}
			msg.setRecipients(Message.RecipientType.CC, ccopia);
		}

		msg.setSentDate(new Date());

		return msg;
	}

	/**
	 * Static fields are set when the class loads, so they are ready before the constructor reads
	 * the store settings even though they are declared below it.
	 */
	private static ISettings is = SettingsSingleton.getInstance();
	private static ILog logger = LogFactory.getBackEndLog(MailImpl.class.getName());
	/**
	 * HTML counterpart of FirmaMensaje: it takes an already built S/MIME multipart and maps
	 * signing failures to ErrorSignMessageException the same way.
	 */
	public Message FirmaMensajeHTML(SMimeMultipart multipart, Session sesion, String to, String cc,String subject) throws GeneralSecurityException, IOException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, ErrorSignMessageException, ConfigurationException, AddressException, MessagingException	{
		try {
			message = getMensajeFirmadoHTML(multipart, sesion, to, cc,subject);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}
		return message;
	}

	/**
	 * The whole multipart, such as HTML plus inline parts, becomes the signed content, so every
	 * part is covered by the one signature.
	 */
	public Message getMensajeFirmadoHTML(SMimeMultipart multipart, Session sesion, String to, String cc,String subject) throws FirmaMailKOException, AddressException, MessagingException {
		Message signedMessage = null;
		SignedContent sc = new SignedContent(true);
		sc.setContent(multipart);
		sc.setCertificates(certificates);
		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			signedMessage = createMessage(sesion,to,cc);
			signedMessage.setContent(sc, sc.getContentType());
			signedMessage.setSubject(subject);
			return signedMessage;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		} catch (SignatureException e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		}
	}


	private String Obtener_e_dn(String dn) throws DNSinEException
	{
		// Double quotes are removed first, so a quoted value yields the bare address.
		dn = dn.replaceAll("\"","");
		String e = "";
		int indice_e;
        int longEtiquetaMail=0;

        indice_e = dn.indexOf(EMAILADDRESS_TOKEN);
        if (indice_e == -1) {
            //No hay etiqueta EMAILADDRESS=, siguiente opción es EMAIL=
           indice_e = dn.indexOf(EMAIL_TOKEN);
           if (indice_e == -1) {
               //No hay etiqueta EMAIL=, siguiente opción es E=
               indice_e = dn.indexOf(E_TOKEN);
               if (indice_e == -1) {
                   //No hay etiqueta E=, error
                   throw new DNSinEException();
               }
               else{
                  longEtiquetaMail= E_TOKEN.length();
               }
           }
           else{
              longEtiquetaMail= EMAIL_TOKEN.length();
            }
        }
        else{
            longEtiquetaMail= EMAILADDRESS_TOKEN.length();
        }

        // Moves past the tag text itself so the substring starts at the first character of the
        // address.
        indice_e = indice_e + longEtiquetaMail ;
        String substring_dn = dn.substring(indice_e);
        // The added separator guarantees indexOf finds a comma even when the mail tag is the last
        // DN component, so substring never gets -1.
        substring_dn = substring_dn + SEPARADOR;
        int indice_e_fin = substring_dn.indexOf(SEPARADOR);
        e = substring_dn.substring(0,indice_e_fin);

		return e;
	}


	/**
	 * Signs the text, wraps the SignedContent in an EncryptedContent for the certificate read from
	 * rutaCertCifrado, and sets that as the message content. The message is created before the try
	 * block, so address errors reach the caller as AddressException instead of
	 * FirmaMailKOException.
	 */
	public Message getMensajeFirmadoYCifrado(String txt, Session sesion,String to, String cc, String subject,String rutaCertCifrado) throws FirmaMailKOException, AddressException, MessagingException {

		Message signedMessage = null;
		SignedContent sc = new SignedContent(false);
		sc.setText(txt);
		sc.setCertificates(certificates);

		signedMessage = createMessage(sesion,to,cc);
		signedMessage.setSubject(subject);
		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			EncryptedContent ec = new EncryptedContent(sc);
			// Only the holder of the private key matching this certificate can decrypt the
			// message; it need not be the signing certificate.
			X509Certificate certificate=obtenerCertificado(rutaCertCifrado);
			ec.addRecipient(certificate, AlgorithmID.rsaEncryption);
			// A copy is passed so that any parameters set on the algorithm identifier stay off the
			// shared static constant; the key length is 128 bits.
			ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(), 128);
			signedMessage.setContent(ec, ec.getContentType());
			// Called after setContent, once the message already carries the encrypted content.
			ec.setHeaders(signedMessage);
			return signedMessage;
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
	}

	/**
	 * Stores the signed and encrypted message in the message field and reports failures as
	 * ErrorSignMessageException.
	 */
	public Message FirmaYCifraMensaje(String txt, Session sesion, String to,String cc, String subject, String rutaCertCifrado) throws GeneralSecurityException, IOException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, ErrorSignMessageException, ConfigurationException, AddressException, MessagingException {

		try {
			message = getMensajeFirmadoYCifrado(txt, sesion, to, cc,subject, rutaCertCifrado);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}
		return message;
	}

	/**
	 * Reads one X.509 certificate from the given file path.
	 */
	private X509Certificate obtenerCertificado(String rutaCert) throws CertificateException, FileNotFoundException, IOException{
		return new X509Certificate(new FileInputStream(rutaCert));
	}

	/**
	 * Same wrapper as FirmaYCifraMensaje, with an attachment path added.
	 */
	public Message FirmaYCifraMensajeConAttach(String txt, Session sesion, String to,String cc, String subject, String rutaCertCifrado,String rutaAttach) throws GeneralSecurityException, IOException, KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio, ErrorSignMessageException, ConfigurationException, AddressException, MessagingException {
		try {
			message = getMensajeFirmadoYCifradoConAttach(txt, sesion, to, cc,subject, rutaCertCifrado,rutaAttach);
		} catch (FirmaMailKOException e) {
			e.printStackTrace();
			throw new ErrorSignMessageException();
		}
		return message;
	}

	/**
	 * Builds a two-part S/MIME multipart of the text and the file at rutaAttach, signs it as a
	 * whole and encrypts it like getMensajeFirmadoYCifrado. Inside the try, any Exception at all
	 * becomes FirmaMailKOException.
	 */
	private Message getMensajeFirmadoYCifradoConAttach(String txt, Session sesion,String to, String cc, String subject,String rutaCertCifrado,String rutaAttach) throws FirmaMailKOException, AddressException, MessagingException {


		MimeBodyPart mbp1 = new SMimeBodyPart(); // to hold the first part
		mbp1.setText(txt);

		// Create the message part with the attachment
		MimeBodyPart attachment = new SMimeBodyPart();

		attachment.setDataHandler(new DataHandler(new FileDataSource(rutaAttach)));
		String nombre_fichero= obtenerNombreFichero(rutaAttach);
		// The attachment takes the last path segment as its file name, for example "a.pdf" from
		// "/tmp/docs/a.pdf".
		attachment.setFileName(nombre_fichero); //Así el fichero conserva su nombre original

		// Create a multi-part to combine the parts
		Multipart mp = new SMimeMultipart();
		mp.addBodyPart(mbp1);
		mp.addBodyPart(attachment);
		// The multipart is wrapped in a DataHandler with its own content type, so the signed
		// content keeps the multipart boundary.
		DataHandler multipart=new DataHandler(mp, mp.getContentType());

		Message signedMessage = null;


		signedMessage = createMessage(sesion,to,cc);

		SignedContent sc = new SignedContent(false);
		sc.setDataHandler(multipart);
		sc.setCertificates(certificates);
		signedMessage.setSubject(subject);
		try {
			sc.setSigner((RSAPrivateKey) privateKey, cert);
			EncryptedContent ec = new EncryptedContent(sc);

			X509Certificate certificate=obtenerCertificado(rutaCertCifrado);
			ec.addRecipient(certificate, AlgorithmID.rsaEncryption);
			ec.setEncryptionAlgorithm((AlgorithmID) AlgorithmID.rc2_CBC.clone(), 128);
			signedMessage.setContent(ec, ec.getContentType());
			ec.setHeaders(signedMessage);
			return signedMessage;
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
		} catch (Exception e) {
			e.printStackTrace();
			throw new FirmaMailKOException();
		}
	}

	/**
	 * Returns the text after the last "/". A path with no "/" comes back whole, and an empty
	 * string or one made only of slashes gives "".
	 */
	private String obtenerNombreFichero(String rutaFichero){
		String fichero="";

		StringTokenizer st = new StringTokenizer(rutaFichero, "/");

             while (st.hasMoreTokens()) {
                    fichero=st.nextToken();
             }

		return fichero;
	}
	/**
	 * Returns the first certificate in a password-protected PKCS#12 file. A missing file becomes
	 * CertificadoNotFoundExceptio and any parse or decrypt error becomes
	 * CertificadoNoValidoException.
	 */
	private X509Certificate obtenerX509(String certificado,String pwd) throws CertificadoNotFoundExceptio, CertificadoNoValidoException
	{
		try {
			FileInputStream fis = new FileInputStream(certificado);
			PKCS12 pkcs12 = new PKCS12(fis);
			pkcs12.decrypt(pwd.toCharArray());
			return CertificateBag.getCertificates(pkcs12.getCertificateBags())[0];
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
	/**
	 * Always decrypts with recipient entry 0, whatever certificate is passed, and expects the
	 * decrypted content to be a SignedContent.
	 */
	private SignedContent descifraMensaje(MimeMessage msg, PrivateKey key, X509Certificate certificate) throws IOException, MessagingException, InvalidKeyException, SMimeException
	{
		EncryptedContent ec = (EncryptedContent)msg.getContent();
		Object content;

		ec.decryptSymmetricKey(key, 0);
		content =ec.getContent();

		return (SignedContent)content;
	}
	/**
	 * Reads the private key from the same kind of PKCS#12 file as obtenerX509 and maps errors to
	 * the same exceptions.
	 */
	private PrivateKey obtenerClavePrivada(String certificadoCifrado,String pwd) throws CertificadoNotFoundExceptio, CertificadoNoValidoException
	{
		System.out.println("Entra en obtenerClavePrivada");
		PrivateKey clavePrivada=null;
		try {
			FileInputStream fis = new FileInputStream(certificadoCifrado);
			PKCS12 pkcs12 = new PKCS12(fis);
			pkcs12.decrypt(pwd.toCharArray());

			CertificateBag certbag[] = pkcs12.getCertificateBags();
			CertificateBag cerbagguno = certbag [0];
			clavePrivada =pkcs12.getKeyBag().getPrivateKey();
			System.out.println("La clave privada es: "+clavePrivada.getAlgorithm());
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

	/**
	 * Replaces the signing identity on this instance with the one in another PKCS#12 file. Here
	 * the sender is always taken from the new certificate's DN. On the shared instance the change
	 * applies to every later getInstance caller until it is called again.
	 */
	public void establecerCertificado(String certificadoCifrado,String pwd) throws IOException, PKCSException, DNSinEException{

		this.setStorepass(pwd);
		this.setKeystore(certificadoCifrado);

		FileInputStream fis = new FileInputStream(keystore);
		PKCS12 pkcs12 = new PKCS12(fis);
		pkcs12.decrypt(storepass.toCharArray());
		privateKey = pkcs12.getKeyBag().getPrivateKey();
		certificates = CertificateBag.getCertificates(pkcs12.getCertificateBags());
		cert = certificates[0];
		from = Obtener_e_dn(cert.getSubjectDN().toString());
	}

	private SignedContent descifraMensaje(InputStream is, PrivateKey privKey, X509Certificate certificate) throws IOException, MessagingException, InvalidKeyException, NoSuchAlgorithmException, PKCSException
	{
		File file = new File("Mensajito.txt");
		FileInputStream fis = null ;
		BufferedOutputStream fos = null;
		fis = new FileInputStream("Mensajito.txt");
		BufferedInputStream iss= new BufferedInputStream(fis);
		EnvelopedDataStream envelopedData = null;
		envelopedData = new EnvelopedDataStream(iss);

		EncryptedContentInfoStream eci = (EncryptedContentInfoStream) envelopedData.getEncryptedContentInfo();

		RecipientInfo recipients[] = envelopedData.getRecipientInfos();
		for (int i = 0; i < recipients.length; i++) {
			System.out.print("Recipient " + (i + 1) + ":");
			System.out.println(recipients[i]);
		}
		envelopedData.setupCipher(privKey, 0);

		MimeMessage mm = new MimeMessage(null, envelopedData.getInputStream());
		return (SignedContent)mm.getContent();

	}

	 /**
	  * Returns the first part that has a file name and "attachment" disposition, with its name and
	  * a live input stream. It returns null when no part qualifies.
	  */
	 public cuerpoMensajeTO obtenerAttach(Multipart multipartSC) throws IOException, MessagingException {

		 	String nombreFichero="";
		    int numPartes = multipartSC.getCount();
		    System.out.println("numPartes "+numPartes);
			for (int i=0; i< numPartes; i++) {
				MimeBodyPart mbp = (MimeBodyPart) multipartSC.getBodyPart(i);
				nombreFichero = mbp.getFileName();
				System.out.println("NOMBRE FICHERO "+nombreFichero);
				if (nombreFichero != null && "attachment".equals(mbp.getDisposition())) {

					nombreFichero = mbp.getFileName();
					System.out.println("NOMBRE FICHERO "+nombreFichero);
					if (nombreFichero!=null){
						i=numPartes;
					}
					InputStream is = mbp.getInputStream();
					cuerpoMensajeTO correo = new cuerpoMensajeTO();
					correo.setNombreFileAttach(nombreFichero);
					correo.setIsFileAttache(is);
					return correo;
				}
			}

			return null;
	}


	 /**
	  * First step for an incoming correoTO; it fills contenidoDescifrado and
	  * datasourceDesencriptado for CompruebaFirmaMensaje. Decryption is tried only when both the
	  * PKCS#12 path and its password are given. Otherwise the message is marked as not encrypted
	  * and its content is passed on unchanged.
	  */
	 public void DescifraMensaje(correoTO correo, String certificadoCifrado,
				String pwd) throws errorDescifraMensajeException,
				MensajeKOException, CertificadoNotFoundExceptio,
				CertificadoNoValidoException {
			System.out.println("Entra en DescifraMensaje");

			if (certificadoCifrado!=null && pwd!=null)
			{
				System.out.println("Hay certificado cifrado");
				// DESCIFRA
				descifraMensaje(correo, obtenerClavePrivada(certificadoCifrado,pwd), obtenerX509(certificadoCifrado,pwd));
			}
			else //Sin certificado
			{
				System.out.println("No hay certificado cifrado");
				correo.setCifrado(false);//No cifrado
				try {
					correo.setContenidoDescifrado(correo.getMm().getContent());
					correo.setDatasourceDesencriptado(correo.getMm().getDataHandler().getDataSource());

				}  catch (MessagingException ex) {
					ex.printStackTrace();
					throw new MensajeKOException();
				} catch (IOException ex) {
					ex.printStackTrace();
					throw new MensajeKOException();
				}

			}

		}

	 /**
	  * The cast decides the path: signed content is marked as signed and validated, anything else
	  * is marked as unsigned and its data source is parsed as a multipart. firmado is set before
	  * validation, so a message whose validation throws FirmaIncorrectaException stays marked as
	  * signed.
	  */
	 public void CompruebaFirmaMensaje(correoTO correo) throws FirmaIncorrectaException, MensajeKOException
		{
			SignedContent sc = null;
			try {
				sc = (SignedContent)correo.getContenidoDescifrado();
				correo.setFirmado(true);
				validarFirma(correo);
			} catch (ClassCastException e) {
				correo.setFirmado(false);	//No ha sido FIRMADO
				try {
					correo.setMultipartSC(new SMimeMultipart(correo.getDatasourceDesencriptado()));
				} catch (MessagingException e1) {
					e1.printStackTrace();
					throw new MensajeKOException();
				}
			}


		}

	/**
	 * Either branch ends by setting multipartSC, which obtenerInfoMensaje then reads. A
	 * "certs-only" message carries no signature, so nothing is verified for it.
	 */
	private void validarFirma(correoTO correo) throws FirmaIncorrectaException, MensajeKOException
	{
		SignedContent sc = (SignedContent) correo.getContenidoDescifrado();

		if (sc.getSMimeType().equals("certs-only"))
		{
			// Get the X.509 certificates; no verifying here..
			Certificate[] certs = sc.getCertificates();

			for (int i = 0; i < certs.length; i++) {
		    }
		}
		else
		{
			X509Certificate signer=null;
			try {
				// verify checks the signature against the content and returns the signer's
				// certificate; a bad signature throws SignatureException.
				signer = sc.verify();
				correo.setSigner(signer);
				System.out.println("This message is signed from: " + correo.getFirmadoPor());
				X509Certificate certs[] = Util.convertCertificateChain(sc.getCertificates());
				//Ordena la cadena de certificados
				certs = Util.arrangeCertificateChain(certs, false);
				//Valida el certificado del firmante: caducidad, confianza en su CA y revocacion
				CertificadoFirma certValidar = new CertificadoFirma(signer);
				certValidar.establecerValidacionTotal();
				// Only the exact result CERTIFICADO_OK is accepted. Comparing from the constant
				// side means a null result also counts as a failure instead of throwing
				// NullPointerException.
				if (!"CERTIFICADO_OK".equals(accesoWS.solicitarValidacionCertificadoFirma(ID_CLIENTE_PFD,
						certValidar.certBase64(), certValidar.toStringTiposValidacion()).getResultado()))
					throw new FirmaIncorrectaException();		//Certificado del firmante no valido
			} catch (SignatureException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();		//Error en la comprobación de firma
			} catch (CertificateException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();		//No puede obtener el certificado
			} catch (ProblemasComunicacionWSException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();		//No se puede validar el certificado
			} catch (urlHttpNotFoundException ex) {
				ex.printStackTrace();
				throw new FirmaIncorrectaException();		//No se puede validar el certificado
			}

			// Signer infos are stored only after the signer certificate has passed validation.
			correo.setSigner_infos(sc.getSignerInfos());

			for (int i=0; i < correo.getSigner_infos().length; i++) {
			      Attribute signedAttributes[] =
			        correo.getSigner_infos()[i].getAuthenticatedAttributes();
			      if (signedAttributes != null) {
			        for (int j = 0; j < signedAttributes.length; j++) {
			        }
			      }
			      Attribute unsignedAttributes[] =
			          correo.getSigner_infos()[i].getUnauthenticatedAttributes();
			        if (unsignedAttributes != null) {
			          for (int j = 0; j < unsignedAttributes.length; j++) {
			          }
			        }
		    }
		}
		try {
			// The signed data becomes multipartSC, wrapped in a single part when it is not already
			// multipart.
			correo.setMultipartSC(multipartFirmado(sc.getDataHandler()));
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		}

	}

	/** El contenido firmado como multipart: un texto solo (sin adjuntos) va en un multipart de una parte. */
	private static SMimeMultipart multipartFirmado(DataHandler dh) throws MessagingException {
		// MIME types are case-insensitive, hence the lower-casing. "Multipart/Mixed; boundary=x"
		// is parsed as it is, while "text/plain" becomes a multipart with one part.
		if (dh.getContentType().toLowerCase().startsWith("multipart"))
			return new SMimeMultipart(dh.getDataSource());
		SMimeMultipart mp = new SMimeMultipart();
		MimeBodyPart parte = new MimeBodyPart();
		parte.setDataHandler(dh);
		mp.addBodyPart(parte);
		return mp;
	}

	/**
	 * An EncryptedContent message is marked as encrypted, its recipients are recorded and it is
	 * decrypted. Any other content type triggers the ClassCastException path, which copies the raw
	 * content and data source the same way DescifraMensaje does when no certificate is given.
	 */
	private void descifraMensaje(correoTO correo, PrivateKey key, X509Certificate certificate)
			throws errorDescifraMensajeException, MensajeKOException {

		System.out.println("Entra en descifraMensaje");
		SignedContent sc = null;
		try {
			System.out.println("Antes de getContenidoMensaje");

			EncryptedContent ec = (EncryptedContent) correo.getContenidoMensaje();

			System.out.println("Despues de getContenidoMensaje"+ec.toString());
			correo.setCifrado(true);
			correo.setRecipients(ec.getRecipientInfos());
				descifraMensaje(ec, key, certificate,correo);

			} catch (ClassCastException e) {
				e.printStackTrace();
				System.out.println("NO ESTA CIFRADO !!!!!!!!!!!!!!!!!!!!!!");

				correo.setCifrado(false);//No cifrado
				try {
					correo.setContenidoDescifrado(correo.getMm().getContent());
					correo.setDatasourceDesencriptado(correo.getMm().getDataHandler().getDataSource());

				}  catch (MessagingException ex) {
					ex.printStackTrace();
					throw new MensajeKOException();
				} catch (IOException ex) {
					ex.printStackTrace();
					throw new MensajeKOException();
				}
			}


	}

	/**
	 * Finds the recipient entry for the given certificate and unlocks the content key with the
	 * private key. It then stores both the decrypted data source and the decrypted content, which
	 * CompruebaFirmaMensaje casts to SignedContent.
	 */
	private static void descifraMensaje(EncryptedContent ec, PrivateKey key, X509Certificate certificate,correoTO correo) throws errorDescifraMensajeException
	{

			System.out.println("Entra en el último descifraMensaje");

			int indice=ec.getRecipientInfoIndex(certificate);

			System.out.println("Despues de getRecipientInfoIndex: "+indice);
			System.out.println("\n\n indice :  "+indice+"  ALGORITMO : "+key.getAlgorithm() + key.getFormat());
			try {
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

	/**
	 * Walks multipartSC and fills one cuerpoMensajeTO. Parts with "attachment" disposition set the
	 * attachment name and stream; every other part sets the text, so a later text part overwrites
	 * an earlier one. For example, parts [text, attachment "a.pdf"] give the text plus a.pdf. An
	 * attachment with no file name is still stored, but the walk goes on.
	 */
	public void obtenerInfoMensaje(correoTO correo) throws MensajeKOException {
		try {
			InputStream in;
			String nombreFichero="";
			DataHandler dh = null;

			// INICIALIZACION DEL OBJETO INFORMACION DEL CUERPO DEL MENSAJE
			cuerpoMensajeTO correoAtt = new cuerpoMensajeTO();

			int numPartes = correo.getMultipartSC().getCount();
			System.out.println("numPartes "+numPartes);
			for (int i=0; i< numPartes; i++) {
				MimeBodyPart mbp = (MimeBodyPart) correo.getMultipartSC().getBodyPart(i);
				String disposicion=mbp.getDisposition();

				if ((disposicion!=null) && (disposicion.equals("attachment"))) {
					nombreFichero = mbp.getFileName();
					System.out.println("NOMBRE FICHERO "+nombreFichero);
					//Con un adjunto con nombre se termina el recorrido de las partes
					if (nombreFichero!=null){
						// Setting the index to the part count makes the loop test fail after i++,
						// so no later part overwrites this attachment.
						i=numPartes;
					}

					InputStream is = mbp.getInputStream();

					correoAtt.setNombreFileAttach(nombreFichero);
					correoAtt.setIsFileAttache(is);
					System.out.println("CORREO: "+correoAtt.toString());

				} else {

					System.out.println(" mbp."+mbp.getContentType());
					dh = mbp.getDataHandler();

		            in = dh.getInputStream();
		            System.out.println(in.available());
		            byte[] data = new byte[in.available()];
		            in.read(data);
		            in.close();
		            String textoMsg = String.valueOf(mbp.getContent());
		            System.out.println("  DATOS  DEL MENSAJE:"+textoMsg);

					// ESTABLECIMIENTO DEL *CUERPO* DEL MENSAJE
			    	correoAtt.setTexto(textoMsg);
				}
			}//FIn del FOR de recorrido delas partes

			// Always set, so a multipart with no parts still leaves an empty cuerpoMensajeTO on
			// the correoTO.
			correo.setCuerpo(correoAtt);

		} catch (MessagingException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MensajeKOException();
		}
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Takes effect on the next message built, because createMessage reads from each time it runs.
	 */
	public void setFrom(String from) {
		this.from = from;
	}



}
