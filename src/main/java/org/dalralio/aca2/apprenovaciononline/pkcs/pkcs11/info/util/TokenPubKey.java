/*
 * Turns an RSA public key object read from the card into a standard JCA RSA public key. It takes
 * the modulus and exponent bytes and runs them through the RSA KeyFactory. Every accessor then
 * delegates to that key, so getEncoded yields its X.509 SubjectPublicKeyInfo encoding.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import iaik.pkcs.pkcs11.objects.RSAPublicKey;

/**
 * Clave pública RSA leída de la tarjeta, con su codificación X.509 (SubjectPublicKeyInfo), utilizable en la JCA.
 */
@SuppressWarnings("serial")
public class TokenPubKey implements java.security.interfaces.RSAPublicKey {

	private java.security.interfaces.RSAPublicKey clave;

	public TokenPubKey(RSAPublicKey tokenPublicKey) {
		try {
			// Signum 1 reads the bytes as unsigned big-endian, so a modulus starting with byte
			// 0x80 stays positive instead of turning negative.
			BigInteger modulo = new BigInteger(1, tokenPublicKey.getModulus().getByteArrayValue());
			BigInteger exponente = new BigInteger(1, tokenPublicKey.getPublicExponent().getByteArrayValue());
			clave = (java.security.interfaces.RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulo, exponente));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Clave publica RSA no valida: " + e.getMessage());
		}
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		return clave.getEncoded();
	}

	public BigInteger getModulus() {
		return clave.getModulus();
	}

	public BigInteger getPublicExponent() {
		return clave.getPublicExponent();
	}
}
