/*
 * Plain holder for a MIME reader and four of its nodes, filled and read through setters and
 * getters that do no checks. Each field stays null until its setter is called.
 */
package com.zaldevik.core.security.firma.iaik.util;

import es.satec.commons.mime.lectura.LectorMime;
import es.satec.commons.mime.lectura.NodoMime;

/**
 * Nodos del correo firmado exterior (firma del servidor).
 */
public class emlSigned1TO {

	/**
	 * The fields are package-private, so code in this package can read or write them without going
	 * through the accessors.
	 */
	LectorMime lm;
	NodoMime nodoRaiz;
	NodoMime nodoO;
	NodoMime nodoOO;
	NodoMime nodoO1;

	public LectorMime getLm() {
		return lm;
	}

	public void setLm(LectorMime lm) {
		this.lm = lm;
	}

	public NodoMime getNodoRaiz() {
		return nodoRaiz;
	}

	public void setNodoRaiz(NodoMime nodoRaiz) {
		this.nodoRaiz = nodoRaiz;
	}

	public NodoMime getNodoO() {
		return nodoO;
	}

	public void setNodoO(NodoMime nodoO) {
		this.nodoO = nodoO;
	}

	public NodoMime getNodoOO() {
		return nodoOO;
	}

	public void setNodoOO(NodoMime nodoOO) {
		this.nodoOO = nodoOO;
	}

	public NodoMime getNodoO1() {
		return nodoO1;
	}

	public void setNodoO1(NodoMime nodoO1) {
		this.nodoO1 = nodoO1;
	}
}
