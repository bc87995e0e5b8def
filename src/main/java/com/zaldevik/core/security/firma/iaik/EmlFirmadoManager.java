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
 * Clase EmlFirmadoManager: Clase utilizada para parsear correos electrónicos
 * enviados. Específicamente se utilizará para correos electrónicos con archivos
 * adjuntos que estén firmados tanto como adjunto como correo del sistema.
 */
public class EmlFirmadoManager {

	MailcapCommandMap _mailcap = null;

	MimeMessage mm;
	emlSigned1TO emlSigned1;
	emlSigned2TO emlSigned2;

	private static ISettings is = SettingsSingleton.getInstance();

	private static ILog logger = LogFactory
			.getBackEndLog("com.zaldevik.core.mail.MailImpl");

	private static EmlFirmadoManager instance_emlFirmadoMngr = null;

	/**
	 * Método constructor. No recibe parámetros y utiliza JavaMail y IAIK.
	 * 
	 * @throws FirmarDatosKOException
	 */
	public EmlFirmadoManager() throws FirmarDatosKOException {

		// Handlers are added to the JVM-wide default CommandMap. They affect every JavaMail user
		// in the process and are added again on each construction.
		MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();

		// These mappings make getContent return IAIK objects for S/MIME parts. extraerInfo casts
		// the signed one to SignedContent.
		_mailcap
				.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
		// This handler lets a message/rfc822 part be read as a nested message.
		_mailcap
				.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");

		// IAIK is registered as a JCA provider for the S/MIME digest and signature calls.
		IAIK.addAsJDK14Provider();
		// Until a message is set, extraerInfo throws NoHayEmlException.
		mm = null;
	}

	/**
	 * Método constructor. Utiliza JavaMail y IAIK.
	 * 
	 * @param mm
	 *            mensaje con el correo
	 * @throws FirmarDatosKOException
	 */
	public EmlFirmadoManager(MimeMessage mm) throws FirmarDatosKOException {

		// The handler and provider setup is the same as in the empty constructor.
		MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();

		_mailcap
				.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");

		IAIK.addAsJDK14Provider();
		setMm(mm);

	}

	/**
	 * Método constructor. Carga el correo electrónico para su parseo.
	 * 
	 * @param fmm
	 *            ruta del fichero con el correo (generalmente ".eml")
	 * @throws FirmarDatosKOException
	 */
	public EmlFirmadoManager(String fmm) throws FirmarDatosKOException,
			FileNotFoundException, MessagingException {

		MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();

		_mailcap
				.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");

		IAIK.addAsJDK14Provider();
		setMm(fmm);

	}

	/**
	 * Método constructor. Carga el correo electrónico para su parseo.
	 * 
	 * @param imm
	 *            stream con el .eml
	 * @throws MessagingException
	 */
	public EmlFirmadoManager(InputStream imm) throws MessagingException {
		MailcapCommandMap _mailcap = (MailcapCommandMap) CommandMap
				.getDefaultCommandMap();

		_mailcap
				.addMailcap("multipart/signed;;               x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-signature;;    x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=iaik.security.smime.signed_content");
		_mailcap
				.addMailcap("application/pkcs7-mime;;         x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=iaik.security.smime.encrypted_content");
		_mailcap
				.addMailcap("application/pkcs10;;             x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("application/x-pkcs10;;           x-java-content-handler=iaik.security.smime.pkcs10_content");
		_mailcap
				.addMailcap("message/rfc822;;             x-java-content-handler=es.satec.commons.mime.lectura.contentHandlers.RFC822DataContentHandler");

		IAIK.addAsJDK14Provider();
		setMm(imm);
	}

	/**
	 * Getter de la clase MimeMessage
	 * 
	 * @return MimeMessage
	 */
	public MimeMessage getMm() {
		return mm;
	}

	/**
	 * Setter de la clase MimeMessage
	 * 
	 * @param mm
	 */
	public void setMm(MimeMessage mm) {
		this.mm = mm;
	}

	/**
	 * Setter de la clase MimeMessage a partir de un archivo .eml
	 * 
	 * @param fmm
	 *            ruta del archivo .eml
	 * @throws MessagingException
	 */
	public void setMm(String fmm) throws FileNotFoundException,
			MessagingException {
		// A null session parses the file with no mail properties. The message is read here, at
		// construction.
		this.mm = new MimeMessage(null, new FileInputStream(fmm));
	}

	/**
	 * @param imm
	 * @throws MessagingException
	 */
	public void setMm(InputStream imm) throws MessagingException {
		// The stream is read here while the message is parsed.
		this.mm = new MimeMessage(null, imm);
	}

	/**
	 * Método para instanciar la Clase a modo Singleton
	 * 
	 * @return instancia de la clase .
	 * @throws FirmarDatosKOException
	 */
	public static EmlFirmadoManager getInstance() throws FirmarDatosKOException {
		// There is one shared instance, and this form keeps whatever message is already set on it.
		if (instance_emlFirmadoMngr == null) {
			instance_emlFirmadoMngr = new EmlFirmadoManager();
		}
		return instance_emlFirmadoMngr;
	}

	/**
	 * Método para instanciar la Clase a modo Singleton
	 * 
	 * @param mm
	 * @return instancia de la clase .
	 * @throws FirmarDatosKOException
	 */
	public static EmlFirmadoManager getInstance(MimeMessage mm)
			throws FirmarDatosKOException {
		if (instance_emlFirmadoMngr == null) {
			instance_emlFirmadoMngr = new EmlFirmadoManager(mm);
		} else {
			// This replaces the message on the shared instance, so every caller sees the latest
			// one. emlSigned1 and emlSigned2 keep the last extraerInfo results until it runs
			// again.
			instance_emlFirmadoMngr.setMm(mm);
		}
		return instance_emlFirmadoMngr;
	}

	/**
	 * Método para instanciar la Clase a modo Singleton sobre el eml ubicado en
	 * local Path.
	 * 
	 * @param fmm
	 * @return instancia de la clase .
	 * @throws FirmarDatosKOException
	 * @throws MessagingException
	 * @throws FileNotFoundException
	 */
	public static EmlFirmadoManager getInstance(String fmm)
			throws FileNotFoundException, FirmarDatosKOException,
			MessagingException {
		if (instance_emlFirmadoMngr == null) {
			instance_emlFirmadoMngr = new EmlFirmadoManager(fmm);
		} else {
			instance_emlFirmadoMngr.setMm(fmm);
		}
		return instance_emlFirmadoMngr;
	}

	/**
	 * Método para instanciar la Clase a modo Singleton sobre un Stream que
	 * trabajará como el eml.
	 * 
	 * @param imm
	 * @return instancia de la clase .
	 * @throws FirmarDatosKOException
	 * @throws MessagingException
	 */
	public static EmlFirmadoManager getInstance(InputStream imm)
			throws FirmarDatosKOException, MessagingException {
		if (instance_emlFirmadoMngr == null) {
			instance_emlFirmadoMngr = new EmlFirmadoManager(imm);
		} else {
			instance_emlFirmadoMngr.setMm(imm);
		}
		return instance_emlFirmadoMngr;
	}

	/**
	 * Método para verificar la validez de la firma.
	 * 
	 * @throws EmlKOException
	 * @throws ErrorFirmaException
	 */
	public void VerificarFirma() throws EmlKOException, ErrorFirmaException {
		try {
			// extraerInfo must run first. Outer node /0 must be a SignedNodoMime or the cast
			// fails, and only SignatureException becomes ErrorFirmaException.
			SignedNodoMime snm = (SignedNodoMime) getEmlSigned1().getNodoO();

			// Verificando firma SignedNodoMime
			snm.verify();

		} catch (SignatureException e) {
			throw new ErrorFirmaException();
		}

	}

	/**
	 * Método para verificar la firma del cliente del correo.
	 */
	public void VerificarFirmaCliente() throws EmlKOException,
			ErrorFirmaException {
		try {

			// Same check on node /0 of the message nested in the /0/1 attachment.
			SignedNodoMime snm = (SignedNodoMime) getEmlSigned2().getNodo0();

			// Verificando firma SignedNodoMime
			snm.verify();

		} catch (SignatureException e) {
			throw new ErrorFirmaException();
		}

	}

	/**
	 * Método auxiliar para obtener el contenido de las distintas estructuras de
	 * Nodos del Arbol de Mensaje Firmado.
	 * 
	 * @param ruta
	 *            ruta indicativa del Nodo del Correo.
	 * @param lm
	 *            LectorMime para navegar por el arbol de estructura del mensaje
	 * @return el nodo seleccionado
	 */
	private static NodoMime dameNodo(String ruta, LectorMime lm)
			throws MultiplesNodosMimeException, MimeException {
		NodoMime nm = lm.selectNodo(ruta);
		// Logging failures are only printed, and the node is still returned.
		try {
			printNodo(nm);
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (MimeException e) {
			e.printStackTrace();
		}
		return nm;
	}

	/**
	 * This is debug output only: the path, relative MIME path, node class and content type.
	 */
	public static void printNodo(NodoMime nm) throws MessagingException,
			MimeException {
		logger.debug("{" + nm.getRuta() + "    ["
				+ nm.getRutaMime().getRutaRelativa() + "] }        -> "
				+ nm.getClass().getName());
		logger.debug("  MIME_TYPE: " + nm.getMimePart().getContentType());
		logger.debug("");
	}

	/**
	 * Método para extraer y obtener el contenido del correo electrónico
	 * firmado.
	 * 
	 * @throws EmlKOException
	 * @throws NoHayEmlException
	 */
	public void extraerInfo() throws EmlKOException, NoHayEmlException {
		if (mm == null) {
			throw new NoHayEmlException();
		}
		try {
			// Both results are replaced before parsing, so a failure leaves partly filled objects
			// where the previous ones were.
			emlSigned1 = new emlSigned1TO();
			emlSigned2 = new emlSigned2TO();

			// Creación del Lector de Mime.
			emlSigned1.setLm(new LectorMime(this.mm));

			// Obtencion de Nodos del Mensaje.

			// nodo raiz (el propio mimemessage)
			emlSigned1.setNodoRaiz(dameNodo("", emlSigned1.getLm()));

			// nodo [0]
			emlSigned1.setNodoO(dameNodo("/0", emlSigned1.getLm()));

			// nodo [0][0]
			emlSigned1.setNodoOO(dameNodo("/0/0", emlSigned1.getLm()));

			logger.debug("nm.getContentType().getBaseType()"
					+ emlSigned1.getNodoOO().getContentType().getBaseType());
			logger.debug("nm.getContentDisposition()"
					+ emlSigned1.getNodoOO().getContentDisposition());
			logger.debug("nm.getContentLanguage()"
					+ emlSigned1.getNodoOO().getContentLanguage());

			// This string is built even when debug is off, so a failure reading the /0/0 content
			// aborts extraction.
			logger.debug(" Contenido : "
					+ emlSigned1.getNodoOO().getContenido().toString());

			// nodo [0][1]
			emlSigned1.setNodoO1(dameNodo("/0/1", emlSigned1.getLm()));

			logger.debug("\n\n nm.getContentType().getBaseType()"
					+ emlSigned1.getNodoO1().getContentType().getBaseType());
			logger.debug("nm.getContentDisposition()"
					+ emlSigned1.getNodoO1().getContentDisposition());
			logger.debug("nm.getContentLanguage()"
					+ emlSigned1.getNodoO1().getContentLanguage());

			// Parseando la segunda firma.

			// Creando el nodoMensaje
			emlSigned2.setMm2(new MimeMessage(null,
					emlSigned1.getNodoO1().getInputStream()));

			// Activando el contenido
			emlSigned2.getMm2().getContent();

			// Creando el LectorMime2
			emlSigned2.setLm2(new LectorMime(emlSigned2.getMm2()));

			// Buscando nodos:
			// nodo raiz
			emlSigned2.setNodoRaiz2(dameNodo("", emlSigned2.getLm2()));

			// nodo [0]
			emlSigned2.setNodo0(dameNodo("/0", emlSigned2.getLm2()));

			// nodo [0][0]
			emlSigned2.setNodo00(dameNodo("/0/0", emlSigned2.getLm2()));

			logger.debug("PKCS/   nm2.getFileName(): "
					+ emlSigned2.getNodoRaiz2().getFileName());

			logger.debug("nm2.getContenido() "
					+ emlSigned2.getNodoRaiz2().getContenido() + "\n\n");

			// The inner root content must be an IAIK SignedContent, as mapped by the constructor's
			// mailcap entries, or this cast fails.
			SignedContent sc = (SignedContent) emlSigned2.getNodoRaiz2()
					.getContenido();

			// The whole signed content is serialized and kept in Base64.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			sc.writeTo(os);
			emlSigned2.setBase64Mensaje2(Base64.encodeBytes(os.toByteArray()));

			// SMimeSigned is built from one read of the root stream and decoded from a second,
			// fresh read.
			emlSigned2.setSmimesigned2(new SMimeSigned(emlSigned2
					.getNodoRaiz2().getInputStream()));

			emlSigned2.setX509Mensaje2(sc.getCertificates());

			emlSigned2.getSmimesigned2().decode(
					emlSigned2.getNodoRaiz2().getInputStream());

			emlSigned2.setModoFirmaMensaje2(emlSigned2.getSmimesigned2()
					.getMode());
			emlSigned2.setAlgoritmosMsg2(emlSigned2.getSmimesigned2()
					.getDigestAlgorithms());

			logger.debug("algoritmos: " + emlSigned2.getAlgoritmosMsg2().length);
			// Only the first digest algorithm is used. An empty list fails here with
			// ArrayIndexOutOfBoundsException.
			logger.debug("algoritmo.getImplementationName: "
					+ emlSigned2.getAlgoritmosMsg2()[0]
							.getImplementationName());
			emlSigned2.setAlg(emlSigned2.getAlgoritmosMsg2()[0]);
			logger.debug("algoritmo.getMessageDigestInstance.getDigestLength: "
					+ emlSigned2.getAlg().getMessageDigestInstance()
							.getDigestLength() + "\n");
			logger.debug("algoritmos: " + emlSigned2.getAlg().toString());

			emlSigned2.setDigestMsg2(emlSigned2.getSmimesigned2()
					.getMessageDigest(emlSigned2.getAlg()));
			emlSigned2.setB64DigestMsg2(new String(Base64.encodeBytes(emlSigned2
					.getDigestMsg2())));

			logger.debug("\n\n\nCONTENIDO FIRMA: "
					+ emlSigned2.getDigestMsg2().length + "\n"
					+ emlSigned2.getDigestMsg2().toString() + "\n"
					+ emlSigned2.getDigestMsg2()[0] + "\n"
					+ emlSigned2.getB64DigestMsg2());

		} catch (es.satec.commons.mime.MimeException e) {
			// Parse, I/O and algorithm failures all become EmlKOException with the original text.
			// Runtime errors such as a failed cast propagate.
			throw new EmlKOException(e.toString());
		} catch (javax.mail.MessagingException e) {
			throw new EmlKOException(e.toString());
		} catch (java.io.IOException e) {
			throw new EmlKOException(e.toString());
		} catch (java.security.NoSuchAlgorithmException e1) {
			throw new EmlKOException(e1.toString());
		}

	}

	public emlSigned1TO getEmlSigned1() {
		return emlSigned1;
	}

	/**
	 * @param emlSigned1
	 */
	public void setEmlSigned1(emlSigned1TO emlSigned1) {
		this.emlSigned1 = emlSigned1;
	}

	public emlSigned2TO getEmlSigned2() {
		return emlSigned2;
	}

	/**
	 * @param emlSigned2
	 */
	public void setEmlSigned2(emlSigned2TO emlSigned2) {
		this.emlSigned2 = emlSigned2;
	}

	public String getTextoClaroEmlSigned1() throws es.satec.commons.mime.MimeException{
		// extraerInfo must run first; emlSigned1 is null before it.
		return emlSigned1.getNodoOO().getContenido().toString();
	}

	public String getTextoClaroEmlSigned2() throws es.satec.commons.mime.MimeException {
		// This is the clear text of the nested message, node /0/0 inside the /0/1 attachment.
		return emlSigned2.getNodo00().getContenido().toString();
	}
}
