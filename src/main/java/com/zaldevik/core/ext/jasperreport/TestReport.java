/*
 * Runs one report end to end against an Oracle database and saves it as a PDF. It loads the JDBC
 * driver, opens a connection and fills a parameter map. It then gets an IReport for a compiled
 * .jasper file from ReportFactory, calls generaReport with the connection and parameters, and then
 * calls exportReport. A failure at any stage jumps to the matching catch, which prints a message
 * to standard error and skips the remaining steps.
 */
package com.zaldevik.core.ext.jasperreport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TestReport {

   public static void main(String[] args) {

      String path = "C:/java/iReport-0.4.0";
      String fileName="pruebaInforme.jasper";
      String pdfFileName = "Informe_Prueba2Modi.pdf";
      String xmlFileName = "Informe_Prueba2Modi.xml";
      String htmlFileName = "Informe_Prueba2Modi.html";
      String xlsFileName = "Informe_Prueba2Modi.xls";
      String csvFileName = "Informe_Prueba2Modi.csv";
      Connection conn=null;

      System.out.println("TestReport. Inicio.......................................................................");
      try{
         System.out.println("TestReport. Cargando el driver y estableciendo conexión con BB.DD");
         // Loading the class registers the Oracle driver with DriverManager; if the jar is not on
         // the classpath this throws ClassNotFoundException, handled by the first catch.
         Class.forName("oracle.jdbc.driver.OracleDriver");
         String url="jdbc:oracle:thin:@dbhost.example:1521:ACAP";
         conn=DriverManager.getConnection(url,"report_user","<password>");




         System.out.println("TestReport. Definición de los parámetros");
         // Parameters come in pairs: each "vbo_field_" key holds a qualified column expression and
         // its partner key holds the value as a string, e.g. "vbo_ra" maps to "2000".
         Map parameters = new HashMap();
         parameters.put("vbo_field_ra", "z.zon_codigo");
         parameters.put("vbo_ra", "2000");
         parameters.put("vbo_field_politica", "a.politica_codigo");
         parameters.put("vbo_politica", "1");
         parameters.put("vbo_field_estado", "a.estado_codigo");
         parameters.put("vbo_estado", "2");

         System.out.println("* TestReport. Comienzo de la generación del informe");

         // The template location is the directory and file name joined with "/", giving
         // C:/java/iReport-0.4.0/pruebaInforme.jasper.
         IReport iReport = ReportFactory.getReportManagerFromPathFileJasper(path+"/"+fileName);

         System.out.println("* TestReport. Generando el informe");
         iReport.generaReport(conn, parameters);

         System.out.println("* TestReport. Exportando el informe a los diferentes formatos");
         // The output is written to the same directory as the template, under the PDF file name
         // declared above.
         iReport.exportReport("PDF" ,path,pdfFileName);

         System.out.println("TestReport. Fin......................................................................");

      }catch(ClassNotFoundException cnfex){
         System.err.println("Error del driver de oracle. ERROR: "+cnfex.toString());
      }catch(SQLException sqlex){
         System.err.println("Error en la conexión con la BB.DD.. ERROR: "+sqlex.toString());
      }catch(ExceptionReport reportException){
         System.err.println("Error en la generación del informe. ERROR: "+reportException.toString());
      }
   }
}
