package com.zaldevik.core.trace;

/**
 * Traza por defecto, por la salida de error, cuando no se puede leer la configuraci&oacute;n.
 */
public class DefaultTrace implements ILog {

	/**
	 * Writes one line to standard error: the level, a space, then the message.
	 */
	private void escribir(String nivel, Object message) {
		System.err.println(nivel + " " + message);
	}

	public void error(Object message) {
		escribir("ERROR", message);
	}

	public void info(Object message) {
		escribir("INFO", message);
	}

	/**
	 * Debug output is dropped, consistent with isDebugEnabled returning false.
	 */
	public void debug(Object message) {
	}

	public void warn(Object message) {
		escribir("WARN", message);
	}

	public void fatal(Object message) {
		escribir("FATAL", message);
	}

	public boolean isDebugEnabled() {
		return false;
	}
}
