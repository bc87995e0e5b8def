package com.zaldevik.core.ext.jasperreport;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/***********************************************************************************
 * 
 * ReportFactory <br>
 * <b>File:</b> com.zaldevik.core.ext.jasperreport.ReportFactory.java <br>
 * <b>Description:</b> Factoría de IReport a partir de templates XML o de ficheros jasper compilados <br>
 * 
 ***********************************************************************************/
public class ReportFactory
    
{
	/**
	 * One static logger, taken from the core log, is shared by every factory method.
	 */
	static ILog log = LogFactory.getCoreLog(ReportFactory.class.getName());  
    

    
    // **************************************************//
    // ***************   GETTER DE LAS FACTORIA DE REPORT SEGUN PATH O FICHERO   ***************  //
    // **************************************************//    
    
	public static IReport getReportManagerFromClassPathXML( String sNameTemplateXML )
        throws ExceptionReport
    {
        // A null directory makes the overload read the compilation directory from settings.
        return getReportManagerFromClassPathXML( sNameTemplateXML, null );
    }

    
	/**
     * Devuelve un Objeto ImplReport a partir de un fichero jasper ya compilado.
     * Si no existe el fichero jasper se lanza una excepción.
     * @param sNameTemplateJasper
     * @return gestor del informe
	 * @throws ExceptionReport 
     */
	public static IReport getReportManagerFromClassPathJasper( String sNameTemplateJasper )
        throws ExceptionReport
    {
		File oFileJasper = null;
	    
	    // acceso al gestor de properties
		log.debug("  - Obtención del template-jasper: "+sNameTemplateJasper);	
		SettingsSingleton.getInstance();
	
		// comprobación de exitencia del jasper en el directorio jasper del proyecto
		try {
        	// File(String) throws NullPointerException for a null name, which is turned into
        	// ExceptionReport here.
        	oFileJasper = new File(sNameTemplateJasper);
		}
		catch(NullPointerException e1) {
			throw new ExceptionReport("Error de nombre en el template ["+sNameTemplateJasper+"]. Msg: "+e1.toString());
		}    		
		// Nothing is compiled here: a path that is not a readable regular file always ends in
		// ExceptionReport.
		if (!oFileJasper.isFile() || !oFileJasper.canRead() || !oFileJasper.exists()) {
			// error pq no existe el fichero jasper
		    log.debug("  - No existe el fichero jasper. Compilación del template ["+oFileJasper.getAbsolutePath()+"]");	
	        throw new ExceptionReport("Error de compilación en el template ["+oFileJasper.getAbsolutePath()+"]. ");
		}
    
    	// Relative names are resolved against the working directory before reaching ImplReport.
    	return new ImplReport(oFileJasper.getAbsolutePath());
    }

    
    
    /**
     * 
     * @param sNameTemplateXML
     * @param pathDirectorioCompilacionJasper directorio donde deben ir los jaspers compilados. si es null o vacío, se busca en properties
     * @throws ExceptionReport
     * @return ImplReport 
     */
	public static IReport getReportManagerFromClassPathXML( String sNameTemplateXML, String pathDirectorioCompilacionJasper )
        throws ExceptionReport
    {
		log.debug("  - Obtención del template-jasper: "+sNameTemplateXML);	
        File oFileTemplate = new File( sNameTemplateXML );
        File oFileJasper = null;
        String templateName = "";
        ISettings settings = SettingsSingleton.getInstance();
        
        // Obtenemos el directorio de compilación de los jasper en caso de venir dejado a null 
        try {
	        // Only a null or empty argument falls back to the configured directory; any other
	        // value is used as given.
	        if ("".equals(pathDirectorioCompilacionJasper) || null == pathDirectorioCompilacionJasper) {
	            pathDirectorioCompilacionJasper = (String) settings.getConfiguration().get("config.nucleo.ext.jasperreport.directoriojasper");
	        }
        } catch (ConfigurationException e) {
			// A configuration failure is only printed, so the directory stays null or empty and
			// the else branch below raises ExceptionReport.
			e.printStackTrace();
		}

        log.debug("  - Directorio de compilacion de jasper dejado en properties: "+pathDirectorioCompilacionJasper);	
        
        if (!"".equals(pathDirectorioCompilacionJasper) && null != pathDirectorioCompilacionJasper) {

            try {
                // The template name keeps its own subdirectories, e.g. "inf/factura.jrxml" with
                // directory "/tmp/j" gives "/tmp/j/inf/factura.jrxml.jasper".
                templateName = sNameTemplateXML + ".jasper";
                oFileJasper = new File( pathDirectorioCompilacionJasper + File.separator + templateName );
            }
    		catch(NullPointerException e1) {
    			throw new ExceptionReport("Error de nombre en el template ["+oFileTemplate.getAbsolutePath()+"]. Msg: "+e1.toString());
    		}    		
        		
            // An existing readable jasper is reused as is; later edits to the template are not
            // recompiled while it remains.
            if ( !oFileJasper.isFile() || !oFileJasper.canRead() || !oFileJasper.exists() ) {
                // si no existe el fichero jasper, lo compilamos
            	
    		    log.debug("  - No existe el fichero jasper. Compilación del template ["+oFileTemplate.getAbsolutePath()+"]");	

            		try {
						// The template is read from the file system by its absolute path, resolved
						// against the working directory.
						JasperCompileManager.compileReportToFile( oFileTemplate.getAbsolutePath(), oFileJasper.getAbsolutePath() );
					} catch (JRException e) {
						throw new ExceptionReport("Error de compilación en el template ["+oFileTemplate.getAbsolutePath()+"]. Msg: "+e.toString());
					}
            }
        }
        else {
			// error no tenemos directorio donde dejar los jasper compilados
			throw new ExceptionReport("Error no tenemos directorio donde dejar los jasper compilados");            	
        }
        
        // Never null here, because the else branch above is the only path that skips assigning it.
        return new ImplReport(oFileJasper.getAbsolutePath());
    }

    
    
    /**
     * Devuelve un Objeto ImplReport a partir de la ruta completa del template XML,
     * dejando el jasper compilado junto al template.
     * @param sNameTemplateXML
     * @return gestor del informe
	 * @throws ExceptionReport 
     */
	public static IReport getReportManagerFromPathFileXML( String sNameTemplateXML )
        throws ExceptionReport
    {
		// With no directory, the compiled file is written beside the template.
		return getReportManagerFromPathFileXML(sNameTemplateXML, null);
    }
    

    /**
     * Devuelve un Objeto ImplReport a partir de la ruta completa del template XML.
     * Si no existe el fichero jasper, se compila el template.
     * @param sNameCompletoTemplateXML
     * @param pathDirectorioCompilacionJasper directorio donde deben ir los jaspers compilados. si es null o vacío, se deja junto al template
     * @return gestor del informe
	 * @throws ExceptionReport 
     */
	public static IReport getReportManagerFromPathFileXML( String sNameCompletoTemplateXML, String pathDirectorioCompilacionJasper )
        throws ExceptionReport
    {
		log.debug("  - Obtención (PathFile) del template-jasper: "+sNameCompletoTemplateXML);	
        File oFileTemplate = new File( sNameCompletoTemplateXML );
        File oFileJasper = null;
        String templateName = "";
        
        // acceso al gestor de properties
		SettingsSingleton.getInstance();

        if (!"".equals(pathDirectorioCompilacionJasper) && null != pathDirectorioCompilacionJasper) {			
            // Only the part after the last File.separator is kept; with no separator lastIndexOf
            // is -1, so the whole name stays. E.g. "/datos/factura.jrxml" with "/tmp/j" gives
            // "/tmp/j/factura.jrxml.jasper".
            String nombreFichero = sNameCompletoTemplateXML.substring(sNameCompletoTemplateXML.lastIndexOf(File.separator) + 1, sNameCompletoTemplateXML.length());
            nombreFichero+=".jasper";
            templateName = pathDirectorioCompilacionJasper + File.separator + nombreFichero;
        }
        else {
        	// E.g. "/datos/factura.jrxml" becomes "/datos/factura.jrxml.jasper".
        	templateName = sNameCompletoTemplateXML+".jasper";
        }
        
        
        // comprobación de exitencia del jasper en el directorio jasper del proyecto
        try {
	    	oFileJasper = new File( templateName );
        }
		catch(NullPointerException e1) {
			throw new ExceptionReport("Error de nombre en el template ["+oFileTemplate.getAbsolutePath()+"]. Msg: "+e1.toString());
		}    		

		// si no existe el fichero jasper, lo compilamos
        if (!oFileJasper.isFile() || !oFileJasper.canRead() || !oFileJasper.exists()) {
		    log.debug("  - No existe el fichero jasper. Compilación del template ["+oFileTemplate.getAbsolutePath()+"]");	
			// Only a missing or unreadable jasper triggers compilation; an existing one is kept
			// even if the template changed.
			try {
				JasperCompileManager.compileReportToFile( oFileTemplate.getAbsolutePath(), oFileJasper.getAbsolutePath() );
			} catch (JRException e) {
				throw new ExceptionReport("Error de compilación en el template ["+oFileTemplate.getAbsolutePath()+"]. Msg: "+e.toString());
			}
        }
        
        return new ImplReport(oFileJasper.getAbsolutePath());
    }
    
    
    /**
     * Devuelve un Objeto ImplReport a partir de la ruta completa de un fichero jasper ya compilado.
     * Si no existe el fichero jasper se lanza una excepción.
     * @param sRutaCompletaTemplateJasper
     * @return gestor del informe
	 * @throws ExceptionReport 
     */
	public static IReport getReportManagerFromPathFileJasper( String sRutaCompletaTemplateJasper )
        throws ExceptionReport
    {
		File oFileJasper = null;
	    
		log.debug("  - Obtención (PathFile) del template-jasper: "+sRutaCompletaTemplateJasper);	
	
		// comprobación de exitencia del jasper en la ruta indicada
		try {
        	// A null path makes File throw NullPointerException, reported as ExceptionReport.
        	oFileJasper = new File(sRutaCompletaTemplateJasper);
		}
		catch(NullPointerException e1) {
			throw new ExceptionReport("Error de nombre en el template ["+sRutaCompletaTemplateJasper+"]. Msg: "+e1.toString());
		}    		
		// This variant never compiles; a missing or unreadable file always raises ExceptionReport.
		if (!oFileJasper.isFile() || !oFileJasper.canRead() || !oFileJasper.exists()) {
			// error pq no existe el fichero jasper
		    log.debug("  - No existe el fichero jasper. Compilación del template ["+oFileJasper.getAbsolutePath()+"]");	
	        throw new ExceptionReport("Error de compilación en el template ["+oFileJasper.getAbsolutePath()+"]. ");
		}
    
    	return new ImplReport(oFileJasper.getAbsolutePath());
    }
    
}
