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
 * Clase que filtra los accesos, consiguiendo los tiempos de respuesta.
 */
public class TimingFilter implements Filter {

	private static String NOMBRE_CLASE = TimingFilter.class.getName();
	private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
	private static ISettings is = SettingsSingleton.getInstance();
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig conf) throws ServletException {
		logger.debug("Init");
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		try {
			if(!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.traza.tiemposPaginaJsp.activacion"))){			
				chain.doFilter(req, res);
			}else{
				HttpServletRequest wrapper = (HttpServletRequest) req;
				//Tiempo inicio
				long startTime = System.currentTimeMillis();
				//Continua con la comprobacion de filtros y se ejecuta la pagina
				chain.doFilter(req, res);
				//Tiempo final
				long stoptTime = System.currentTimeMillis();
				//Se construye la url con el servletPath y, si lo hay, el pathInfo
				String url = wrapper.getServletPath() + ((wrapper.getPathInfo() != null) ? wrapper.getPathInfo() : ""); 
				String msg = "[TimingFilter] Tiempo ejecucion \"" + url + "\": " + (stoptTime - startTime) + " ms"; 
				logger.debug(msg);
			}	
		} catch (ConfigurationException e) {
			chain.doFilter(req, res);
		}
	}
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		logger.debug("destroy");
	}
	

	
}
