/*
 * Checked exception for PDF signing failures, holding one text message.
 */
package com.zaldevik.core.security.firmaPdf.exceptions;

public class FirmarPdfKOException extends Exception {

	String texto;
	public FirmarPdfKOException(String texto) {
		this.texto = texto;
	}
	/**
	 * Returns the stored text alone, with no class name.
	 */
	public String toString(){
		return this.texto;
	}

}
