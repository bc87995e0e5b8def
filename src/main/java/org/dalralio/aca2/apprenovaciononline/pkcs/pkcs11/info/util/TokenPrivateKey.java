package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import java.security.PrivateKey;

import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

/**
 * Clave privada RSA que está en la tarjeta, para firmar con PKCS11SignatureEngine.
 */
@SuppressWarnings("serial")
public class TokenPrivateKey implements PrivateKey {

	private RSAPrivateKey tokenPrivateKey;

	public TokenPrivateKey(RSAPrivateKey tokenPrivateKey) {
		this.tokenPrivateKey = tokenPrivateKey;
	}

	public RSAPrivateKey getTokenPrivateKey() {
		return tokenPrivateKey;
	}

	/**
	 * Only the algorithm is exposed. The key material stays on the token.
	 */
	public String getAlgorithm() {
		return "RSA";
	}

	/** La clave no sale de la tarjeta. */
	public String getFormat() {
		return null;
	}

	/**
	 * Null, as for getFormat; callers must not expect key bytes.
	 */
	public byte[] getEncoded() {
		return null;
	}
}
