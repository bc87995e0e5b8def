package com.zaldevik.core.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ManejarPOI {

	/**
	 * Crea un Workbook vacío.
	 * @return Workbook.
	 */
	public HSSFWorkbook crearWorkbook(){
		HSSFWorkbook wb = new HSSFWorkbook();
		return wb;
	}

	/**
	 * Crea un Workbook a partir de un excel.
	 * @param   file que contiene el excel.
	 * @return  Workbook con la información del excel.
	 * @throws  IOException Si no puede leer el fichero.
	 */
	public HSSFWorkbook crearWorkbook(File file) throws IOException{
		FileInputStream fis = new FileInputStream(file);
		try {
			// POIFSFileSystem reads the whole stream when built, so closing fis afterwards leaves
			// wb complete.
			POIFSFileSystem poifs = new POIFSFileSystem(fis);

			HSSFWorkbook wb = new HSSFWorkbook(poifs);
			return wb;
		} finally {
			fis.close();
		}
	}

	/**
	 * Crea una hoja sin nombre.
	 * @param   wb Workbook.
	 * @return  Sheet.
	 */
	public HSSFSheet crearHoja(HSSFWorkbook wb){
		HSSFSheet sheet = wb.createSheet();

		return sheet;
	}

	/**
	 * Crea una hoja con nombre.
	 * @param   wb Workbook.
	 * @param   nombre del la hoja.
	 * @return  Sheet.
	 */
	public HSSFSheet crearHoja(HSSFWorkbook wb, String nombre){
		HSSFSheet sheet = wb.createSheet(nombre);

		return sheet;
	}

	/**
	 * Recupera una hoja a través de su índice.
	 * @param   wb Workbook.
	 * @param   index índice de la hoja.
	 * @return  Sheet.
	 */
	public HSSFSheet conseguirHoja(HSSFWorkbook wb, int index){
		HSSFSheet sheet = wb.getSheetAt(index);

		return sheet;
	}

	/**
	 * Recupera una hoja a través de su nombre.
	 * @param   wb Workbook.
	 * @param   nombre de la hoja.
	 * @return  Sheet.
	 */
	public HSSFSheet conseguirHoja(HSSFWorkbook wb, String nombre){
		// getSheet returns null when no sheet has this name.
		HSSFSheet sheet = wb.getSheet(nombre);

		return sheet;
	}

	/**
	 * Crea una fila con las celdas de los elementos.
	 * @param wb Workbook.
	 * @param sheet Sheet que recibirá la fila.
	 * @param elo array de elementos (Elemento[]).
	 */
	public void crearFilaElementos(HSSFWorkbook wb, HSSFSheet sheet, Elemento[] elo){

		// getLastRowNum is 0 both for an empty sheet and for one whose only row is 0, so the
		// physical count decides. An empty sheet gives row 0, and rows 0 to 4 give row 5. An empty
		// elo still adds a blank row.
		HSSFRow row = sheet.createRow(sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1);	// Añade una fila más
		int contador = 0;

		for(int x = 0; x < elo.length; x++){
			HSSFCell celda = null;

			// The loop runs right to left so that celda ends on the leftmost cell, which receives
			// the value. Every merged cell gets the style so borders cover the whole region. A
			// columnas value of 1 or less gives a single cell.
			if(elo[x].getColumnas() > 1){
				// Si las columnas son mayor que una creamos tantas celdas como indica columnas.
				for(int i = elo[x].getColumnas()-1; i >= 0; i--){
					celda = row.createCell((short)(contador+i));
					// Si el estilo no es nulo se lo ponemos a la celda
					if(elo[x].getEstiloCelda() != null)
						celda.setCellStyle(elo[x].getEstiloCelda());
				}
				// Example: contador 2 and columnas 3 create cells 4, 3 and 2, then contador
				// becomes 5 and the region spans columns 2 to 4.
				contador += elo[x].getColumnas();	// número de columnas
				// Unir celdas
				sheet.addMergedRegion(new Region(row.getRowNum(), (short)(contador-elo[x].getColumnas()),row.getRowNum(), (short)(contador-1)));
			}
			else{
				celda = row.createCell((short)contador++);
				// Si el estilo no es nulo se lo ponemos a la celda
				if(elo[x].getEstiloCelda() != null)
					celda.setCellStyle(elo[x].getEstiloCelda());
			}
			celda.setCellType(elo[x].getTipo());
			switch(elo[x].getTipo()){
				case HSSFCell.CELL_TYPE_NUMERIC :
					// Any class other than these four leaves the cell without a value.
					Object obj = elo[x].getNombre(); 
					if(obj instanceof Boolean){
						celda.setCellValue(((Boolean)obj).booleanValue());
					}
					else if(obj instanceof Double){
						celda.setCellValue(((Double)obj).doubleValue());
					}
					else if(obj instanceof Calendar){
						celda.setCellValue((Calendar)obj);
					}
					else if(obj instanceof Date){
						celda.setCellValue((Date)obj);
					}
					break;
				case HSSFCell.CELL_TYPE_STRING :
					celda.setCellValue((String)elo[x].getNombre());
					break;
				case HSSFCell.CELL_TYPE_FORMULA :
					celda.setCellFormula(((Formula)elo[x].getNombre()).getFormula());
			}
		}
	}
}
