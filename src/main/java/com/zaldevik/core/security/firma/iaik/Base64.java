package com.zaldevik.core.security.firma.iaik;

/**
 * Codificaci&oacute;n Base64 (la hace java.util.Base64).
 */
public class Base64 {

	public static String encodeBytes(byte[] datos) {
		// This uses the basic alphabet with '=' padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(datos);
	}
}
