package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

//Autoridades de registro de la configuracion
public class Ras {

	/**
	 * Starts empty. getRas returns the live list for callers to fill.
	 */
	private List<Ra> ras = new ArrayList<Ra>();

	public List<Ra> getRas() {
		return ras;
	}
}
