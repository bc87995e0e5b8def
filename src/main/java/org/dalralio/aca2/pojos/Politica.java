package org.dalralio.aca2.pojos;

//Politica de certificacion: tipo de renovacion (S simple, C con claves nuevas), SAN, ventana de renovacion y plantilla del DN
public class Politica {

	/**
	 * Plain holder; String fields are null until set, and nothing checks tipoRenovacion against
	 * the documented codes.
	 */
	private String nombre;
	private String oidPolitica;
	private String tipoRenovacion;
	private String san;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int diasRenovar;
	private String dn;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getOidPolitica() {
		return oidPolitica;
	}
	public void setOidPolitica(String oidPolitica) {
		this.oidPolitica = oidPolitica;
	}
	public String getTipoRenovacion() {
		return tipoRenovacion;
	}
	public void setTipoRenovacion(String tipoRenovacion) {
		this.tipoRenovacion = tipoRenovacion;
	}
	public String getSan() {
		return san;
	}
	public void setSan(String san) {
		this.san = san;
	}
	public int getDiasRenovar() {
		return diasRenovar;
	}
	public void setDiasRenovar(int diasRenovar) {
		this.diasRenovar = diasRenovar;
	}
	public String getDn() {
		return dn;
	}
	public void setDn(String dn) {
		this.dn = dn;
	}
}
