/*
 * Checked exception that wraps a cause, with or without its own message.
 */
package com.zaldevik.core.serviceLocator.exception;

/**
 * Error al localizar un recurso JNDI.
 */
@SuppressWarnings("serial")
public class ServiceLocatorException extends Exception {
	public ServiceLocatorException(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}

	/**
	 * With no message of its own, Throwable's constructor uses the cause's toString as the
	 * message.
	 */
	public ServiceLocatorException(Throwable causa) {
		super(causa);
	}
}
