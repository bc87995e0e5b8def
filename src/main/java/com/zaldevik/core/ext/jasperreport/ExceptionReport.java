/*
 * Specializes the JasperReports JRException so report errors carry a given message.
 */
package com.zaldevik.core.ext.jasperreport;

import net.sf.jasperreports.engine.JRException;

@SuppressWarnings("serial")
public class ExceptionReport extends JRException{
	
	public ExceptionReport(String mensaje){
		
		super(mensaje);
		
	}
}
