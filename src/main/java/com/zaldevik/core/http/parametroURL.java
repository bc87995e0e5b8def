package com.zaldevik.core.http;

/**
 * Parametro de una URL: nombre y valor.
 */
public class parametroURL {

	private String nombre;
	private String valor;

	/**
	 * Both values are kept as given; a null one prints as "null" when concatenated.
	 */
	public parametroURL(String nombre, String valor) {
		this.nombre = nombre;
		this.valor = valor;
	}

	public String getNombre() {
		return nombre;
	}

	public String getValor() {
		return valor;
	}

	/**
	 * Devuelve el parametro en la forma "nombre=valor", sin codificar.
	 */
	public String obtenerStringParametroURL() {
		return nombre + "=" + valor;
	}
}
