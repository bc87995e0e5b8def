package com.zaldevik.core.security.firma.util;

/**
 * Codificaci&oacute;n Base64 (la hace java.util.Base64).
 */
public class Base64 {

	/**
	 * Basic encoder: the output has no line breaks, and the MIME decoder below still accepts it.
	 */
	public static byte[] encode(byte[] datos) {
		return java.util.Base64.getEncoder().encode(datos);
	}

	public static byte[] normalABase64(byte[] datos) {
		return encode(datos);
	}

	/** Decodifica admitiendo saltos de l&iacute;nea y otros caracteres fuera del alfabeto Base64. */
	public static byte[] base64ANormal(byte[] datosB64) {
		return java.util.Base64.getMimeDecoder().decode(datosB64);
	}
}
