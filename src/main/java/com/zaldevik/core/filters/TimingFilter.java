package com.zaldevik.core.filters;

import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Filtro para la obtenci&oacute;n de los tiempo de servlet de p&aacute;gina JSP
 */
public class TimingFilter implements Filter {

    private static String NOMBRE_CLASE=TimingFilter.class.getName();
    
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Constructor
     */
    public TimingFilter() {

    }

    /**
	 * Inicializaci&oacute;n del filtro
	 *
	 * @param filterConfig Configuración del filtro
	 *
	 * @throws javax.servlet.ServletException Excepci&oacute;n de servlet
	 */
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("Init");
    }

    /**
	 * Ejecuta el filtro
	 *
	 * @param request Petici&oacute;n HTTP
	 * @param response Respuesta HTTP
	 * @param fc Cadena de filtro
	 *
	 * @throws java.io.IOException Excepci&oacute;n de entrada/salida
	 * @throws javax.servlet.ServletException Excepci&oacute;n de servlet
	 */
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain fc) throws IOException, ServletException {
    	
    	try {
	    	// Read on every request. A missing key or any value other than "true" (in any case)
	    	// leaves timing off and passes the request straight on.
	    	if (!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.traza.tiemposPaginaJsp.activacion"))) {
	    		fc.doFilter(request, response);
	    	} else {
		
	            // Assumes an HTTP request; any other request type fails this cast.
	            HttpServletRequest wrapper = (HttpServletRequest) request;
		
	            // The measured time covers every later filter plus the target servlet or JSP.
	            long startTime = System.currentTimeMillis();
	            fc.doFilter(request, response);
		
	            long stoptTime = System.currentTimeMillis();
		
	            // Take string from servlet path and path info if there is one
	            String theRequest = wrapper.getServletPath();
	            // Path info is appended only when present, e.g. "/servlet" plus "/x" logs
	            // "/servlet/x".
	            if (wrapper.getPathInfo() != null) {
	                theRequest += wrapper.getPathInfo();
	            }
		
	            String str="[TimingFilter] Tiempo ejecucion \"" + theRequest
	                    + "\": " + (stoptTime - startTime) + " ms";
	            logger.debug(str);
	    	}
    		
    	} catch (ConfigurationException confE) {
			// A configuration error never blocks the request; it just goes on untimed.
			fc.doFilter(request, response);
    	}

    }

    /**
	 * Destruye el filtro
	 */
    public void destroy() {
    	logger.debug("destroy");
    }
}
