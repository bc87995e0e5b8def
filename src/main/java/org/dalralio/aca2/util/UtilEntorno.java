package org.dalralio.aca2.util;

import java.io.File;

/**
 * Datos del entorno de ejecución: entorno (demo, integración o producción), sistema operativo y servicio de renovación.
 */
public class UtilEntorno {

	private UtilProperties utilProperties;

	public UtilEntorno(UtilProperties utilProperties) {
		this.utilProperties = utilProperties;
	}

	/** Propiedad "ejecucion.eclipse": se ejecuta desde el IDE y se usa el cacerts del JDK. */
	public boolean esEjecucionEclipse() {
		// An unset property or any value other than "true" (in any case) counts as false.
		return "true".equalsIgnoreCase(utilProperties.getProperty("ejecucion.eclipse"));
	}

	public String getPathToCacerts() {
		return System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
	}

	/** Propiedad "entorno": demo, integracion o produccion. */
	public boolean esEntorno(Entorno entorno) {
		// Case is ignored, so "PRODUCCION" matches. An unset property never matches.
		return entorno.name().equalsIgnoreCase(utilProperties.getProperty("entorno"));
	}

	public boolean esSistemaOperativo(SO so) {
		// Prefix match on the upper-cased os.name, so "Windows 10" becomes "WINDOWS 10" and
		// matches a constant named WINDOWS. The "" default avoids a null when os.name is unset.
		return System.getProperty("os.name", "").toUpperCase().startsWith(so.name());
	}

	/** Propiedad "url.endpoint": URL del servicio de renovación. */
	public String getURLEndPointDescarga() {
		return utilProperties.getProperty("url.endpoint");
	}
}
