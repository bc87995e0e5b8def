/*
 * Holds the private key and X.509 chain used for signing, and finds them on a PKCS#11 token by
 * certificate serial number. A caller opens the store with getKeyStore and the PIN, then passes it
 * to the second constructor. obtenerKeyAndChain then walks the store's aliases and fills
 * clavePrivada, cadena and signerCertificate from the first signing-capable key whose certificate
 * serial matches the one requested. Serials are matched through obtenerNumSeriePretty, which
 * renders them as even-length hex, and compararNumerosSerie, which ignores differences in leading
 * zeros. Both constructors also fetch a CertificadosRaiz instance for the store path, falling back
 * to a name from ClientAuthenticationSocket when no path is given.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.ClientAuthenticationSocket;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoAutorizadoException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoEncontradoExcpetion;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ProblemasAccesoAlmacenClavesException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.keyStoreKOException;

public class PrivateKeyAndChain {

	PrivateKey clavePrivada = null;
	X509Certificate[] cadena;
	/**
	 * IAIK form of the matched certificate, set only by obtenerKeyAndChain or the setter and null
	 * until then.
	 */
	iaik.x509.X509Certificate signerCertificate = null;

	//ARRAY DE LOS CERTIFICADOS RAIZ DEL ALMACEN EN CUESTION
	CertificadosRaiz certificadosRaiz = null;

	private static String nombreClase = PrivateKeyAndChain.class.getName();

	//objeto keystore (puede ser PKCS11)
	protected KeyStore pkcs11ClientKeystore_ = null;
	/**
	 * Keeps the value passed to the constructor, even when it is null or empty; the fallback name
	 * is used only for the CertificadosRaiz lookup.
	 */
	String keystorePath = null;


	/**
	 * Wraps a key and chain already in hand; pkcs11ClientKeystore_ stays null, so calling
	 * obtenerKeyAndChain on such an instance ends in ProblemasAccesoAlmacenClavesException.
	 */
	public PrivateKeyAndChain(PrivateKey clavePrivada,X509Certificate[] cadena,String keystorePath){
		this.clavePrivada = clavePrivada;
		this.cadena = cadena;
		this.keystorePath = keystorePath;
		// Only the local parameter is replaced here, so the field assigned above keeps the
		// original null or empty value.
		if (keystorePath==null || keystorePath.equals("")){ 
			keystorePath = PrivateKeyAndChain.obtenerNombreKeySytore();
		}
		certificadosRaiz = CertificadosRaiz.getInstance(keystorePath);
	}


	/**
	 * Used to search a token store; the key and chain stay null until obtenerKeyAndChain finds a
	 * match.
	 */
	public PrivateKeyAndChain(KeyStore pkcs11ClientKeystore,String keystorePath){

		this.pkcs11ClientKeystore_ = pkcs11ClientKeystore;
		this.keystorePath = keystorePath;
		if (keystorePath==null || keystorePath.equals("")){ 
			keystorePath = PrivateKeyAndChain.obtenerNombreKeySytore();
		}

		certificadosRaiz = CertificadosRaiz.getInstance(keystorePath);

	}

	public X509Certificate[] getCadena(){
		return this.cadena;
	}


	public void setCadena(X509Certificate[] cadena){
		this.cadena = cadena;
	}


	public PrivateKey getClavePrivada() {
		return clavePrivada;
	}


	public void setClavePrivada(PrivateKey clavePrivada) {
		this.clavePrivada = clavePrivada;
	}


	public iaik.x509.X509Certificate getSignerCertificate() {
		return signerCertificate;
	}


	public void setSignerCertificate(iaik.x509.X509Certificate signerCertificate) {
		this.signerCertificate = signerCertificate;
	}



	//obtenerKeyAndChain obtiene los dos objetos siguientes:
	//clavePrivada
	//cadena

	@Deprecated
	public void obtenerKeyAndChain(String numeroSerieCert)
	throws CertificadoNoEncontradoExcpetion, ProblemasAccesoAlmacenClavesException, CertificadoNoAutorizadoException
	{

		try {

			// Shadows the field of the same name; the field receives the IAIK form only when the
			// serial matches.
			X509Certificate signerCertificate = null;
			iaik.x509.X509Certificate iaikCert = null;
			Enumeration aliasEnumeration = null;

			if(pkcs11ClientKeystore_==null)
			{
				System.out.println("Almacen pkcs11 null-------------- ");
				throw new ProblemasAccesoAlmacenClavesException();
			}

			// Throwable is caught so that any failure to list aliases is reported as a store
			// access problem.
			try{
				aliasEnumeration = pkcs11ClientKeystore_.aliases();
			}
			catch(Throwable ex)
			{
				System.out.println("Problemas con el almacen en la tarjeta ");
				throw new ProblemasAccesoAlmacenClavesException();
			}
			// Recorre los alias del almacen
			while (aliasEnumeration.hasMoreElements() ) {
				String alias = aliasEnumeration.nextElement().toString();
				Key key = null;

				if (pkcs11ClientKeystore_.isKeyEntry(alias))
				{
					// No password is passed, so key access relies on the store having been loaded
					// with the PIN.
					key = pkcs11ClientKeystore_.getKey(alias, null);

					if (key instanceof PrivateKey)
					{
						Certificate[] certificateChain = pkcs11ClientKeystore_.getCertificateChain(alias);

						if( certificateChain.length>0 )
						{
							signerCertificate = (X509Certificate)certificateChain[0];
							// The cast requires the provider to return IAIK certificate objects;
							// otherwise the ClassCastException reaches the generic catch and
							// becomes ProblemasAccesoAlmacenClavesException.
							iaikCert = (iaik.x509.X509Certificate)certificateChain[0];

							//checkea si contiene el KeyUsage adecuado o si no tiene de forma explicita (RA)
							boolean[] keyUsage = signerCertificate.getKeyUsage();
							// Bits 0 and 1 are digitalSignature and nonRepudiation; a certificate
							// with no KeyUsage extension returns null and is still considered.
							if(keyUsage != null && !keyUsage[0] && !keyUsage[1]){
								continue;
							}//fin if
							//Obtiene el numero de serie
							String numSerCertTarjeta = PrivateKeyAndChain.obtenerNumSeriePretty(signerCertificate.getSerialNumber(), false).trim();
							//lo compara con el obtenido de la base de datos
							if(PrivateKeyAndChain.compararNumerosSerie(numSerCertTarjeta, numeroSerieCert.trim()))
							{
								// The first matching alias wins and the search stops there.
								clavePrivada = (PrivateKey)key;
								cadena = new iaik.x509.X509Certificate[3];
								cadena[0] = signerCertificate;
								this.signerCertificate = iaikCert;
								if(keystorePath!= null){
									return;
								}//fin if
								return;
							}// fin if
						}// fin if
					}
				}
			} // fin while
			// Reaching this point means no alias matched; no exception is raised and the fields
			// keep their previous values, so callers must check getClavePrivada for null.
			return;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			throw new CertificadoNoEncontradoExcpetion();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new CertificadoNoEncontradoExcpetion();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			throw new CertificadoNoEncontradoExcpetion();
		} catch (Exception e) {
			System.out.println("Problemas con el almacen");
			e.printStackTrace();
			throw new ProblemasAccesoAlmacenClavesException();
		}
	}



	public static String obtenerNombreKeySytore(){
		return ClientAuthenticationSocket.establecerCertificadosConfianza();
	}



	/**
	 * Opens the token store of type PKCS11KeyStore, which must be supplied by an installed
	 * provider, and unlocks it with the PIN.
	 */
	public static KeyStore getKeyStore(String pin) throws GeneralSecurityException, IOException, keyStoreKOException {

		KeyStore tokenKeyStore = null;

		//obtenemos el almacen
		tokenKeyStore = KeyStore.getInstance("PKCS11KeyStore");

		if (tokenKeyStore == null) { 
			System.out.println("Error de acceso al almacen. Asegurese de que el proveedor est\ufffd correctamente instalado y configurado");
			throw new keyStoreKOException(); 
		}

		//Cargamos el almacen con el PIN
		tokenKeyStore.load(null, pin.toCharArray());

		//Devolvemos el almacen con los certificados cliente (y sus claves privadas)
		return tokenKeyStore;
	}



	/**
	 * Renders a serial number as lowercase hex, optionally split into byte pairs; for example,
	 * 0xABC gives "0abc", or "0a bc " with blanks.
	 */
	public static String obtenerNumSeriePretty(BigInteger numSerie,boolean conblancos){
		String numSeriePretty ="";
		String s = numSerie.toString(16);
		//comprueba que la cadena es par
		if(s.length() % 2 != 0){
			s = "0" + s;
		}//fin if
		int longitud = s.length();
		char[] cadena =s.toCharArray();

		if (conblancos)
		{
			//mete los espacios en blanco
			for(int i= 0; i< longitud; i=i+2){
				// Each pair is followed by a space, including the last one, so callers trim the
				// result.
				numSeriePretty +=""+cadena[i]+cadena[i+1]+" ";
			}//fin for
		}//fin if
		else
		{
			numSeriePretty = s;
		}

		return numSeriePretty;
	}



	/**
	 * Compares two hex serials case-insensitively, and if that fails, left-pads the shorter one
	 * with zeros and compares again; for example, "0abc" and "ABC" become "0abc" and "0ABC" and
	 * match.
	 */
	public static boolean compararNumerosSerie(String num1,String num2){
		boolean iguales = false;
		if (num1.equalsIgnoreCase(num2)){
			iguales = true;
		} else { //no pilló a la primera
			String numSerieAux = num2;
			// Only the shorter string gets zeros; for equal lengths the padding count is zero and
			// nothing changes.
			if (num1.length() < numSerieAux.length()){
				num1 = completar(num1, (numSerieAux.length()-num1.length()));
			} else {
				numSerieAux = completar(numSerieAux, (num1.length()-numSerieAux.length()));
			}//fin if
			if (num1.equalsIgnoreCase(numSerieAux)){
				iguales = true;
			}//fin if
		}//fin if
		return iguales;
	}

	/**
	 * Prepends numCeros zeros; a zero or negative count returns the string unchanged.
	 */
	private static String completar(String numero, int numCeros){
		String a = numero;
		for (int i=0;i<numCeros;i++){
			a = "0"+a;
		}//fin for
		return a;
	}
}
