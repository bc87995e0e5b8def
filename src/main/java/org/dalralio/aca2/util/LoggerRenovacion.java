package org.dalralio.aca2.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logger log4j de la aplicación. Si log4j no tiene configuración, escribe en la consola desde el nivel INFO.
 */
public class LoggerRenovacion {

	public static synchronized Logger getLoggerRenovacion(String nombre) {
		Logger raiz = Logger.getRootLogger();
		// Configures console output only while the root logger has no appender. synchronized keeps
		// two first calls from each adding one.
		if (!raiz.getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
			raiz.setLevel(Level.INFO);
		}
		return Logger.getLogger(nombre);
	}
}
