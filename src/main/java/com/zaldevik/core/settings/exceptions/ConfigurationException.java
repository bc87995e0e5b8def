package com.zaldevik.core.settings.exceptions;

/**
 * Error al leer la configuracion.
 */
@SuppressWarnings("serial")
public class ConfigurationException extends Exception {
	/**
	 * Takes only a message; no cause is kept.
	 */
	public ConfigurationException(String mensaje) {
		super(mensaje);
	}
}
