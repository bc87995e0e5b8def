package com.zaldevik.core.security.firma.iaik;

import com.zaldevik.core.security.firma.iaik.exceptions.EmlKOException;
import com.zaldevik.core.security.firma.iaik.exceptions.ErrorFirmaException;
import com.zaldevik.core.security.firma.iaik.exceptions.FirmarDatosKOException;
import com.zaldevik.core.security.firma.iaik.exceptions.NoHayEmlException;
import com.zaldevik.core.security.firma.iaik.util.emlSigned1TO;
import com.zaldevik.core.security.firma.iaik.util.emlSigned2TO;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import es.satec.commons.mime.MimeException;
import es.satec.commons.mime.lectura.LectorMime;
import es.satec.commons.mime.lectura.MultiplesNodosMimeException;
import es.satec.commons.mime.lectura.NodoMime;
import es.satec.commons.mime.lectura.SignedNodoMime;

import iaik.security.provider.IAIK;
import iaik.security.smime.SMimeSigned;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * verificar firma de eml
 *
 */
public class EmlFirmadoManager {

	MailcapCommandMap _mailcap = null;
	MimeMessage mm;
	emlSigned1TO  emlSigned1;
	emlSigned2TO  emlSigned2;
    private static ISettings is = SettingsSingleton.getInstance();
    private static ILog logger;
    private static EmlFirmadoManager instance_emlFirmadoMngr = null;

    static Class logClass;
    static {
        Class tempClass = logClass;
        if (tempClass == null) {
            try {
                tempClass = Class.forName("com.zaldevik.core.mail.MailImpl");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            logClass = tempClass;
        }
        String categoryName = tempClass.getName();

        logger = LogFactory.getBackEndLog(categoryName);
    }


	public EmlFirmadoManager() throws FirmarDatosKOException {
     MailcapCommandMap _mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();

    // register content handlers
    // S/MIME Signed Data
    _mailcap.addMailcap(   "multipart/signed;;               x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/pkcs7-signature;;    x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/x-pkcs7-signature;;  x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    // S/MIME Enveloped Data
    _mailcap.addMailcap(   "application/pkcs7-mime;;         x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    _mailcap.addMailcap(   "application/x-pkcs7-mime;;       x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    // Certification Request
    _mailcap.addMailcap(   "application/pkcs10;;             x-java-content-handler="+
		  	                                           "iaik.security.smime.pkcs10_content");
    _mailcap.addMailcap(   "application/x-pkcs10;;           x-java-content-handler="+
		       	                                   "iaik.security.smime.pkcs10_content");

	// Generic Mime
	_mailcap.addMailcap("message/rfc822;;             x-java-content-handler="+
	                      "es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");


    // register IAIK as security provider
    IAIK.addAsJDK14Provider();

	mm = null;

	}

	public EmlFirmadoManager(MimeMessage mm) throws FirmarDatosKOException {
     MailcapCommandMap _mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();

    // register content handlers
    // S/MIME Signed Data
    _mailcap.addMailcap(   "multipart/signed;;               x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/pkcs7-signature;;    x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/x-pkcs7-signature;;  x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    // S/MIME Enveloped Data
    _mailcap.addMailcap(   "application/pkcs7-mime;;         x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    _mailcap.addMailcap(   "application/x-pkcs7-mime;;       x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    // Certification Request
    _mailcap.addMailcap(   "application/pkcs10;;             x-java-content-handler="+
		  	                                           "iaik.security.smime.pkcs10_content");
    _mailcap.addMailcap(   "application/x-pkcs10;;           x-java-content-handler="+
		       	                                   "iaik.security.smime.pkcs10_content");

	// Generic Mime
	_mailcap.addMailcap("message/rfc822;;             x-java-content-handler="+
	                      "es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");


    // register IAIK as security provider
    IAIK.addAsJDK14Provider();


	setMm(mm);
	}

	public EmlFirmadoManager(String fmm) throws FirmarDatosKOException, FileNotFoundException, MessagingException {
     MailcapCommandMap _mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();

    // register content handlers
    // S/MIME Signed Data
    _mailcap.addMailcap(   "multipart/signed;;               x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/pkcs7-signature;;    x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/x-pkcs7-signature;;  x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    // S/MIME Enveloped Data
    _mailcap.addMailcap(   "application/pkcs7-mime;;         x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    _mailcap.addMailcap(   "application/x-pkcs7-mime;;       x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    // Certification Request
    _mailcap.addMailcap(   "application/pkcs10;;             x-java-content-handler="+
		  	                                           "iaik.security.smime.pkcs10_content");
    _mailcap.addMailcap(   "application/x-pkcs10;;           x-java-content-handler="+
		       	                                   "iaik.security.smime.pkcs10_content");

	// Generic Mime
	_mailcap.addMailcap("message/rfc822;;             x-java-content-handler="+
	                      "es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");


    // register IAIK as security provider
    IAIK.addAsJDK14Provider();


	setMm(fmm);
	}

	public EmlFirmadoManager(InputStream imm) throws MessagingException {
     MailcapCommandMap _mailcap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();

    // register content handlers
    // S/MIME Signed Data
    _mailcap.addMailcap(   "multipart/signed;;               x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/pkcs7-signature;;    x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    _mailcap.addMailcap(   "application/x-pkcs7-signature;;  x-java-content-handler="+
                             "iaik.security.smime.signed_content");
    // S/MIME Enveloped Data
    _mailcap.addMailcap(   "application/pkcs7-mime;;         x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    _mailcap.addMailcap(   "application/x-pkcs7-mime;;       x-java-content-handler="+
                             "iaik.security.smime.encrypted_content");
    // Certification Request
    _mailcap.addMailcap(   "application/pkcs10;;             x-java-content-handler="+
		  	                                           "iaik.security.smime.pkcs10_content");
    _mailcap.addMailcap(   "application/x-pkcs10;;           x-java-content-handler="+
		       	                                   "iaik.security.smime.pkcs10_content");

	// Generic Mime
	_mailcap.addMailcap("message/rfc822;;             x-java-content-handler="+
	                      "es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");


    // register IAIK as security provider
    IAIK.addAsJDK14Provider();


	setMm(imm);
	}

	/**
	 *  @return MimeMessage
	 */
	public MimeMessage getMm() {
		return mm;
	}

	/**
	 * assign MimeMessage
	 * @param mm
	 */
	public void setMm(MimeMessage mm) {
		this.mm = mm;
	}

	/**
	 * assign MimeMessage
	 * @param fmm MimeMessage
	 * @throws FileNotFoundException
	 * @throws MessagingException
	 */
	public void setMm(String fmm) throws FileNotFoundException, MessagingException {
		this.mm =  new MimeMessage(null,new FileInputStream(fmm));
	}

	/**
	 * assign MimeMessage
	 * @param imm
	 * @throws MessagingException
	 */
	public void setMm(InputStream imm) throws MessagingException {
		this.mm =  new MimeMessage(null,imm);
	}

	/**
	 * instance MimeMessage
	 * @return EmlFirmadoManager
	 * @throws FirmarDatosKOException
	 */
	public static EmlFirmadoManager getInstance() throws FirmarDatosKOException {
		if (instance_emlFirmadoMngr == null){
			instance_emlFirmadoMngr = new EmlFirmadoManager();
		}
		return instance_emlFirmadoMngr;
	}

	public static EmlFirmadoManager getInstance(MimeMessage mm) throws  FirmarDatosKOException {
		if (instance_emlFirmadoMngr == null){
			instance_emlFirmadoMngr = new EmlFirmadoManager(mm);
		}
		return instance_emlFirmadoMngr;
	}

	public static EmlFirmadoManager getInstance(String fmm) throws FileNotFoundException, FirmarDatosKOException, MessagingException {
		if (instance_emlFirmadoMngr == null){
			instance_emlFirmadoMngr = new EmlFirmadoManager(fmm);
		}
		return instance_emlFirmadoMngr;
	}

	public static EmlFirmadoManager getInstance(InputStream imm) throws FirmarDatosKOException, MessagingException {
		if (instance_emlFirmadoMngr == null){
			instance_emlFirmadoMngr = new EmlFirmadoManager(imm);
		}
		return instance_emlFirmadoMngr;
	}

	public void VerificarFirma() throws EmlKOException, ErrorFirmaException {

		try {
			SignedNodoMime snm = (SignedNodoMime)   this.getEmlSigned1().getNodoO();
            snm.verify();
		}

		catch (SignatureException se) {
			throw new ErrorFirmaException();
		}

	}

	public void VerificarFirmaCliente() throws EmlKOException, ErrorFirmaException {

		try {
			SignedNodoMime snm = (SignedNodoMime)   this.getEmlSigned2().getNodo0();
            snm.verify();
		}

		catch (SignatureException se) {
			throw new ErrorFirmaException();
		}

	}


    private static NodoMime dameNodo(String ruta, LectorMime lm)
                              throws MultiplesNodosMimeException, MimeException {
        NodoMime nm = lm.selectNodo(ruta);

        try {
            printNodo(nm);
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (MimeException e) {
            e.printStackTrace();
        }
        return nm;
    }


    public static void printNodo(NodoMime nm) throws MessagingException, MimeException {
        logger.debug(
            new StringBuffer("{").append(nm.getRuta()).append("    [").append(
                nm.getRutaMime().getRutaRelativa()).append("] }        -> ").append((nm.
                getClass().getName()))                                                 .toString());

        logger.debug(new StringBuffer("  MIME_TYPE: ").append(nm.getMimePart().
                            getContentType())                           .toString());
        logger.debug("");
    }


	public void extraerInfo() throws  EmlKOException, NoHayEmlException {
		if (mm==null) throw  new NoHayEmlException();

         try{
            emlSigned1 = new emlSigned1TO();
            emlSigned2 = new emlSigned2TO();

         emlSigned1.setLm(new LectorMime(mm));
         emlSigned1.setNodoRaiz(dameNodo("",emlSigned1.getLm()));
         emlSigned1.setNodoO( dameNodo("/0",  emlSigned1.getLm()));
         emlSigned1.setNodoOO( dameNodo("/0/0",  emlSigned1.getLm()));

 	logger.debug(new StringBuffer("nm.getContentType().getBaseType()").append(emlSigned1.getNodoOO().getContentType().
                                 getBaseType())                          .toString());
         logger.debug(new StringBuffer("nm.getContentDisposition()").append(emlSigned1.getNodoOO().
                                 getContentDisposition())                  .toString());
         logger.debug(new StringBuffer("nm.getContentLanguage()").append(emlSigned1.getNodoOO().
		                       getContentLanguage())                      .toString());
         logger.debug(new StringBuffer(" Contenido : ").append(emlSigned1.getNodoOO().getContenido().toString())                       .toString());

         emlSigned1.setNodoO1( dameNodo("/0/1",  emlSigned1.getLm()));

         logger.debug(new StringBuffer("\n\n nm.getContentType().getBaseType()").append(emlSigned1.getNodoO1().
								                      getContentType().getBaseType())                .toString());
         logger.debug(new StringBuffer("nm.getContentDisposition()").append(emlSigned1.getNodoO1().
								                         getContentDisposition())                    .toString());
         logger.debug(new StringBuffer("nm.getContentLanguage()").append(emlSigned1.getNodoO1().
								                       getContentLanguage())                         .toString());

       emlSigned2.setMm2(new MimeMessage(null, emlSigned1.getNodoO1().getInputStream()));
       emlSigned2.getMm2().getContent();
       emlSigned2.setLm2(new LectorMime(emlSigned2.getMm2()));
       emlSigned2.setNodoRaiz2( dameNodo("", emlSigned2.getLm2()));
       emlSigned2.setNodo0( dameNodo("/0",  emlSigned2.getLm2()));
       emlSigned2.setNodo00( dameNodo("/0/0",  emlSigned2.getLm2()));



       logger.debug(new StringBuffer("PKCS/   nm2.getFileName(): ").append(emlSigned2.getNodoRaiz2().getFileName())                                     .toString());
       logger.debug(new StringBuffer("nm2.getContenido() ").append(          emlSigned2.getNodoRaiz2().getContenido())
                         .append("\n\n")                                     .toString());


       // SIGN CONTENT
       SignedContent SC = (SignedContent) emlSigned2.getNodoRaiz2().getContenido();

       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       SC.writeTo(baos);
       emlSigned2.setBase64Mensaje2(com.zaldevik.core.security.firma.iaik.Base64.encodeBytes(baos.toByteArray()));

       emlSigned2.setSmimesigned2(new SMimeSigned(emlSigned2.getNodoRaiz2().getInputStream()));
       emlSigned2.setX509Mensaje2(SC.getCertificates());

       //////////////
       // algoritmo
       //////////////
       // obtengo el algoritmo.
       emlSigned2.getSmimesigned2().decode(emlSigned2.getNodoRaiz2().getInputStream());
       emlSigned2.setModoFirmaMensaje2(emlSigned2.getSmimesigned2().getMode());
       emlSigned2.setAlgoritmosMsg2( emlSigned2.getSmimesigned2().getDigestAlgorithms());
       logger.debug(new StringBuffer("algoritmos: ").append(emlSigned2.getAlgoritmosMsg2().length)                            .toString());
       logger.debug(new StringBuffer("algoritmo.getImplementationName: ").append(emlSigned2.getAlgoritmosMsg2()[0].
                                        getImplementationName())                      .toString());
       emlSigned2.setAlg(emlSigned2.getAlgoritmosMsg2()[0]);
       logger.debug(new StringBuffer("algoritmo.getMessageDigestInstance.getDigestLength: ").append(emlSigned2.getAlg()
                                           .getMessageDigestInstance().getDigestLength())                   .append("\n")
                                          .toString());
       logger.debug(new StringBuffer("algoritmos: ").append(emlSigned2.getAlg().toString())                            .toString());
       emlSigned2.setDigestMsg2(emlSigned2.getSmimesigned2().getMessageDigest( emlSigned2.getAlg()));
       emlSigned2.setB64DigestMsg2(new String(Base64.encodeBytes(emlSigned2.getDigestMsg2())));

       // imprimo...
       logger.debug(new StringBuffer("\n\n\nCONTENIDO FIRMA: ").append(emlSigned2.getDigestMsg2().length).append("\n").append(emlSigned2.getDigestMsg2().toString())                          .append("\n").append(emlSigned2.getDigestMsg2()[0])                          .append("\n").append(emlSigned2.getB64DigestMsg2())            .toString());

        } catch (MimeException mimE){
        	throw new EmlKOException(mimE.toString());
        } catch (MessagingException me) {
        	throw new EmlKOException(me.toString());
        } catch (IOException ioe) {
        	throw new EmlKOException(ioe.toString());
        } catch (NoSuchAlgorithmException nsae) {
        	throw new EmlKOException(nsae.toString());
        }



	}

	/**
	 * @return emlSigned1TO
	 */
	public emlSigned1TO getEmlSigned1() {
		return emlSigned1;
	}

	/**
	 * assign  emlSigned1TO
	 * @param signed1
	 */
	public void setEmlSigned1(emlSigned1TO signed1) {
		this.emlSigned1 = signed1;
	}

	/**
	 * @return emlSigned2TO
	 */
	public emlSigned2TO getEmlSigned2() {
		return emlSigned2;
	}

	/**
	 * assign  emlSigned2TO
	 * @param signed2
	 */
	public void setEmlSigned2(emlSigned2TO signed2) {
		this.emlSigned2 = signed2;
	}

	public String getTextoClaroEmlSigned1() throws MimeException {
		return this.emlSigned1.getNodoOO().getContenido().toString();
	}

	public String getTextoClaroEmlSigned2() throws MimeException {
		return this.emlSigned2.getNodo00().getContenido().toString();
	}

}
