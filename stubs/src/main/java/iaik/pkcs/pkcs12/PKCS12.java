// Stands in for IAIK-JCE (iaik.pkcs.pkcs12.PKCS12): PKCS#12 file read with the BouncyCastle KeyStore.
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;

public class PKCS12 {

	private static final Provider BC = new BouncyCastleProvider();

	private final byte[] datos;
	private KeyBag keyBag;
	private CertificateBag[] certificateBags = new CertificateBag[0];

	public PKCS12(InputStream is) throws IOException, PKCSParsingException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;)
			bos.write(buf, 0, n);
		datos = bos.toByteArray();
		try {
			new PKCS12PfxPdu(datos);
		} catch (Exception e) {
			throw new PKCSParsingException(e.toString());
		}
	}

	/** Descifra el almacén: la clave de la primera entrada con clave y sus certificados, el del titular primero. */
	public void decrypt(char[] clave) throws PKCSException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12", BC);
			ks.load(new ByteArrayInputStream(datos), clave);
			List<Certificate> certificados = new ArrayList<Certificate>();
			for (String alias : Collections.list(ks.aliases())) {
				if (keyBag == null && ks.isKeyEntry(alias)) {
					keyBag = new KeyBag((PrivateKey) ks.getKey(alias, clave));
					Certificate[] cadena = ks.getCertificateChain(alias);
					certificados.addAll(0, Arrays.asList(cadena != null ? cadena : new Certificate[0]));
				}
			}
			for (String alias : Collections.list(ks.aliases())) {
				Certificate c = ks.getCertificate(alias);
				if (c != null && !certificados.contains(c))
					certificados.add(c);
			}
			certificateBags = new CertificateBag[certificados.size()];
			for (int i = 0; i < certificateBags.length; i++)
				certificateBags[i] = new CertificateBag(new X509Certificate(certificados.get(i).getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new PKCSException(e.toString());
		} catch (IOException e) {
			throw new PKCSException(e.toString());
		}
	}

	public KeyBag getKeyBag() {
		return keyBag;
	}

	public CertificateBag[] getCertificateBags() {
		return certificateBags;
	}
}
