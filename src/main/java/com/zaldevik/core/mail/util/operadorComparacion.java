/*
 * Holds six integer constants, numbered 1 to 6, under comparison-operator names; the class defines
 * nothing else.
 */
package com.zaldevik.core.mail.util;

public class operadorComparacion {
	public static final int MENOR_IGUAL =	1;
	public static final int MENOR =			2;
	public static final int IGUAL =			3;
	public static final int DISTINTO =		4;
	public static final int MAYOR =			5;
	public static final int MAYOT_IGUAL =	6;
}
