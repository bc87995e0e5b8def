/*
 * Stores text fields about one certificate, a renewal Date and an X509Certificate, with plain
 * getters and setters. No field is derived from another: base64, cert, numSerie and subject are
 * set independently, so a caller that changes one must update the others itself.
 */
package org.dalralio.aca2.pojos;

import java.security.cert.X509Certificate;
import java.util.Date;

//Datos de un certificado de la tarjeta
public class DatosCertificado {

	private String cn;
	private String base64;
	private String tipoRenovacion;
	/**
	 * Held as a String, so its format, hexadecimal or decimal, is whatever the caller stores.
	 */
	private String numSerie;
	private String idSlot;
	private String san;
	private String subject;
	private String politica;
	private String numDocumento;
	private String colegio;
	private String ou;
	private Date fechaRenovacion;
	private X509Certificate cert;

	public String getCn() {
		return cn;
	}
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getBase64() {
		return base64;
	}
	public void setBase64(String base64) {
		this.base64 = base64;
	}
	public String getTipoRenovacion() {
		return tipoRenovacion;
	}
	public void setTipoRenovacion(String tipoRenovacion) {
		this.tipoRenovacion = tipoRenovacion;
	}
	public String getNumSerie() {
		return numSerie;
	}
	public void setNumSerie(String numSerie) {
		this.numSerie = numSerie;
	}
	public String getIdSlot() {
		return idSlot;
	}
	public void setIdSlot(String idSlot) {
		this.idSlot = idSlot;
	}
	public String getSan() {
		return san;
	}
	public void setSan(String san) {
		this.san = san;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getPolitica() {
		return politica;
	}
	public void setPolitica(String politica) {
		this.politica = politica;
	}
	public String getNumDocumento() {
		return numDocumento;
	}
	public void setNumDocumento(String numDocumento) {
		this.numDocumento = numDocumento;
	}
	public String getColegio() {
		return colegio;
	}
	public void setColegio(String colegio) {
		this.colegio = colegio;
	}
	public String getOu() {
		return ou;
	}
	public void setOu(String ou) {
		this.ou = ou;
	}
	public Date getFechaRenovacion() {
		return fechaRenovacion;
	}
	/**
	 * The setter keeps the Date object it is given, and the getter returns that same object, so
	 * later changes a caller makes to it change the value held here.
	 */
	public void setFechaRenovacion(Date fechaRenovacion) {
		this.fechaRenovacion = fechaRenovacion;
	}
	public X509Certificate getCert() {
		return cert;
	}
	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}
}
