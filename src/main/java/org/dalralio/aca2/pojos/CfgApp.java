package org.dalralio.aca2.pojos;

//Configuracion local de la aplicacion: sistema operativo y librerias PKCS#11
public class CfgApp {

	/**
	 * Plain holder with no validation; both fields stay null until set.
	 */
	private String so;
	private String dll;

	public String getSo() {
		return so;
	}
	public void setSo(String so) {
		this.so = so;
	}
	public String getDll() {
		return dll;
	}
	public void setDll(String dll) {
		this.dll = dll;
	}
}
