/*
 * Opens a PKCS#12 file once, in the constructor, and keeps the private key and chain of the first
 * key entry it meets. The getters only return those stored values, so any instance that was built
 * holds a key.
 */
package com.zaldevik.core.mail.Firma;

import com.zaldevik.core.mail.Exception.PrivateKeyNotFoundException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Almacen PKCS#12 (.p12): carga del fichero la clave privada y su cadena de certificados
 * (la primera entrada con clave), por ejemplo para presentarse como cliente en una llamada https.
 */
public class AlmacenP12Mngr {

	private static ILog logger = LogFactory.getCoreLog(AlmacenP12Mngr.class.getName());

	private static final String TIPO_ALMACEN = "PKCS12";

	private Certificate[] cadenaCertificados = null;

	private PrivateKey privateKey = null;

	public AlmacenP12Mngr(String fichero, String password) throws GeneralSecurityException, IOException, PrivateKeyNotFoundException {
		KeyStore almacen = KeyStore.getInstance(TIPO_ALMACEN);
		FileInputStream fis = new FileInputStream(fichero);
		// The finally closes the file even when a wrong password makes load throw.
		try {
			almacen.load(fis, password.toCharArray());
		} finally {
			fis.close();
		}
		Enumeration alias = almacen.aliases();
		// Stops at the first key entry: with aliases a (certificate only) and b and c (both keys),
		// only b is loaded.
		while (alias.hasMoreElements() && privateKey == null) {
			String nombre = (String) alias.nextElement();
			if (almacen.isKeyEntry(nombre)) {
				// The store password also unlocks the key, so a key with a password of its own
				// fails here.
				privateKey = (PrivateKey) almacen.getKey(nombre, password.toCharArray());
				cadenaCertificados = almacen.getCertificateChain(nombre);
				logger.debug("Cargada la clave " + nombre + " del almacen " + fichero);
			}
		}
		if (privateKey == null) {
			throw new PrivateKeyNotFoundException();
		}
	}

	public Certificate[] getCadenaCertificados() {
		return cadenaCertificados;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
