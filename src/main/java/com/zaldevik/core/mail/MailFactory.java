package com.zaldevik.core.mail;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Factor&iacute;a del servicio de correo: crea un MailImpl con el servidor, el tipo de contenido
 * y el asunto por defecto de la configuraci&oacute;n (config.smtp.*).
 */
public class MailFactory {

	/** Servidor SMTP (y IMAP) */
	public final static String SMTP_HOST = "config.smtp.smtphost";
	/** Tipo de contenido de los mensajes */
	public final static String CONTENT_TYPE = "config.smtp.contenttype";
	/** Asunto de los mensajes sin asunto */
	public final static String DEFAULT_SUBJECT = "config.smtp.defsubject";

	private static ILog logger = LogFactory.getCoreLog(MailFactory.class.getName());

	/**
	 * @return un servicio de correo nuevo, con la configuraci&oacute;n actual
	 * @throws ConfigurationException si no se puede leer la configuraci&oacute;n
	 */
	public static IMail getMail() throws ConfigurationException {
		// Settings are read on every call, so a changed host, content type or default subject
		// applies to the next service.
		Configuration config = SettingsSingleton.getInstance().getConfiguration();
		// Each call builds a new MailImpl, and its constructor re-registers the S/MIME handlers
		// and the provider for the whole JVM.
		MailImpl mail = new MailImpl();
		mail.setSmtpHost(config.getProperty(SMTP_HOST));
		mail.setContentType(config.getProperty(CONTENT_TYPE));
		mail.setDefaultSubject(config.getProperty(DEFAULT_SUBJECT));
		logger.debug("getMail: servidor " + mail.getSmtpHost());
		return mail;
	}
}
