/*
 * Streams a file from the server's file system into an HTTP response, with a content type guessed
 * from the file name. The two methods differ only in the Content-Disposition header: attachment
 * asks the browser to download the file, inline to show it in place. Each reads the whole file
 * into memory and closes the response stream when done.
 */
package com.zaldevik.core.ficheros;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.FileDataSource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class AccesoFicheros
{
    static ILog log = LogFactory.getCoreLog(AccesoFicheros.class.getName()) ;
    
    public static void accederFichero(HttpServletResponse response, String ruta) throws IOException
    {        
    
        File fichero = new File(ruta) ;
        // FileDataSource derives the content type from the file name through the default file type
        // map, and supplies the input stream read below.
        FileDataSource fileData = new FileDataSource(fichero) ;
        log.debug(" ruta fichero: " + ruta);
        log.debug("content type es: " + fileData.getContentType()) ;
        log.debug("fichero es: " + fichero) ;
        response.setContentType(fileData.getContentType()) ;
        // The path must contain a dot, because lastIndexOf returns -1 otherwise and substring
        // throws. For /datos/informe.pdf the extension is .pdf, so the client sees the name
        // fichero.pdf.
        String extension = ruta.substring(ruta.lastIndexOf(".")) ;
        
        response.addHeader("Content-Disposition", "attachment;filename=\"fichero" + extension+"\"");
        response.setHeader("pragma","");
        response.setHeader("cache-control","");
                
        InputStream in = fileData.getInputStream() ;
        ServletOutputStream out = response.getOutputStream() ;
        // The buffer is sized from the file length and written out in one call. The response
        // stream is then closed, so nothing more can be written to this response.
        byte[] data = new byte [(int)fichero.length()] ;
        in.read(data) ;
        out.write(data) ;
        out.flush() ;
        out.close() ;
        in.close() ;
        
    }
    
    public static void accederFicheroInline(HttpServletResponse response, String ruta) throws IOException
    {        
    
        File fichero = new File(ruta) ;
        FileDataSource fileData = new FileDataSource(fichero) ;
        
        log.debug(" ruta fichero: " + ruta);
        log.debug("content type es: " + fileData.getContentType()) ;
        log.debug("fichero es: " + fichero) ;
        response.setContentType(fileData.getContentType()) ;
        
        String extension = ruta.substring(ruta.lastIndexOf(".")) ;
        response.addHeader("Content-Disposition", "inline;filename=\"fichero" + extension+"\"");
        response.setHeader("pragma","");
        response.setHeader("cache-control","");
        
        InputStream in = fileData.getInputStream() ;
        ServletOutputStream out = response.getOutputStream() ;
        byte[] data = new byte[(int)fichero.length()];
        in.read(data) ;
        out.write(data) ;
        out.flush() ;
        out.close() ;
        in.close() ;
        
    }
}
