/*
 * Holds one id and value pair as strings, set and read through plain accessors.
 */
package org.dalralio.aca2.pojos;

//Parametro de la configuracion
public class Parametro {

	private String id;
	private String value;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
