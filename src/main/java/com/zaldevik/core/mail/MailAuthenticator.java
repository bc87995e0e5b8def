package com.zaldevik.core.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Credenciales del usuario para la autenticaci&oacute;n en el servidor de correo.
 */
public class MailAuthenticator extends Authenticator {

	/**
	 * Returned unchanged on every request. JavaMail asks only when the session has mail.smtp.auth
	 * set.
	 */
	private String usuario;
	private String password;

	public MailAuthenticator(String usuario, String password) {
		this.usuario = usuario;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(usuario, password);
	}
}
