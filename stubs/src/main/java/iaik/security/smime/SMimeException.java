// Stands in for IAIK-JCE (iaik.security.smime.SMimeException): S/MIME error.
package iaik.security.smime;

import javax.mail.MessagingException;

public class SMimeException extends MessagingException {

	public SMimeException(String mensaje) {
		super(mensaje);
	}
}
