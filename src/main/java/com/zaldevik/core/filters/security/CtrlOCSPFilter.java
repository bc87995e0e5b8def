/*
 * Blocks a request whose client certificate fails a revocation check, when that check is switched
 * on in the settings. The certificate data is read from a request attribute and handed to
 * CtrlOCSPFilterHelper. If the helper returns normally, the request goes on down the chain. Each
 * certificate exception it raises is turned into a redirect to an error page whose URL is a
 * configuration property. A configuration failure is rethrown as a ServletException.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.exception.CertificadoFirmaCRLSKOException;
import com.zaldevik.core.filters.security.helper.CtrlOCSPFilterHelper;
import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.sis.firma.core.excepciones.CertificadoAunNoValidoException;
import com.sis.firma.core.excepciones.CertificadoCaducadoException;
import com.sis.firma.core.excepciones.CertificadoFirmaCAsKOException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CtrlOCSPFilter implements Filter
{
    private static String NOMBRE_CLASE = CtrlOCSPFilter.class.getName();
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    /**
     * Settings read on each request for the activation flag and, on failure, for the redirect
     * page.
     */
    private static ISettings is = SettingsSingleton.getInstance();
    
    /**
     * Client identifier passed to the revocation check on every call.
     */
    private static final String ID_CLIENTE_PFD = "11";
    
    public void init(FilterConfig conf) throws ServletException
    {
        logger.debug("Init CtrlOCSPFilter");
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
    {
        try {
            // Boolean.valueOf yields true only for the text true, in any case. A missing property
            // gives null and so false, and the request then passes straight through unchecked.
            if (!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.filterOCSPControl.activacion"))) {
                chain.doFilter(req, res);
            } else {
                
                HttpServletRequest wrapperRequest = (HttpServletRequest) req;
                HttpServletResponse wrapperResponse = (HttpServletResponse) res;
                

                //Obtenemos los datos del certificado 
                GenDataCert dataCert = null;
                
                // The certificate data is expected under the DATOSCERT attribute and is passed to
                // the helper as is, even when null.
                dataCert=(GenDataCert)req.getAttribute("DATOSCERT");
    
                //Determinamos en que estado nos encontramos
                try {
                    CtrlOCSPFilterHelper.comprobarEstadoRevocacion(dataCert, ID_CLIENTE_PFD);
                    chain.doFilter(req, res);
                } catch (CertificadoRevocadoException ee) {
                    ee.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoRevocado")));
                } catch (CertificadoCaducadoException e) {
                    e.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoCaducado")));
                } catch (CertificadoFirmaCAsKOException e) {
                    e.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoCASKO")));
                } catch (CertificadoAunNoValidoException e) {
                    e.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoAunNoValido")));
                } catch (CertificadoFirmaCRLSKOException e) {
                    e.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoCRLSKO")));
                } catch (NoHayCertificadoException e) {
                    e.printStackTrace();
                    wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
                } 
              
            }
        } catch (ConfigurationException e) {
            // Configuration errors, whether from the flag or from a redirect page lookup, surface
            // as a ServletException carrying only the exception text.
            throw new ServletException(e.toString());
        } 
    }

    public void destroy()
    {
        logger.debug("destroy");
    }
    
}
