package org.dalralio.aca2.pojos;

import java.util.HashMap;
import java.util.Map;

//Textos de la aplicacion por idioma y clave
public class Textos {

	/**
	 * The outer key is the language and the inner key the text key. The getter returns the live
	 * map.
	 */
	private Map<String, Map<String, String>> textos = new HashMap<String, Map<String, String>>();

	public Map<String, Map<String, String>> getTextos() {
		return textos;
	}
}
