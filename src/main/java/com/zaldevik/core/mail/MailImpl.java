package com.zaldevik.core.mail;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.KeyStoreSignNotFoundException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
import com.zaldevik.core.mail.Firma.FirmaMailIAIK;
import com.zaldevik.core.mail.objetos.ResultadoEnvioTO;
import com.zaldevik.core.mail.objetos.correoTO;
import com.zaldevik.core.mail.objetos.cuerpoMensajeTO;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.CertificadoNoValidoException;
import com.zaldevik.core.security.certificate.exceptions.ClavePrivadaDesconocidaException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.ListCrlsKOException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import iaik.pkcs.PKCSException;
import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeBodyPart;
import iaik.security.smime.SMimeException;
import iaik.security.smime.SMimeMultipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SearchTerm;

/**
 * Implements IMail. It keeps only send settings as instance state and no connection state, so each
 * method opens and closes its own SMTP or IMAP link within the call.
 */
public class MailImpl implements IMail {

	/**
	 * The settings singleton is fetched once, when the class loads, and all instances share it.
	 */
	private static ISettings is = SettingsSingleton.getInstance();
	
	/**
	 * One logger serves every instance. The debug lines written after each send include the
	 * recipients, the subject and the full message content.
	 */
	private static ILog logger = LogFactory.getCoreLog(MailImpl.class.getName());

	/**
	 * This is the subtype of every MimeMultipart built for unsigned mail. The default "mixed"
	 * gives multipart/mixed, which holds a body part followed by attachment parts. The signed HTML
	 * builders use "alternative" instead and ignore this field.
	 */
	private String multiparType = "mixed";

	/**
	 * SMTP host read at the start of every send. leerCorreosNuevos also connects to it over IMAP.
	 * It stays empty until setSmtpHost is called, so an instance must be configured before use.
	 */
	private String smtpHost = "";

	/**
	 * Used whenever a caller passes a null subject. An empty string is a real subject and does not
	 * fall back to this value. The signed and encrypted IAIK senders pass their subject to the
	 * signer as given and never consult this field.
	 */
	private String defaultSubject = "";

	/**
	 * MIME type that DataHandler receives for the String body in the unsigned builders and in the
	 * signed HTML builders. It must name a type JavaMail can write from a String, such as
	 * text/plain or text/html. sendMailTextoPlanoSinFirmar ignores it and always uses text/plain.
	 */
	private String contentType = "";

	/**
	 * Folder that leerCorreosNuevos opens under the store's default folder.
	 */
	private static final String MBOX = "INBOX";

	/**
	 * Store protocol used for reading. Combined with smtpHost, it means the IMAP connection goes
	 * to the same host that is used for sending.
	 */
	private static final String PROTOCOLO = "imap";

	public final String getContentType() {

		return contentType;
	}

	public final void setContentType(String contentType) {

		this.contentType = contentType;
	}

	public final String getDefaultSubject() {

		return defaultSubject;
	}

	public final void setDefaultSubject(String defaultSubject) {

		this.defaultSubject = defaultSubject;
	}

	public final String getSmtpHost() {

		return smtpHost;
	}

	public final void setSmtpHost(String smtpHost) {

		this.smtpHost = smtpHost;
	}

	public final String getMultiparType() {

		return multiparType;
	}

	public final void setMultiparType(String multiparType) {

		this.multiparType = multiparType;
	}

	/**
	 * The constructor is protected, so instances come from subclasses or from this package. Its
	 * effects reach the whole JVM: the modified MailcapCommandMap becomes the default for every
	 * Activation user, and IAIK joins the JDK provider list. Each new instance adds the same
	 * entries and the provider call again.
	 */
	protected MailImpl() {
		
		// Register the S/MIME content handlers and the IAIK provider
		MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();

		// Each mailcap entry maps a MIME type to the handler class that turns the part's bytes
		// into Java objects. The three signed types, including the x- spelling, all go to IAIK's
		// signed-content handler, so getContent on such parts goes through IAIK.
		_mailcap.addMailcap("multipart/signed;;               " +
						"x-java-content-handler=iaik.security.smime.signed_content");

		_mailcap.addMailcap("application/pkcs7-signature;;    " +
						"x-java-content-handler=iaik.security.smime.signed_content");

		_mailcap.addMailcap("application/x-pkcs7-signature;;  " +
						"x-java-content-handler=iaik.security.smime.signed_content");

		// The encrypted S/MIME types, in both the standard and the x- spelling, are routed to
		// IAIK's encrypted-content handler.
		_mailcap.addMailcap("application/pkcs7-mime;;         " +
						"x-java-content-handler=iaik.security.smime.encrypted_content");

		_mailcap.addMailcap("application/x-pkcs7-mime;;       " +
						"x-java-content-handler=iaik.security.smime.encrypted_content");

		// PKCS#10 certificate request types, in both spellings, get IAIK's pkcs10 handler.
		_mailcap.addMailcap("application/pkcs10;;             " +
						"x-java-content-handler=iaik.security.smime.pkcs10_content");

		_mailcap.addMailcap("application/x-pkcs10;;           " +
						"x-java-content-handler=iaik.security.smime.pkcs10_content");

		// Attached messages are routed to a handler named by its fully qualified class name. That
		// class must be on the classpath for message/rfc822 parts to be read through it.
		_mailcap.addMailcap("message/rfc822;;             " +
						"x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");

		// Setting the map back as the default makes the registrations above visible to every later
		// DataHandler lookup in the JVM.
		CommandMap.setDefaultCommandMap(_mailcap);

		// Installs IAIK as a JCA provider, so the signing and encryption algorithms requested
		// through FirmaMailIAIK can be found by name.
		IAIK.addAsJDK14Provider();
		
	}

	/**
	 * Sends one unsigned message to a single recipient, without logging in. The body becomes the
	 * only part of a multipart of subtype multiparType, written with contentType. Both addresses
	 * are parsed by InternetAddress, so a malformed one raises AddressException before any
	 * connection is made.
	 */
	public void sendMail(String to, String from, String subjet, String content)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			// A null subject falls back to defaultSubject. Every unsigned builder below begins
			// with this same rule.
			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			// Sets a socket read timeout of 10000 ms for SMTP. Of the unsigned senders, only this
			// one, the first sendMailWhitAttachment and the bulk sender set a timeout.
			props.put("mail.smtp.timeout", "10000");
			// getDefaultInstance returns the JVM-wide session. Its properties are those of the
			// call that first created it, so the host and timeout given here apply only if this is
			// that first call.
			Session msession = Session.getDefaultInstance(props, null);

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			// Wrapping the String in a DataHandler defers encoding until the message is written.
			// The content type passed here becomes the part's Content-Type header.
			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);
			// Transport.send connects, sends to every recipient and closes in one step. A rejected
			// recipient surfaces as SendFailedException, which is a MessagingException and so
			// lands in the second catch.
			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			// AddressException extends MessagingException, so this catch must stay ahead of the
			// next one. Only the cause's message text reaches the MailException; the cause object
			// itself does not.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Authenticated variant with one To and one Cc address. Setting mail.smtp.auth to "true" makes
	 * JavaMail log in, using the user name and password that MailAuthenticator supplies.
	 */
	public void sendMail(String to, String cc, String from, String subjet,
			String content, String usuario, String password)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			// With no security manager, each call gets its own Session, so the host and
			// credentials given here take effect. Under a security manager, the shared default
			// session is used instead.
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			InternetAddress destino = new InternetAddress(to);
			// cc is parsed without a null check, so this variant needs a Cc address.
			// sendMailTextoPlanoSinFirmar is the sender that treats a null cc as no copy.
			InternetAddress destinoCopia = new InternetAddress(cc);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.addRecipient(Message.RecipientType.CC, destinoCopia);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);
			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Same message as the authenticated Cc variant, but mail.smtp.auth is not set, so no login is
	 * attempted.
	 */
	public void sendMail(String to, String cc, String from, String subjet,
			String content) throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			// The session choice follows the same security-manager rule as the authenticated
			// senders, here with no Authenticator.
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, null);
			} else {
				msession = Session.getDefaultInstance(props, null);
			}

			InternetAddress destino = new InternetAddress(to);
			InternetAddress destinoCopia = new InternetAddress(cc);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.addRecipient(Message.RecipientType.CC, destinoCopia);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);
			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Authenticated single-recipient variant. Apart from the login, it builds the same message as
	 * the first sendMail.
	 */
	public void sendMail(String to, String from, String subjet,
			String content, String usuario, String password)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Sends a signed message: it calls sendMailTextoPlanoFirmado, which in turn calls the IAIK
	 * path with a null cc.
	 */
	public void sendMailTextoPlano(String to, String from, String subjet,
			String content, String usuario, String password)
			throws MailException {
		logger.debug("ENVIAMOS EL TEXTO PLANO FIRMADO !!!!!!!!!!!!!");
		sendMailTextoPlanoFirmado(to, from, subjet, content, usuario, password);
	}

	/**
	 * Cc form that goes straight to the signed IAIK path. The result matches
	 * sendMailTextoPlanoFirmado called with the same arguments.
	 */
	public void sendMailTextoPlano(String to, String cc, String from,
			String subjet, String content, String usuario, String password)
			throws MailException {
		
		sendMailTextoPlanoFirmadoIAIK(to, cc, from, subjet, content, usuario,
				password);
	}

	/**
	 * Unsigned mail without login: the body part is followed by one file part. The file is read
	 * from filename when the message is written. setFileName stores the string exactly as given,
	 * so a path with directories reaches the recipient as the attachment name.
	 */
	public void sendMailWhitAttachment(String to, String from, String subjet,
			String content, String filename) throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.timeout", "10000");
			Session msession = Session.getDefaultInstance(props, null);

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			// The attachment needs a new MimeBodyPart. Setting a second DataHandler on the first
			// part would replace the body instead of adding a part.
			mimeBodyPart = new MimeBodyPart();

			// FileDataSource takes the part's Content-Type from the file name extension, through
			// the default FileTypeMap.
			DataSource source = new FileDataSource(filename);

			mimeBodyPart.setDataHandler(new DataHandler(source));
			mimeBodyPart.setFileName(filename);

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Unsigned attachment sender with To and Cc and no login. Unlike the single-recipient form, it
	 * sets no read timeout.
	 */
	public void sendMailWhitAttachment(String to, String cc, String from,
			String subjet, String content, String filename)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			// Uses the shared default session, so the host set here applies only if this call
			// creates that session.
			Session msession = Session.getDefaultInstance(props, null);

			InternetAddress destino = new InternetAddress(to);
			InternetAddress destinoCopia = new InternetAddress(cc);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			mimeBodyPart = new MimeBodyPart();

			DataSource source = new FileDataSource(filename);

			mimeBodyPart.setDataHandler(new DataHandler(source));
			mimeBodyPart.setFileName(filename);

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.addRecipient(Message.RecipientType.CC, destinoCopia);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Authenticated sender for any number of attachments: the body part comes first, then one part
	 * per entry in filenames, in list order. An empty list sends the body alone.
	 */
	public void sendMailWhitAttachment(String to, String from, String subjet,
			String content, String usuario, String password, List filenames)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");
			
			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);
			// The list is raw, so each element is cast to String. Any other element type throws
			// ClassCastException, which none of these catches handles.
			Iterator nombreFicheros = filenames.iterator();
			while (nombreFicheros.hasNext()) {
				mimeBodyPart = new MimeBodyPart();
				File fichero = new File((String) nombreFicheros.next());
				DataSource source = new FileDataSource(fichero);

				mimeBodyPart.setDataHandler(new DataHandler(source));
				// Only the last path component becomes the attachment name. The single-file
				// senders pass the string through unchanged.
				mimeBodyPart.setFileName(fichero.getName());
				multipart.addBodyPart(mimeBodyPart);

			}

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}

	}

	/**
	 * Authenticated single-attachment sender. Like the unauthenticated form, it stores the full
	 * filename string as the attachment name.
	 */
	public void sendMailWhitAttachment(String to, String from, String subjet,
			String content, String usuario, String password, String filename)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");
			
			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			mimeBodyPart = new MimeBodyPart();

			DataSource source = new FileDataSource(filename);

			mimeBodyPart.setDataHandler(new DataHandler(source));
			mimeBodyPart.setFileName(filename);

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}


	/**
	 * Unsigned, authenticated plain-text sender. The body is always text/plain, whatever
	 * contentType holds, and cc may be null.
	 */
	public void sendMailTextoPlanoSinFirmar(String to, String cc,
			String from, String subjet, String content, String usuario,
			String password) throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = "text/plain";
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");
			
			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			InternetAddress destino = new InternetAddress(to);
			InternetAddress remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			MimeMessage msg = new MimeMessage(msession);

			msg.addRecipient(Message.RecipientType.TO, destino);
			// A null cc means no Cc header. Any other value must parse as an address, or the send
			// stops with AddressException.
			if (cc!=null){
				InternetAddress destinoCopia = new InternetAddress(cc);
				msg.addRecipient(Message.RecipientType.CC, destinoCopia);
			}			
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Signed plain-text send with no copy recipient: null is passed as cc to the IAIK path.
	 */
	public void sendMailTextoPlanoFirmado(String to, String from,
			String subject, String content, String usuario, String password)
			throws MailException {
			sendMailTextoPlanoFirmadoIAIK(to, null, from, subject, content,
					usuario, password);
	}

	/**
	 * Cc form of the signed sender. It behaves exactly like a direct call to
	 * sendMailTextoPlanoFirmadoIAIK.
	 */
	public void sendMailTextoPlanoFirmado(String to, String cc, String from,
			String subject, String content, String usuario, String password)
			throws MailException {
		
			sendMailTextoPlanoFirmadoIAIK(to, cc, from, subject, content,
					usuario, password);
	}

	/**
	 * Builds an authenticated session and sends the complete signed message that FirmaMailIAIK
	 * returns. Recipients and subject reach the message only through FirmaMensaje, and a null
	 * subject is passed on as is, not replaced by defaultSubject.
	 */
	public void sendMailTextoPlanoFirmadoIAIK(String to, String cc,
			String from, String subject, String content, String usuario,
			String password) throws MailException {

		String theSubject = null;
		try {

			String smtphost = this.getSmtpHost();
			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");
			
			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}			

			// The signer is obtained with a null argument. The FNMT senders pass the sender
			// address here instead.
			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
			Message msg = firmaMail.FirmaMensaje(content, msession, to, cc,
					subject);

			Transport.send(msg);
			logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content + "   FROM: "
					+ from);

		} catch (AddressException e) {
			// Every failure, from transport or from the signer, becomes a MailException whose text
			// starts with an exception name followed by the cause's message.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PKCSException e) {
			String mensaje = "PKCSException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (GeneralSecurityException e) {
			String mensaje = "GeneralSecurityException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (IOException e) {
			String mensaje = "IOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (KeyStoreSignNotFoundException e) {
			String mensaje = "KeyStoreSignNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PrivateKeyNotFoundException e) {
			String mensaje = "PrivateKeyNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CertificadoNotFoundExceptio e) {
			String mensaje = "CertificadoNotFoundExceptio - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ErrorSignMessageException e) {
			String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (FechaCaducidadException e) {		
			// The remaining catches handle the certificate exception types from the security
			// package. Each prints its stack trace before the cause is logged and wrapped.
			e.printStackTrace();
			String mensaje = "FechaCaducidadException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CNException e) {		
			e.printStackTrace();
			String mensaje = "CNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinCNException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinEException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOUException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOUException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinTException e) {		
			e.printStackTrace();
			String mensaje = "DNSinTException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinNumSerieException e) {		
			e.printStackTrace();
			String mensaje = "DNSinNumSerieException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (OException e) {		
			e.printStackTrace();
			String mensaje = "OException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ListCrlsKOException e) {		
			e.printStackTrace();
			String mensaje = "ListCrlsKOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}

	/**
	 * Resends a stored message. The file is parsed as a MIME message inside an authenticated
	 * session and sent unchanged to the recipients in its own headers. Exceptions are not wrapped,
	 * so callers receive FileNotFoundException and MessagingException directly.
	 */
	public void enviarEml(String ficheroEml, String usuario, String password)
			throws FileNotFoundException, MessagingException {

		System.getProperties();
		Properties props = new Properties();

		Session session;
		SecurityManager security = System.getSecurityManager();
		
		String smtphost = "";
		smtphost = this.getSmtpHost();
		props.put("mail.smtp.host", smtphost);
		props.put("mail.smtp.auth", "true");

		
		Authenticator auth = new MailAuthenticator(usuario, password);

		if (security == null) {
			session = Session.getInstance(props, auth);
		} else {
			session = Session.getDefaultInstance(props, auth);
		}
		
		// MimeMessage parses the whole stream here. Transport.send later delivers to
		// getAllRecipients, which includes To, Cc and Bcc from the file.
		MimeMessage mimemessage = new MimeMessage(session,
				new FileInputStream(ficheroEml));

		Address[] direccionesTO = mimemessage.getAllRecipients();
		// The first recipient is read only for the log line, so the file must list at least one
		// recipient.
		Address to = direccionesTO[0];
		logger.debug("Enviar EML TO :  " + to.toString());

		Transport.send(mimemessage);
	}


	/**
	 * Sends to several To addresses given in one string separated by semicolons. When firmado is
	 * false it sends a plain multipart; when true it sends a message signed by FirmaMailIAIK. The
	 * body type comes from contentType and is not fixed to HTML.
	 */
	public void sendMailHTML(String to, String from, String subjet,
			String content, String usuario, String password, boolean firmado)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}
			// StringTokenizer skips empty tokens, so "a@x;;b@y;" yields exactly two addresses.
			// countTokens sizes the array before any token is consumed, so the loop fills it
			// completely. An empty to gives a zero-length array.
			StringTokenizer st = new StringTokenizer(to, ";");
			InternetAddress[] destino = new InternetAddress[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {				
				destino[i] = new InternetAddress(st.nextToken());
				logger.debug("DIRECCION " + i + " VALE: "
						+ destino[i].getAddress());
				i++;
			}
			logger.debug("DIRECCIONES VALE: " + to);
			logger.debug("InternetAddress vale : " + destino.toString());
			InternetAddress remite = null;
			remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());
			multipart.addBodyPart(mimeBodyPart);
			// In the unsigned path, all recipients share one To header, so each recipient sees the
			// others.
			if (!firmado) {
				MimeMessage msg = new MimeMessage(msession);
				msg.addRecipients(Message.RecipientType.TO, destino);
				msg.setSubject(theSubject);
				msg.setContent(multipart);
				msg.setFrom(remite);
				Transport.send(msg);
				logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
						+ theSubject + ", " + "CONTENT: " + content);
			} else {
				// In the signed path, the body is an IAIK SMimeBodyPart inside an SMimeMultipart
				// of subtype alternative. The signer receives the original to string, a null cc
				// and the resolved subject, so how recipients are set in this branch depends on
				// how FirmaMensajeHTML reads that string.
				try {
					SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();

					mimeBodyPart2.setDataHandler(new DataHandler(content,
							contenttype));

					SMimeMultipart multipart2 = new SMimeMultipart(
							"alternative");

					multipart2.addBodyPart(mimeBodyPart2);
					Message msg;
					FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
					msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to,
							null, theSubject);

					Transport.send(msg);
					logger.debug("Envio de mail. TO: " + to + ", "
							+ "SUBJECT:" + theSubject + ", " + "CONTENT: "
							+ content + "   FROM: " + from);
				} catch (FileNotFoundException e) {			
					// Failures inside the signed branch print their stack trace and become a
					// MailException carrying e.toString(), which keeps the exception class name.
					// They are not written through logger.
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (KeyStoreSignNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PrivateKeyNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CertificadoNotFoundExceptio e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (IOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PKCSException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ErrorSignMessageException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (FechaCaducidadException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinCNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinEException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOUException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinTException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinNumSerieException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (OException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ListCrlsKOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				}
			}

		} catch (AddressException e) {
			// Address and messaging failures from either branch end here, together with
			// ConfigurationException raised in the signed branch.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}

	}

	/**
	 * Same as sendMailHTML, with two differences. Unsigned mail puts every address in Bcc, so
	 * recipients do not see each other. A send that partly fails is retried once with only the
	 * addresses the server still accepts.
	 */
	public void sendMailHTMLCopiaOculta(String to, String from, String subjet,
			String content, String usuario, String password, boolean firmado)
			throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}
			StringTokenizer st = new StringTokenizer(to, ";");
			InternetAddress[] destino = new InternetAddress[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {				
				destino[i] = new InternetAddress(st.nextToken());
				logger.debug("DIRECCION " + i + " VALE: "
						+ destino[i].getAddress());
				i++;
			}
			logger.debug("DIRECCIONES VALE: " + to);
			logger.debug("InternetAddress vale : " + destino.toString());
			InternetAddress remite = null;
			remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			if (!firmado) {
				MimeMessage msg = new MimeMessage(msession);
				// Transport.send delivers to Bcc addresses, but MimeMessage does not write the Bcc
				// header, so the sent message carries no visible recipient list.
				msg.addRecipients(Message.RecipientType.BCC, destino);
				msg.setSubject(theSubject);
				msg.setContent(multipart);
				msg.setFrom(remite);
				Transport.send(msg);
				logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
						+ theSubject + ", " + "CONTENT: " + content);
			} else {
				try {
					// The signed branch is identical to sendMailHTML's and passes the raw to
					// string to the signer.
					SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
					mimeBodyPart2.setDataHandler(new DataHandler(content,
							contenttype));
					SMimeMultipart multipart2 = new SMimeMultipart(
							"alternative");
					multipart2.addBodyPart(mimeBodyPart2);
					Message msg;
					FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
					msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to,
							null, theSubject);

					Transport.send(msg);
					logger.debug("Envio de mail. TO: " + to + ", "
							+ "SUBJECT:" + theSubject + ", " + "CONTENT: "
							+ content + "   FROM: " + from);
				} catch (FileNotFoundException e) {			
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (KeyStoreSignNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PrivateKeyNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CertificadoNotFoundExceptio e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (IOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PKCSException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ErrorSignMessageException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (FechaCaducidadException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinCNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinEException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOUException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinTException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinNumSerieException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (OException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ListCrlsKOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				}
			}

		} catch (AddressException e) {		
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException mex) {
			String mensaje = "MessagingException - Error al enviar el mensaje. " + mex.getMessage();
			// Walks the chain of MessagingExceptions through getNextException. A
			// SendFailedException in the chain lists the addresses the server rejected and the
			// valid addresses left unsent.
			int n = 0;
			while (mex != null) {
				logger.debug("--- Chained exception " + (++n) + "----");
				mex.printStackTrace();
				if (mex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) mex;

					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						logger.debug("    ** Invalid Addresses");
						if (invalid != null) {
							for (int j = 0; j < invalid.length; j++)
								logger.debug("         " + invalid[j]);
						}
					}

					Address[] valid = sfex.getValidUnsentAddresses();
					if (valid != null) {
						logger.debug("    ** Valid Addresses");
						if (valid != null) {
							// to is rebuilt from the valid unsent addresses, each followed by a
							// semicolon, so the retry can split it again.
							to = "";
							for (int j = 0; j < valid.length; j++) {
								logger.debug("         " + valid[j]);
								to = to + valid[j].toString() + ";";
							}
						}
						// Solo si se han quitado direcciones no validas: si no, fallaria otra vez igual
						if (valid.length >= 1 && invalid != null && invalid.length > 0 && (sfex.toString().indexOf("Sending failed") != -1)) {
							// The retry also needs the exception text to contain "Sending failed".
							// Without such a SendFailedException, the walk moves on and the method
							// throws MailException once the chain ends.
							logger
									.debug("Enviando Correos Validos");
							// For to = "a@x;b@y;bad" with bad rejected, the retry is made with
							// "a@x;b@y;". Any failure in the retry ends in the retry's own catch;
							// this call then returns without throwing.
							this.sendMailHTMLCopiaOculta(to, from, subjet, content,
									usuario, password, firmado);
							return;
						}
					}
				}

				// Only MessagingException links are followed. A cause of any other type ends the
				// walk.
				Exception next = mex.getNextException();
				mex = (next instanceof MessagingException)
						? (MessagingException) next
						: null;
			}
			// Reached when no retry took place. The exception thrown carries the first exception's
			// message, whatever the rest of the chain held.
			logger.error(mensaje);
			throw new MailException(mensaje);

		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}

	}

	/**
	 * Variant of sendMailHTMLCopiaOculta that returns rejected addresses instead of throwing for
	 * them. It returns null when the send goes through. After a MessagingException, it returns the
	 * invalid addresses from the last matching SendFailedException, which may be null, including
	 * when the chain holds no such exception.
	 */
	public Address[] sendMailHTMLCopiaOcultaValidas(String to, String from,
			String subjet, String content, String usuario, String password,
			boolean firmado) throws MailException {

		String theSubject = null;
		try {
			String smtphost = this.getSmtpHost();
			String contenttype = this.getContentType();
			String def_subject = this.getDefaultSubject();

			if (subjet == null) {
				theSubject = def_subject;
			} else {
				theSubject = subjet;
			}

			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			SecurityManager security = System.getSecurityManager();
			logger.debug("Security Manager: " + security);
			Session msession;
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}
			StringTokenizer st = new StringTokenizer(to, ";");
			InternetAddress[] destino = new InternetAddress[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {				
				destino[i] = new InternetAddress(st.nextToken());
				logger.debug("DIRECCION " + i + " VALE: "
						+ destino[i].getAddress());
				i++;
			}
			logger.debug("DIRECCIONES VALE: " + to);
			logger.debug("InternetAddress vale : " + destino.toString());
			InternetAddress remite = null;
			remite = new InternetAddress(from);
			MimeBodyPart mimeBodyPart = new MimeBodyPart();

			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

			MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

			multipart.addBodyPart(mimeBodyPart);

			if (!firmado) {
				MimeMessage msg = new MimeMessage(msession);
				msg.addRecipients(Message.RecipientType.BCC, destino);
				msg.setSubject(theSubject);
				msg.setContent(multipart);
				msg.setFrom(remite);
				Transport.send(msg);
				logger.debug("Envio de mail. TO: " + to + ", " + "SUBJECT:"
						+ theSubject + ", " + "CONTENT: " + content);
			} else {
				try {
					// The signed branch builds the same alternative multipart as the other HTML
					// senders.
					SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
					mimeBodyPart2.setDataHandler(new DataHandler(content,
							contenttype));
					SMimeMultipart multipart2 = new SMimeMultipart(
							"alternative");
					multipart2.addBodyPart(mimeBodyPart2);
					Message msg;
					FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
					msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to,
							null, theSubject);

					Transport.send(msg);
					logger.debug("Envio de mail. TO: " + to + ", "
							+ "SUBJECT:" + theSubject + ", " + "CONTENT: "
							+ content + "   FROM: " + from);
				} catch (FileNotFoundException e) {			
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (KeyStoreSignNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PrivateKeyNotFoundException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CertificadoNotFoundExceptio e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (IOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (PKCSException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ErrorSignMessageException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (FechaCaducidadException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (CNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinCNException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinEException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOUException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinTException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinNumSerieException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (DNSinOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (OException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				} catch (ListCrlsKOException e) {		
					e.printStackTrace();
					throw new MailException("Error al enviar el mensaje firmado. " + e.toString());
				}
			}

		} catch (AddressException e) {			
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException mex) {
			int n = 0;
			Address[] invalid = null;
			while (mex != null) {
				logger.debug("--- Chained exception " + (++n) + "----");
				mex.printStackTrace();
				
				if (mex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) mex;
					// Only failures whose text contains "Sending failed" are acted on. The retry
					// runs whenever at least one valid unsent address exists, even if no address
					// was rejected.
					if (sfex.toString().indexOf("Sending failed") != -1) {
						invalid = sfex.getInvalidAddresses();
						if (invalid != null) {
							logger.debug("    ** Invalid Addresses");
							if (invalid != null) {
								for (int j = 0; j < invalid.length; j++)
									logger.debug("         " + invalid[j]);
							}
						}

						Address[] valid = sfex.getValidUnsentAddresses();
						if (valid != null) {
							logger.debug("    ** Valid Addresses");
							if (valid != null) {
								to = "";
								for (int j = 0; j < valid.length; j++) {
									logger.debug("         " + valid[j]);
									to = to + valid[j].toString() + ";";
									
								}
				
							}
							if (valid.length >= 1) {
								logger
										.debug("Enviando Correos Validos");
								System.out.println("Enviando Correos Validos"+to);							
								// invalid keeps the addresses found at this level. The chain walk
								// continues after the retry returns.
								this.sendMailHTMLCopiaOcultaValidas(to, from, subjet, content,
										usuario, password, firmado);
							}
						}
					}
				}

				Exception next = mex.getNextException();
				mex = (next instanceof MessagingException)
						? (MessagingException) next
						: null;
			}
			return invalid;
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
		// Reached only when no exception was thrown, so a null result here means the send went
		// through.
		return null;
	}

	/**
	 * Sends one message to a long address list over a single SMTP connection, in Bcc batches of
	 * registros addresses, starting at index destEnviados. Send problems come back through the
	 * returned ResultadoEnvioTO as sent and unsent counts, and the run stops at the first batch
	 * that fails. Only a bad sender or a failure while setting up the message raises
	 * MailException.
	 */
	public ResultadoEnvioTO sendMailMasivosHTMLCopiaOcultaValidas(ArrayList<String> to,
			String from, String subjet, String content, String usuario,
			String password, boolean firmado, int registros, String time_out, int sleepTime, int destEnviados)
			throws MailException {

		Transport t = null;
		// Buffer for the current batch. registros must be at least 1, because it sizes this buffer
		// and is the divisor of the batch test.
		InternetAddress[] destinoAux = new InternetAddress[registros];
		// Holds the current batch's addresses joined with semicolons. It is used only for the
		// debug line.
		StringBuffer mails = new StringBuffer("");
		int i = 0;
		// contPaquetes counts full batches sent, enviadas counts addresses treated as delivered,
		// and noValidasPaquete counts addresses in the current batch that failed to parse.
		int contPaquetes = 0;
		int enviadas = 0;
		int noEnviadas = 0;
		int noValidasPaquete = 0;
		String theSubject = null;
		InternetAddress[] destino = null;
		
		String smtphost = this.getSmtpHost();
		String contenttype = this.getContentType();
		String def_subject = this.getDefaultSubject();

		if (subjet == null) {
			theSubject = def_subject;
		} else {
			theSubject = subjet;
		}

		Properties props = new Properties();

		props.put("mail.smtp.host", smtphost);
		// time_out serves as both the connect timeout and the read timeout, in the milliseconds
		// JavaMail expects.
		props.put("mail.smtp.connectiontimeout", time_out);	
		props.put("mail.smtp.timeout", time_out);
		props.put("mail.smtp.auth", "true");

		Authenticator auth = new MailAuthenticator(usuario, password);
		SecurityManager security = System.getSecurityManager();
		logger.debug("Security Manager: " + security);
		Session msession;
		if (security == null) {
			msession = Session.getInstance(props, auth);
		} else {
			msession = Session.getDefaultInstance(props, auth);
		}
		InternetAddress remite;
		MimeBodyPart mimeBodyPart = new MimeBodyPart();

		MimeMultipart multipart = new MimeMultipart(this.getMultiparType());

		// One message object is reused for every batch. Only its Bcc list changes between sends.
		Message msg = new MimeMessage(msession);

		
		try {
			// Body, subject and sender are set once, before connecting. A malformed from aborts
			// with MailException before any connection is made.
			mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
			multipart.addBodyPart(mimeBodyPart);
			remite = new InternetAddress(from);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);
		} catch (AddressException e1) {		
			e1.printStackTrace();
			throw new MailException("AddressException - Error al enviar el mensaje. " + e1.getMessage());
		} catch (MessagingException e2) {		
			e2.printStackTrace();
			throw new MailException("MessagingException - Error al enviar el mensaje. " + e2.getMessage());
		}
		
		try {
			// The transport is opened once and reused, so all batches share one authenticated
			// connection instead of reconnecting for each send.
			t = msession.getTransport("smtp");
			logger.debug("Conectando con el servidor de correo..");
			t.connect();
			logger.debug("Enviando mensaje..");				
			long startTime = System.currentTimeMillis();	
				
			// Recipients are sent in BCC batches of "registros" addresses
			for (int x = destEnviados; x < to.size(); x++) {
				try {				
					// An address that fails to parse is counted in noValidasPaquete and skipped. i
					// advances only for valid addresses, so destinoAux stays packed from index 0.
					mails=mails.append(to.get(x)+";");
					destinoAux[i] = new InternetAddress(to.get(x));
					i++;
				} catch (AddressException e) {			
					String mensaje = "AddressException - Error al enviar el mensaje. "
							+ e.getMessage();
					logger.error(mensaje);
					e.printStackTrace();
					noValidasPaquete++;
				}

				// A batch closes when the count of entries seen since destEnviados reaches a
				// multiple of registros, or at the last entry. With 25 addresses, destEnviados 0
				// and registros 10, batches close at x = 9, 19 and 24.
				if ((((x+1)-destEnviados) % registros == 0) || (x+1) == to.size()) {
					try {					
						// A short final batch copies its i valid addresses by hand. A full batch
						// copies them through Arrays.copyOf and is the only kind counted in
						// contPaquetes.
						if (((x+1)-destEnviados) % registros != 0) {

							destino = new InternetAddress[i];
							for (int j = 0; j < destino.length; j++)
								destino[j] = destinoAux[j];

							msg.addRecipients(Message.RecipientType.BCC, destino);
						} else {

							msg.addRecipients(Message.RecipientType.BCC, Arrays.copyOf(destinoAux, i));
							contPaquetes++;
						}
						destinoAux = new InternetAddress[registros];
						i = 0;
						int totalPaquetes = 0;
						// totalPaquetes is the batch number used in the log, counting a short
						// final batch as one more than the full ones.
						if (((x+1)-destEnviados) % registros == 0) {
							totalPaquetes = contPaquetes;
						} else {
							totalPaquetes = contPaquetes + 1;
						}
						logger.debug("Envio de mail " + totalPaquetes + ". "
								+ "TO: " + mails + ", " + "SUBJECT:" + theSubject + ", "
								+ "CONTENT: " + content);
						mails = new StringBuffer("");
					
						long oneStartTime = System.currentTimeMillis();	
						// getAllRecipients returns the Bcc addresses just added, and sendMessage
						// uses them as the envelope recipients.
						t.sendMessage(msg, msg.getAllRecipients());
						// A full batch adds registros; the short final batch adds to.size() -
						// destEnviados - contPaquetes * registros. In the 25/10 example that is
						// 10, then 10, then 25 - 0 - 20 = 5. Addresses that failed to parse are
						// then subtracted, so one bad address in the second batch leaves 24.
						if (((x+1)-destEnviados) % registros == 0) {
							enviadas = enviadas + registros;						
						} else {
							enviadas = (to.size() - destEnviados - contPaquetes * registros) +enviadas;
						}
						// las direcciones no validas del paquete no se han enviado
						enviadas = enviadas - noValidasPaquete;
						noValidasPaquete = 0;
						try {
							// Pauses sleepTime milliseconds after every batch, including the last.
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {							
							e.printStackTrace();
						}
						long oneStopTime = System.currentTimeMillis();		
						// Clearing Bcc before the next batch stops earlier addresses from being
						// sent again.
						msg.setRecipients(Message.RecipientType.BCC, (Address[]) null);
						logger.debug("tiempo de envio de un paquete: "+String.valueOf(oneStopTime - oneStartTime));
					} catch (MessagingException mex) {									
						// A failed batch ends the whole run. Every address from destEnviados
						// onward that was not counted as sent, including the failed batch and all
						// later ones, is reported as unsent.
						noEnviadas = to.size()-destEnviados - enviadas;
						ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
						resultEnvio.setUnsentAddress(noEnviadas);
						resultEnvio.setSentAddress(enviadas);					
						mex.printStackTrace();						
						return resultEnvio;
					} catch (Exception e) {							
						noEnviadas = to.size()-destEnviados - enviadas;
						ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
						resultEnvio.setUnsentAddress(noEnviadas);
						resultEnvio.setSentAddress(enviadas);					
						e.printStackTrace();						
						return resultEnvio;
					}
				}
			}
					
			long stopTime = System.currentTimeMillis();
			logger.debug("Tiempo total del envio: "+String.valueOf(stopTime - startTime));						
			logger.debug("Cerrando conexi\u00f3n con el servidor de correo..");
			// Closed explicitly on success, so the finally block then finds the transport
			// disconnected.
			t.close();
			logger.debug("Mensaje Enviado: TO: " + to + ", " + "SUBJECT:"
					+ theSubject + ", " + "CONTENT: " + content);

		} catch (Exception me) {
			// Any other failure, including a failed connect, is reported the same way, as counts
			// rather than an exception.
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ me.getMessage();
			logger.error(mensaje);
			me.printStackTrace();
			noEnviadas = to.size()-destEnviados - enviadas;
			ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
			resultEnvio.setUnsentAddress(noEnviadas);
			resultEnvio.setSentAddress(enviadas);	
			return resultEnvio;
		} finally {
			// Closing here as well means an early return from a failed batch does not leave the
			// connection open. isConnected prevents a second close after a normal finish.
			if (t.isConnected()) {
				logger.debug("Finally: Conexi\u00f3n establecida. Se procede a desconectar");
				try {
					t.close();
				} catch (MessagingException e) {
					logger.error("Finally: Error al cerrar la conexi\u00f3n: " + e);
					e.printStackTrace();					
				}
				logger.debug("Finally: Conexi\u00f3n cerrada");
			} else {
				logger.debug("Finally: Conexi\u00f3n no abierta o cerrada con anterioridad.");
			}
		}
			
		// Normal completion: unsent is the range from destEnviados minus the sent count, which
		// equals the number of addresses that failed to parse.
		noEnviadas = to.size()-destEnviados - enviadas;
		ResultadoEnvioTO resultEnvio = new ResultadoEnvioTO();
		resultEnvio.setUnsentAddress(noEnviadas);
		resultEnvio.setSentAddress(enviadas);
		return resultEnvio;
	}	
	
	/**
	 * Delegates to the IAIK signed-and-encrypted sender with the same arguments.
	 */
	public void sendMailTextoPlanoFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado) throws MailException{
		
		sendMailTextoPlanoFirmadoYCifradoIAIK(to, cc, from, subject, content,
				usuario, password, rutaCertCifrado);
	}

	/**
	 * Signed and encrypted plain-text sender. FirmaMailIAIK builds the message from the content,
	 * addresses, subject and the certificate at rutaCertCifrado; this method logs in and sends it.
	 * Unlike the signed-only path, it writes no debug line after sending.
	 */
	public void sendMailTextoPlanoFirmadoYCifradoIAIK(String to, String cc,
			String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado) throws MailException {
		
		String theSubject = null;
		try {

			String smtphost = this.getSmtpHost();
			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			// Uses a null signer argument, as the signed-only path does. The FNMT senders pass
			// from instead.
			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
			Message msg = firmaMail.FirmaYCifraMensaje(content, msession, to, cc,
					subject, rutaCertCifrado);

			Transport.send(msg);

		} catch (AddressException e) {
			// Errors become MailException exactly as in sendMailTextoPlanoFirmadoIAIK, with the
			// certificate types also printing their stack trace.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PKCSException e) {
			String mensaje = "PKCSException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (GeneralSecurityException e) {
			String mensaje = "GeneralSecurityException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (IOException e) {
			String mensaje = "IOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (KeyStoreSignNotFoundException e) {
			String mensaje = "KeyStoreSignNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PrivateKeyNotFoundException e) {
			String mensaje = "PrivateKeyNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CertificadoNotFoundExceptio e) {
			String mensaje = "CertificadoNotFoundExceptio - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ErrorSignMessageException e) {
			String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (FechaCaducidadException e) {		
			e.printStackTrace();
			String mensaje = "FechaCaducidadException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CNException e) {		
			e.printStackTrace();
			String mensaje = "CNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinCNException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinEException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOUException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOUException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinTException e) {		
			e.printStackTrace();
			String mensaje = "DNSinTException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinNumSerieException e) {		
			e.printStackTrace();
			String mensaje = "DNSinNumSerieException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (OException e) {		
			e.printStackTrace();
			String mensaje = "OException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ListCrlsKOException e) {		
			e.printStackTrace();
			String mensaje = "ListCrlsKOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
		
	}
	
	/**
	 * Delegates to the IAIK sender that also takes an attachment path.
	 */
	public void sendMailTextoPlanoAttachFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado, String rutaAttach) throws MailException{
		
		sendMailTextoPlanoAttachFirmadoYCifradoIAIK(to, cc, from, subject, content,
				usuario, password, rutaCertCifrado, rutaAttach);
	}
	
	/**
	 * Same flow as sendMailTextoPlanoFirmadoYCifradoIAIK. The difference is that
	 * FirmaYCifraMensajeConAttach also receives rutaAttach along with the encryption certificate
	 * path.
	 */
	public void sendMailTextoPlanoAttachFirmadoYCifradoIAIK(String to, String cc,
			String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado, String rutaAttach) throws MailException {
		
		String theSubject = null;
		try {

			String smtphost = this.getSmtpHost();
			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
			// The signer returns the finished message; this method only sends it and maps failures
			// to MailException.
			Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession, to, cc,
					subject, rutaCertCifrado, rutaAttach);

			Transport.send(msg);

		} catch (AddressException e) {
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PKCSException e) {
			String mensaje = "PKCSException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (GeneralSecurityException e) {
			String mensaje = "GeneralSecurityException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (IOException e) {
			String mensaje = "IOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (KeyStoreSignNotFoundException e) {
			String mensaje = "KeyStoreSignNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PrivateKeyNotFoundException e) {
			String mensaje = "PrivateKeyNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CertificadoNotFoundExceptio e) {
			String mensaje = "CertificadoNotFoundExceptio - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ErrorSignMessageException e) {
			String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (FechaCaducidadException e) {		
			e.printStackTrace();
			String mensaje = "FechaCaducidadException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CNException e) {		
			e.printStackTrace();
			String mensaje = "CNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinCNException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinEException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOUException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOUException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinTException e) {		
			e.printStackTrace();
			String mensaje = "DNSinTException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinNumSerieException e) {		
			e.printStackTrace();
			String mensaje = "DNSinNumSerieException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (OException e) {		
			e.printStackTrace();
			String mensaje = "OException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ListCrlsKOException e) {		
			e.printStackTrace();
			String mensaje = "ListCrlsKOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
	}
	

	/**
	 * Reads the INBOX over IMAP and returns one correoTO for each message that matches condiciones
	 * and is not yet flagged as seen, and marks each such message seen. The folder is closed with
	 * purgado as the expunge flag, so true removes messages flagged deleted. Connection and search
	 * failures become MailException; a message that fails to convert is skipped.
	 */
	public ArrayList leerCorreosNuevos(String usuario, String password, boolean purgado, SearchTerm condiciones) throws ConfigurationException, MailException {
		Store store = null;
		Folder folder = null;
		ArrayList listaMensajes = new ArrayList();
		try {

			String smtphost = this.getSmtpHost();

			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			// The SMTP properties play no part in the IMAP link. store.connect supplies the host
			// and credentials directly.
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}			
		
			logger.debug(" HOST: " + smtphost + "     USUARIO: " + usuario
					+ "   PWD  " + "********" + "   PROTOCOLO:  "
					+ PROTOCOLO);
			// Asks the session for an imap Store and connects it to smtpHost with the same user
			// name and password used for sending.
			store = msession.getStore(PROTOCOLO);

			store.connect(smtphost, usuario, password);

			folder = store.getDefaultFolder();
			folder = folder.getFolder(MBOX);
			// READ_WRITE is required because the SEEN flag is changed on the server.
			folder.open(Folder.READ_WRITE);
			String status = " ";

			// Only messages matching condiciones are examined. An empty result gives an empty
			// list.
			Message[] msgs =  folder.search(condiciones);
			int numCorreos = msgs.length;
			logger.debug(" CORE: NUMERO DE CORREOS:  "+numCorreos);
			System.out.println("CORE.................................:  NUMERO DE CORREOS:  "+numCorreos);
			for (int i = 0; i < numCorreos; i++) {
				Message message = msgs[i];
				// Messages already seen are skipped, so repeated calls return only mail that is
				// new since the last read.
				if (message.isSet(Flags.Flag.SEEN)) {
					continue;
				}
				// The flag is set before conversion. A message whose conversion throws IOException
				// stays marked seen but is missing from the returned list.
				msgs[i].setFlag(Flags.Flag.SEEN, true);
				try {				
					correoTO correo = new correoTO(msgs[i]);
						
					listaMensajes.add(correo);
				} catch (IOException e) {			
					e.printStackTrace();
				}
			}
			logger.debug(" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!>>>>>>>>>>>>>>\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7listaMensajes:  " +listaMensajes.size());

		} catch (NoSuchProviderException e) {		
			// NoSuchProviderException is a MessagingException, so it must be caught first.
			e.printStackTrace();
			throw new MailException("Error al leer los correos. " + e.toString());
		} catch (MessagingException e) {		
			e.printStackTrace();
			throw new MailException("Error al leer los correos. " + e.toString());
		} finally {
			// Closing errors are swallowed so they never replace the result or an exception
			// already in flight. If the connection failed before folder was assigned, the
			// resulting exception is swallowed too.
			try {
				folder.close(purgado);
				store.close();
			} catch (Exception ex) {
			}
		}
		return listaMensajes;
	}	
	
	/**
	 * Hands the multipart to FirmaMailIAIK.obtenerAttach and returns its result. Every exception
	 * from getting the signer or from extraction reaches the caller unchanged.
	 */
	public cuerpoMensajeTO obtenerAttach(Multipart mp)
			throws ConfigurationException, GeneralSecurityException,
			KeyStoreSignNotFoundException, PrivateKeyNotFoundException,
			CertificadoNotFoundExceptio, FechaCaducidadException, CNException,
			DNSinCNException, DNSinEException, DNSinOUException,
			DNSinTException, DNSinNumSerieException, DNSinOException,
			OException, ListCrlsKOException, InvalidKeyException,
			SMimeException, IOException, MessagingException, PKCSException, NoHayCertificadoException, ClavePrivadaDesconocidaException {
		FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
		return firmaMail.obtenerAttach(mp);
	}
	
	
	/**
	 * Processes a received correoTO on one signer instance, in a fixed order: decrypt with the
	 * certificate at certificadoCifrado and its password, check the signature, then extract the
	 * message data, all acting on the same correo. errorDescifraMensajeException,
	 * CertificadoNoValidoException and FirmaIncorrectaException are not caught here, so they reach
	 * the caller.
	 */
	public void obtenerInfoCorreo(correoTO correo, String certificadoCifrado, String pwd)
			throws errorDescifraMensajeException,
			CertificadoNotFoundExceptio, CertificadoNoValidoException,
			FirmaIncorrectaException,
			MensajeKOException {
	  
	  try {
		  FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
		  firmaMail.DescifraMensaje(correo, certificadoCifrado, pwd);
		  firmaMail.CompruebaFirmaMensaje(correo);

		  firmaMail.obtenerInfoMensaje(correo);

	  } catch (ConfigurationException e) {
		// Every caught type except CertificadoNotFoundExceptio becomes a MensajeKOException with
		// no message. The printed stack trace is the only record of the cause.
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (GeneralSecurityException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (KeyStoreSignNotFoundException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (PrivateKeyNotFoundException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (CertificadoNotFoundExceptio e) {
		e.printStackTrace();
		// Rethrown unchanged, so callers receive this type rather than MensajeKOException.
		throw e;
	} catch (IOException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (PKCSException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (FechaCaducidadException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (CNException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinCNException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinEException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinOUException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinTException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinNumSerieException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (DNSinOException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (OException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	} catch (ListCrlsKOException e) {
		e.printStackTrace();
		throw new MensajeKOException();
	}
	  
	}
	
	/**
	 * Delegates to the FNMT IAIK signed-and-encrypted sender.
	 */
	public void sendMailTextoPlanoFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado) throws MailException{
		
		sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content,
				usuario, password, rutaCertCifrado);
	}
	
	/**
	 * Same flow as sendMailTextoPlanoFirmadoYCifradoIAIK. The difference is that the signer is
	 * obtained with the sender address from rather than null.
	 */
	public void sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(String to, String cc,
			String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado) throws MailException {
	
		String theSubject = null;
		try {

			String smtphost = this.getSmtpHost();
			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			// from goes to getInstance here. This is the only input that differs from the non-FNMT
			// encrypted path.
			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
			Message msg = firmaMail.FirmaYCifraMensaje(content, msession, to, cc,
					subject, rutaCertCifrado);

			Transport.send(msg);

		} catch (AddressException e) {
			// Failures map to MailException exactly as in the other IAIK senders.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PKCSException e) {
			String mensaje = "PKCSException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (GeneralSecurityException e) {
			String mensaje = "GeneralSecurityException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (IOException e) {
			String mensaje = "IOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (KeyStoreSignNotFoundException e) {
			String mensaje = "KeyStoreSignNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PrivateKeyNotFoundException e) {
			String mensaje = "PrivateKeyNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CertificadoNotFoundExceptio e) {
			String mensaje = "CertificadoNotFoundExceptio - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ErrorSignMessageException e) {
			String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (FechaCaducidadException e) {		
			e.printStackTrace();
			String mensaje = "FechaCaducidadException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CNException e) {		
			e.printStackTrace();
			String mensaje = "CNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinCNException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinEException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOUException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOUException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinTException e) {		
			e.printStackTrace();
			String mensaje = "DNSinTException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinNumSerieException e) {		
			e.printStackTrace();
			String mensaje = "DNSinNumSerieException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (OException e) {		
			e.printStackTrace();
			String mensaje = "OException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ListCrlsKOException e) {		
			e.printStackTrace();
			String mensaje = "ListCrlsKOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
		
	}  
	
	/**
	 * Delegates to the FNMT IAIK sender with an attachment.
	 */
	public void sendMailTextoPlanoAttachFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado, String rutaAttach) throws MailException{
		
		sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content,
				usuario, password, rutaCertCifrado, rutaAttach);
	}
	
	/**
	 * Combines the FNMT signer lookup, using from, with the attachment-carrying encrypted message
	 * that sendMailTextoPlanoAttachFirmadoYCifradoIAIK also builds.
	 */
	public void sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(String to, String cc,
			String from, String subject, String content, String usuario,
			String password, String rutaCertCifrado, String rutaAttach) throws MailException {
	
		String theSubject = null;
		try {

			String smtphost = this.getSmtpHost();
			SecurityManager security = System.getSecurityManager();
			Session msession = null;
			Properties props = new Properties();

			props.put("mail.smtp.host", smtphost);
			props.put("mail.smtp.auth", "true");

			Authenticator auth = new MailAuthenticator(usuario, password);
			if (security == null) {
				msession = Session.getInstance(props, auth);
			} else {
				msession = Session.getDefaultInstance(props, auth);
			}

			// The signer is obtained with from and then builds the encrypted message including
			// rutaAttach.
			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
			Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession, to, cc,
					subject, rutaCertCifrado, rutaAttach);

			Transport.send(msg);

		} catch (AddressException e) {
			// Errors are wrapped in MailException in the same way as in the other signed and
			// encrypted senders.
			String mensaje = "AddressException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (MessagingException e) {
			String mensaje = "MessagingException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ConfigurationException e) {
			String mensaje = "ConfigurationException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PKCSException e) {
			String mensaje = "PKCSException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (GeneralSecurityException e) {
			String mensaje = "GeneralSecurityException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (IOException e) {
			String mensaje = "IOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (KeyStoreSignNotFoundException e) {
			String mensaje = "KeyStoreSignNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (PrivateKeyNotFoundException e) {
			String mensaje = "PrivateKeyNotFoundException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CertificadoNotFoundExceptio e) {
			String mensaje = "CertificadoNotFoundExceptio - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ErrorSignMessageException e) {
			String mensaje = "ErrorSignMessageException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (FechaCaducidadException e) {		
			e.printStackTrace();
			String mensaje = "FechaCaducidadException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (CNException e) {		
			e.printStackTrace();
			String mensaje = "CNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinCNException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinEException e) {		
			e.printStackTrace();
			String mensaje = "DNSinCNException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOUException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOUException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinTException e) {		
			e.printStackTrace();
			String mensaje = "DNSinTException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinNumSerieException e) {		
			e.printStackTrace();
			String mensaje = "DNSinNumSerieException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (DNSinOException e) {		
			e.printStackTrace();
			String mensaje = "DNSinOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (OException e) {		
			e.printStackTrace();
			String mensaje = "OException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		} catch (ListCrlsKOException e) {		
			e.printStackTrace();
			String mensaje = "ListCrlsKOException - Error al enviar el mensaje. "
					+ e.getMessage();
			logger.error(mensaje);
			throw new MailException(mensaje);
		}
		
	}
}
