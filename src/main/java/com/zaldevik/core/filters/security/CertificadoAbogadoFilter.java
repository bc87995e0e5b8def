/*
 * Admits only requests whose certificate carries an accepted T value in its subject, when a
 * configuration flag is on. It does not read the certificate itself. It depends on the GenDataCert
 * that AccesoCertificadoFilter stores under DATOSCERT, so it must run after that filter in the
 * same request. A missing record, a rejected T value or a CNException each redirect to a
 * configured page and stop the chain; with the flag off, requests pass untouched.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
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
import javax.servlet.http.HttpServletResponse;

public class CertificadoAbogadoFilter implements Filter {

    private static String NOMBRE_CLASE=CertificadoAbogadoFilter.class.getName();
    
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Constructor
     */
    public CertificadoAbogadoFilter() {

    }

    /**
	 * Inicializaci&oacute;n del filtro
	 *
	 * @param filterConfig Configuraci&oacute;n del filtro
	 *
	 * @throws javax.servlet.ServletException Excepci&oacute;n de servlet
	 */
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("Init  CertificadoAbogadoFilter");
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
    		
	    	// Only a property equal to true, ignoring case, turns the check on.
	    	if (!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.filter.CertificadoAbogadoControl.activacion"))) {
	    		fc.doFilter(request, response);
	    	} else {
		    	
		    	HttpServletRequest  wrapperRequest = null;
		    	HttpServletResponse wrapperResponse = null;
		
			    wrapperRequest = (HttpServletRequest) request;
			    wrapperResponse = (HttpServletResponse) response;
			    
		       GenDataCert dataCert = null;
			    // AccesoCertificadoFilter sets this attribute only after successful validation;
			    // null means that filter stored no certificate data.
			    dataCert =(GenDataCert)request.getAttribute("DATOSCERT");
			    if (dataCert == null) {
					wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
					// Returning here stops the chain after the redirect, so the protected resource
					// is not reached.
					return;
			    }
				
				try {
					 String t = dataCert.getT_dn();
					 // Uppercasing makes the match case-insensitive, so "Abogado" or "colegiado no
					 // ejerciente" pass; any other T value goes to the rejection page.
					 if (t.toUpperCase().equals("ABOGADO")  || t.toUpperCase().equals("COLEGIADO NO EJERCIENTE") ){
						 fc.doFilter(request, response);
					  }else{
						 wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoAbogadoKO.paginaCertificadoKO")));
					  }
				 } catch (CNException cE) {
						cE.printStackTrace();
						// A CNException is redirected to the page under the AccesoCertificadoKO
						// prefix rather than the AccesoCertificadoAbogadoKO key used for a
						// rejected T value.
						wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoKO")));
					} 		    
	    	}
    	} catch (ConfigurationException confE) {
			// Configuration failures surface as ServletException instead of letting the request
			// through.
			throw new ServletException(confE.toString());
    	}
    } 

    /**
	 * Destruye el filtro
	 */
    public void destroy() {
        logger.debug("destroy");
    }

}
