/*
 * Four classpath resources are each loaded lazily on the first call to their getter and then
 * cached in a field of the single shared instance. Three are parsed as properties and the Logback
 * template is read as UTF-8 text. Every getter is synchronized on that instance, so concurrent
 * first calls load a resource once. If loading fails, the field stays null and a
 * ConfigurationException is thrown, so the next call tries again. Callers receive the cached
 * mutable object itself.
 */
package com.zaldevik.core.settings;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Configuraci&oacute;n de la aplicaci&oacute;n, le&iacute;da una vez del classpath.
 * La configuraci&oacute;n devuelta es &uacute;nica y compartida: un cambio en ella lo ve toda la aplicaci&oacute;n.
 */
public class SettingsSingleton implements ISettings {

	public static final String FICHERO_CONFIGURACION = "/configuracion.properties";
	public static final String FICHERO_FRONTEND = "/configuracionFrontEnd.properties";
	public static final String FICHERO_BACKEND = "/configuracionBackEnd.properties";
	public static final String FICHERO_PLANTILLA_LOGBACK = "/plantillaLogback.xml";

	/**
	 * Created eagerly when the class initializes, so getInstance needs no locking.
	 */
	private static SettingsSingleton instancia = new SettingsSingleton();

	private Configuration configuracion = null;
	private Configuration configuracionFrontEnd = null;
	private Configuration configuracionBackEnd = null;
	private String plantillaXML = null;

	private SettingsSingleton() {
	}

	public static ISettings getInstance() {
		return instancia;
	}

	public synchronized Configuration getConfiguration() throws ConfigurationException {
		// A null field means not yet loaded, or the last attempt failed.
		if (configuracion == null) configuracion = cargar(FICHERO_CONFIGURACION);
		return configuracion;
	}

	public synchronized Configuration getFrontEndConfiguration() throws ConfigurationException {
		if (configuracionFrontEnd == null) configuracionFrontEnd = cargar(FICHERO_FRONTEND);
		return configuracionFrontEnd;
	}

	public synchronized Configuration getBackEndConfiguration() throws ConfigurationException {
		if (configuracionBackEnd == null) configuracionBackEnd = cargar(FICHERO_BACKEND);
		return configuracionBackEnd;
	}

	public synchronized String getPlantillaXML() throws ConfigurationException {
		if (plantillaXML == null) {
			try {
				// Decoded as UTF-8 whatever the platform's default charset is.
				plantillaXML = new String(leer(FICHERO_PLANTILLA_LOGBACK), "UTF-8");
			} catch (IOException e) {
				// Only the IOException's text reaches the caller, and plantillaXML stays null.
				throw new ConfigurationException(e.toString());
			}
		}
		return plantillaXML;
	}

	private Configuration cargar(String fichero) throws ConfigurationException {
		Configuration conf = new Configuration();
		try {
			conf.load(new ByteArrayInputStream(leer(fichero)));
		} catch (IOException e) {
			throw new ConfigurationException(e.toString());
		}
		return conf;
	}

	private byte[] leer(String fichero) throws IOException {
		InputStream is = SettingsSingleton.class.getResourceAsStream(fichero);
		// getResourceAsStream returns null for a missing resource. Turning that into an
		// IOException makes it surface as a ConfigurationException.
		if (is == null) throw new IOException("No se encuentra " + fichero + " en el classpath");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream and at least 1 otherwise for a non-empty buffer, so n >
		// 0 stops only at the end.
		for (int n = is.read(buffer); n > 0; n = is.read(buffer)) bytes.write(buffer, 0, n);
		is.close();
		return bytes.toByteArray();
	}
}
