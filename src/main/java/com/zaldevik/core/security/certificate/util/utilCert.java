package com.zaldevik.core.security.certificate.util;

/**
 * Utilidades de certificados.
 */
public class utilCert {

	/**
	 * N&uacute;mero de serie en hexadecimal separado por octetos: "a1b2c" da "0a 1b 2c".
	 */
	public static String obtenerNumSeriePretty(String num_serie) {
		// Spaces are removed first, so an already grouped number is regrouped. An odd length gains
		// a leading zero.
		String s = num_serie.replaceAll(" ", "");
		if (s.length() % 2 != 0)
			s = "0" + s;
		StringBuffer pretty = new StringBuffer();
		for (int i = 0; i < s.length(); i += 2) {
			if (i > 0)
				pretty.append(" ");
			pretty.append(s.substring(i, i + 2));
		}
		return pretty.toString();
	}
}
