package com.zaldevik.core.ext.jasperreport;

import com.zaldevik.core.ext.jasperreport.datasource.JRCSVDataSource;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.Map;

/**
 * The REPORT_ strings are the type values that exportReport and generarBAOS take, and they are
 * compared as plain strings. The export methods work on the report a generaReport call filled, so
 * one of those must run first. The parameters map is raw, so its keys and values are not
 * type-checked at compile time.
 */
public interface IReport {
	/**
	 * PDF type report.
	 */
	public static final String REPORT_PDF = "PDF";
	
	/**
	 * HTML type report.
	 */
	public static final String REPORT_HTML = "HTML";
	
	/**
	 * XML type report.
	 */
	public static final String REPORT_XML = "XML";
	
	/**
	 * XLS type report.
	 */
	public static final String REPORT_XLS = "XLS";
	
	/**
	 * CSV type report.
	 */
	public static final String REPORT_CSV = "CSV";
	
	/**
	 * ISO-8859-1 encoding.
	 */
	public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
	
	
	/**
	 * Generate a report using a valid DB connection Object.
	 * @param	con Connection Object.
	 * @param	parameters Report parameters.
	 * @throws	ExceptionReport If the report cannot be filled.
	 */
	public void generaReport(Connection con, Map parameters) throws ExceptionReport;
	
	/**
	 * Generate a report using a JRCSVDataSource Object.
	 * @param	jrCSVDS JRCSVDataSource Object.
	 * @throws	ExceptionReport If the report cannot be filled.
	 */
	public void generaReport(JRCSVDataSource jrCSVDS) throws ExceptionReport;
	
	/**
	 * Export the generate report to a file
	 * @param fileType Type of file to create: PDF, HTML, XML, XLS, CSV.
	 * @param sFilePath File path to create
	 * @param sFileName File name
	 * @throws ExceptionReport
	 */	
	public void exportReport(String fileType, String sFilePath, String sFileName) throws ExceptionReport;
	
	
	/**
	 * This method allows export the generated report the a BAOS (ByteArrayOutputStream) Object
	 * and returned them
	 * 
	 * @param tipoInforme Type of report to export: PDF, HTML, XML, XLS, CSV.
	 * @return BAOS Object with the exported report, or null if the type is not supported
	 * @throws ExceptionReport If occurs an exception during the export of the file
	 * @see ExceptionReport
	 * @see ByteArrayOutputStream
	 */
	public ByteArrayOutputStream generarBAOS(String tipoInforme) throws ExceptionReport;

}
