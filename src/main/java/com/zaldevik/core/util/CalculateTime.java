package com.zaldevik.core.util;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Cron&oacute;metro: mide el tiempo transcurrido y lo escribe en la traza.
 */
public class CalculateTime {

	private static ILog logger = LogFactory.getCoreLog(CalculateTime.class.getName());

	/** @return el instante actual en milisegundos */
	public static long getNow() {
		return System.currentTimeMillis();
	}

	/**
	 * Escribe en la traza el tiempo transcurrido desde inicio.
	 *
	 * @param inicio instante devuelto por getNow()
	 * @param texto texto que precede al tiempo
	 */
	public static void setEnd(long inicio, String texto) {
		// Elapsed wall-clock time. texto is joined directly, so inicio 1000 and now 1250 with
		// "Consulta: " logs "Consulta: 250 ms".
		logger.info(texto + (System.currentTimeMillis() - inicio) + " ms");
	}
}
