/*
 * Implements a JCA Signature that hashes data in memory and has a PKCS#11 session sign the result
 * with a card key. engineInitSign accepts only a TokenPrivateKey, creates a new digest and starts
 * the card signing operation, and the update calls feed that digest. engineSign finishes the hash,
 * wraps it in a DigestInfo when the mechanism is CKM_RSA_PKCS, and sends it to the card.
 * Verification and parameter calls are refused.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * Motor de firma que firma en la tarjeta: el resumen se calcula aquí y, con CKM_RSA_PKCS,
 * la tarjeta firma el DigestInfo (PKCS#1 v1.5). Sólo firma; la verificación no se hace con la tarjeta.
 */
public class PKCS11SignatureEngine extends Signature {

	private Session session;
	private Mechanism signatureMechanism;
	private AlgorithmID hashAlgorithm;
	private MessageDigest digest;

	public PKCS11SignatureEngine(String name, Session session, Mechanism signatureMechanism, AlgorithmID hashAlgorithm) {
		super(name);
		this.session = session;
		this.signatureMechanism = signatureMechanism;
		this.hashAlgorithm = hashAlgorithm;
	}

	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		// Only the wrapped token object can be passed to signInit, so any other key is rejected
		// before the card is touched.
		if (!(privateKey instanceof TokenPrivateKey)) {
			throw new InvalidKeyException("La clave no es de la tarjeta");
		}
		try {
			// Each initialisation creates a new digest, so re-initialising discards any data
			// already fed in.
			digest = hashAlgorithm.getMessageDigestInstance();
			session.signInit(signatureMechanism, ((TokenPrivateKey) privateKey).getTokenPrivateKey());
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidKeyException(e.toString());
		} catch (TokenException e) {
			throw new InvalidKeyException(e.toString());
		}
	}

	protected void engineUpdate(byte b) throws SignatureException {
		digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		digest.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		try {
			// digest() also resets the digest.
			byte[] datos = digest.digest();
			// CKM_RSA_PKCS only pads what it receives, so the hash is first wrapped in a DER
			// DigestInfo that carries the hash algorithm OID with NULL parameters. With a 9-byte
			// OID and a 32-byte hash the encoded result is 51 bytes. Other mechanisms receive the
			// bare hash.
			if (signatureMechanism.getMechanismCode() == PKCS11Constants.CKM_RSA_PKCS) {
				ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(hashAlgorithm.getAlgorithm().getValue().toString());
				datos = new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), datos).getEncoded();
			}
			return session.sign(datos);
		} catch (TokenException e) {
			throw new SignatureException(e.toString());
		} catch (IOException e) {
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * Any attempt to verify with this engine fails at initialisation.
	 */
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		throw new InvalidKeyException("La verificacion no se hace con la tarjeta");
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		throw new SignatureException("La verificacion no se hace con la tarjeta");
	}

	@Deprecated
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}

	@Deprecated
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException(param);
	}
}
