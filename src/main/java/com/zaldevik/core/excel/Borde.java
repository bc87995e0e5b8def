package com.zaldevik.core.excel;

/**
 * Con esta clase podremos definir los bordes que tendrán nuestras celdas.
 *
 *
 */

public final class Borde {

	/**
	 * Borde fino.
	 */
	public static final short FINO = 1;

	/**
	 * Borde grueso.
	 */
	public static final short GORDO = 2;

	/**
	 * Borde rayado.
	 */
	public static final short RAYADO = 3;

	/**
	 * Borde de rayitas.
	 */
	public static final short RAYITA_RAYITA = 4;

	/**
	 * Borde muy grueso.
	 */
	public static final short MUY_GORDO = 5;

	/**
	 * Borde doble.
	 */
	public static final short DOBLE = 6;

	/**
	 * Borde punteado.
	 */
	public static final short PUNTEADO = 7;

	/**
	 * Borde raya punto.
	 */
	public static final short RAYA_PUNTO = 9;

	/**
	 * Borde raya punto punto.
	 */
	public static final short RAYA_PUNTO_PUNTO = 11;

}
