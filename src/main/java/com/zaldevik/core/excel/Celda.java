/*
 * Pairs a POI cell style with a column count; Elemento extends it, so every element carries both.
 */
package com.zaldevik.core.excel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;

/**
 * Con esta clase estamos definiendo un estilo de celda;
 * 
 */
class Celda{

	private HSSFCellStyle estiloCelda;
	
	/**
	 * Starts at 1 and the setter stores any value unchecked.
	 */
	private int columnas=1;
	
	public HSSFCellStyle getEstiloCelda() {
		return estiloCelda;
	}

	public void setEstiloCelda(HSSFCellStyle estiloCelda) {
		this.estiloCelda = estiloCelda;
	}

	public int getColumnas() {
		return columnas;
	}

	public void setColumnas(int columnas) {
		this.columnas = columnas;
	}

}
