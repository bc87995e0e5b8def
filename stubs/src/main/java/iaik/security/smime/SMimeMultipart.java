// Sustituye a IAIK-JCE (iaik.security.smime.SMimeMultipart): multipart de un mensaje S/MIME.
package iaik.security.smime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class SMimeMultipart extends MimeMultipart {

	public SMimeMultipart() {
	}

	public SMimeMultipart(String subtipo) {
		super(subtipo);
	}

	public SMimeMultipart(DataSource ds) throws MessagingException {
		super(ds);
	}
}
