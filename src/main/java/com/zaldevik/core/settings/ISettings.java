package com.zaldevik.core.settings;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

/**
 * Acceso a la configuraci&oacute;n de la aplicaci&oacute;n.
 */
public interface ISettings {

	/** Configuraci&oacute;n general, compartida por toda la aplicaci&oacute;n */
	public Configuration getConfiguration() throws ConfigurationException;

	/** Configuraci&oacute;n del Frontend */
	public Configuration getFrontEndConfiguration() throws ConfigurationException;

	/** Configuraci&oacute;n del Backend */
	public Configuration getBackEndConfiguration() throws ConfigurationException;

	/** Plantilla XML de configuraci&oacute;n de Logback */
	public String getPlantillaXML() throws ConfigurationException;
}
