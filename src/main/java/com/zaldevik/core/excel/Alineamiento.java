package com.zaldevik.core.excel;

/**
 * Con esta clase podremos definir la alineacion que quiramos de nuestras celdas.
 * 
 *
 */
public final class Alineamiento {

	/**
	 * Tablas de posiciones horizontales
	 */
	/**
	 * Lado izquierdo.
	 */
	public static final short HOR_IZQUIERDA = 1;

	/**
	 * Centrado.
	 */
	public static final short HOR_CENTRADO = 2;

	/**
	 * Derecha.
	 */
	public static final short HOR_DERECHA = 3;

	/**
	 * Justificado.
	 */
	public static final short HOR_JUSTIFICADO = 5;

	/**
	 * Tablas de posiciones verticales
	 */
	/**
	 * Arriba.
	 */
	public static final short VER_ARRIBA = 0;

	/**
	 * Centrado.
	 */
	public static final short VER_CENTRADO = 1;

	/**
	 * Abajo.
	 */
	public static final short VER_ABAJO = 2;

	/**
	 * Justificado.
	 */
	public static final short VER_JUSTIFICADO = 3;

}
