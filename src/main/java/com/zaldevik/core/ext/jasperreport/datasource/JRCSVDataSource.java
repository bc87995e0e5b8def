/*
 * Feeds a report engine rows from a semicolon-separated text file, one line per row. The engine
 * calls next to load the following line into the shared row field, then calls getFieldValue to
 * pick a column from that row by a number taken from the field's name, so next must run before the
 * first field read. Failures from file access or parsing are wrapped in ExceptionReport.
 */
package com.zaldevik.core.ext.jasperreport.datasource;

import com.zaldevik.core.ext.jasperreport.ExceptionReport;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRField;

public class JRCSVDataSource implements JRDataSource{
	String row="";
	LineNumberReader lineNumberReader;
	static ILog log=LogFactory.getCoreLog(JRCSVDataSource.class.getName());
	
	/**
	 * Constructor con un parámetro, para el caso en que se pase como parámetro el path donde
	 * se encuentra el fichero CSV del que alimentaremos el informe.
	 */
	public JRCSVDataSource(String rutaCSV) throws ExceptionReport{
		log.debug("  - Mét. constructor JRCSVDataSource. Parameters: "+rutaCSV);
		try{
			// FileReader decodes with the platform default charset; a missing or unreadable file
			// is wrapped, with its path, in ExceptionReport.
			lineNumberReader=new LineNumberReader(new FileReader(rutaCSV));
		}catch(Exception ex){
			throw new ExceptionReport("Error en la obtención del DataSource para el fichero [ "+rutaCSV+"]. Msg: "+ex.toString());
		}
	}
	
	public Object getFieldValue(JRField jRField) throws ExceptionReport {
		log.debug("  - Mét.getFieldValue. Parameters: "+jRField);
		try{			
			String field=jRField.getName();
			// The column number is everything after the first seven characters of the field name
			// and is 1-based; a non-numeric suffix, a name of seven or fewer characters, or column
			// 0 ends in ExceptionReport.
			int fieldPosition=Integer.parseInt(field.substring(7));
			// The limit -1 keeps empty and trailing fields, so "a;;c;" gives four columns: a,
			// empty, c, empty.
			String[] campos=row.split(";",-1);	// StringTokenizer se salta los campos vacíos
			if(fieldPosition<=campos.length) return campos[fieldPosition-1];
			// Reached only when the number exceeds the column count; returns null if the tokenizer
			// yields no token at that position.
			StringTokenizer st=new StringTokenizer(row,";");
			while (st.hasMoreTokens()){
				fieldPosition--;
				String token=st.nextToken();
				if(fieldPosition==0){
					return token;
				}
			} 
		}catch(Exception ex){
			throw new ExceptionReport("Error en la obtención del campo [ "+jRField.getName()+"]. Msg: "+ex.toString());
		}
		return null;
	}

	public boolean next() throws ExceptionReport{
		log.debug("  - Mét.next");
		try{
			// An empty line counts as the end of data, so rows after a blank line are never read;
			// end of file also returns false.
			if((row=lineNumberReader.readLine())!=null && row.length()>0){
				return true;
			}else{
				return false;
			}
		}catch(Exception ex){
			throw new ExceptionReport("Error en la validación de la siguiente línea del fichero CSV. Msg: "+ex.toString());
		}
	}
}
