package org.dalralio.aca2.util;

/**
 * Sistemas operativos que se distinguen por el comienzo de "os.name".
 */
public enum SO {
	/**
	 * Only Windows is told apart. Every other system has no constant.
	 */
	WINDOWS
}
