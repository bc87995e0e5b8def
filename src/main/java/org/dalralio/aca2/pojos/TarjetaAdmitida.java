/*
 * Holds a manufacturer and model string pair with plain accessors, without checks or
 * normalisation.
 */
package org.dalralio.aca2.pojos;

//Modelo de tarjeta admitido
public class TarjetaAdmitida {

	private String fabricante;
	private String modelo;

	public String getFabricante() {
		return fabricante;
	}
	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}
	public String getModelo() {
		return modelo;
	}
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
}
