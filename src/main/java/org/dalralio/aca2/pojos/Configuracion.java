/*
 * Plain holder for the application configuration: version records, drivers, texts, policies,
 * parameters, Ras and the list of accepted cards. Six getters create an empty object on first
 * access, so callers can fill nested values without checking for null, while parametros, ras and
 * the two URL fields stay null until they are set.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

//Esta clase contiene la configuracion 
public class Configuracion {
	
	private Version version;
	private Version versionApp;
	private Version versionComApp;
	/**
	 * Both URL fields use the Version type, and their getters return null when nothing has been
	 * set.
	 */
	private Version urlDownloadApp;
	private Version urlCondicionesApp;
	private Drivers drivers;
	private Textos textos;
	private Politicas politicas;
	private Parametros parametros;
	private Ras ras;
	/**
	 * Starts empty, so getTarjetasAdmitidas never returns null.
	 */
	private List<TarjetaAdmitida> tarjetasAdmitidas = new ArrayList<TarjetaAdmitida>();
	

	public Version getVersion() {
		
		// Lazy creation means the first get stores a new empty Version, and later calls return
		// that same object.
		if(version == null){
			version = new Version();
		}
		
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	public Version getVersionApp() {
		
		if(versionApp == null){
			versionApp = new Version();
		}
		return versionApp;
	}
	public void setVersionApp(Version version) {
		this.versionApp = version;
	}
	public Version getVersionComApp() {
		
		if(versionComApp == null){
			versionComApp = new Version();
		}
		
		return versionComApp;
	}
	public void setVersionComApp(Version version) {
		this.versionComApp = version;
	}
	
	public Drivers getDrivers() {
		
		if(drivers == null){
			drivers = new Drivers();
		}
		
		return drivers;
	}
	public void setDrivers(Drivers drivers) {
		this.drivers = drivers;
	}
	
	public Textos getTextos(){
		
		if(textos == null){
			textos = new Textos();
		}
		
		return textos;
	}
	public void setTextos(Textos textos) {
		this.textos = textos;
	}
	public Politicas getPoliticas() {
		
		if(politicas == null){
			politicas = new Politicas();
		}
		
		return politicas;
	}
	public void setPoliticas(Politicas politicas) {
		this.politicas = politicas;
	}
	/**
	 * Unlike the getters above, this one creates nothing and may return null.
	 */
	public Parametros getParametros() {
		return parametros;
	}
	public void setParametros(Parametros parametros) {
		this.parametros = parametros;
	}
	public Version getUrlDownloadApp() {
		return urlDownloadApp;
	}
	public void setUrlDownloadApp(Version urlDownloadApp) {
		this.urlDownloadApp = urlDownloadApp;
	}
	public Version getUrlCondicionesApp() {
		return urlCondicionesApp;
	}
	public void setUrlCondicionesApp(Version urlCondicionesApp) {
		this.urlCondicionesApp = urlCondicionesApp;
	}
	public Ras getRas() {
		return ras;
	}
	public void setRas(Ras ras) {
		this.ras = ras;
	}
	
	/**
	 * Appends without checking for duplicates or null.
	 */
	public void admiteTarjeta(TarjetaAdmitida tarjetaAdmitida){
		this.tarjetasAdmitidas.add(tarjetaAdmitida);
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it affect this
	 * configuration.
	 */
	public List<TarjetaAdmitida> getTarjetasAdmitidas(){
		return tarjetasAdmitidas;
	}
}
