/*
 * Creates the CSV-backed report data source from a file path, logging the path before opening it.
 */
package com.zaldevik.core.ext.jasperreport.datasource;

import com.zaldevik.core.ext.jasperreport.ExceptionReport;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

public class CSVDatasourceFactory {
	
	static ILog log=LogFactory.getCoreLog(CSVDatasourceFactory.class.getName());
	
	/**
	 * Each call opens a new reader, so each returned source starts at the file's first line.
	 */
	public static JRCSVDataSource getTheDatasource(String rutaCSV) throws ExceptionReport{
		log.debug("  - Mét.getTheDatasource. Parameters: "+rutaCSV);
		return new JRCSVDataSource(rutaCSV);
	}

}
