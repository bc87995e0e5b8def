/*
 * Loads the properties resource from the classpath once per instance as UTF-8 and answers lookups,
 * with a JVM system property of the same key taking precedence.
 */
package org.dalralio.aca2.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

/**
 * Propiedades de la aplicación (apprenovaciononline.properties, en UTF-8). Una propiedad del sistema con la misma clave tiene preferencia.
 */
public class UtilProperties {

	private static final String FICHERO = "apprenovaciononline.properties";

	private Properties propiedades = new Properties();

	public UtilProperties(TrazasSingleton trazas) {
		// If the resource is absent, in is null, building the reader throws, the error is traced
		// and lookups rely on system properties alone.
		InputStream in = UtilProperties.class.getClassLoader().getResourceAsStream(FICHERO);
		try {
			propiedades.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			trazas.trazaError(UtilProperties.class.getName(), "No se puede leer " + FICHERO + ": " + e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getProperty(String clave) {
		// Returns null when neither source has the key.
		return System.getProperty(clave, propiedades.getProperty(clave));
	}
}
