package com.zaldevik.core.mail;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.ErrorSignMessageException;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.KeyStoreSignNotFoundException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
import com.zaldevik.core.mail.Firma.FirmaMailIAIK;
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

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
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
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SearchTerm;

public class MailImpl implements IMail
{

    private static ISettings is = SettingsSingleton.getInstance();
    
    private static ILog logger = LogFactory.getBackEndLog(MailImpl.class.getName());
    private final static String MBOX = "INBOX";
    private final static String PROTOCOLO = "imap";


    protected MailImpl()
    {

        super();
        // Register the S/MIME content handlers and the IAIK provider
        MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

        _mailcap.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
        _mailcap.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
        _mailcap.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
        _mailcap.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
        _mailcap.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
        _mailcap.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
        _mailcap.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
        _mailcap.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");
        CommandMap.setDefaultCommandMap(_mailcap);
        IAIK.addAsJDK14Provider();

    }

    public void sendMail(String to, String from, String subjet, String content) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
            if (subjet == null){
                theSubject = def_subject;
            }
            else{   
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

            MimeMultipart multipart = new MimeMultipart("alternative");
            multipart.addBodyPart(mimeBodyPart);

            MimeMessage msg = new MimeMessage(msession);
            msg.addRecipient(Message.RecipientType.TO, destino);
            msg.setSubject(theSubject);
            msg.setContent(multipart);
            msg.setFrom(remite);
            
            Transport.send(msg);

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }

    public void sendMail(String to, String cc, String from, String subjet, String content, String usuario, String password) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");

            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            
            
            Authenticator auth = new MailAuthenticator(usuario, password);
            
            // Without a security manager a fresh session is used instead of the shared default one
            SecurityManager security = System.getSecurityManager();
            logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
            Session msession = null;
            if(security==null){
            	msession = Session.getInstance(props, auth);
            }else{
            	msession = Session.getDefaultInstance(props, auth);
            }
            InternetAddress destino = new InternetAddress(to);
            InternetAddress destinoCopia = new InternetAddress(cc);
            InternetAddress remite = new InternetAddress(from);


            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");
            multipart.addBodyPart(mimeBodyPart);

            MimeMessage msg = new MimeMessage(msession);
            msg.addRecipient(Message.RecipientType.TO, destino);
            msg.addRecipient(Message.RecipientType.CC, destinoCopia);
            
            msg.setSubject(theSubject);
            msg.setContent(multipart);
            msg.setFrom(remite);
            
            Transport.send(msg);

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }

    public void sendMail(String to, String cc, String from, String subjet, String content) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");

            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            
            SecurityManager security = System.getSecurityManager();
            logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
            Session msession = null;
            if(security==null){
            	msession = Session.getInstance(props, null);
            }else{
            	msession = Session.getDefaultInstance(props, null);
            }

            InternetAddress destino = new InternetAddress(to);
            InternetAddress destinoCopia = new InternetAddress(cc);
            InternetAddress remite = new InternetAddress(from);


            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");
            multipart.addBodyPart(mimeBodyPart);

            MimeMessage msg = new MimeMessage(msession);
            msg.addRecipient(Message.RecipientType.TO, destino);
            msg.addRecipient(Message.RecipientType.CC, destinoCopia);
            
            msg.setSubject(theSubject);
            msg.setContent(multipart);
            msg.setFrom(remite);
            
            Transport.send(msg);

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }
    
    
    public void sendMail(String to, String from, String subjet, String content, String usuario, String password) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");

            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            props.put("mail.smtp.auth", "true");
            
            Authenticator auth = new MailAuthenticator(usuario, password);
            
            SecurityManager security = System.getSecurityManager();
            logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
            Session msession = null;
            if(security==null){
            	msession = Session.getInstance(props, auth);
            }else{
            	msession = Session.getDefaultInstance(props, auth);
            }
            
            InternetAddress destino = new InternetAddress(to);
            
            InternetAddress remite = new InternetAddress(from);


            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");
            multipart.addBodyPart(mimeBodyPart);

            MimeMessage msg = new MimeMessage(msession);
            msg.addRecipient(Message.RecipientType.TO, destino);
            
            msg.setSubject(theSubject);
            msg.setContent(multipart);
            msg.setFrom(remite);
            
            Transport.send(msg);

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }

    public void sendMailTextoPlano(String to, String from, String subjet, String content, String usuario, String password)
            throws MailException
    {
        logger.debug("ENVIAMOS EL TEXTO PLANO FIRMADO !!!!!!!!!!!!!");
        sendMailTextoPlanoFirmado(to, from, subjet, content, usuario, password);
    }

    public void sendMailTextoPlano(String to, String cc, String from, String subjet, String content, String usuario, String password)
            throws MailException
    {

        sendMailTextoPlanoFirmadoIAIK(to, cc, from, subjet, content, usuario, password);

    }

    public void sendMailWhitAttachment(String to, String from, String subjet, String content, String filename) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            props.put("mail.smtp.timeout", "10000");

            Session msession = Session.getDefaultInstance(props, null);

            InternetAddress destino = new InternetAddress(to);
            InternetAddress remite = new InternetAddress(from);

            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");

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

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }

    public void sendMailWhitAttachment(String to, String cc, String from, String subjet, String content, String filename) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);

            Session msession = Session.getDefaultInstance(props, null);

            InternetAddress destino = new InternetAddress(to);
            InternetAddress destinoCopia = new InternetAddress(cc);
            InternetAddress remite = new InternetAddress(from);

            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");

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

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }
    
    
    public void sendMailWhitAttachment(String to, String from, String subjet, String content, String usuario, String password, String filename) throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            props.put("mail.smtp.auth", "true");
            
            
            Authenticator auth = new MailAuthenticator(usuario, password);
            
            SecurityManager security = System.getSecurityManager();
            logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
            Session msession = null;
            if(security==null){
            	msession = Session.getInstance(props, auth);
            }else{
            	msession = Session.getDefaultInstance(props, auth);
            }
            
            InternetAddress destino = new InternetAddress(to);
            InternetAddress remite = new InternetAddress(from);

            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

            MimeMultipart multipart = new MimeMultipart("alternative");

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

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());

        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }
    
    
    
    public void sendMailTextoPlanoSinFirmar(String to, String cc, String from, String subjet, String content, String usuario, String password)
            throws MailException
    {

        String theSubject = null;

        try
        {
            String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
            String contenttype = "text/plain";
            String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
            if (subjet == null)
                theSubject = def_subject;
            else
                theSubject = subjet;

            Properties props = new Properties();
            props.put("mail.smtp.host", smtphost);
            props.put("mail.smtp.auth", "true");
            
            Authenticator auth = new MailAuthenticator(usuario, password);
            
            SecurityManager security = System.getSecurityManager();
            logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
            Session msession = null;
            if(security==null){
            	msession = Session.getInstance(props, auth);
            }else{
            	msession = Session.getDefaultInstance(props, auth);
            }
            
            InternetAddress destino = new InternetAddress(to);
            InternetAddress remite = new InternetAddress(from);
            

            
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));
            MimeMultipart multipart = new MimeMultipart("alternative");
            multipart.addBodyPart(mimeBodyPart);
            MimeMessage msg = new MimeMessage(msession);
            msg.addRecipient(Message.RecipientType.TO, destino);
            
        	if (cc != null){
                        InternetAddress destinoCopia = new InternetAddress(cc);
        		msg.addRecipient(Message.RecipientType.CC, destinoCopia);
        	}
            
            msg.setSubject(theSubject);
            msg.setContent(multipart);
            msg.setFrom(remite);
            Transport.send(msg);

            logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());
        }
        catch (AddressException e)
        {
            String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (MessagingException e)
        {
            String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
        catch (ConfigurationException e)
        {
            String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
            logger.error(mensaje);
            throw new MailException(mensaje);
        }
    }

    

    
    public void sendMailTextoPlanoFirmado(String to, String from, String subject, String content, String usuario, String password)
            throws MailException
    {
    	sendMailTextoPlanoFirmadoIAIK(to, null, from, subject, content, usuario, password);

    }

    public void sendMailTextoPlanoFirmado(String to, String cc, String from, String subject, String content, String usuario, String password)
            throws MailException
    {
    	sendMailTextoPlanoFirmadoIAIK(to, cc, from, subject, content, usuario, password);

    }
    
   
            
public void sendMailTextoPlanoFirmadoIAIK(String to, String cc, String from, String subject, String content, String usuario, String password)
		throws MailException {
	String theSubject = null;
	try
	{
		   
	    String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	    
	    SecurityManager security = System.getSecurityManager();
	    Session msession = null;
	   
	    Properties props = new Properties();
	    props.put("mail.smtp.host", smtphost);
	    props.put("mail.smtp.auth", "true");
	    Authenticator auth = new MailAuthenticator(usuario, password);
	    
	    if(security==null){
	    	msession = Session.getInstance(props, auth);
	    }else{
	    	msession = Session.getDefaultInstance(props, auth);
	    }
	    FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
	    Message msg = firmaMail.FirmaMensaje(content, msession, to, cc, subject);
	    Transport.send(msg);

	    logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content)
	    		.append("   FROM: ").append(from).toString());
	}
	catch (AddressException e)
	{
	    String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (MessagingException e)
	{
	    String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ConfigurationException e)
	{
	    String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PKCSException e)
	{
	    String mensaje = new StringBuffer("PKCSException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (GeneralSecurityException e)
	{
	    String mensaje = new StringBuffer("GeneralSecurityException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (IOException e)
	{
	    String mensaje = new StringBuffer("IOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (KeyStoreSignNotFoundException e)
	{
	    String mensaje = new StringBuffer("KeyStoreSignNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PrivateKeyNotFoundException e)
	{
	    String mensaje = new StringBuffer("PrivateKeyNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (CertificadoNotFoundExceptio e)
	{
	    String mensaje = new StringBuffer("CertificadoNotFoundExceptio - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ErrorSignMessageException e) {
		String mensaje = new StringBuffer("ErrorSignMessageException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (FechaCaducidadException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("FechaCaducidadException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (CNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("CNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinCNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinEException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOUException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOUException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinTException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinTException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinNumSerieException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinNumSerieException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (OException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("OException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (ListCrlsKOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("ListCrlsKOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
 }


public void enviarEml(String ficheroEml, String usuario, String password) throws FileNotFoundException, MessagingException
{
	System.getProperties();
	Properties props = new Properties();
	SecurityManager security = System.getSecurityManager();
	String smtphost = "";
	try
	{
		smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	}
	catch (ConfigurationException e)
	{
	}
	props.put("mail.smtp.host", smtphost);
	props.put("mail.smtp.auth", "true");
	Authenticator auth = new MailAuthenticator(usuario, password);
	Session session;
	if(security==null){
		session = Session.getInstance(props, auth);
	}else{
		session = Session.getDefaultInstance(props, auth);
	}
	// The message is sent exactly as stored in the EML file
	MimeMessage mimemessage = new MimeMessage(session, new FileInputStream(ficheroEml));
	Address[] direccionesTO = mimemessage.getAllRecipients();
	Address to = direccionesTO[0];
	logger.debug(new StringBuffer("Enviar EML TO :  ").append(to.toString()).toString());
	Transport.send(mimemessage);
}


public void sendMailHTML(String to, String from, String subjet, String content, String usuario, String password, boolean firmado)
		throws MailException
{
	String theSubject = null;
	try
	{
		String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
		String contenttype = is.getConfiguration().getProperty("config.smtp.contenttype");
		String def_subject = is.getConfiguration().getProperty("config.smtp.defsubject");
		if (subjet == null)
			theSubject = def_subject;
		else
			theSubject = subjet;

		Properties props = new Properties();
		props.put("mail.smtp.host", smtphost);
		props.put("mail.smtp.auth", "true");

		Authenticator auth = new MailAuthenticator(usuario, password);

		SecurityManager security = System.getSecurityManager();
		logger.debug(new StringBuffer("Security Manager: ").append(security).toString());
		Session msession = null;
		if(security==null){
			msession = Session.getInstance(props, auth);
		}else{
			msession = Session.getDefaultInstance(props, auth);
		}

		// Recipients are separated by ';'
		StringTokenizer st = new StringTokenizer(to, ";");
		InternetAddress[] destino = new InternetAddress[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			destino[i] = new InternetAddress(st.nextToken());
			logger.debug(new StringBuffer("DIRECCION ").append(i).append(" VALE: ").append(destino[i].getAddress()).toString());
			i++;
		}
		logger.debug(new StringBuffer("DIRECCIONES VALE: ").append(to).toString());
		logger.debug(new StringBuffer("InternetAddress vale : ").append(destino.toString()).toString());

		InternetAddress remite = new InternetAddress(from);

		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		mimeBodyPart.setDataHandler(new DataHandler(content, contenttype));

		MimeMultipart multipart = new MimeMultipart("alternative");
		multipart.addBodyPart(mimeBodyPart);

		if (!firmado)
		{
			MimeMessage msg = new MimeMessage(msession);
			msg.addRecipients(Message.RecipientType.TO, destino);
			msg.setSubject(theSubject);
			msg.setContent(multipart);
			msg.setFrom(remite);

			Transport.send(msg);

			logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content).toString());
			return;
		}

		try
		{
			SMimeBodyPart mimeBodyPart2 = new SMimeBodyPart();
			mimeBodyPart2.setDataHandler(new DataHandler(content, contenttype));

			SMimeMultipart multipart2 = new SMimeMultipart("alternative");
			multipart2.addBodyPart(mimeBodyPart2);

			FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
			Message msg = firmaMail.FirmaMensajeHTML(multipart2, msession, to, null, theSubject);
			Transport.send(msg);

			logger.debug(new StringBuffer("Envio de mail. TO: ").append(to).append(", SUBJECT:").append(theSubject).append(", CONTENT: ").append(content)
					.append("   FROM: ").append(from).toString());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (GeneralSecurityException e1) {
			e1.printStackTrace();
		} catch (KeyStoreSignNotFoundException e1) {
			e1.printStackTrace();
		} catch (PrivateKeyNotFoundException e1) {
			e1.printStackTrace();
		} catch (CertificadoNotFoundExceptio e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (PKCSException e1) {
			e1.printStackTrace();
		} catch (FechaCaducidadException e1) {
			e1.printStackTrace();
		} catch (CNException e1) {
			e1.printStackTrace();
		} catch (DNSinCNException e1) {
			e1.printStackTrace();
		} catch (DNSinEException e1) {
			e1.printStackTrace();
		} catch (DNSinOUException e1) {
			e1.printStackTrace();
		} catch (DNSinTException e1) {
			e1.printStackTrace();
		} catch (DNSinNumSerieException e1) {
			e1.printStackTrace();
		} catch (DNSinOException e1) {
			e1.printStackTrace();
		} catch (OException e1) {
			e1.printStackTrace();
		} catch (ListCrlsKOException e1) {
			e1.printStackTrace();
		} catch (ErrorSignMessageException e) {
			e.printStackTrace();
		}
	}
	catch (AddressException e)
	{
		String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
	catch (MessagingException e)
	{
		String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
	catch (ConfigurationException e)
	{
		String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
}
      



  public ArrayList leerCorreosNuevos(final String usuario, final String password, boolean purgado, SearchTerm condiciones) throws ConfigurationException
  {
	  
	  Store store = null;
      Folder folder = null;
      ArrayList<correoTO> listaMensajes = new ArrayList();
      
      try
      {
          String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
          
          SecurityManager security = System.getSecurityManager();
          Session msession = null;
         
          Properties props = new Properties();
          props.put("mail.smtp.host", smtphost);
          props.put("mail.smtp.auth", "true");
          Authenticator auth = new MailAuthenticator(usuario, password);
          
          if(security==null){
          	msession = Session.getInstance(props, auth);
          }else{
          	msession = Session.getDefaultInstance(props, auth);
          }
	    
	    logger.debug(new StringBuffer(" HOST: ").append(smtphost).append("     USUARIO: ").append(usuario).
	    		append("   PROTOCOLO:  ").append(PROTOCOLO).toString());
	    store = msession.getStore(PROTOCOLO);
	    store.connect(smtphost, usuario, password);
	    
              folder = store.getDefaultFolder();
              folder = folder.getFolder(MBOX);
              folder.open(Folder.READ_WRITE);

              Message[] msgs = folder.search(condiciones);
              int numCorreos = msgs.length;

              logger.debug(new StringBuffer(" CORE: NUMERO DE CORREOS:  ").append(numCorreos).toString());
              System.out.println(new StringBuffer("CORE.................................:  NUMERO DE CORREOS:  ").append(numCorreos).toString());
              for (int i = 0; i < numCorreos; i++)
              {
                  String status = " ";
                  Message message = msgs[i];
                  
                  // Only unread messages are collected; they are marked as read
                  if (!message.isSet(Flags.Flag.SEEN))
                  {
                      message.setFlag(Flags.Flag.SEEN, true);

                      try
                      {

                          correoTO correo = new correoTO(msgs[i]);
                          listaMensajes.add(correo);
                          
                      }
                      catch (IOException ex)
                      {
                          ex.printStackTrace();
                      }
                  }
              }
              logger.debug(new StringBuffer(" !!!!!!!!!!!!!!!!!!!!!!!!!!!!!>>>>>>>>>>>>>>\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7listaMensajes:  ").append(listaMensajes.size()).toString());
              return listaMensajes;
          
      }
      catch (NoSuchProviderException ex)
      {
          ex.printStackTrace();
      }
      catch (MessagingException ex)
      {
          ex.printStackTrace();
      }
      finally
      {
          try
          {
              folder.close(purgado);
              store.close();
          }
          catch (Exception e1)
          {
          }
      }
	  
	  return listaMensajes;
  }
  
  
  public cuerpoMensajeTO obtenerAttach(Multipart mp) throws ConfigurationException, GeneralSecurityException, KeyStoreSignNotFoundException,
  												PrivateKeyNotFoundException, CertificadoNotFoundExceptio, FechaCaducidadException, CNException,
  												DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException,
  												DNSinOException, OException, ListCrlsKOException, InvalidKeyException, SMimeException,
  												IOException, MessagingException, PKCSException, NoHayCertificadoException, ClavePrivadaDesconocidaException{
	  FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
	  return firmaMail.obtenerAttach(mp);
  }
  

  public void obtenerInfoCorreo(correoTO correo, String certificadoCifrado, String pwd) throws errorDescifraMensajeException, CertificadoNotFoundExceptio, CertificadoNoValidoException, FirmaIncorrectaException, MensajeKOException {
	  
	  try {
		  FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance("");
		  firmaMail.DescifraMensaje(correo, certificadoCifrado, pwd);
		  firmaMail.CompruebaFirmaMensaje(correo);

		  firmaMail.obtenerInfoMensaje(correo);

	  } catch (ConfigurationException e) {
		e.printStackTrace();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (GeneralSecurityException e) {
		e.printStackTrace();
	} catch (KeyStoreSignNotFoundException e) {
		e.printStackTrace();
	} catch (PrivateKeyNotFoundException e) {
		e.printStackTrace();
	} catch (CertificadoNotFoundExceptio e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (PKCSException e) {
		e.printStackTrace();
	} catch (FechaCaducidadException e) {
		e.printStackTrace();
	} catch (CNException e) {
		e.printStackTrace();
	} catch (DNSinCNException e) {
		e.printStackTrace();
	} catch (DNSinEException e) {
		e.printStackTrace();
	} catch (DNSinOUException e) {
		e.printStackTrace();
	} catch (DNSinTException e) {
		e.printStackTrace();
	} catch (DNSinNumSerieException e) {
		e.printStackTrace();
	} catch (DNSinOException e) {
		e.printStackTrace();
	} catch (OException e) {
		e.printStackTrace();
	} catch (ListCrlsKOException e) {
		e.printStackTrace();
	}
	  
  }
  
	  
public void sendMailTextoPlanoFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario, String password, String rutaCertCifrado) throws MailException
{
	sendMailTextoPlanoFirmadoYCifradoIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado);
}

public void sendMailTextoPlanoFirmadoYCifradoIAIK(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado) throws MailException { 
	
	String theSubject = null;
	 try
	 {	    
	     String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	     
	     
	     SecurityManager security = System.getSecurityManager();
	     Session msession = null;
	    
	     Properties props = new Properties();
	     props.put("mail.smtp.host", smtphost);
	     props.put("mail.smtp.auth", "true");
	     Authenticator auth = new MailAuthenticator(usuario, password);
	     
	     if(security==null){
	     	msession = Session.getInstance(props, auth);
	     }else{
	     	msession = Session.getDefaultInstance(props, auth);
	     }
	     
	     FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
	     Message msg = firmaMail.FirmaYCifraMensaje(content, msession, to, cc, subject, rutaCertCifrado);
	     Transport.send(msg);
	       
	 }
	 catch (AddressException e)
	 {
	     String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (MessagingException e)
	 {
	     String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (ConfigurationException e)
	 {
	     String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (PKCSException e)
	 {
	     String mensaje = new StringBuffer("PKCSException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (GeneralSecurityException e)
	 {
	     String mensaje = new StringBuffer("GeneralSecurityException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (IOException e)
	 {
	     String mensaje = new StringBuffer("IOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (KeyStoreSignNotFoundException e)
	 {
	     String mensaje = new StringBuffer("KeyStoreSignNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (PrivateKeyNotFoundException e)
	 {
	     String mensaje = new StringBuffer("PrivateKeyNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (CertificadoNotFoundExceptio e)
	 {
	     String mensaje = new StringBuffer("CertificadoNotFoundExceptio - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	     logger.error(mensaje);
	     throw new MailException(mensaje);
	 }
	 catch (ErrorSignMessageException e) {
		 String mensaje = new StringBuffer("ErrorSignMessageException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (FechaCaducidadException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("FechaCaducidadException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (CNException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("CNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinCNException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinEException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinOUException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinOUException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinTException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinTException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinNumSerieException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinNumSerieException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (DNSinOException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("DNSinOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (OException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("OException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }catch (ListCrlsKOException e) {
		 e.printStackTrace();
		 String mensaje = new StringBuffer("ListCrlsKOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		 logger.error(mensaje);
		 throw new MailException(mensaje);
	 }
}

public void sendMailTextoPlanoAttachFirmadoYCifrado(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado, String rutaAttach) throws MailException
{
	sendMailTextoPlanoAttachFirmadoYCifradoIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado, rutaAttach);
}

public void sendMailTextoPlanoAttachFirmadoYCifradoIAIK(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado, String rutaAttach) throws MailException { 
	
	String theSubject = null;
	try
	{	    
	    String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	    SecurityManager security = System.getSecurityManager();
	    Session msession = null;
	   
	    Properties props = new Properties();
	    props.put("mail.smtp.host", smtphost);
	    props.put("mail.smtp.auth", "true");
	    Authenticator auth = new MailAuthenticator(usuario, password);
	    
	    if(security==null){
	    	msession = Session.getInstance(props, auth);
	    }else{
	    	msession = Session.getDefaultInstance(props, auth);
	    }
	    
	    FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(null);
	    Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession, to, cc, subject, rutaCertCifrado, rutaAttach);
	    Transport.send(msg);
	      
	}
	catch (AddressException e)
	{
	    String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (MessagingException e)
	{
	    String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ConfigurationException e)
	{
	    String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PKCSException e)
	{
	    String mensaje = new StringBuffer("PKCSException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (GeneralSecurityException e)
	{
	    String mensaje = new StringBuffer("GeneralSecurityException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (IOException e)
	{
	    String mensaje = new StringBuffer("IOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (KeyStoreSignNotFoundException e)
	{
	    String mensaje = new StringBuffer("KeyStoreSignNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PrivateKeyNotFoundException e)
	{
	    String mensaje = new StringBuffer("PrivateKeyNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (CertificadoNotFoundExceptio e)
	{
	    String mensaje = new StringBuffer("CertificadoNotFoundExceptio - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ErrorSignMessageException e) {
		String mensaje = new StringBuffer("ErrorSignMessageException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (FechaCaducidadException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("FechaCaducidadException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (CNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("CNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinCNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinEException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOUException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOUException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinTException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinTException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinNumSerieException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinNumSerieException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (OException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("OException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (ListCrlsKOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("ListCrlsKOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
}

public void sendMailTextoPlanoFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado) throws MailException
{
	sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado);
}

public void sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado) throws MailException { 
	
	String theSubject = null;
	try
	{	    
	    String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	    SecurityManager security = System.getSecurityManager();
	    Session msession = null;
	   
	    Properties props = new Properties();
	    props.put("mail.smtp.host", smtphost);
	    props.put("mail.smtp.auth", "true");
	    Authenticator auth = new MailAuthenticator(usuario, password);
	    
	    if(security==null){
	    	msession = Session.getInstance(props, auth);
	    }else{
	    	msession = Session.getDefaultInstance(props, auth);
	    }
	    
	    // The signing certificate is selected by the sender address
	    FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
	    Message msg = firmaMail.FirmaYCifraMensaje(content, msession, to, cc, subject, rutaCertCifrado);
	    Transport.send(msg);
	      
	}
	catch (AddressException e)
	{
	    String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (MessagingException e)
	{
	    String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ConfigurationException e)
	{
	    String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PKCSException e)
	{
	    String mensaje = new StringBuffer("PKCSException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (GeneralSecurityException e)
	{
	    String mensaje = new StringBuffer("GeneralSecurityException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (IOException e)
	{
	    String mensaje = new StringBuffer("IOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (KeyStoreSignNotFoundException e)
	{
	    String mensaje = new StringBuffer("KeyStoreSignNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PrivateKeyNotFoundException e)
	{
	    String mensaje = new StringBuffer("PrivateKeyNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (CertificadoNotFoundExceptio e)
	{
	    String mensaje = new StringBuffer("CertificadoNotFoundExceptio - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ErrorSignMessageException e) {
		String mensaje = new StringBuffer("ErrorSignMessageException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (FechaCaducidadException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("FechaCaducidadException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (CNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("CNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinCNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinEException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOUException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOUException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinTException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinTException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinNumSerieException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinNumSerieException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (OException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("OException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (ListCrlsKOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("ListCrlsKOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
}

public void sendMailTextoPlanoAttachFirmadoYCifradoFNMT(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado, String rutaAttach) throws MailException
{
	sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(to, cc, from, subject, content, usuario, password, rutaCertCifrado, rutaAttach);
}

public void sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(String to, String cc, String from, String subject, String content, String usuario,
		String password, String rutaCertCifrado, String rutaAttach) throws MailException { 
	
	String theSubject = null;
	try
	{	    
	    String smtphost = is.getConfiguration().getProperty("config.smtp.smtphost");
	    SecurityManager security = System.getSecurityManager();
	    Session msession = null;
	   
	    Properties props = new Properties();
	    props.put("mail.smtp.host", smtphost);
	    props.put("mail.smtp.auth", "true");
	    Authenticator auth = new MailAuthenticator(usuario, password);
	    
	    if(security==null){
	    	msession = Session.getInstance(props, auth);
	    }else{
	    	msession = Session.getDefaultInstance(props, auth);
	    }
	    
	    FirmaMailIAIK firmaMail = FirmaMailIAIK.getInstance(from);
	    Message msg = firmaMail.FirmaYCifraMensajeConAttach(content, msession, to, cc, subject, rutaCertCifrado, rutaAttach);
	    Transport.send(msg);
	      
	}
	catch (AddressException e)
	{
	    String mensaje = new StringBuffer("AddressException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (MessagingException e)
	{
	    String mensaje = new StringBuffer("MessagingException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ConfigurationException e)
	{
	    String mensaje = new StringBuffer("ConfigurationException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PKCSException e)
	{
	    String mensaje = new StringBuffer("PKCSException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (GeneralSecurityException e)
	{
	    String mensaje = new StringBuffer("GeneralSecurityException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (IOException e)
	{
	    String mensaje = new StringBuffer("IOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (KeyStoreSignNotFoundException e)
	{
	    String mensaje = new StringBuffer("KeyStoreSignNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (PrivateKeyNotFoundException e)
	{
	    String mensaje = new StringBuffer("PrivateKeyNotFoundException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (CertificadoNotFoundExceptio e)
	{
	    String mensaje = new StringBuffer("CertificadoNotFoundExceptio - Error al enviar el mensaje. ").append(e.getMessage()).toString();
	    logger.error(mensaje);
	    throw new MailException(mensaje);
	}
	catch (ErrorSignMessageException e) {
		String mensaje = new StringBuffer("ErrorSignMessageException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (FechaCaducidadException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("FechaCaducidadException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (CNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("CNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinCNException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinEException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinCNException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOUException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOUException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinTException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinTException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinNumSerieException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinNumSerieException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (DNSinOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("DNSinOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (OException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("OException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}catch (ListCrlsKOException e) {
		e.printStackTrace();
		String mensaje = new StringBuffer("ListCrlsKOException - Error al enviar el mensaje. ").append(e.getMessage()).toString();
		logger.error(mensaje);
		throw new MailException(mensaje);
	}
}


}
