package com.zaldevik.core.settings;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Conjunto de propiedades de configuraci&oacute;n.
 */
@SuppressWarnings("serial")
public class Configuration extends Properties {

	/**
	 * Devuelve las propiedades cuya clave empieza por el prefijo, con la clave completa.
	 *
	 * @param prefijo p.e. "log4j" para "log4j.rootLogger"
	 * @return subconjunto de propiedades, vac&iacute;o si no hay ninguna
	 */
	public Configuration getPropertiesSubSet(String prefijo) {
		// Matches the prefix itself or the prefix plus a dot, so "log" takes "log.level" but not
		// "log4j.rootLogger". Keys from defaults are included.
		Configuration subconjunto = new Configuration();
		Enumeration claves = propertyNames();
		while (claves.hasMoreElements()) {
			String clave = (String) claves.nextElement();
			if (clave.equals(prefijo) || clave.startsWith(prefijo + ".")) {
				subconjunto.setProperty(clave, getProperty(clave));
			}
		}
		return subconjunto;
	}

	/**
	 * Devuelve las propiedades con la clave recortada hasta el prefijo: "modulo.log4j.x" pasa a "log4j.x".
	 *
	 * @param prefijo p.e. "log4j"
	 * @return propiedades con las claves que contienen el prefijo
	 */
	public Configuration getPropertiesActSet(String prefijo) {
		Configuration subconjunto = new Configuration();
		Enumeration claves = propertyNames();
		while (claves.hasMoreElements()) {
			String clave = (String) claves.nextElement();
			// The leading dot lets a key that starts with the prefix match at 0. With prefix
			// "log4j", "modulo.log4j.x" matches at 7 and keeps "log4j.x". The bare key "log4j"
			// does not match. Keys that trim to the same text overwrite each other.
			int posicion = ("." + clave).indexOf("." + prefijo + ".");
			if (posicion >= 0) {
				subconjunto.setProperty(clave.substring(posicion), getProperty(clave));
			}
		}
		return subconjunto;
	}
}
