package org.dalralio.aca2.apprenovaciononline.genericClass.logger;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Fichero de trazas de la aplicación. Una única instancia para toda la aplicación.
 */
public class TrazasSingleton {

	/**
	 * Set once by the first five-argument getInstance and never reset.
	 */
	private static TrazasSingleton instancia = null;

	private Logger logger;

	/**
	 * @param directorio carpeta del fichero de trazas (admite separadores de Windows)
	 * @param aplicacion nombre de la aplicación
	 * @param fichero nombre del fichero sin extensión; si es null, el de la aplicación
	 * @param limite tamaño máximo en bytes de cada fichero (0, sin límite)
	 * @param numFicheros número de ficheros que se rotan
	 */
	private TrazasSingleton(String directorio, String aplicacion, String fichero, int limite, int numFicheros) {
		// Loggers are shared by name across the JVM, so two instances with the same application
		// name would write to the same handlers.
		logger = Logger.getLogger("trazas." + aplicacion);
		// Records go only to the file handler, not to the console through the root logger.
		logger.setUseParentHandlers(false);
		try {
			// Windows backslashes become the platform separator, so a configured path also works
			// on other systems.
			File carpeta = new File(directorio.replace('\\', File.separatorChar));
			// The result is ignored; a folder that cannot be made shows up as an IOException from
			// FileHandler below.
			carpeta.mkdirs();
			String nombre = (fichero == null ? aplicacion : fichero) + ".log";
			// Appends to existing files. The path is a FileHandler pattern; with numFicheros above
			// 1 and no %g, the JDK adds the generation, e.g. app.log.0 to app.log.2 for 3. A
			// limite below 0 or a numFicheros below 1 throws IllegalArgumentException, which is
			// not caught here.
			FileHandler handler = new FileHandler(new File(carpeta, nombre).getPath(), limite, numFicheros, true);
			handler.setFormatter(new Formatter() {
				public String format(LogRecord registro) {
					// One line per record: date as yyyy-MM-dd, time as HH:mm:ss, then level and
					// message.
					return String.format("%1$tF %1$tT %2$s %3$s%n", registro.getMillis(), registro.getLevel(), registro.getMessage());
				}
			});
			logger.addHandler(handler);
		} catch (IOException e) {
			// Without the file, records fall back to the parent handlers so they are not lost.
			logger.setUseParentHandlers(true);
			logger.warning("No se puede escribir el fichero de trazas en " + directorio + ": " + e.getMessage());
		}
	}

	/**
	 * Only the first call's arguments count; later calls get the same instance, whatever they
	 * pass.
	 */
	public static synchronized TrazasSingleton getInstance(String directorio, String aplicacion, String fichero, int limite, int numFicheros) {
		if (instancia == null) {
			instancia = new TrazasSingleton(directorio, aplicacion, fichero, limite, numFicheros);
		}
		return instancia;
	}

	/**
	 * Returns null until the five-argument form has been called.
	 */
	public static synchronized TrazasSingleton getInstance() {
		return instancia;
	}

	public void trazaInfo(String clase, String mensaje) {
		logger.info(clase + " - " + mensaje);
	}

	public void trazaError(String clase, String mensaje) {
		logger.severe(clase + " - " + mensaje);
	}
}
