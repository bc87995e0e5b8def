/*
 * Guards requests by client certificate when a configuration flag is on. The filter reads the
 * certificate array that the container places on the request and builds a GenDataCert from its
 * first entry through obtenerCertificado. It stores the result under the DATOSCERT attribute for
 * later filters. Any certificate failure becomes a redirect to one of two configured pages and the
 * chain stops there; with the flag off, the request passes untouched. obtenerCertificado turns
 * each specific validation exception into a generic Exception whose message crearTexto builds from
 * the subject DN, a reason and a field label.
 */
package com.zaldevik.core.filters.security;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.util.Util;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccesoCertificadoFilter implements Filter {

    private static String NOMBRE_CLASE=AccesoCertificadoFilter.class.getName();
    
    private static ILog logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    
    /**
     * Each request looks up the activation flag and the redirect pages through this settings
     * source rather than caching them.
     */
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Reason texts with HTML bold tags, which crearTexto places between the DN line and the field
     * label.
     */
    private String MESSAGE_CNException="El campo <b>CN</b> no tiene un formato válido";
    private String MESSAGE_DNSinCNException="El certificado viene sin el <b>CN</b> en el asunto";
    private String MESSAGE_DNSinEException="El certificado viene sin el <b>E</b> en el asunto";
    private String MESSAGE_DNSinOUException="El certificado viene sin el <b>OU</b> en el asunto";
    private String MESSAGE_DNSinTException="El certificado viene sin el <b>T</b> en el asunto";
    private String MESSAGE_DNSinOException="El certificado viene sin el <b>O</b> en el asunto";
    private String MESSAGE_OException="El campo <b>O</b> del certificado es incorrecto";

    private String MESSAGE_ZONA="ERROR DE ACCESO A LA ZONA ";
    private String MESSAGE_HORA=" EL DÍA ";
    private String MESSAGE_DN="EL DETALLE DEL CERTIFICADO  ---> ";

    /**
     * Field labels padded with spaces; crearTexto prints one after a ">" marker so the text names
     * the DN part concerned.
     */
    private String VARIABLE_O = " O ";
    private String VARIABLE_CN = " CN ";
    private String VARIABLE_E = " E ";
    private String VARIABLE_OU = " OU ";
    private String VARIABLE_C = " C ";
    private String VARIABLE_T = " T ";

    /**
     * Constructor
     */
    public AccesoCertificadoFilter() {

    }

    /**
	 * Inicializaci&oacute;n del filtro
	 *
	 * @param filterConfig Configuraci&oacute;n del filtro
	 *
	 * @throws javax.servlet.ServletException Excepci&oacute;n de servlet
	 */
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("Init  HttpsFilter");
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
	    	// Boolean.valueOf yields false for a missing value or any value other than true, so
	    	// the check runs only when the property equals true, ignoring case.
	    	if (!Boolean.valueOf((String)is.getConfiguration().get("com.zaldevik.core.filter.AccesoCertificadoControl.activacion"))) {
	    		fc.doFilter(request, response);
	    	} else {	
		    	
		    	HttpServletRequest  wrapperRequest = null;
		    	HttpServletResponse wrapperResponse = null;
		    	
			    wrapperRequest = (HttpServletRequest) request;
			    wrapperResponse = (HttpServletResponse) response;
			    
			    // The servlet container exposes the TLS client chain under this standard
			    // attribute, with the client's own certificate first; it is null when none was
			    // presented.
			    X509Certificate[] certificados = (X509Certificate[]) request.
		            getAttribute("javax.servlet.request.X509Certificate");
			    
			    GenDataCert dataCert = null;
			    try {
			    	
					dataCert = obtenerCertificado(certificados);
					// Set only when validation succeeded, so a later filter that finds no
					// DATOSCERT knows this check failed or did not store one.
					request.setAttribute("DATOSCERT",dataCert);
				// Excepciones.
				} catch (NoHayCertificadoException nhcE) {
					nhcE.printStackTrace();
					// When there is no chain, the request is redirected to the page configured for
					// a missing certificate.
					wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));										
				} catch (Exception e) {
					e.printStackTrace();
					// Every other failure leads to the invalid-certificate page. This includes the
					// rewritten validation errors, CertificateException and runtime errors such as
					// an empty array.
					wrapperResponse.sendRedirect(wrapperResponse.encodeRedirectURL(is.getConfiguration().getProperty("com.zaldevik.core.filter.AccesoCertificadoKO.paginaCertificadoNoValido")));
				}
				// Los errores de la aplicacion no son errores del certificado
				if (dataCert != null)
					fc.doFilter(request, response);
		    
	    	}
    	} catch (ConfigurationException confE) {
			// A failure to read configuration surfaces to the container as a ServletException
			// instead of letting the request through.
			throw new ServletException(confE.toString());
    	}
    }

    /**
	 * Destruye el filtro
	 */
    public void destroy() {
        logger.debug("destroy");
    }

    //este metodo valida el certificado del usuario y devuelve el objeto que contiene
    //los datos del certificado
	GenDataCert obtenerCertificado(X509Certificate certs[])
		throws NoHayCertificadoException,
				CertificateException,
                Exception{

		String elIDentificador = "";
		GenDataCert datosCert = null;
		if (certs != null) {

			// Only the first certificate, the client's own, is validated; the rest of the chain is
			// ignored here.
			X509Certificate ClientCert = certs[0];
			logger.debug("CompararIdentificadores:SERIAL_NUMBER DEL CERTIFICADO: " + ClientCert.getSerialNumber().toString() );
			logger.debug("CompararIdentificadores:DN  : " + ClientCert.getSubjectDN().toString());

			if (ClientCert != null) {
				try{
					// The constructor and traza are the only calls in this block, so the
					// exceptions caught below come from them.
					datosCert = new GenDataCert(ClientCert, true);
					datosCert.traza();
				} catch (CertificateException certE) {
						certE.printStackTrace();
						// Rethrown unchanged, so its message does not go through crearTexto.
						throw certE;
				} catch (FechaCaducidadException fcE) {
						fcE.printStackTrace();
						// Each remaining branch prints the stack trace and replaces the specific
						// exception with a plain Exception carrying a crearTexto message; only the
						// CN and O format cases pass the exception's own text as the field value.
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinOException,VARIABLE_O,""));
				} catch (CNException cE) {
						cE.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_CNException,VARIABLE_CN,cE.toString()));
				} catch (DNSinCNException dc) {
						dc.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinCNException,VARIABLE_CN,""));
				} catch (DNSinEException de) {
						de.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinEException,VARIABLE_E,""));
				} catch (DNSinOUException dou) {
						dou.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinOUException,VARIABLE_OU,""));
				} catch (DNSinTException dt) {
						dt.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinTException,VARIABLE_T,""));
				} catch (DNSinNumSerieException dn) {
						dn.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_DNSinOException,VARIABLE_O,""));
				} catch (OException oE) {
						oE.printStackTrace();
						throw new Exception (crearTexto(ClientCert.getSubjectDN().toString(),MESSAGE_OException,VARIABLE_O,oE.toString()));
				}

			} else {
				logger.error("NO HAY CERTIFICADO DE   USUARIO");
				throw new NoHayCertificadoException();
			}
		} else {
			logger.error("NO HAY CERTIFICADOS");
			throw new NoHayCertificadoException();
		}

		// Non-null whenever this method returns normally, which doFilter relies on to continue the
		// chain.
		return datosCert;
	}

	/**
	 * Crea el texto que se traza cuando se produce un error de certificado
	 * @param dn
	 * @param mensaje
	 * @param nombreCampo
	 * @param valorCampo
	 * @return
	 */
	public String crearTexto(String dn,String mensaje,String nombreCampo,String valorCampo){
        //compruebo el día y la hora de entrada
		String fechaSistema = Util.fechaSistema("dd/MM/yyyy HH:mm:ss");

		// The result has a timestamp line in dd/MM/yyyy HH:mm:ss form and a DN line, each padded
		// by two spaces on both sides. The reason text follows, then after a blank line comes ">"
		// with the label, two spaces and the value. For example, dn "CN=X" with label " CN " and
		// an empty value ends with ">", " CN " and two spaces.
		StringBuffer texto = new StringBuffer();
		texto.append(MESSAGE_HORA + "  " + fechaSistema + "  " + "\n\n");
		texto.append(MESSAGE_DN + "  " + dn + "  " + "\n");
		texto.append(mensaje);
		texto.append("\n\n>");
		texto.append(nombreCampo);
		texto.append("  ");
		texto.append(valorCampo);
		texto.append("\n");
		return texto.toString();
	}

}
