package com.zaldevik.core.mail;

import com.zaldevik.core.mail.Exception.CertificadoNotFoundExceptio;
import com.zaldevik.core.mail.Exception.FirmaIncorrectaException;
import com.zaldevik.core.mail.Exception.KeyStoreSignNotFoundException;
import com.zaldevik.core.mail.Exception.MensajeKOException;
import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.mail.Exception.errorDescifraMensajeException;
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
import com.zaldevik.core.settings.exceptions.ConfigurationException;

import iaik.pkcs.PKCSException;
import iaik.security.smime.SMimeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.search.SearchTerm;

/**
 * Env&iacute;o, lectura, firma y cifrado de correo. Se obtiene con MailFactory.getMail().
 * Los m&eacute;todos "TextoPlano" y "FirmadoYCifrado" firman con el P12 de config.smtp.storefirma.
 */
public interface IMail {

	/** Correo a un destinatario, sin autenticaci&oacute;n */
	public void sendMail(String to, String from, String subjet, String content) throws MailException;

	/** Correo a un destinatario con copia, autenticado */
	public void sendMail(String to, String cc, String from, String subjet, String content, String usuario,
			String password) throws MailException;

	/** Correo a un destinatario con copia, sin autenticaci&oacute;n */
	public void sendMail(String to, String cc, String from, String subjet, String content) throws MailException;

	/** Correo a un destinatario, autenticado */
	public void sendMail(String to, String from, String subjet, String content, String usuario, String password)
			throws MailException;

	/** Texto firmado */
	public void sendMailTextoPlano(String to, String from, String subjet, String content, String usuario,
			String password) throws MailException;

	/** Texto firmado, con copia */
	public void sendMailTextoPlano(String to, String cc, String from, String subjet, String content,
			String usuario, String password) throws MailException;

	/** Correo con un fichero adjunto, sin autenticaci&oacute;n */
	public void sendMailWhitAttachment(String to, String from, String subjet, String content, String filename)
			throws MailException;

	/** Correo con copia y un fichero adjunto, sin autenticaci&oacute;n */
	public void sendMailWhitAttachment(String to, String cc, String from, String subjet, String content,
			String filename) throws MailException;

	/** Correo con varios ficheros adjuntos, autenticado */
	public void sendMailWhitAttachment(String to, String from, String subjet, String content, String usuario,
			String password, List filenames) throws MailException;

	/** Correo con un fichero adjunto, autenticado */
	public void sendMailWhitAttachment(String to, String from, String subjet, String content, String usuario,
			String password, String filename) throws MailException;

	/** Texto plano sin firmar, autenticado; cc puede ser null */
	public void sendMailTextoPlanoSinFirmar(String to, String cc, String from, String subjet, String content,
			String usuario, String password) throws MailException;

	/** Texto firmado */
	public void sendMailTextoPlanoFirmado(String to, String from, String subject, String content, String usuario,
			String password) throws MailException;

	/** Texto firmado, con copia */
	public void sendMailTextoPlanoFirmado(String to, String cc, String from, String subject, String content,
			String usuario, String password) throws MailException;

	/** Texto firmado con IAIK, con copia */
	public void sendMailTextoPlanoFirmadoIAIK(String to, String cc, String from, String subject, String content,
			String usuario, String password) throws MailException;

	/** Reenv&iacute;a un mensaje guardado en un fichero .eml */
	public void enviarEml(String ficheroEml, String usuario, String password)
			throws FileNotFoundException, MessagingException;

	/** HTML a varios destinatarios separados por ';', firmado o no */
	public void sendMailHTML(String to, String from, String subjet, String content, String usuario, String password,
			boolean firmado) throws MailException;

	/** HTML en copia oculta a varios destinatarios separados por ';' */
	public void sendMailHTMLCopiaOculta(String to, String from, String subjet, String content, String usuario,
			String password, boolean firmado) throws MailException;

	/** HTML en copia oculta; devuelve las direcciones no v&aacute;lidas */
	public Address[] sendMailHTMLCopiaOcultaValidas(String to, String from, String subjet, String content,
			String usuario, String password, boolean firmado) throws MailException;

	/** Env&iacute;o masivo en copia oculta, en paquetes de "registros" direcciones a partir de destEnviados */
	public ResultadoEnvioTO sendMailMasivosHTMLCopiaOcultaValidas(ArrayList<String> to, String from, String subjet,
			String content, String usuario, String password, boolean firmado, int registros, String time_out,
			int sleepTime, int destEnviados) throws MailException;

	/** Texto firmado y cifrado para el certificado de rutaCertCifrado */
	public void sendMailTextoPlanoFirmadoYCifrado(String to, String cc, String from, String subject, String content,
			String usuario, String password, String rutaCertCifrado) throws MailException;

	/** Texto firmado y cifrado con IAIK */
	public void sendMailTextoPlanoFirmadoYCifradoIAIK(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado) throws MailException;

	/** Texto y un adjunto, firmados y cifrados */
	public void sendMailTextoPlanoAttachFirmadoYCifrado(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado, String rutaAttach)
			throws MailException;

	/** Texto y un adjunto, firmados y cifrados con IAIK */
	public void sendMailTextoPlanoAttachFirmadoYCifradoIAIK(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado, String rutaAttach)
			throws MailException;

	/** Correos no le&iacute;dos de INBOX (IMAP) que cumplen las condiciones; quedan marcados como le&iacute;dos */
	public ArrayList leerCorreosNuevos(String usuario, String password, boolean purgado, SearchTerm condiciones)
			throws ConfigurationException, MailException;

	/** Primer adjunto del multipart */
	public cuerpoMensajeTO obtenerAttach(Multipart mp) throws ConfigurationException, GeneralSecurityException,
			KeyStoreSignNotFoundException, PrivateKeyNotFoundException, CertificadoNotFoundExceptio,
			FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException,
			DNSinTException, DNSinNumSerieException, DNSinOException, OException, ListCrlsKOException,
			InvalidKeyException, SMimeException, IOException, MessagingException, PKCSException,
			NoHayCertificadoException, ClavePrivadaDesconocidaException;

	/** Descifra con el P12 certificadoCifrado, comprueba la firma y extrae texto y adjunto del correo */
	public void obtenerInfoCorreo(correoTO correo, String certificadoCifrado, String pwd)
			throws errorDescifraMensajeException, CertificadoNotFoundExceptio, CertificadoNoValidoException,
			FirmaIncorrectaException, MensajeKOException;

	/** Texto firmado y cifrado, con from como remitente */
	public void sendMailTextoPlanoFirmadoYCifradoFNMT(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado) throws MailException;

	/** Texto firmado y cifrado con IAIK, con from como remitente */
	public void sendMailTextoPlanoFirmadoYCifradoFNMTIAIK(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado) throws MailException;

	/** Texto y un adjunto, firmados y cifrados, con from como remitente */
	public void sendMailTextoPlanoAttachFirmadoYCifradoFNMT(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado, String rutaAttach)
			throws MailException;

	/** Texto y un adjunto, firmados y cifrados con IAIK, con from como remitente */
	public void sendMailTextoPlanoAttachFirmadoYCifradoFNMTIAIK(String to, String cc, String from, String subject,
			String content, String usuario, String password, String rutaCertCifrado, String rutaAttach)
			throws MailException;
}
