/*
 * Builds a URL query string from an array of parametroURL objects, joining pairs with "&" and
 * either UTF-8 URL-encoding each name and value or using each parameter's own string form; the "?"
 * prefix is only kept as a constant, never added here.
 */
package com.zaldevik.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class util {
	
	public static final String PARAMETROS_URL_INI = "?";
	
	public static String obternerStringParametros (parametroURL[] parametros ) {
		return obternerStringParametros(parametros, true);
	}

	public static String obternerStringParametros (parametroURL[] parametros, boolean codificado ) {
		String parametrosURL = "";
		// An empty array gives ""; a null array throws NullPointerException.
		if (parametros.length > 0 ) {
			for (int i = 0; i < parametros.length; i++) {
				// For pairs (a,1) and (b,"x y") with encoding, the loop yields "a=1&b=x+y".
				parametrosURL = new StringBuffer(parametrosURL).append(codificado ? util.codifica(parametros[i].getNombre()) + "=" + util.codifica(parametros[i].getValor()) : parametros[i].obtenerStringParametroURL()).toString();
				//Añadimos el & si no es el último
				if (i < parametros.length - 1) {
					parametrosURL = new StringBuffer(parametrosURL).append("&").toString();
				}

			}
		}
		if (codificado) {
			return parametrosURL;
		}
		else {
			return parametrosURL;
		}

	}
	
	public static String codifica ( String string ) {
		try {
			return URLEncoder.encode(string, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return string;
		}
		
	}
	

}
