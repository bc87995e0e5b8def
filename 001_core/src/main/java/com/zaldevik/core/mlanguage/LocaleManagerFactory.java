package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

public class LocaleManagerFactory {
	public static final String PREFIX = "LocaleManager";
	public static final String CLASS_NAME_KEY = PREFIX + ".class";
	public static final String DEFAULT_CLASS_IMPL =	"com.zaldevik.core.mlanguage.LocaleManagerImpl";

	public static final String NAME = LocaleManagerFactory.class.getName();
	public static final String LOCALE_PROPERTY = "pra";
	
	private static ILog l = null;
	private static LocaleManager instace = null;
	private static Configuration config = null;
	
	
	public static LocaleManager getManager() throws ConfigurationException {
		String className = null;

		if (instace != null) {
			return instace;
		}
			
		//carga log usando el los recuras del sistema
		if (l == null) {
			try {
				l = LogFactory.getCoreLog(NAME);
			} catch (Exception ex) {
			}
		}

		//carga utilizada la instancia de la configuración, con el prefijo pra
		config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOCALE_PROPERTY);
		if (config == null) {
			l.fatal("getManager: prop null!!!");
			throw new ConfigurationException("prop null!!!, debes pasarme un propertiesimposible crea un LocaleManager");
		}

		//carga la clase de la configuración
		className = config.getProperty(CLASS_NAME_KEY);

		if (className == null) {
			l.warn("getManager: cargando la implementación por defecto");
			className = DEFAULT_CLASS_IMPL;
		}
		try {
			//construye la instancia
			LocaleManager res = buildInstance(className);
			res.init(config);
			return res;
		}

		catch (Exception e) {
			l.fatal("getManager: imposible crear el LocaleManeger " +e.toString());
			throw new ConfigurationException(e.toString());
		}
	}
	
	private static synchronized LocaleManager buildInstance(String className) throws ClassNotFoundException, ClassCastException {
		try {
			//se utiliza el log que viene en la configuración propia de la aplicación
			if (l == null) {
				l = LogFactory.getCoreLog(NAME);
			}
			
			l.info("construyendo el LocaleManeger=" + className);
			instace = (LocaleManager) (Class.forName(className).newInstance());		
			l.info("LocaleManger[" + className + "]instanciado OK");
			return instace;
		} 
		
		catch (Exception ex) {
			l.fatal(ex.toString());
			
			if (ex instanceof ClassNotFoundException) {
				l.fatal("LocaleManger[" + className + "]NO ESTÁ EN EL CLASSPATH," +
					"posiblemente el nombre de la clase en el fichero de propiedades" +
					"del frontend es incorrecto");
				throw (ClassNotFoundException) ex;
			} else
				if (ex instanceof ClassCastException) {
				l.fatal("LocaleManger[" + className + "]NO IMPLEMENTA LA INTERFAZ" +
					"posiblemente el nombre de la clase en el fichero de propiedades" +
					"del frontend es incorrecto");
				throw (ClassCastException) ex;
			} else {
				l.fatal("buildInstance esto no debería ocurrir nunca, error desconocido");
				return null;
			}
		}
	}
}
