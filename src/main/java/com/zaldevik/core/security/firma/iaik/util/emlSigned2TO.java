/*
 * Holder for the data of one signed message: the MimeMessage, its MIME reader and nodes, a Base64
 * text, the SMimeSigned object, its certificates, a signing mode, algorithm IDs and a digest in
 * raw and Base64 form. Nothing is derived or checked here. Each setter stores exactly what it is
 * given, and each getter returns it, so the caller fills the fields in whatever order it reads
 * them.
 */
package com.zaldevik.core.security.firma.iaik.util;

import es.satec.commons.mime.lectura.LectorMime;
import es.satec.commons.mime.lectura.NodoMime;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.smime.SMimeSigned;
import iaik.x509.X509Certificate;

import javax.mail.internet.MimeMessage;

/**
 * Nodos y datos de firma del correo firmado interior (firma del cliente).
 */
public class emlSigned2TO {

	MimeMessage mm2;
	LectorMime lm2;
	NodoMime nodoRaiz2;
	NodoMime nodo0;
	NodoMime nodo00;
	String base64Mensaje2;
	SMimeSigned smimesigned2;
	/**
	 * Holds the caller's array reference, not a copy, so later changes to that array show through
	 * the getter.
	 */
	X509Certificate[] x509Mensaje2;
	/**
	 * An int field, so it reads 0 until setModoFirmaMensaje2 is called.
	 */
	int modoFirmaMensaje2;
	AlgorithmID[] algoritmosMsg2;
	AlgorithmID alg;
	/**
	 * The raw digest and b64DigestMsg2 are set separately. Neither setter updates the other, so
	 * the caller must keep the two in step.
	 */
	byte[] digestMsg2;
	String b64DigestMsg2;

	public MimeMessage getMm2() {
		return mm2;
	}

	public void setMm2(MimeMessage mm2) {
		this.mm2 = mm2;
	}

	public LectorMime getLm2() {
		return lm2;
	}

	public void setLm2(LectorMime lm2) {
		this.lm2 = lm2;
	}

	public NodoMime getNodoRaiz2() {
		return nodoRaiz2;
	}

	public void setNodoRaiz2(NodoMime nodoRaiz2) {
		this.nodoRaiz2 = nodoRaiz2;
	}

	public NodoMime getNodo0() {
		return nodo0;
	}

	public void setNodo0(NodoMime nodo0) {
		this.nodo0 = nodo0;
	}

	public NodoMime getNodo00() {
		return nodo00;
	}

	public void setNodo00(NodoMime nodo00) {
		this.nodo00 = nodo00;
	}

	public String getBase64Mensaje2() {
		return base64Mensaje2;
	}

	public void setBase64Mensaje2(String base64Mensaje2) {
		this.base64Mensaje2 = base64Mensaje2;
	}

	public SMimeSigned getSmimesigned2() {
		return smimesigned2;
	}

	public void setSmimesigned2(SMimeSigned smimesigned2) {
		this.smimesigned2 = smimesigned2;
	}

	public X509Certificate[] getX509Mensaje2() {
		return x509Mensaje2;
	}

	/**
	 * Stores the array reference as given; passing null leaves getX509Mensaje2 returning null.
	 */
	public void setX509Mensaje2(X509Certificate[] x509Mensaje2) {
		this.x509Mensaje2 = x509Mensaje2;
	}

	public int getModoFirmaMensaje2() {
		return modoFirmaMensaje2;
	}

	public void setModoFirmaMensaje2(int modoFirmaMensaje2) {
		this.modoFirmaMensaje2 = modoFirmaMensaje2;
	}

	public AlgorithmID[] getAlgoritmosMsg2() {
		return algoritmosMsg2;
	}

	public void setAlgoritmosMsg2(AlgorithmID[] algoritmosMsg2) {
		this.algoritmosMsg2 = algoritmosMsg2;
	}

	public AlgorithmID getAlg() {
		return alg;
	}

	public void setAlg(AlgorithmID alg) {
		this.alg = alg;
	}

	public byte[] getDigestMsg2() {
		return digestMsg2;
	}

	/**
	 * Stores the bytes only; b64DigestMsg2 is not recomputed from them.
	 */
	public void setDigestMsg2(byte[] digestMsg2) {
		this.digestMsg2 = digestMsg2;
	}

	public String getB64DigestMsg2() {
		return b64DigestMsg2;
	}

	public void setB64DigestMsg2(String b64DigestMsg2) {
		this.b64DigestMsg2 = b64DigestMsg2;
	}
}
