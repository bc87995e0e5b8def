package org.dalralio.aca2.pojos;

//Valor simple de la configuracion (version o URL)
public class Version {

	/**
	 * Starts as "" so that getId is non-null until setId(null).
	 */
	private String id = "";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
