/*
 * Each instance wraps a log4j Logger for one class name. Before getting the logger, the
 * constructor reconfigures log4j globally, but only when the properties it receives differ from
 * the last set applied. That snapshot is static and shared by every Trace, and the check runs
 * under the class lock.
 */
package com.zaldevik.core.trace;

import com.zaldevik.core.settings.Configuration;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Traza con LOG4J, configurada con las propiedades log4j.* de la configuraci&oacute;n.
 */
public class Trace implements ILog {

	/** &uacute;ltima configuraci&oacute;n aplicada a LOG4J */
	private static Properties configuracionAplicada = null;

	private Logger logger = null;

	public Trace(String className, Configuration log4jProps) {
		configurar(log4jProps);
		// The logger is fetched after configuring, so it reflects the new setup.
		logger = Logger.getLogger(className);
	}

	private static synchronized void configurar(Configuration log4jProps) {
		// Properties compares entries as a Hashtable does. The first call compares against null,
		// so it always configures.
		if (!log4jProps.equals(configuracionAplicada)) {
			PropertyConfigurator.configure(log4jProps);
			// A cloned snapshot keeps later changes to the caller's Configuration from altering
			// what counts as applied.
			configuracionAplicada = (Properties) log4jProps.clone();
		}
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void fatal(Object message) {
		logger.fatal(message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
}
