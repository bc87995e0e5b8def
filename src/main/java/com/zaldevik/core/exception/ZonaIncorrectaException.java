/*
 * Checked exception constructible bare, leaving its message null, or with message text.
 */
package com.zaldevik.core.exception;

/**
 * Excepcion ZonaIncorrecta.
 *
 */

@SuppressWarnings("serial")
public class ZonaIncorrectaException extends Exception {
	public ZonaIncorrectaException(){
		
	}
	
	public ZonaIncorrectaException(String mensaje){
		super(mensaje);
	}

}
