/*
 * Checked exception whose only constructor requires a message, kept by Exception.
 */
package com.zaldevik.core.exception;

/**
 * PRA Exception
 */

@SuppressWarnings("serial")
public class PRAException extends Exception {
	
	public PRAException(String mensaje){
		super(mensaje);
	}
}
