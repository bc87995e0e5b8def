package com.zaldevik.core.sesion;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Objeto de sesion del usuario: los menus (MenuTO) de los sistemas a los que tiene acceso.
 */
public class SesionTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList menus = new ArrayList();

	public SesionTO(ArrayList menus) {
		// Keeps the caller's list itself, not a copy; null replaces the empty default list.
		this.menus = menus;
	}

	public ArrayList getMenus() {
		return menus;
	}
}
