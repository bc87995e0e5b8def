package com.zaldevik.core.security.hash;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * Clase singleton para obtener hash de textos
 * 
 *
 */
public class  HashFactory{
	
	MessageDigest miMessageDigest = null;
	
	String algoritmo="";
	public static final String DEFAULT_ALGORITMO="SHA";
	public static final String ALGORITMO_HASH="pra.hash.algoritmo";
	private static ISettings is = SettingsSingleton.getInstance();
	private static ILog logger = LogFactory.getCoreLog(HashFactory.class.getName());
	private static  HashFactory instancia_HashFactory;
	
	

	
	public HashFactory() throws NoSuchAlgorithmException{
			
		
		try {
			algoritmo=(String) is.getConfiguration().get(ALGORITMO_HASH);
			if( algoritmo==null)
					algoritmo=DEFAULT_ALGORITMO;
		} catch (ConfigurationException e) {
			e.printStackTrace();
			algoritmo=DEFAULT_ALGORITMO;
		}
		miMessageDigest = MessageDigest.getInstance(algoritmo);
		
	}


	public static HashFactory getInstance(){
		
		try {
		if( instancia_HashFactory==null)
			instancia_HashFactory = new HashFactory();
		}catch (Exception e) {
			logger.error("Error cuando obtengo el HashFactory"+e);
		}
		return instancia_HashFactory;
		
	}
	
	/**
     * Obtenemos el hash de una cadena
     * 
     * @param cadena
     * @return
	 * @throws CloneNotSupportedException 
     */
    public String  ObtenerHash(String cadena) throws CloneNotSupportedException{
    	
    	String result="";
        miMessageDigest.update (cadena.getBytes( )); //generate hash from phrase  
       
        byte[] mi_hash= miMessageDigest.digest( );                                  // create the hash
        
        return printToString(mi_hash);

    }
    
    
    /**
     * Correspondencia entre cadena y Hash
     * 
     * @param cadena
     * @param hashCadena
     * @return
     * @throws CloneNotSupportedException
     */
	public boolean EsHashCadena (String cadena,String hashCadena) throws CloneNotSupportedException{
    	
    	String hashCadenaStr="";
    	hashCadenaStr=ObtenerHash(cadena);
    	if( hashCadenaStr.equals(hashCadena))
    				return true;
    	else
    		return false;
    }
    private static void print (byte hash []) {
        System.out.print ("0x");
        for (int i = 0; i < hash.length; i++) {
        }
    }
    private static String printToString (byte hash []) {
      StringBuffer result=new StringBuffer ("0x");
      for (int i = 0; i < hash.length; i++) {
              result.append (Integer.toHexString (hash[i] >> 4 & 0xf));
              result.append ( Integer.toHexString (hash[i] & 0xf));
      }
      return result.toString();
    }

}
