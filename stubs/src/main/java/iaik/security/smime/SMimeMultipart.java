// Stands in for IAIK-JCE (iaik.security.smime.SMimeMultipart): multipart of an S/MIME message.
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
