/*
 * Checked exception built either without a message, leaving it null, or with one.
 */
package com.zaldevik.core.exception;

/**
 * Excepcion UsuLoginIncorrecto.
 *
 */

@SuppressWarnings("serial")
public class UsuLoginIncorrectoException extends Exception {
	public UsuLoginIncorrectoException(){
		
	}
	
	public UsuLoginIncorrectoException(String mensaje){
		super(mensaje);	
	}
}
