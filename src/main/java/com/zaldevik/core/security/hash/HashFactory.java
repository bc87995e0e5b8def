package com.zaldevik.core.security.hash;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Factoría para obtener un MessageDigest; el algoritmo se indica en el fichero de propiedades
 * mediante la propiedad "pra.hash.algoritmo" (por defecto DEFAULT_ALGORITMO = "SHA")
 *
 */
public class HashFactory {
	
	
	MessageDigest miMessageDigest = null;
	String algoritmo =  "";
	
	
	/** Propiedad DEFAULT_ALGORITMO */
	public final static String DEFAULT_ALGORITMO = "SHA";

	/** Propiedad ALGORITMO_HASH de la configuración */
	public final static String ALGORITMO_HASH = "pra.hash.algoritmo";

	/** the settings */
	private static ISettings is = SettingsSingleton.getInstance();

	/** instancia de la clase */
	static private HashFactory instancia_HashFactory = null;

	// functionality of LOG
	private static ILog logger = LogFactory.getCoreLog(HashFactory.class.getName());

	
	
	/**
	 * A missing property or a ConfigurationException falls back to "SHA", the standard alias for
	 * SHA-1. An unknown name throws NoSuchAlgorithmException.
	 */
	public HashFactory() throws NoSuchAlgorithmException
	{
		
		try {
			algoritmo = (String) is.getConfiguration().get(ALGORITMO_HASH);
			if (algoritmo == null)
			{
				algoritmo = DEFAULT_ALGORITMO;
			}
			
		} catch (ConfigurationException e) {
			e.printStackTrace();
			algoritmo = DEFAULT_ALGORITMO;
		}		
		
		miMessageDigest = MessageDigest.getInstance(algoritmo);
		
	}

	
	/**
	 * Devuelve la instancia única de HashFactory, con el algoritmo de la propiedad "pra.hash.algoritmo"
	 * 
	 * @return objeto HashFactory, o null si no se pudo crear
	 * 
	 */
	public static synchronized HashFactory getInstance() {
		// Returns null when construction failed, and each later call tries again.
		try {
			if (instancia_HashFactory == null) {
				instancia_HashFactory = new HashFactory();
			}
		} catch (Exception e) {
			logger.error("Error cuando obtengo el HashFactory" + e);
		}
		return instancia_HashFactory;
	}
	
	
	
	/**
	 * Recibe una cadena texto y devuelve como resultado el hash de esa cadena, calculado con el algoritmo configurado.
	 * @param cadena String
	 * @return String
	 * @throws CloneNotSupportedException 
	 */
	public synchronized String ObtenerHash(String cadena) throws CloneNotSupportedException 
	{
		// Synchronized because one MessageDigest is shared: update and digest must not interleave
		// across threads. digest() resets it for the next call. getBytes() uses the default
		// charset.
		String result = "";
		
	    /* Paso 1, dar el mensaje a la operacion digest */
	    miMessageDigest.update(cadena.getBytes());
	    
	 
	    /* Paso 2, resumir */
	    byte[] mi_hash = miMessageDigest.digest();
	    
	
	    /* Paso 3, convertir a cadena hexadecimal */
	    result = printToString(mi_hash);
	    return result;
	}
	
	
	
	/**
	 * Indica si la cadena recibida está en hashada en hashCadena
	 * @param cadena String
	 * @param hashCadena String
	 * @return boolean
	 * @throws CloneNotSupportedException
	 */
	public boolean EsHashCadena(String cadena, String hashCadena) throws CloneNotSupportedException
	{
		String hashCadenaStr = "";
		
		hashCadenaStr = ObtenerHash(cadena);
		
		// Exact, case-sensitive match, so hashCadena must be in printToString's form: "0x"
		// followed by lowercase hex.
		if (hashCadenaStr.equals(hashCadena))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	
	
	 private static void print(byte[] hash) {
		 
	    System.out.print("0x");
	    for (int i = 0; i < hash.length; i++) {
	    }
	}
	

	 
	 
	/** 
	 * Devuelve un String con el hash hexadecimal
	 * 
	 * @param hash
	 * @return el hash en hexadecimal precedido de "0x"
	 */
	private static String printToString(byte[] hash) {
		 
		StringBuffer result = new StringBuffer("0x");
	    for (int i = 0; i < hash.length; i++) {
	    	// The & 0xf drops sign extension from shifting a negative byte. For example, -93
	    	// (0xA3) gives "a", then "3". SHA-1 yields "0x" plus 40 characters.
	    	result.append(Integer.toHexString((hash[i] >> 4) & 0xf));
	    	result.append(Integer.toHexString(hash[i] & 0xf));
	    }
	    return result.toString();
	}
	
	
	
	
	
}
