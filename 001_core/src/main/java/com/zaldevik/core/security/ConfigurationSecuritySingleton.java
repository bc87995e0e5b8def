package com.zaldevik.core.security;

import java.util.HashMap;
import java.util.Map;

//==============================================================================

/**
 * <b>Descripción:</b><br>
 * Fichero de singleton para obtener la configuración de seguridad
 */
public class ConfigurationSecuritySingleton {
	/** NOMBRE_CLASE, NECESARIO PARA LOS LOGS. No tocar **/
	private static ConfigurationSecuritySingleton instance = null;
    private static String NOMBRE_CLASE;
    private static final String NOMBRE_FICHERO = "config-security.xml";
    public static ConfigurationSecuritySingleton getInstance() {
        
        if (instance != null) 
            return instance;    
        else {
            instance = new ConfigurationSecuritySingleton ();
        
            return instance;
        }
    }
   
    private Map cacheSecurityMappings = new HashMap();
    static {
    
		Class cachedClass = null;
       
        if (cachedClass == null)
            try {
                cachedClass = Class.forName("com.zaldevik.core.security.ConfigurationSecuritySingleton");
             
            } catch (ClassNotFoundException e) {
            	
                throw new NoClassDefFoundError(e.getMessage());
            }
        
        NOMBRE_CLASE = cachedClass.getName();
    }

}
