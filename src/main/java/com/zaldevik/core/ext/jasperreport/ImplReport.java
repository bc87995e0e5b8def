/*
 * Fills a compiled JasperReports file with data and turns the result into PDF, HTML, XML, XLS or
 * CSV output. Each instance is bound to one compiled-report path given at construction. One of the
 * two generaReport overloads must run first: it fills the report from a database connection or a
 * CSV data source and keeps the result in the jasperPrint field. exportReport then writes that
 * filled report to a file, while generarBAOS returns it as an in-memory byte stream. Both pick a
 * private per-format method from the type string. Each of these methods configures a fresh
 * exporter with the shared jasperPrint and wraps any JRException in ExceptionReport.
 */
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
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

/***********************************************************************************
 * 
 * ImplReport <br>
 * <b>File:</b> com.zaldevik.core.ext.jasperreport.ImplReport.java <br>
 * <b>Description:</b> Implementación de IReport que nos podrá generar cualquiera de los siguientes
 * formatos de informes: -PDF -XLS -HTML -CSV -XML <br>
 * 
 ***********************************************************************************/
public class ImplReport
    implements IReport
{
    
    
    
    // *** VARIABLEs *** //
    String COMPILED_FILE;
    /**
     * Holds the result of the last fill that actually ran, and every export and BAOS method reads
     * it. It stays null on a new instance until a generaReport call gets a non-null source. Each
     * later fill replaces it, so exports always use the most recent fill.
     */
    private JasperPrint jasperPrint = null;
	/**
	 * One static logger shared by all instances, so its output does not tell instances apart.
	 */
	static ILog log = LogFactory.getCoreLog(ImplReport.class.getName());  
    
    
    
    // **************************************************//
    // ***************   CONSTRUCTORES   ***************//
    // **************************************************//
    
    public ImplReport(String compiledFile)
    {
		log.debug("  - Constructor ImplReport. Parameter: "+compiledFile);	   
		// The path is stored as given and not checked here. JasperFillManager only opens it when a
		// fill runs, so a bad path surfaces as an ExceptionReport from generaReport.
		COMPILED_FILE = compiledFile;
		log.debug("  - Fichero jasper: "+COMPILED_FILE);	   
    }
    
    
    
    // *************************************************//
    // ***************   MÉTODOS DE GENERACION DE INFORMES SEGUN TIPO DE ORIGEN DE DATOS   ***************//
    // *************************************************//
    
    /**
     * Método que generará el informe con la conexión a Bb.dd. Es el despachador/gestor de fuentes
     * @param conn 
     * @param parameters parámetros del informe
     * @throws ExceptionReport
     */
    public void generaReport(Connection conn, Map parameters)
        throws ExceptionReport
    {
		log.debug("  - Mét.generaReport. Parameters: "+conn+", "+parameters);
	    try {
		    // A null connection skips the fill with no error. jasperPrint keeps its previous
		    // value, which is null on a fresh instance, and a later export then works with that
		    // value.
		    if (conn != null) {
		    	log.debug("  - Mét.generaReport. Generando report");
		    	// The report's own query runs over the supplied connection, with the caller's
		    	// parameter map supplying the report parameters. The filled pages are held in
		    	// memory in jasperPrint.
		    	jasperPrint = JasperFillManager.fillReport(COMPILED_FILE, parameters, conn);
		    	log.debug("  - Mét.generaReport. Report generado");
		    }
	    }
	    catch (JRException e) {
	    	e.printStackTrace();
	    	// Only the text of the JRException goes into the ExceptionReport message; the stack
	    	// trace is printed to standard error first.
	    	throw new ExceptionReport("Error en la generación del informe con conexión a BB.DD.. Msg: "+e.toString());
	    }
    }    
    
    /**
     * Método que generará el informe con un DataSource. Es el despachador/gestor de fuentes
     * @param jrCSVDataSource 
     * @throws ExceptionReport
     */
    @SuppressWarnings("unchecked")
	public void generaReport(JRCSVDataSource jrCSVDataSource)
        throws ExceptionReport
    {
		log.debug("  - Mét.generaReport. Parameters: "+jrCSVDataSource);
	    try {
		    // The same null guard as the connection overload: a null data source leaves
		    // jasperPrint unchanged and throws nothing.
		    if (jrCSVDataSource != null) {
		    	log.debug("  - Mét.generaReport. Generando report");
		    	// No parameter map is passed, so every row comes from the CSV data source and this
		    	// call sets no report parameters.
		    	jasperPrint = JasperFillManager.fillReport(COMPILED_FILE, null, jrCSVDataSource);
		    	log.debug("  - Mét.generaReport. Report generado");
		    }
	    }
	    catch (JRException e) {
	    	// Unlike the connection overload, nothing is printed here; only the exception text is
	    	// carried into ExceptionReport.
	    	throw new ExceptionReport("Error en la generación del informe con DataSource. Msg: "+e.toString());
	    }
    }



    // *************************************************//
    // ***************   MÉTODOS DE EXPORTACION DE INFORMES SEGUN TIPO INFORME A GENERAR   ***************//
    // *************************************************//    
    
    /**
     * Método que exportará el informe. Es el despachador con el tipo informe a generar
     * @param reportType tipo de informe a generar
     * @param sFilePath path del fichero informe
     * @param sFileName nombre del fichero informe
     * @throws ExceptionReport
     */
    public void exportReport(String reportType, String sFilePath, String sFileName)
        throws ExceptionReport
    {
		log.debug("  - Mét.exportReport. Parameters: "+reportType+", "+sFilePath+", "+sFileName);
	    // Type matching is exact and case-sensitive. For example, "pdf" matches no branch, so no
	    // file is written and the method returns normally after logging. A null reportType throws
	    // NullPointerException.
	    if (reportType.equals("PDF")) {
	    	// The target is sFilePath + File.separator + sFileName, for example "/tmp" and
	    	// "informe.pdf" give "/tmp/informe.pdf" on Unix. No extension is appended, so the name
	    	// is used exactly as given.
	    	exportToPDFFile(new JRPdfExporter(), sFilePath+File.separator+sFileName);
	    }
	    else if (reportType.equals("HTML")) {
	    	exportToHTMLFile(new JRHtmlExporter(), sFilePath+File.separator+sFileName);
	    }
	    else if (reportType.equals("XML")) {
	    	// XML written through this dispatcher is always encoded as ISO-8859-1; other encodings
	    	// are only reachable through exportToXMLFile directly.
	    	exportToXMLFile(new JRXmlExporter(), sFilePath+File.separator+sFileName, "ISO-8859-1");
	    }
	    else if (reportType.equals("XLS")) {
	    	exportToXLSFile(new JRXlsExporter(), sFilePath+File.separator+sFileName);
	    }
	    else if (reportType.equals("CSV")) {
	    	exportToCSVFile(new JRCsvExporter(), sFilePath+File.separator+sFileName);
	    }
		log.debug("  - Mét.exportReport. Fin de la exportación del report");
    }

    
    /**
     * @param pdfExporter
     * @param sReport ruta del fichero informe
     * @throws ExceptionReport
     */
    private void exportToPDFFile(JRPdfExporter pdfExporter, String sReport)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.exportToPDFFile. Parameters: "+pdfExporter+", "+sReport);
	    // Both the filled report and the output file name must be set before exportReport, which
	    // writes the PDF straight to that path.
	    pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    pdfExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
	    
        try {	
        	log.debug("  - Mét.exportToPDFFile. Exportando el report");
        	pdfExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la exportación del informe (PDF). Msg: "+e.toString());
        }
    }
    
    /**
     * 
     * @param htmlExporter
     * @param sReport ruta del fichero informe
     * @throws ExceptionReport
     */
    private void exportToHTMLFile(JRHtmlExporter htmlExporter, String sReport)
    	throws ExceptionReport
    {
	    System.out.println("  - Mét.exportToHTMLFile. Parameters: "+htmlExporter+", "+sReport);
	    htmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    htmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
	    // With this flag set, the exporter writes images to separate files in a directory next to
	    // the HTML file instead of inlining them. No image directory is set here, so the exporter
	    // chooses its location.
	    htmlExporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.TRUE);
	    // Blank vertical gaps between rows are dropped, so the HTML page is more compact than the
	    // printed layout.
	    htmlExporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
	    
        try {	
        	log.debug("  - Mét.exportToHTMLFile. Exportando el report");
        	htmlExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la exportación del informe (HTML). Msg: "+e.toString());
        }
    }    
    

    /**
     * @param xmlExporter
     * @param sReport ruta del fichero informe
     * @param encoding codificación de caracteres
     * @throws ExceptionReport
     */
    private void exportToXMLFile(JRXmlExporter xmlExporter, String sReport, String encoding)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.exportToXMLFile. Parameters: "+xmlExporter+", "+sReport+", "+encoding);
	    xmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    xmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
	    // The encoding is set both on the written file and in the XML it declares, so readers
	    // decode it consistently.
	    xmlExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);

        try {	
        	log.debug("  - Mét.exportToXMLFile. Exportando el report");
        	xmlExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la exportación del informe (XML). Msg: "+e.toString());
        }
    }    

    
    /**
     * @param xlsExporter
     * @param sReport ruta del fichero informe
     * @throws ExceptionReport
     */
    private void exportToXLSFile(JRXlsExporter xlsExporter, String sReport)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.exportToXLSFile. Parameters: "+xlsExporter+", "+sReport);
	    xlsExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    xlsExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
	    // FALSE puts all pages on a single worksheet instead of starting a new sheet per page.
	    xlsExporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
	    // Empty space between rows is dropped so the spreadsheet has no blank rows from page
	    // layout gaps.
	    xlsExporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
	    
        try {	
        	log.debug("  - Mét.exportToXLSFile. Exportando el report");
        	xlsExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la exportación del informe (XLS). Msg: "+e.toString());
        }
    } 
    

    /**
     * @param csvExporter
     * @param sReport ruta del fichero informe
     * @throws ExceptionReport
     */
    private void exportToCSVFile(JRCsvExporter csvExporter, String sReport)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.exportToCSVFile. Parameters: "+csvExporter+", "+sReport);
	    // Only the report and the file name are set, so the exporter's default field delimiter and
	    // record separator apply.
	    csvExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
	    csvExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, sReport);
	    
        try {	
            log.debug("  - Mét.exportToCSVFile. Exportando el report");
        	csvExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la exportación del informe (CSV). Msg: "+e.toString());
        }
    } 
    
    
    
    // *************************************************//
    // ***************   MÉTODOS DE GENERACION DE INFORMES EN BAOS SEGUN TIPO INFORME A GENERAR   ***************//
    // *************************************************//    
    
    /**
     * Método que generará el informe. Es el despachador con el tipo informe a generar
     * @param reportType tipo de informe a generar
     * @return el informe generado, o null si el tipo no está soportado
     * @throws ExceptionReport
     */
    public ByteArrayOutputStream generarBAOS(String reportType)
        throws ExceptionReport
    {
		log.debug("  - Mét.generarBAOS. Parameters: "+reportType);	   
		// This stays null if reportType matches none of the five types, so callers receive null
		// rather than an exception for an unsupported type.
		ByteArrayOutputStream baos = null;
	    // The same exact, case-sensitive comparison as exportReport, and a null type also throws
	    // NullPointerException here.
	    if (reportType.equals("PDF")) {
	        baos = generarBAOSPDF( new JRPdfExporter() );
	    }
	    else if (reportType.equals("HTML")) {
	        baos = generarBAOSHTML( new JRHtmlExporter() );
	    }
	    else if (reportType.equals("XML")) {
	        // In-memory XML uses the same fixed ISO-8859-1 encoding as the file export.
	        baos = generarBAOSXML( new JRXmlExporter(), "ISO-8859-1" );
	    }
	    else if (reportType.equals("XLS")) {
	        baos = generarBAOSXLS( new JRXlsExporter() );
	    }
	    else if (reportType.equals("CSV")) {
	        baos = generarBAOSCSV( new JRCsvExporter() );
	    }   
		log.debug("  - Mét.generarBAOS. Fin de la generacion BAOS del report");

	    return baos;
    }

    
    /**
     * 
     * @param pdfExporter
     * @return el informe generado
     * @throws ExceptionReport
     */
    private ByteArrayOutputStream generarBAOSPDF(JRPdfExporter pdfExporter)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.generarBAOSPDF. Parameters: "+pdfExporter);	   
		// A new buffer per call, so each call returns its own bytes and successive calls on the
		// same filled report do not share output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		pdfExporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
		// OUTPUT_STREAM takes the place of a file name, so the exporter writes into the buffer and
		// the caller gets the whole document in memory.
		pdfExporter.setParameter( JRExporterParameter.OUTPUT_STREAM, baos );
		
        try {	
            log.debug("  - Mét.generarBAOSPDF. Exportando el report");
        	pdfExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la generarBAOSPDF del informe (PDF). Msg: "+e.toString());
        }
	    
		try {
		    // ByteArrayOutputStream keeps everything in memory, so flush has nothing to push. The
		    // call is wrapped only because OutputStream.flush declares IOException.
		    baos.flush();
		} catch (IOException ioe) {
			throw new ExceptionReport("Error en generarBAOSPDF realizando el flush del BAOS");
		}
        return baos;
    }
    

    /**
     * 
     * @param htmlExporter
     * @return el informe generado
     * @throws ExceptionReport
     */
    private ByteArrayOutputStream generarBAOSHTML(JRHtmlExporter htmlExporter)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.generarBAOSHTML. Parameters: "+htmlExporter);	   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		htmlExporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
		htmlExporter.setParameter( JRExporterParameter.OUTPUT_STREAM, baos );
		// FALSE because the output goes to a stream, not a file, so there is no directory next to
		// it to hold image files.
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.FALSE);
		// Matches the file-based HTML export, so both forms of HTML output lay out rows the same
		// way.
		htmlExporter.setParameter(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
	    
        try {	
            log.debug("  - Mét.generarBAOSHTML. Exportando el report");
        	htmlExporter.exportReport();
        }
        catch (JRException e) {
            System.err.println("Error en la generarBAOSXML del informe . Msg: "+e.toString());
        	throw new ExceptionReport("Error en la generarBAOSHTML del informe. Msg: "+e.toString());
        }
	    
		try {
		    baos.flush();
		} catch (IOException ioe) {
			System.err.println("Error en la generarBAOSXML del informe . Msg: "+ioe.toString());
			throw new ExceptionReport("Error en generarBAOSHTML realizando el flush del BAOS");
		}
	    
        return baos;
    }    
    
    
    /**
     * 
     * @param xmlExporter
     * @param encoding codificación de caracteres
     * @return el informe generado
     * @throws ExceptionReport
     */
    private ByteArrayOutputStream generarBAOSXML(JRXmlExporter xmlExporter, String encoding)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.generarBAOSXML. Parameters: "+xmlExporter+", "+encoding);	   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		xmlExporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
		xmlExporter.setParameter( JRExporterParameter.OUTPUT_STREAM, baos );
		// The encoding applies to the bytes in the buffer, so callers must decode them with the
		// same charset, for example ISO-8859-1 when called from generarBAOS.
		xmlExporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);
	    
        try {	
            log.debug("  - Mét.generarBAOSXML. Exportando el report");
        	xmlExporter.exportReport();
        }
        catch (JRException e) {
            System.err.println("Error en la generarBAOSXML del informe . Msg: "+e.toString());
        	throw new ExceptionReport("Error en la generarBAOSXML del informe . Msg: "+e.toString());
        }
	    
		try {
		    baos.flush();
		} catch (IOException ioe) {
			System.err.println("Error en la generarBAOSXML del informe . Msg: "+ioe.toString());
			throw new ExceptionReport("Error en generarBAOSXML realizando el flush del BAOS");
		}
		
    	return baos;
    }    
    
    
    /**
     * 
     * @param xlsExporter
     * @return el informe generado
     * @throws ExceptionReport
     */
    private ByteArrayOutputStream generarBAOSXLS(JRXlsExporter xlsExporter)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.generarBAOSXLS. Parameters: "+xlsExporter);	   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Unlike exportToXLSFile, no sheet or row-spacing options are set, so the exporter's
		// defaults apply. The in-memory spreadsheet can therefore differ from the file version of
		// the same report.
		xlsExporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
		xlsExporter.setParameter( JRExporterParameter.OUTPUT_STREAM, baos );
	    
        try {	
            log.debug("  - Mét.generarBAOSXLS. Exportando el report");
        	xlsExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la generarBAOSXLS del informe . Msg: "+e.toString());
        }
	    
		try {
		    baos.flush();
		} catch (IOException ioe) {
			throw new ExceptionReport("Error en generarBAOSXLS realizando el flush del BAOS");
		}

        return baos;
    }    
   
    
    /**
     * 
     * @param csvExporter
     * @return el informe generado
     * @throws ExceptionReport
     */
    private ByteArrayOutputStream generarBAOSCSV(JRCsvExporter csvExporter)
    	throws ExceptionReport
    {
	    log.debug("  - Mét.generarBAOSCSV. Parameters: "+csvExporter);	   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		csvExporter.setParameter( JRExporterParameter.JASPER_PRINT, jasperPrint );
		// As with the file CSV export, only the report and the target are set, so default
		// delimiters apply and the bytes are written into the buffer.
		csvExporter.setParameter( JRExporterParameter.OUTPUT_STREAM, baos );
	    
        try {	
            log.debug("  - Mét.generarBAOSCSV. Exportando el report");
        	csvExporter.exportReport();
        }
        catch (JRException e) {
        	throw new ExceptionReport("Error en la generarBAOSXLS del informe . Msg: "+e.toString());
        }
	    
		try {
		    // As in the other BAOS methods, this flush on an in-memory stream exists to satisfy
		    // the checked IOException. Any failure is reported as an ExceptionReport with a fixed
		    // message.
		    baos.flush();
		} catch (IOException ioe) {
			throw new ExceptionReport("Error en generarBAOSCSV realizando el flush del BAOS");
		}
		
        return baos;
    }    

}
