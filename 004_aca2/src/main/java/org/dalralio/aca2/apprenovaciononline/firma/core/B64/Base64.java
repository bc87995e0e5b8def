package org.dalralio.aca2.apprenovaciononline.firma.core.B64;

/**
 * Codificación Base64 (sin saltos de línea).
 */
public class Base64 {

	public static byte[] encode(byte[] datos) {
		return java.util.Base64.getEncoder().encode(datos);
	}
}
