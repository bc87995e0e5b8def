package com.zaldevik.core.xml;

/**
 * Atributo de un Elemento XML: nombre y valor.
 */
public class Atributo
{
	private String nombre;
	private String valor;

	/**
	 * Stores both values as given; neither is checked for null.
	 */
	public Atributo(String nombre, String valor)
	{
		this.nombre = nombre;
		this.valor = valor;
	}
	public String getNombre() {
		return nombre;
	}
	public String getValor() {
		return valor;
	}
}
