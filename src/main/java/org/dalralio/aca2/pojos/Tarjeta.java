/*
 * Groups a slot id, a remaining PIN attempt count and a list of certificate data, with plain
 * accessors.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

//Datos de una tarjeta: slot, intentos de PIN y certificados
public class Tarjeta {

	private Integer numIntentosPin;
	private String idSlot;
	/**
	 * Starts as an empty list. The setter replaces the list itself, so after
	 * setDatosCertificado(null) the getter returns null.
	 */
	private List<DatosCertificado> datosCertificado = new ArrayList<DatosCertificado>();

	public Integer getNumIntentosPin() {
		return numIntentosPin;
	}
	public void setNumIntentosPin(Integer numIntentosPin) {
		this.numIntentosPin = numIntentosPin;
	}
	public String getIdSlot() {
		return idSlot;
	}
	public void setIdSlot(String idSlot) {
		this.idSlot = idSlot;
	}
	public List<DatosCertificado> getDatosCertificado() {
		return datosCertificado;
	}
	public void setDatosCertificado(List<DatosCertificado> datosCertificado) {
		this.datosCertificado = datosCertificado;
	}
}
