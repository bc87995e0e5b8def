/*
 * Holds four strings (an id, a code, a description and an abbreviation) with plain getters and
 * setters and no checks. Each stays null until set.
 */
package org.dalralio.aca2.pojos;

//Autoridad de registro (colegio)
public class Ra {

	private String id;
	private String codigo;
	private String descripcion;
	private String abreviatura;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getAbreviatura() {
		return abreviatura;
	}
	public void setAbreviatura(String abreviatura) {
		this.abreviatura = abreviatura;
	}
}
