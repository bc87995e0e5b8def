/*
 * Keeps one shared security-configuration object, created lazily on the first getInstance call and
 * returned unchanged on every later call; it holds a mapping cache that starts out empty.
 */
package com.zaldevik.core.security;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton de configuracion de seguridad.
 *
 */
public class ConfigurationSecuritySingleton {

	private static ConfigurationSecuritySingleton instance = null;

	private static String NOMBRE_CLASE = ConfigurationSecuritySingleton.class.getName();
	private static final String NOMBRE_FICHERO = "config-security.xml";
	
	
	/**
     * Devuelve la instancia singleton
     * @return ConfigurationSecuritySingleton, singleton
     */
    public static ConfigurationSecuritySingleton getInstance() {

    	// Only the first call takes this branch; later calls return the same object.
    	if (instance == null) {
    		instance = new ConfigurationSecuritySingleton();
    		return instance;
    	}
    return instance;
  }
    private Map cacheSecurityMappings = new HashMap();
}
