package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.util.Hashtable;

/**
 * 
 * Instancĺa la clase log utilizada por la aplicación
 */

public class LogFactory {
	private static final String	FRONTEND		 = "FRONTEND";
	private static final String	BACKEND			 = "BACKEND";
	private static final String	APP				 = "APP";

	private static final String	LOG4J_PROPERTY	 = "log4j";
	private static final String	LOGBACK_PROPERTY	 = "log";

	private static Configuration	config			 = null;
	private static Hashtable	logs			 = null;
	private static ILog			defaultLog		 = null;

	static {
		// Fallback returned whenever configuration cannot be read; it writes to standard error.
		defaultLog = new DefaultTrace();
	}

	/**
	 * Devuelve el handler de la traza de la aplicación de Frontend
	 * 
	 * @param className
	 *            Nombre de la clase le&iacute;da de manera program?tica
	 * 
	 * @return handler de la traza de la aplicación de Frontend
	 */
	public static ILog getFrontEndLog(String className) throws NullPointerException {
		ILog ilog = null;

		// Both null and the empty name raise NullPointerException.
		if (className == null) throw new NullPointerException("className must no be null");
		if (className.equals("")) throw new NullPointerException("className must no be ''");

		try {
			ilog = getLog(className, FRONTEND);
		}
		catch (ConfigurationException ce) {
			// The fallback is not cached, so a later call tries to read the configuration again.
			ilog = defaultLog;
		}

		return ilog;
	}

	/**
	 * Devuelve el handler de la traza de la aplicación de Backend
	 * 
	 * @param className
	 *            Nombre de la clase le&iacute;da de manera program?tica
	 * 
	 * @return handler de la traza de la aplicación de Backend
	 */
	public static ILog getBackEndLog(String className) throws NullPointerException {
		ILog ilog = null;

		if (className == null) throw new NullPointerException("className must no be null");
		if (className.equals("")) throw new NullPointerException("className must no be ''");

		try {
			ilog = getLog(className, BACKEND);
		}
		catch (ConfigurationException ce) {
			ilog = defaultLog;
		}

		return ilog;
	}

	/**
	 * Devuelve el handler de la traza de la aplicación de Core. Utiliza LOG4J
	 * 
	 * @param className
	 *            Nombre de la clase le&iacute;da de manera program?tica
	 * 
	 * @return handler de la traza de la aplicación de Core
	 */
	public static ILog getCoreLog(String className) throws NullPointerException {
		ILog ilog = null;

		if (className == null) throw new NullPointerException("className must no be null");
		if (className.equals("")) throw new NullPointerException("className must no be ''");

		try {
			ilog = getLog(className, APP);
		}
		catch (ConfigurationException ce) {
			ilog = defaultLog;
		}

		return ilog;
	}

	/**
	 * Synchronized so the cache lookup and the insertion happen as one step. Each class gets one
	 * logger per application, keyed by application name plus class name, e.g. "BACKEND" +
	 * "com.x.Y". Only the three constants reach this method; any other value returns null.
	 */
	private static synchronized ILog getLog(String className, String application) throws ConfigurationException {
		ILog ilog = null;

		if (application.equalsIgnoreCase(FRONTEND)) {
			if (getLogs().containsKey(FRONTEND + className)) {
				ilog = (ILog) getLogs().get(FRONTEND + className);
			}
			else {				
				// Uses the log4j.* keys of the frontend file; if it has none, uses those of the
				// general file.
				config = SettingsSingleton.getInstance().getFrontEndConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				if(config.size() <= 0)
					config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				ilog = new Trace(className, config);
				getLogs().put(FRONTEND + className, ilog);
			}
		}
		else if (application.equalsIgnoreCase(BACKEND)) {
			if (getLogs().containsKey(BACKEND + className)) {
				ilog = (ILog) getLogs().get(BACKEND + className);
			}
			else {
				config = SettingsSingleton.getInstance().getBackEndConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				if(config.size() <= 0)
					config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				ilog = new Trace(className, config);
				getLogs().put(BACKEND + className, ilog);
			}
		}
		else if (application.equalsIgnoreCase(APP)) {
			if (getLogs().containsKey(APP + className)) {
				ilog = (ILog) getLogs().get(APP + className);
			}
			else {
				Configuration confModule = null; 
				// If modulo.aplicacion is set and the general file has keys under
				// "<module>.log4j", those keys are used, trimmed to "log4j.*". With module "web",
				// "web.log4j.rootLogger" becomes "log4j.rootLogger". Otherwise the plain log4j.*
				// keys are used.
				String moduloWeb = (String)SettingsSingleton.getInstance().getConfiguration().get("modulo.aplicacion");
				if (moduloWeb != null){
					confModule = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(moduloWeb+"."+LOG4J_PROPERTY);
					if(confModule.size() != 0)
						config = confModule.getPropertiesActSet(LOG4J_PROPERTY);
					else
						config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				}
				else		
					config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOG4J_PROPERTY);
				
				
				ilog = new Trace(className, config);
				getLogs().put(APP + className, ilog);
			}

		}

		return ilog;
	}

	/**
	 * Only called from the synchronized methods, which share the class lock, so the table is
	 * created once.
	 */
	private static Hashtable getLogs() {
		if (logs == null) logs = new Hashtable();
		return logs;
	}
	
	/**
	 * Devuelve el handler de la traza de la aplicación de Core. Utiliza LOGBACK
	 * 
	 * @param className
	 *            Nombre de la clase le&iacute;da de manera program?tica
	 * 
	 * @return handler de la traza de la aplicación de Core
	 */
	public static ILog getCoreLogBack(String className) throws NullPointerException {
		ILog ilog = null;

		if (className == null) throw new NullPointerException("className must no be null");
		if (className.equals("")) throw new NullPointerException("className must no be ''");

		try {
			ilog = getLogBack(className, APP);
		}
		catch (ConfigurationException ce) {
			ilog = defaultLog;
		}

		return ilog;
	}

	/**
	 * LOGBACK loggers use the "log" prefix, which matches "log" and "log.*" keys but never
	 * "log4j.*". Their cache key starts with "log" rather than "APP", so one class can have both a
	 * LOG4J and a LOGBACK logger.
	 */
	private static synchronized ILog getLogBack(String className, String application) throws ConfigurationException {
		ILog ilog = null;

		if (application.equalsIgnoreCase(APP)) {
			if (getLogs().containsKey(LOGBACK_PROPERTY + className)) {
				ilog = (ILog) getLogs().get(LOGBACK_PROPERTY + className);
			}
			else {
				Configuration confModule = null; 
				String moduloWeb = (String)SettingsSingleton.getInstance().getConfiguration().get("modulo.aplicacion");
				if (moduloWeb != null){
					// Same module lookup as for LOG4J: with module "web", "web.log.level" is used
					// as "log.level".
					confModule = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(moduloWeb+"." + LOGBACK_PROPERTY);
					if(confModule.size() != 0)
						config = confModule.getPropertiesActSet(LOGBACK_PROPERTY);
					else
						config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOGBACK_PROPERTY);
				}
				else		
					config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOGBACK_PROPERTY);
								
				ilog = new TraceBack(className, config);
				getLogs().put(LOGBACK_PROPERTY + className, ilog);
			}

		}

		return ilog;
	}
}
