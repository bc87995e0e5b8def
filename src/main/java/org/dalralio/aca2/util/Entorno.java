package org.dalralio.aca2.util;

/**
 * Entornos distintos del de producción (propiedad "entorno").
 */
public enum Entorno {
	/**
	 * There is no production constant. Production is when neither of these values applies.
	 */
	DEMO, INTEGRACION
}
