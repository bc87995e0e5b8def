package org.dalralio.aca2.util;

import java.util.Map;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Drivers;
import org.dalralio.aca2.pojos.Parametro;
import org.dalralio.aca2.pojos.Parametros;
import org.dalralio.aca2.pojos.Textos;

/**
 * Consultas sobre la configuración descargada: textos, parámetros y librerías PKCS#11.
 */
public class UtilConfiguracion {

	/**
	 * Texto de la clave en el idioma; si no lo hay, la propia clave.
	 */
	public static String getTexto(String clave, String idioma, Textos textos, TrazasSingleton trazas) {
		// A language missing from the map gives null here, and the lookup below then also ends as
		// null.
		Map<String, String> textosIdioma = textos.getTextos().get(idioma);
		String texto = (textosIdioma == null) ? null : textosIdioma.get(clave);
		// A missing language and a missing key are treated alike: the error is logged and the key
		// itself is returned, so the caller always gets a non-null string.
		if (texto == null) {
			trazas.trazaError(UtilConfiguracion.class.getName(), "No hay texto para la clave " + clave + " en el idioma " + idioma);
			return clave;
		}
		return texto;
	}

	/**
	 * Valor del parámetro; null si no está.
	 */
	public static String getParametro(Parametros parametros, String id) {
		// The first parameter with a matching id wins when ids repeat. id must not be null, since
		// equals is called on it.
		for (Parametro parametro : parametros.getParametros()) {
			if (id.equals(parametro.getId())) {
				return parametro.getValue();
			}
		}
		return null;
	}

	/**
	 * Librerías PKCS#11 del sistema operativo ("libreria#csp;libreria#csp").
	 */
	public static String getDll(Drivers drivers, String so) {
		// Returns null when there is no entry for that operating system.
		return drivers.getDrivers().get(so);
	}
}
