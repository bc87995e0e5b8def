// Sustituye a IAIK-JCE (iaik.pkcs.pkcs12.KeyBag): la clave privada de un PKCS#12.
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
