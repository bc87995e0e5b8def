/*
 * Holds a header and a table as one document, the unit ManejarJDOM reads and writes. Both fields
 * are null after the empty constructor.
 */
package com.zaldevik.core.xml;

public class Documento 
{
	private Cabecera cabecera;
	
	private Tabla tabla;

	public Documento()
	{
	}
	
	public Documento(Cabecera cabecera, Tabla tabla)
	{
		this.cabecera = cabecera;
		this.tabla = tabla;
	}
	
	public Cabecera getCabecera() {
		return cabecera;
	}
	
	public void setCabecera(Cabecera cabecera) {
		this.cabecera = cabecera;
	}
	
	public Tabla getTabla() {
		return tabla;
	}
	
	public void setTabla(Tabla tabla) {
		this.tabla = tabla;
	}
}
