package com.zaldevik.core.excel;

import org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * Clase Tipo que indica los tipos con los que se trabaja al crear una celda desde un
 * elemento.
 *
 */
public final class Tipo {
	/**
	 * Tipo numérico.
	 */
	public static final int NUMERO = HSSFCell.CELL_TYPE_NUMERIC;
	/**
	 * Tipo cadena de caracteres.
	 */
	public static final int STRING = HSSFCell.CELL_TYPE_STRING;
	/**
	 * Tipo formula.
	 */
	public static final int FORMULA = HSSFCell.CELL_TYPE_FORMULA;
}
