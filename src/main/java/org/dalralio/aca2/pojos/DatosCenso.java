/*
 * Carries two surnames, a given name and a membership number as strings, with plain getters and
 * setters that do no checks. Each field stays null until it is set.
 */
package org.dalralio.aca2.pojos;

//Datos del censo de colegiados que devuelve el servicio
public class DatosCenso {

	private String apellido1;
	private String apellido2;
	private String nombre;
	/**
	 * Kept as text, so leading zeros survive.
	 */
	private String numColegiado;

	public String getApellido1() {
		return apellido1;
	}
	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}
	public String getApellido2() {
		return apellido2;
	}
	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNumColegiado() {
		return numColegiado;
	}
	public void setNumColegiado(String numColegiado) {
		this.numColegiado = numColegiado;
	}
}
