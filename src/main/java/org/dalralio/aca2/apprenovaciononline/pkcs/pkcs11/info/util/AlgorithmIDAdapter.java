package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.asn1.structures.AlgorithmID;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

/**
 * Identificador de algoritmo que entrega el motor de firma indicado (el de la tarjeta), para firmar el PKCS#10 con ella.
 */
public class AlgorithmIDAdapter extends AlgorithmID {

	private Signature signatureInstance;

	public AlgorithmIDAdapter(AlgorithmID algorithmID) {
		// Only the algorithm identifier of the given ID is passed on.
		super(algorithmID.getAlgorithm());
	}

	public void setSignatureInstance(Signature signatureInstance) {
		this.signatureInstance = signatureInstance;
	}

	public Signature getSignatureInstance() throws NoSuchAlgorithmException {
		return signatureInstance != null ? signatureInstance : super.getSignatureInstance();
	}

	/**
	 * Once a Signature is set, it is returned whatever provider is asked for, so signing always
	 * uses the card's engine.
	 */
	public Signature getSignatureInstance(String proveedor) throws NoSuchAlgorithmException {
		return signatureInstance != null ? signatureInstance : super.getSignatureInstance(proveedor);
	}
}
