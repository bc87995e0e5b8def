/*
 * Exercises every output route of an IReport against an Oracle database. After connecting and
 * setting a single parameter, it loads an XML template by name from the classpath and fills it
 * with generaReport. It then exports the filled report to files in five formats. For each of the
 * same five formats it also calls generarBAOS, writes the returned bytes to a separate file and
 * prints them to standard output. A file write failure prints a stack trace and processing
 * continues. Driver, SQL and report errors end the run through the outer catches.
 */
package com.zaldevik.core.ext.jasperreport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TestReport2 {

   public static void main(String[] args) {

      String path = "C:/Temp/pruebas/informes";
      String fileName="PruebaReportImagenes.xml";
      String pdfFileName = "Informe_PruebaReportImagenes.pdf";
      String xmlFileName = "Informe_PruebaReportImagenes.xml";
      String htmlFileName = "Informe_PruebaReportImagenes.html";
      String xlsFileName = "Informe_PruebaReportImagenes.xls";
      String csvFileName = "Informe_PruebaReportImagenes.csv";
      Connection conn=null;

      System.out.println("TestReport. Inicio.......................................................................");
      try{
         System.out.println("TestReport. Cargando el driver y estableciendo conexión con BB.DD");
         Class.forName("oracle.jdbc.driver.OracleDriver");
         String url="jdbc:oracle:thin:@dbhost2.example:1521:SCH";
         conn=DriverManager.getConnection(url,"report_user2","<password>");




         System.out.println("TestReport. Definición de los parámetros");
         Map parameters = new HashMap();
         // The value is a Double built from the string, so the parameter carries 1353.0 rather
         // than text.
         parameters.put("MATRICULA",new Double("1353"));


         System.out.println("* TestReport. Comienzo de la generación del informe");

         // The template name is resolved through the classpath, so the path variable plays no part
         // in loading it, only in where output goes.
         IReport iReport = ReportFactory.getReportManagerFromClassPathXML(fileName);

         System.out.println("* TestReport. Generando el informe");
         iReport.generaReport(conn, parameters);

         System.out.println("* TestReport. Exportando el informe a los diferentes formatos");
         // Each export uses the same directory with a per-format file name; the format is chosen
         // by the first argument, "PDF", "HTML", "XML", "XLS" or "CSV".
         iReport.exportReport("PDF" ,path,pdfFileName);
         iReport.exportReport("HTML",path,htmlFileName);
         iReport.exportReport("XML" ,path,xmlFileName);
         iReport.exportReport("XLS" ,path,xlsFileName);
         iReport.exportReport("CSV" ,path,csvFileName);


         //BAOS PDF
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         // The stream returned by generarBAOS replaces the empty one created on the line above.
         baos = iReport.generarBAOS("PDF");
         File file = new File("C:/Temp/pruebas/informes/SalidaBAOSPruebaReportImagenes.pdf");
         FileOutputStream fos = null;
         // This inner try confines a file write error to this format, so the remaining formats
         // still run; an ExceptionReport from generarBAOS still reaches the outer catch.
         try{
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
         }catch(Exception e){
            e.printStackTrace();
         }
         System.out.println("TestReport. BAOS PDF");
         // ByteArrayOutputStream.toString decodes the bytes with the platform default charset, so
         // binary output such as PDF prints as unreadable text.
         System.out.println(baos.toString());

         //BAOS HTML
         ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
         // The HTML pass repeats the PDF pattern: generate into memory, write to its own file,
         // then print.
         baos2 = iReport.generarBAOS("HTML");
         File file2 = new File("C:/Temp/pruebas/informes/SalidaBAOSPruebaReportImagenes.html");
         FileOutputStream fos2 = null;
         try{
            fos2 = new FileOutputStream(file2);
            fos2.write(baos2.toByteArray());
            fos2.flush();
         }catch(Exception e){
            e.printStackTrace();
         }
         System.out.println("TestReport. BAOS HTML");
         System.out.println(baos2.toString());

         //BAOS XML
         ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
         // The XML pass follows the same sequence with its own stream and file.
         baos3 = iReport.generarBAOS("XML");
         File file3 = new File("C:/Temp/pruebas/informes/SalidaBAOSPruebaReportImagenes.xml");
         FileOutputStream fos3 = null;
         try{
            fos3 = new FileOutputStream(file3);
            fos3.write(baos3.toByteArray());
            fos3.flush();
         }catch(Exception e){
            e.printStackTrace();
         }
         System.out.println("TestReport. BAOS XML");
         System.out.println(baos3.toString());

         //BAOS XLS
         ByteArrayOutputStream baos4 = new ByteArrayOutputStream();
         // The XLS pass follows the same sequence; its printed bytes are binary like the PDF's.
         baos4 = iReport.generarBAOS("XLS");
         File file4 = new File("C:/Temp/pruebas/informes/SalidaBAOSPruebaReportImagenes.xls");
         FileOutputStream fos4 = null;
         try{
            fos4 = new FileOutputStream(file4);
            fos4.write(baos4.toByteArray());
            fos4.flush();
         }catch(Exception e){
            e.printStackTrace();
         }
         System.out.println("TestReport. BAOS XLS");
         System.out.println(baos4.toString());

         //BAOS CSV
         ByteArrayOutputStream baos5 = new ByteArrayOutputStream();
         // The CSV pass is the last of the five in-memory renderings.
         baos5 = iReport.generarBAOS("CSV");
         File file5 = new File("C:/Temp/pruebas/informes/SalidaBAOSPruebaReportImagenes.csv");
         FileOutputStream fos5 = null;
         try{
            fos5 = new FileOutputStream(file5);
            fos5.write(baos5.toByteArray());
            fos5.flush();
         }catch(Exception e){
            e.printStackTrace();
         }
         System.out.println("TestReport. BAOS CSV");
         System.out.println(baos5.toString());

         System.out.println("TestReport. Fin......................................................................");

      }catch(ClassNotFoundException cnfex){
         // Reached only if the driver class cannot be loaded, before any connection is attempted.
         System.err.println("Error del driver de oracle. ERROR: "+cnfex.toString());
      }catch(SQLException sqlex){
         System.err.println("Error en la conexión con la BB.DD.. ERROR: "+sqlex.toString());
      }catch(ExceptionReport reportException){
         // A report error from loading, filling, exporting or generarBAOS stops all remaining
         // formats.
         System.err.println("Error en la generación del informe. ERROR: "+reportException.toString());
      }
   }
}
