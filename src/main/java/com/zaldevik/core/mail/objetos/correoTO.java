package com.zaldevik.core.mail.objetos;

import iaik.pkcs.pkcs7.RecipientInfo;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.smime.SMimeMultipart;
import iaik.x509.X509Certificate;

import java.io.IOException;

import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * Un correo recibido y el resultado de descifrarlo y comprobar su firma.
 * Guarda una copia del mensaje, que sigue disponible con la carpeta del servidor ya cerrada.
 */
public class correoTO {

	private MimeMessage mm;
	private Object contenidoMensaje;
	private boolean cifrado;
	private boolean firmado;
	private RecipientInfo[] recipients;
	private Object contenidoDescifrado;
	private DataSource datasourceDesencriptado;
	private SMimeMultipart multipartSC;
	private X509Certificate signer;
	private SignerInfo[] signer_infos;
	private cuerpoMensajeTO cuerpo;

	/**
	 * The message must be a MimeMessage, or the cast throws ClassCastException. The copy
	 * constructor holds the message's data so it can still be read after the folder closes.
	 */
	public correoTO(Message m) throws IOException, MessagingException {
		mm = new MimeMessage((MimeMessage) m);
		// The content is read here, once, so read errors show up when the object is built and not
		// later.
		contenidoMensaje = mm.getContent();
	}

	public MimeMessage getMm() {
		return mm;
	}

	/** Contenido del mensaje tal como llega (p.e. un EncryptedContent si est&aacute; cifrado) */
	public Object getContenidoMensaje() {
		return contenidoMensaje;
	}

	/**
	 * Both flags stay false until the decrypt and signature steps set them.
	 */
	public boolean isCifrado() {
		return cifrado;
	}

	public void setCifrado(boolean cifrado) {
		this.cifrado = cifrado;
	}

	public boolean isFirmado() {
		return firmado;
	}

	public void setFirmado(boolean firmado) {
		this.firmado = firmado;
	}

	public void setRecipients(RecipientInfo[] recipients) {
		this.recipients = recipients;
	}

	public Object getContenidoDescifrado() {
		return contenidoDescifrado;
	}

	public void setContenidoDescifrado(Object contenidoDescifrado) {
		this.contenidoDescifrado = contenidoDescifrado;
	}

	public DataSource getDatasourceDesencriptado() {
		return datasourceDesencriptado;
	}

	public void setDatasourceDesencriptado(DataSource datasourceDesencriptado) {
		this.datasourceDesencriptado = datasourceDesencriptado;
	}

	public SMimeMultipart getMultipartSC() {
		return multipartSC;
	}

	public void setMultipartSC(SMimeMultipart multipartSC) {
		this.multipartSC = multipartSC;
	}

	public void setSigner(X509Certificate signer) {
		this.signer = signer;
	}

	/** DN del firmante, o null si no se ha comprobado ninguna firma */
	public String getFirmadoPor() {
		return signer == null ? null : signer.getSubjectDN().toString();
	}

	/**
	 * This returns the stored array itself, so changes to it show in this object.
	 */
	public SignerInfo[] getSigner_infos() {
		return signer_infos;
	}

	public void setSigner_infos(SignerInfo[] signer_infos) {
		this.signer_infos = signer_infos;
	}

	public cuerpoMensajeTO getCuerpo() {
		return cuerpo;
	}

	public void setCuerpo(cuerpoMensajeTO cuerpo) {
		this.cuerpo = cuerpo;
	}
}
