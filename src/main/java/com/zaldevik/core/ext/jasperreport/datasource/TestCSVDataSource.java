/*
 * Runs an end-to-end report from a fixed local folder. It opens the CSV data source through the
 * factory and loads the report manager from an XML configuration file in the same folder. It then
 * generates the report with that source and exports it to PDF, HTML, XML, XLS and CSV, printing
 * progress on standard output at each step.
 */
package com.zaldevik.core.ext.jasperreport.datasource;

import com.zaldevik.core.ext.jasperreport.ExceptionReport;
import com.zaldevik.core.ext.jasperreport.IReport;
import com.zaldevik.core.ext.jasperreport.ReportFactory;

public class TestCSVDataSource {

	public static void main(String[] args) {
	
		String ruta="C:/Temp/pruebas/informes";		
		String nombreXML_Configuracion="Prueba8.xml";
		// The CSV path is built from the folder, while the output names below are passed
		// separately, together with the folder, to each export.
		String csvDataFile=ruta+"/Prueba8_datos.csv";
		String nombreSalidaPDF="Informe_8.pdf";
		String nombreSalidaXML="Informe_8.xml";
		String nombreSalidaHTML="Informe_8.html";
		String nombreSalidaXLS="Informe_8.xls";
		String nombreSalidaCSV="Informe_8.csv";
		System.out.println ("TestCSVDataSource. Inicio.......................................................................");
		try{
			System.out.println("* TestCSVDataSource. Obtención del DataSource");
			// The file is opened here, so a missing CSV fails before the XML configuration is
			// read.
			JRCSVDataSource ds=CSVDatasourceFactory.getTheDatasource(csvDataFile);
			System.out.println("* TestReport. Inicio de la generación del informe");
			IReport reportManager=ReportFactory.getReportManagerFromPathFileXML(ruta+"/"+nombreXML_Configuracion);
			System.out.println("* TestReport. Generando el informe");			
			reportManager.generaReport(ds);
			System.out.println("* TestReport. Exportando el informe a los diferentes formatos");
			reportManager.exportReport("PDF",ruta,nombreSalidaPDF);
			reportManager.exportReport("HTML",ruta,nombreSalidaHTML);
			reportManager.exportReport("XML",ruta,nombreSalidaXML);
			reportManager.exportReport("XLS",ruta,nombreSalidaXLS);
			reportManager.exportReport("CSV",ruta,nombreSalidaCSV);
			System.out.println ("TestReport. Fin......................................................................");
		}catch(ExceptionReport e){
			// Only ExceptionReport is caught; any other exception ends main with its own stack
			// trace.
			System.err.println("Error en la generación del informe. ERROR: "+e.toString());
		}
	}

}
