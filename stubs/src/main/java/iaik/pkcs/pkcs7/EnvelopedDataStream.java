// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.EnvelopedDataStream): reads and decrypts a PKCS#7 EnvelopedData with BouncyCastle CMS.
package iaik.pkcs.pkcs7;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EnvelopedDataStream {

	private static final Provider BC = new BouncyCastleProvider();

	private final CMSEnvelopedData envuelto;
	private byte[] contenido;

	public EnvelopedDataStream(InputStream is) throws IOException, PKCSParsingException {
		try {
			envuelto = new CMSEnvelopedData(SignedDataStream.leer(is));
		} catch (CMSException e) {
			throw new PKCSParsingException(e.toString());
		}
	}

	public EncryptedContentInfoStream getEncryptedContentInfo() {
		return new EncryptedContentInfoStream(envuelto.getEncryptionAlgOID());
	}

	public RecipientInfo[] getRecipientInfos() {
		List<RecipientInfo> lista = new ArrayList<RecipientInfo>();
		for (RecipientInformation ri : envuelto.getRecipientInfos().getRecipients())
			lista.add(new RecipientInfo(ri));
		return lista.toArray(new RecipientInfo[lista.size()]);
	}

	/** Descifra el contenido con la clave privada del destinatario i. */
	public void setupCipher(Key clave, int i) throws InvalidKeyException, NoSuchAlgorithmException, PKCSException {
		if (!(clave instanceof PrivateKey))
			throw new InvalidKeyException("Se necesita una clave privada");
		RecipientInformation ri = envuelto.getRecipientInfos().getRecipients().toArray(new RecipientInformation[0])[i];
		try {
			// Decrypts the whole content into memory at once, whereas IAIK's setupCipher only
			// prepares the cipher and the content is decrypted as getInputStream() is read.
			contenido = ri.getContent(new JceKeyTransEnvelopedRecipient((PrivateKey) clave).setProvider(BC));
		} catch (CMSException e) {
			throw new PKCSException(e.toString());
		}
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(contenido);
	}
}
