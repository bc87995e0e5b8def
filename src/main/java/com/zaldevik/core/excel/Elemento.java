package com.zaldevik.core.excel;

import java.util.Calendar;
import java.util.Date;

/**
 * Con esta clase podremos definir el objecto que queremos insertar y su formato, ya que podremos definir si queremos insertar un String, una formula, etc...
 * 
 *
 */
public class Elemento extends Celda {
	/**
	 * Nombre del elemento
	 */
	private Object nombre;

	/**
	 * Tipo de elemento
	 */
	private int tipo;

	/**
	 * Constructor del elemento para los valores boolean
	 * 
	 * @param nombre
	 *            Objeto boolean
	 */
	public Elemento(boolean nombre) {
		// Booleans share the NUMERO tag with numbers and dates. crearFilaElementos picks the
		// setCellValue overload from the runtime class.
		this.nombre = new Boolean(nombre);
		// tipo is passed straight to HSSFCell.setCellType and compared with the HSSFCell cell type
		// constants, so the Tipo values must equal them.
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Constructor del elemento para los valores numericos
	 * 
	 * @param nombre
	 *            Objeto double
	 */
	public Elemento(double nombre) {
		this.nombre = new Double(nombre);
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Constructor del elemento para los valores String
	 * 
	 * @param nombre
	 *            Objeto String
	 */
	public Elemento(String nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.STRING;
	}

	/**
	 * Constructor del elemento para los valores date
	 * 
	 * @param nombre
	 *            Objeto date
	 */
	public Elemento(Date nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Constructor del elemento para los valores Calendar
	 * 
	 * @param nombre
	 *            Objeto calendar
	 */
	public Elemento(Calendar nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Constructor del elemento para los valores Formula
	 * 
	 * @param nombre
	 *            Objeto Formula
	 */
	public Elemento(Formula nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.FORMULA;
	}

	/**
	 * Obtener el nombre del objeto (Number,String o Date)
	 * 
	 * @return nombre Objeto
	 */
	public Object getNombre() {
		return nombre;
	}

	/**
	 * Definir el valor del nombre para valores boolean
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(boolean nombre) {
		// Every setter replaces tipo together with nombre. Changing one without the other would
		// make crearFilaElementos cast the value to the wrong class.
		this.nombre = new Boolean(nombre);
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Definir el valor del nombre para valores numericos
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(double nombre) {
		this.nombre = new Double(nombre);
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Definir el valor del nombre para valores String
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.STRING;
	}

	/**
	 * Definir el valor del nombre para valores Calendar
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(Calendar nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Definir el valor del nombre para valores Date
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(Date nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.NUMERO;
	}

	/**
	 * Definir el valor del nombre para Formula
	 * 
	 * @param nombre
	 *            objeto a definir
	 */
	public void setNombre(Formula nombre) {
		this.nombre = nombre;
		this.tipo = Tipo.FORMULA;
	}

	/**
	 * Tipo, usado para saber lo que es el objeto
	 * 
	 * @return 0:Number, 1:String, 2:Formula
	 */
	public int getTipo() {
		return tipo;
	}

	/**
	 * Almacena el tipo de objeto que es
	 * 
	 * @param tipo
	 *            0:Number, 1:String, 2:Formula
	 */
	protected void setTipo(int tipo) {
		// The caller must keep tipo consistent with the class of nombre: STRING needs a String and
		// FORMULA a Formula. NUMERO with any other class leaves the cell empty.
		this.tipo = tipo;
	}
}
