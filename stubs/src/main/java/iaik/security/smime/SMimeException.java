// Sustituye a IAIK-JCE (iaik.security.smime.SMimeException): error de S/MIME.
package iaik.security.smime;

import javax.mail.MessagingException;

public class SMimeException extends MessagingException {

	public SMimeException(String mensaje) {
		super(mensaje);
	}
}
