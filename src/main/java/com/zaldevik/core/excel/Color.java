package com.zaldevik.core.excel;

/**
 * Con esta clases podremos definir el tipo y color de letra que quiramos aplicar..
 * 
 *
 */

public final class Color {
	/**
	 * Negro.
	 */
	public static final short NEGRO = 8;

	/**
	 * Blanco.
	 */
	public static final short BLANCO = 9;

	/**
	 * Rojo.
	 */
	public static final short ROJO = 10;

	/**
	 * Azul.
	 */
	public static final short AZUL = 12;

	/**
	 * Marron.
	 */
	public static final short MARRON = 60;

	/**
	 * Amarillo.
	 */
	public static final short AMARILLO = 13;

	/**
	 * Verde chillon.
	 */
	public static final short VERDE_CHILLON = 11;

	/**
	 * Azul verdoso chillon.
	 */
	public static final short AZUL_VERDOSO_CHILLON = 41;

	/**
	 * Verde.
	 */
	public static final short VERDE = 17;

	/**
	 * Oro.
	 */
	public static final short ORO = 51;

	/**
	 * Naranja.
	 */
	public static final short NARANJA = 47;

	/**
	 * Naranja fuerte.
	 */
	public static final short NARANJA_FUERTE = 52;

	/**
	 * Verde amarillo chillon.
	 */
	public static final short VERDE_AMARILLO_CHILLON = 50;

	/**
	 * Azul verdoso.
	 */
	public static final short AZUL_VERDOSO = 49;
	
	/**
	 * Azul chillon.
	 */
	public static final short AZUL_CHILLON = 48;

	/**
	 * Violeta.
	 */
	public static final short VIOLETA = 46;

	/**
	 * Azul gris.
	 */
	public static final short AZUL_GRIS = 54;

	/**
	 * Gris 80%.
	 */
	public static final short GRIS80 = 63;

	/**
	 * Gris 50%.
	 */
	public static final short GRIS50 = 23;

	/**
	 * Gris 40%.
	 */
	public static final short GRIS40 = 55;

	/**
	 * Gris 25%.
	 */
	public static final short GRIS25 = 22;

	/**
	 * Azul oscuro chillon.
	 */
	public static final short AZUL_OSCURO_CHILLON = 62;

	/**
	 * Verde oscuro.
	 */
	public static final short VERDE_OSCURO = 58;

	/**
	 * Azul verdoso oscuro.
	 */
	public static final short AZUL_VERDOSO_OSCURO = 21;

	/**
	 * Azul verdoso chillon oscuro.
	 */
	public static final short AZUL_VERDOSO_CHILLON_OSCURO = 15;

	/**
	 * Verde amarillo oscuro.
	 */
	public static final short VERDE_AMARILLO_OSCURO = 19;

	/**
	 * Azul seco.
	 */
	public static final short AZUL_SECO = 24;

	/**
	 * Amarillo claro.
	 */
	public static final short AMARILLO_CLARO = 26;

	/**
	 * Rojo oscuro.
	 */
	public static final short ROJO_OSCURO = 16;

	/**
	 * Violeta oscuro.
	 */
	public static final short VIOLETA_OSCURO = 20;

	/**
	 * Violeta seco.
	 */
	public static final short VIOLETA_SECO = 25;

	/**
	 * Azul seco claro.
	 */
	public static final short AZUL_SECO_CLARO = 31;

	/**
	 * Verde claro.
	 */
	public static final short VERDE_CLARO = 42;

	/**
	 * Rosa.
	 */
	public static final short ROSA = 29;

	/**
	 * Azul seco morado.
	 */
	public static final short AZUL_SECO_MORADO = 31;

	/**
	 * Rosa oscuro.
	 */
	public static final short ROSA_OSCURO = 61;

	/**
	 * Azul verdoso claro.
	 */
	public static final short AZUL_VERDOSO_CLARO = 40;

	/**
	 * Amarillo chillon.
	 */
	public static final short AMARILLO_CHILLON = 43;

	/**
	 * Azul claro.
	 */
	public static final short AZUL_CLARO = 44;

	/**
	 * Rosa claro.
	 */
	public static final short ROSA_CLARO = 45;

	/**
	 * Violeta chillon.
	 */
	public static final short VIOLETA_CHILLON = 14;

	/**
	 * Verde seco.
	 */
	public static final short VERDE_SECO = 57;

	/**
	 * Negro claro.
	 */
	public static final short NEGRO_CLARO = 59;

	/**
	 * Azul negro.
	 */
	public static final short AZUL_NEGRO = 56;

	/**
	 * Azul oscuro.
	 */
	public static final short AZUL_OSCURO = 18;

	/**
	 * Violeta muy oscuro.
	 */
	public static final short VIOLETA_MUY_OSCURO = 28;

	/**
	 * Azul muy oscuro.
	 */
	public static final short AZUL_MUY_OSCURO = 30;

}
