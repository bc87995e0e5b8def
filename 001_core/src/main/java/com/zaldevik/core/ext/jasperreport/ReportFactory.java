package com.zaldevik.core.ext.jasperreport;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class ReportFactory {

   static ILog log = LogFactory.getCoreLog(ReportFactory.class.getName());

   /**
   * Constructor para ReportFactory
   *
   */
   public ReportFactory() {
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template-xml.
   * Busca su compilación en el directorio indicado en la configuración;
   * si no la encuentra, compila el template-xml y la deja en dicho directorio.
   *
   * @param    String              sNameTemplateXML
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromClassPathXML(String sNameTemplateXML) throws ExceptionReport
   {
      return getReportManagerFromClassPathXML(sNameTemplateXML, null);
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template. No compilara xml
   *
   * @param    String              sNameTemplateJasper
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromClassPathJasper(String sNameTemplateJasper) throws ExceptionReport
   {
      log.debug("  - Obtención del template-jasper: " + sNameTemplateJasper);

      File oFileJasper = null;

      ISettings oSettings = SettingsSingleton.getInstance();
      try
      {
         oFileJasper = new File(sNameTemplateJasper);
      }catch(NullPointerException nullExcep)
      {
         throw new ExceptionReport("Error de nombre en el template [" + sNameTemplateJasper + "]. Msg: " + nullExcep.toString());
      }

      if (oFileJasper.isFile() && oFileJasper.canRead() && oFileJasper.exists())
      {
         return new ImplReport(oFileJasper.getAbsolutePath());
      }

      log.debug("  - No existe el fichero jasper. Compilación del template ["+ oFileJasper.getAbsolutePath() + "]" );
      throw new ExceptionReport("Error de compilación en el template [" +
                                oFileJasper.getAbsolutePath() + "]. ");
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template-xml.
   * Busca su compilación en el directorio indicado (o, si no se indica, en el
   * de la configuración); si no la encuentra, compila el template-xml y la deja
   * en dicho directorio.
   *
   * @param    String              sNameTemplateXML
   * @param    String              pathDirectorioCompilacionJasper
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromClassPathXML(String sNameTemplateXML, String pathDirectorioCompilacionJasper) throws ExceptionReport
   {
      log.debug("  - Obtención del template-jasper: " + sNameTemplateXML );

      File oFileTemplate = new File(sNameTemplateXML);
      File oFileJasper = null;
      String templateName = "";

      ISettings oSettings = SettingsSingleton.getInstance();

      if( "".equals(pathDirectorioCompilacionJasper) || pathDirectorioCompilacionJasper == null){
         try{
            pathDirectorioCompilacionJasper  = (String)oSettings.getConfiguration().get("config.nucleo.ext.jasperreport.directoriojasper");
         }catch(ConfigurationException ce){
            ce.printStackTrace();
         }
      }
      log.debug("  - Directorio de compilacion de jasper dejado en properties: "+pathDirectorioCompilacionJasper);

      if( !"".equals(pathDirectorioCompilacionJasper) && pathDirectorioCompilacionJasper != null)
      {
         try
         {
            templateName = sNameTemplateXML+".jasper";
            oFileJasper = new File(pathDirectorioCompilacionJasper + File.separator + templateName);
         }catch(NullPointerException nullExcep)
         {
            throw new ExceptionReport("Error de nombre en el template [" + oFileTemplate.getAbsolutePath() + "]. Msg: " + nullExcep.toString());
         }

         if (oFileJasper.isFile() && oFileJasper.canRead() && oFileJasper.exists())
         {
         }else
         {
            log.debug("  - No existe el fichero jasper. Compilación del template ["+ oFileTemplate.getAbsolutePath() + "]" );
            try
            {
               JasperCompileManager.compileReportToFile(oFileTemplate.getAbsolutePath(),
                                                        oFileJasper.getAbsolutePath());
            }catch(JRException jrExcep)
            {
               throw new ExceptionReport("Error de compilación en el template [" +
                                         oFileTemplate.getAbsolutePath() + "]. Msg: " +
                                         jrExcep.toString());
            }
         }

         return new ImplReport(oFileJasper.getAbsolutePath());
      }else{
         throw new ExceptionReport("Error no tenemos directorio donde dejar los jasper compilados");
      }
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template.
   *
   * @param    String              sNameTemplateXML
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromPathFileXML(String sNameTemplateXML) throws ExceptionReport{

      return getReportManagerFromPathFileXML(sNameTemplateXML, null);
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template.
   * La compilación se deja en el directorio indicado o, si no se indica,
   * junto al template-xml.
   *
   * @param    String              sNameCompletoTemplateXML
   * @param    String              pathDirectorioCompilacionJasper
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromPathFileXML(String sNameCompletoTemplateXML, String pathDirectorioCompilacionJasper) throws ExceptionReport
   {
      log.debug("  - Obtención (PathFile) del template-jasper: " + sNameCompletoTemplateXML );

      File oFileTemplate = new File(sNameCompletoTemplateXML);
      File oFileJasper = null;
      String templateName = "";
      ISettings oSettings = SettingsSingleton.getInstance();

      if( "".equals(pathDirectorioCompilacionJasper) || pathDirectorioCompilacionJasper == null){
         templateName = sNameCompletoTemplateXML + ".jasper";
      }else{
         String nombreFichero = (sNameCompletoTemplateXML.substring(sNameCompletoTemplateXML.lastIndexOf(File.separator),sNameCompletoTemplateXML.length())) + ".jasper";
         templateName = pathDirectorioCompilacionJasper + File.separator + nombreFichero;
      }

      try
      {
         oFileJasper = new File(templateName);
      }catch(NullPointerException nullExcep)
      {
         throw new ExceptionReport("Error de nombre en el template [" + oFileTemplate.getAbsolutePath() + "]. Msg: " + nullExcep.toString());
      }

      if (oFileJasper.isFile() && oFileJasper.canRead() && oFileJasper.exists())
      {
      }else
      {
         log.debug("  - No existe el fichero jasper. Compilación del template ["+ oFileTemplate.getAbsolutePath() + "]" );
         try
         {
            JasperCompileManager.compileReportToFile(oFileTemplate.getAbsolutePath(),
                                                     oFileJasper.getAbsolutePath());
         }catch(JRException jrExcep)
         {
            throw new ExceptionReport("Error de compilación en el template [" +
                                      oFileTemplate.getAbsolutePath() + "]. Msg: " +
                                      jrExcep.toString());
         }
      }
      return new ImplReport(oFileJasper.getAbsolutePath());
   }

   /**
   * Permite obtener la interfaz de reporte.
   * Se obtiene a partir de un template por su nombre completo.
   *
   * @param    String              sRutaCompletaTemplateJasper
   * @return   IReport
   * @exception  ExceptionReport
   */
   public static IReport getReportManagerFromPathFileJasper(String sRutaCompletaTemplateJasper) throws ExceptionReport
   {
      log.debug("  - Obtención (PathFile) del template-jasper: " + sRutaCompletaTemplateJasper );

      File oFileJasper = null;
      try
      {
         oFileJasper = new File(sRutaCompletaTemplateJasper);
      }catch(NullPointerException nullExcep)
      {
         throw new ExceptionReport("Error de nombre en el template [" +
                                   sRutaCompletaTemplateJasper + "]. Msg: " +
                                   nullExcep.toString());
      }

      if (oFileJasper.isFile() && oFileJasper.canRead() && oFileJasper.exists())
      {
         return new ImplReport(oFileJasper.getAbsolutePath());
      }

      log.debug("  - No existe el fichero jasper. Compilación del template ["+ oFileJasper.getAbsolutePath() + "]" );
      throw new ExceptionReport("Error de compilación en el template [" +
                                oFileJasper.getAbsolutePath() + "]. ");
   }
}
