package com.zaldevik.core.excel;

/**
 * Con esta clase definimos una formula para insertar en una celda (por ejemplo "SUM(A1:A3)").
 *
 */
public class Formula {
	/**
	 * Texto de la formula, sin el signo igual
	 */
	private String formula;

	/**
	 * Constructor de la formula
	 * 
	 * @param formula
	 *            texto de la formula
	 */
	public Formula(String formula) {
		// Nothing is checked here. A null or malformed formula only fails when crearFilaElementos
		// writes the cell.
		this.formula = formula;
	}

	/**
	 * Obtener el texto de la formula
	 * 
	 * @return formula
	 */
	public String getFormula() {
		return formula;
	}
}
