package com.zaldevik.core.ext.jasperreport;

import com.zaldevik.core.ext.jasperreport.datasource.JRCSVDataSource;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

/**
 * Clase que implementa la interfaz para generar informes.
 * 
 */

public class ImplReport implements IReport{

	static String COMPILED_FILE;
	private JasperPrint jasperPrint = null;
	static ILog log = LogFactory.getCoreLog(ImplReport.class.getName());

	// Constructor
	public ImplReport(String fichero){
		log.debug(new StringBuffer("  - Constructor ImplReport. Parameter: ")
			.append(fichero).toString());
		COMPILED_FILE = fichero;
		log.debug(new StringBuffer("  - Fichero jasper: ").append(COMPILED_FILE)
			.toString());
	}

	/* (non-Javadoc)
	 * @see IReport#generaReport(java.sql.Connection, java.util.Map)
	 */
	public void generaReport(Connection con, Map parameters) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generaReport. Parameters: ").append(con)
			.append(", ").append(parameters).toString());
		try{
			if(con != null){
				log.debug("  - Mét.generaReport. Generando report");
				// Obtenemos el report para que pueda ser lanzado
				jasperPrint = JasperManager.fillReport(COMPILED_FILE, parameters, con);
				log.debug("  - Mét.generaReport. Report generado");
			}
		}catch(JRException e){
			e.printStackTrace();
			throw new ExceptionReport(new StringBuffer("Error en la generación del informe con conexión a BB.DD.. Msg: ")
				.append(e.toString()).toString());
		}
	}

	public void generaReport(JRCSVDataSource jrCSVDS) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generaReport. Parameters: ").append(jrCSVDS).toString());
		try{
			if(jrCSVDS != null){
				log.debug("  - Mét.generaReport. Generando report");
				jasperPrint = JasperManager.fillReport(COMPILED_FILE, null, jrCSVDS);
				log.debug("  - Mét.generaReport. Report generado");
			}
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la generación del informe con DataSource. Msg: ")
				.append(e.toString()).toString());
		}
	}

	public void exportReport(String fileType, String sFilePath, String sFileName) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.exportReport. Parameters: ")
			.append(fileType).append(", ").append(sFilePath).append(", ")
			.append(sFileName).toString());
		if (fileType.equals(IReport.REPORT_PDF)) {
			exportToPDFFile(new JRPdfExporter(), sFilePath + File.separator + sFileName);
		} else if (fileType.equals(IReport.REPORT_HTML)) {
			exportToHTMLFile(new JRHtmlExporter(), sFilePath + File.separator + sFileName);
		} else if (fileType.equals(IReport.REPORT_XML)) {
			exportToXMLFile(new JRXmlExporter(), sFilePath + File.separator + sFileName, IReport.ENCODING_ISO_8859_1);
		} else if (fileType.equals(IReport.REPORT_XLS)) {
			exportToXLSFile(new JRXlsExporter(), sFilePath + File.separator + sFileName);
		} else if (fileType.equals(IReport.REPORT_CSV)){
			exportToCSVFile(new JRCsvExporter(), sFilePath + File.separator + sFileName);
		}
		log.debug("  - Mét.exportReport. Fin de la exportación del report");
	}

	private void exportToPDFFile(JRPdfExporter pdfExporter, String sReport) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.exportToPDFFile. Parameters: ")
			.append(pdfExporter).append(", ").append(sReport).toString());
		pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		pdfExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);

		try {
			log.debug("  - Mét.exportToPDFFile. Exportando el report");
			pdfExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la exportación del informe (PDF). Msg: ")
				.append(e.toString()).toString());
		}
	}

	private void exportToHTMLFile(JRHtmlExporter htmlExporter, String sReport) throws ExceptionReport {
		System.out.println(new StringBuffer("  - Mét.exportToHTMLFile. Parameters: ")
			.append(htmlExporter).append(", ").append(sReport).toString());
		htmlExporter.setParameter(JRExporterParameter.JASPER_PRINT,	jasperPrint);
		htmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,	sReport);
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.TRUE);
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);

		try {
			log.debug("  - Mét.exportToHTMLFile. Exportando el report");
			htmlExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la exportación del informe (HTML). Msg: ")
				.append(e.toString()).toString());
		}
	}

	private void exportToXMLFile(JRXmlExporter xmlExporter, String sReport, String encoding) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.exportToXMLFile. Parameters: ")
			.append(xmlExporter).append(", ").append(sReport).append(", ")
			.append(encoding).toString());
		xmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		xmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
		xmlExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);

		try {
			log.debug("  - Mét.exportToXMLFile. Exportando el report");
			xmlExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la exportación del informe (XML). Msg: ")
				.append(e.toString()).toString());
		}
	}

	private void exportToXLSFile(JRXlsExporter xlsExporter, String sReport) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.exportToXLSFile. Parameters: ")
			.append(xlsExporter).append(", ").append(sReport).toString());
		xlsExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		xlsExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
		xlsExporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
		xlsExporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);

		try {
			log.debug("  - Mét.exportToXLSFile. Exportando el report");
			xlsExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la exportación del informe (XLS). Msg: ")
				.append(e.toString()).toString());
		}
	}

	private void exportToCSVFile(JRCsvExporter csvExporter, String sReport) throws ExceptionReport{
		
		log.debug(new StringBuffer("  - Mét.exportToCSVFile. Parameters: ")
			.append(csvExporter).append(", ").append(sReport).toString());
		csvExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		csvExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
		try{
			log.debug("  - Mét.exportToCSVFile. Exportando el report");
			csvExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la exportación del informe (CSV). Msg: ")
				.append(e.toString()).toString());
		}
	}

	public ByteArrayOutputStream generarBAOS(String tipoInforme) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generarBAOS. Parameters: ")
			.append(tipoInforme).toString());
		ByteArrayOutputStream baos = null;

		if (tipoInforme.equals(IReport.REPORT_PDF)) {
			baos = generarBAOSPDF(new JRPdfExporter());
		} else if (tipoInforme.equals(IReport.REPORT_HTML)) {
			baos = generarBAOSHTML(new JRHtmlExporter());
		} else if (tipoInforme.equals(IReport.REPORT_XML)) {
			baos = generarBAOSXML(new JRXmlExporter(), IReport.ENCODING_ISO_8859_1);
		} else if (tipoInforme.equals(IReport.REPORT_XLS)) {
			baos = generarBAOSXLS(new JRXlsExporter());
		} else if (tipoInforme.equals(IReport.REPORT_CSV)) {
			baos = generarBAOSCSV(new JRCsvExporter());
		}
		log.debug("  - Mét.generarBAOS. Fin de la generacion BAOS del report");
		return baos;
	}

	private ByteArrayOutputStream generarBAOSPDF(JRPdfExporter pdfExporter) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generarBAOSPDF. Parameters: ")
			.append(pdfExporter).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		pdfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);

		try {
			log.debug("  - Mét.generarBAOSPDF. Exportando el report");
			pdfExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la generarBAOSPDF del informe (PDF). Msg: ")
				.append(e.toString()).toString());
		}

		try {
			baos.flush();
		} catch (IOException e) {
			throw new ExceptionReport("Error en generarBAOSPDF realizando el flush del BAOS");
		}
		return baos;
	}

	private ByteArrayOutputStream generarBAOSHTML(JRHtmlExporter htmlExporter) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generarBAOSHTML. Parameters: ")
			.append(htmlExporter).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		htmlExporter.setParameter(JRExporterParameter.JASPER_PRINT,	jasperPrint);
		htmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.FALSE);
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);

		try {
			log.debug("  - Mét.generarBAOSHTML. Exportando el report");
			htmlExporter.exportReport();
		} catch (JRException e) {
			System.err.println(new StringBuffer("Error en la generarBAOSXML del informe . Msg: ")
				.append(e.toString()).toString());
			throw new ExceptionReport(new StringBuffer("Error en la generarBAOSHTML del informe. Msg: ")
				.append(e.toString()).toString());
		}

		try {
			baos.flush();
		} catch (IOException e) {
			System.err.println(new StringBuffer("Error en la generarBAOSXML del informe . Msg: ")
				.append(e.toString()).toString());
			throw new ExceptionReport("Error en generarBAOSHTML realizando el flush del BAOS");
		}
		return baos;
	}

	private ByteArrayOutputStream generarBAOSXML(JRXmlExporter xmlExporter, String encoding) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generarBAOSXML. Parameters: ")
			.append(xmlExporter).append(", ").append(encoding).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		xmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		xmlExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);
		xmlExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);

		try {
			log.debug("  - Mét.generarBAOSXML. Exportando el report");
			xmlExporter.exportReport();
		} catch (JRException e) {
			System.err.println(new StringBuffer("Error en la generarBAOSXML del informe . Msg: ")
				.append(e.toString()).toString());
			throw new ExceptionReport(new StringBuffer("Error en la generarBAOSXML del informe . Msg: ")
				.append(e.toString()).toString());
		}

		try {
			baos.flush();
		} catch (IOException e) {
			System.err.println(new StringBuffer("Error en la generarBAOSXML del informe . Msg: ")
				.append(e.toString()).toString());

			throw new ExceptionReport("Error en generarBAOSXML realizando el flush del BAOS");
		}
		return baos;
	}

	private ByteArrayOutputStream generarBAOSXLS(JRXlsExporter xlsExporter) throws ExceptionReport {
		log.debug(new StringBuffer("  - Mét.generarBAOSXLS. Parameters: ")
			.append(xlsExporter).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		xlsExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		xlsExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);

		try {
			log.debug("  - Mét.generarBAOSXLS. Exportando el report");
			xlsExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la generarBAOSXLS del informe . Msg: ")
				.append(e.toString()).toString());
		}

		try {
			baos.flush();
		} catch (IOException e) {
			throw new ExceptionReport("Error en generarBAOSXLS realizando el flush del BAOS");
		}
		return baos;
	}

	private ByteArrayOutputStream generarBAOSCSV(JRCsvExporter csvExporter) throws ExceptionReport{
		log.debug(new StringBuffer("  - Mét.generarBAOSCSV. Parameters: ")
			.append(csvExporter).toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		csvExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		csvExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, baos);

		try {
			log.debug("  - Mét.generarBAOSCSV. Exportando el report");
			csvExporter.exportReport();
		} catch (JRException e) {
			throw new ExceptionReport(new StringBuffer("Error en la generarBAOSXLS del informe . Msg: ")
				.append(e.toString()).toString());
		}

		try {
			baos.flush();
		} catch (IOException e) {
			throw new ExceptionReport("Error en generarBAOSCSV realizando el flush del BAOS");
		}
		return baos;
	}
}
