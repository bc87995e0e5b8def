// Stands in for IAIK-JCE (iaik.pkcs.pkcs12.KeyBag): the private key of a PKCS#12 file.
package iaik.pkcs.pkcs12;

import iaik.security.rsa.RSAPrivateKey;

import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;

public class KeyBag {

	private final PrivateKey clave;

	KeyBag(PrivateKey clave) {
		this.clave = clave;
	}

	/** Una clave RSA se da como iaik.security.rsa.RSAPrivateKey, como hace IAIK. */
	public PrivateKey getPrivateKey() {
		return clave instanceof RSAPrivateCrtKey ? new RSAPrivateKey((RSAPrivateCrtKey) clave) : clave;
	}
}
