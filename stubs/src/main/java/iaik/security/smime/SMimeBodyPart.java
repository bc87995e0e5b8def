// Stands in for IAIK-JCE (iaik.security.smime.SMimeBodyPart): MIME part of an S/MIME message.
package iaik.security.smime;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class SMimeBodyPart extends MimeBodyPart {

	public SMimeBodyPart() {
	}

	/** Visible en el paquete: fija las cabeceras antes de firmar o cifrar la parte. */
	protected void updateHeaders() throws MessagingException {
		super.updateHeaders();
	}
}
