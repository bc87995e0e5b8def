// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.RecipientInfo): one recipient of an EnvelopedData (BouncyCastle RecipientInformation).
package iaik.pkcs.pkcs7;

import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;

public class RecipientInfo {

	private final RecipientInformation informacion;

	public RecipientInfo(RecipientInformation informacion) {
		this.informacion = informacion;
	}

	public String toString() {
		Object id = informacion.getRID();
		String quien = id instanceof KeyTransRecipientId
				? ((KeyTransRecipientId) id).getIssuer() + ", serie " + ((KeyTransRecipientId) id).getSerialNumber()
				: String.valueOf(id);
		return quien + " (" + informacion.getKeyEncryptionAlgOID() + ")";
	}
}
