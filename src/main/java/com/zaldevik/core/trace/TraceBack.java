/*
 * Each instance wraps an SLF4J Logger for one class name. The constructor first hands the
 * properties to LogbackConfigurator, but only when they differ from the static snapshot of the
 * last successful configuration. Messages are turned into strings with String.valueOf, so a null
 * message logs as "null".
 */
package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Traza con LOGBACK, configurada con las propiedades log.* y la plantilla XML de la configuraci&oacute;n.
 */
public class TraceBack implements ILog {

	/** &uacute;ltima configuraci&oacute;n aplicada a LOGBACK */
	private static Properties configuracionAplicada = null;

	private Logger logger = null;

	public TraceBack(String className, Configuration logProps) {
		configurar(logProps);
		logger = LoggerFactory.getLogger(className);
	}

	private static synchronized void configurar(Configuration logProps) {
		// The first call compares against null, so it always tries to configure.
		if (!logProps.equals(configuracionAplicada)) {
			try {
				LogbackConfigurator.doConfigure(logProps);
				configuracionAplicada = (Properties) logProps.clone();
			} catch (Exception e) {
				// On failure the snapshot is left unchanged, so the next constructor with the same
				// properties tries again.
				System.err.println("No se ha podido configurar LOGBACK: " + e);
			}
		}
	}

	public void error(Object message) {
		logger.error(String.valueOf(message));
	}

	public void info(Object message) {
		logger.info(String.valueOf(message));
	}

	public void debug(Object message) {
		logger.debug(String.valueOf(message));
	}

	public void warn(Object message) {
		logger.warn(String.valueOf(message));
	}

	public void fatal(Object message) {
		// SLF4J has no fatal level, so fatal messages are logged as errors.
		logger.error(String.valueOf(message));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
}
