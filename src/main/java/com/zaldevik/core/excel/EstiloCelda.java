package com.zaldevik.core.excel;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Con esta clase creamos un estilo
 * 
 *
 */
public class EstiloCelda  {

	/**
	 * Holds only the style created by the most recent call. Every method overwrites it, so the
	 * returned reference is the one to keep.
	 */
	private HSSFCellStyle estilo;
	
	/**
	 * Definir el estilo básico.
	 */
	public HSSFCellStyle getCelda(HSSFWorkbook wb) {
		// Each call adds a new style to the style table of wb, and .xls files hold a limited
		// number of styles. Create a style once and share it among cells instead of calling this
		// per cell. Apply the style only to cells of wb.
		this.estilo= wb.createCellStyle();
		return estilo;
	}

	/**
	 * Definir el estilo básico con alineación horizontal y vertical.
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 */
	public HSSFCellStyle getCeldaAlineacion(short horizontal, short vertical, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		// horizontal and vertical are HSSFCellStyle alignment constants, applied as given without
		// any check.
		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);
		
		return estilo;
	}

	/**
	 * Definir el estilo con bordes (grosor)
	 * 
	 * @param borde
	 *            Borde.
	 */
	public HSSFCellStyle getCeldaConBordes(short borde, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// The same border style goes on all four sides. borde is a border style code such as
		// Borde.FINO.
		estilo.setBorderBottom(borde);
		estilo.setBorderLeft(borde);
		estilo.setBorderRight(borde);
		estilo.setBorderTop(borde);
		
		return estilo;
	}

	/**
	 * Definir el estilo con bordes (grosor) y alineacion
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 * @param borde
	 *            Borde.
	 */
	public HSSFCellStyle getCeldaConBordesAlineacion(short horizontal, short vertical, short borde, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		estilo.setBorderBottom(borde);
		estilo.setBorderLeft(borde);
		estilo.setBorderRight(borde);
		estilo.setBorderTop(borde);
		
		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);
		
		return estilo;
	}

	/**
	 * Definir el estilo con bordes.
	 * 
	 * @param superior
	 *            Borde superior.
	 * @param inferior
	 *            Borde inferior.
	 * @param izquierda
	 *            Borde izquierda.
	 * @param derecha
	 *            Borde derecha.
	 * @param borde
	 *            Borde.
	 */
	public HSSFCellStyle getCeldaConBordesDefinidos(boolean superior,
			boolean inferior, boolean izquierda, boolean derecha, short borde, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// A side that is not selected gets Borde.FINO, not an empty border, so false means a thin
		// line rather than none.
		if (inferior)
			estilo.setBorderBottom(borde);
		else
			estilo.setBorderBottom(Borde.FINO);

		if (izquierda)
			estilo.setBorderLeft(borde);
		else
			estilo.setBorderLeft(Borde.FINO);

		if (derecha)
			estilo.setBorderRight(borde);
		else
			estilo.setBorderRight(Borde.FINO);

		if (superior)
			estilo.setBorderTop(borde);
		else
			estilo.setBorderTop(Borde.FINO);

		return estilo;
	}

	/**
	 * Definir el estilo con bordes y alineacion.
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 * @param superior
	 *            Borde superior.
	 * @param inferior
	 *            Borde inferior.
	 * @param izquierda
	 *            Borde izquierda.
	 * @param derecha
	 *            Borde derecha.
	 * @param borde
	 *            Borde.
	 */
	public HSSFCellStyle getCeldaConBordesDefinidosAlineacion(short horizontal,
			short vertical, boolean superior, boolean inferior,
			boolean izquierda, boolean derecha, short borde, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// Same rule as getCeldaConBordesDefinidos: unselected sides fall back to Borde.FINO.
		if (inferior)
			estilo.setBorderBottom(borde);
		else
			estilo.setBorderBottom(Borde.FINO);

		if (izquierda)
			estilo.setBorderLeft(borde);
		else
			estilo.setBorderLeft(Borde.FINO);

		if (derecha)
			estilo.setBorderRight(borde);
		else
			estilo.setBorderRight(Borde.FINO);

		if (superior)
			estilo.setBorderTop(borde);
		else
			estilo.setBorderTop(Borde.FINO);

		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);

		return estilo;
	}

	/**
	 * Definir el estilo de color
	 * 
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColor(short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// color is a palette index. With SOLID_FOREGROUND the cell is painted with the foreground
		// color, and without setFillPattern neither color would show. The background gets the same
		// index.
		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		return estilo;
	}

	/**
	 * Definir el estilo de color con alineación
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColorAlineacion(short horizontal,
			short vertical, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// The fill is set the same way as in getCeldaColor, and alignment is applied afterwards.
		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);

		return estilo;
	}
	
	/**
	 * Definir el estilo de color con bordes.
	 * 
	 * 
	 * @param borde
	 *            Borde.
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColorConBordes(short borde, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// Uniform borders as in getCeldaConBordes, then the same solid fill as getCeldaColor.
		estilo.setBorderBottom(borde);
		estilo.setBorderLeft(borde);
		estilo.setBorderRight(borde);
		estilo.setBorderTop(borde);
		
		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		return estilo;
	}

	/**
	 * Definir el estilo de color con bordes y alineación
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 * @param borde
	 *            Borde.
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColorConBordesAlineacion(short horizontal, short vertical, short borde, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();
		
		// Uniform borders, a solid fill and then alignment. None of these setters depends on the
		// order of the others.
		estilo.setBorderBottom(borde);
		estilo.setBorderLeft(borde);
		estilo.setBorderRight(borde);
		estilo.setBorderTop(borde);
		
		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);

		return estilo;
	}


	/**
	 * Definir el estilo con bordes y color.
	 * 
	 * @param superior
	 *            Borde superior.
	 * @param inferior
	 *            Borde inferior.
	 * @param izquierda
	 *            Borde izquierda.
	 * @param derecha
	 *            Borde derecha.
	 * @param borde
	 *            Borde.
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColorConBordesDefinidos(boolean superior,
			boolean inferior, boolean izquierda, boolean derecha, short borde, short color, HSSFWorkbook wb) {

		this.estilo= wb.createCellStyle();

		// Unselected sides fall back to Borde.FINO here too.
		if (inferior)
			estilo.setBorderBottom(borde);
		else
			estilo.setBorderBottom(Borde.FINO);

		if (izquierda)
			estilo.setBorderLeft(borde);
		else
			estilo.setBorderLeft(Borde.FINO);

		if (derecha)
			estilo.setBorderRight(borde);
		else
			estilo.setBorderRight(Borde.FINO);

		if (superior)
			estilo.setBorderTop(borde);
		else
			estilo.setBorderTop(Borde.FINO);

		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		return estilo;
	}

	/**
	 * Definir el estilo de color, borde y alineación..
	 * 
	 * @param horizontal
	 *            Alineación horizontal.
	 * @param vertical
	 *            Alineación vertical.
	 * @param superior
	 *            Borde superior.
	 * @param inferior
	 *            Borde inferior.
	 * @param izquierda
	 *            Borde izquierda.
	 * @param derecha
	 *            Borde derecha.
	 * @param borde
	 *            Borde.
	 * @param color
	 *            Color.
	 */
	public HSSFCellStyle getCeldaColorConBordesDefinidosAlineacion(short horizontal,
			short vertical, boolean superior, boolean inferior,
			boolean izquierda, boolean derecha, short borde, short color, HSSFWorkbook wb) {
		
		this.estilo= wb.createCellStyle();
		// Unselected sides fall back to Borde.FINO here too.
		if (inferior)
			estilo.setBorderBottom(borde);
		else
			estilo.setBorderBottom(Borde.FINO);
		if (izquierda)
			estilo.setBorderLeft(borde);
		else
			estilo.setBorderLeft(Borde.FINO);
		if (derecha)
			estilo.setBorderRight(borde);
		else
			estilo.setBorderRight(Borde.FINO);
		if (superior)
			estilo.setBorderTop(borde);
		else
			estilo.setBorderTop(Borde.FINO);
		estilo.setFillBackgroundColor(color);
		estilo.setFillForegroundColor(color);
		estilo.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		estilo.setAlignment(horizontal);
		estilo.setVerticalAlignment(vertical);
		return estilo;
	}

}
