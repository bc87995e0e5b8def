package com.zaldevik.core.security.firmaPdf.exceptions;

public class FirmarPdfKOException extends Exception {

	String texto;
	public FirmarPdfKOException(String string) {
		this.texto = string;
	}
	public String toString(){
		return this.texto;
	}

}
