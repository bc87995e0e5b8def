package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

//Parametros de la configuracion (id, valor)
public class Parametros {

	/**
	 * Live list in insertion order; duplicate ids are kept.
	 */
	private List<Parametro> parametros = new ArrayList<Parametro>();

	public List<Parametro> getParametros() {
		return parametros;
	}
}
