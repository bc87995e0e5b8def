/*
 * Lets a request through only when it came over a secure channel, if that control is enabled in
 * the settings; otherwise it redirects to a configured error page. When the flag is off or
 * missing, every request passes unchanged.
 */
package com.zaldevik.core.filters.security;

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

public class HttpsFilter implements Filter
{
    private static String NOMBRE_CLASE = HttpsFilter.class.getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    private static ISettings is = SettingsSingleton.getInstance();

    
    public void init(FilterConfig conf) throws ServletException
    {
        logger.debug("Init  HttpsFilter");
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        try {
            // Boolean.valueOf treats anything but the text true, in any case, as false, including
            // a missing property.
            if (!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.filter.httpsControl.activacion"))) {
                chain.doFilter(req, res);
            } else {
                HttpServletRequest wrapperRequest = (HttpServletRequest) req;
                HttpServletResponse wrapperResponse = (HttpServletResponse) res;
                // isSecure reports whether the request arrived over a secure channel such as
                // HTTPS. An insecure request is logged and redirected, and the chain is not
                // called.
                if (req.isSecure()) {   
                    chain.doFilter(req, res);
                } else {
                    logger.error("CONEXION NO SEGURA");
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoHttpsKO.paginaHttpsKO")));                    
                }
            }
        } catch (ConfigurationException e) {
            // A settings failure is rethrown as a ServletException carrying only the exception's
            // text.
            throw new ServletException(e.toString());
        }                    
    }

    public void destroy()
    {
        logger.debug("destroy");
    }
    
}
