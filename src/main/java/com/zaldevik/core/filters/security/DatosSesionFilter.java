package com.zaldevik.core.filters.security;

import com.zaldevik.core.filters.security.helper.UsuariosTO;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.certificate.util.O;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.zaldevik.core.util.Util;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds a UsuariosTO from the certificate data in "DATOSCERT" and stores it as the "USUARIOTO"
 * request attribute for later components.
 */
public class DatosSesionFilter implements Filter {

	private static String NOMBRE_CLASE;
	private static ILog logger;
	private static ISettings is;
	private static final int USU_CON_CERTIFICADO=1;
	
	/**
	 * Nombre del rol de un abogado.
	 */
	private static final String ROL_ABOGADO_STR = "ABOGADO";
	/**
	 * Nombre del rol de un abogado que no está ejerciendo.
	 */
	private static final String ROL_ABOGADO_NO_EJERCIENTE_STR = "COLEGIADO NO EJERCIENTE";
	
	static {
		NOMBRE_CLASE = DatosSesionFilter.class.getName();

		logger = LogFactory.getCoreLog(NOMBRE_CLASE);
		is = SettingsSingleton.getInstance();
	}

	/**
	 * Constructor de DatosSesionFilter.
	 */
	public DatosSesionFilter() {
	}

	/**
	 * Inicializacion del filtro.
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.debug("Init  DatosSesionFilter");
	}

	/**
	 * hace el doFilter del filtro.
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {

		// Unlike the HTTPS and OCSP filters, a ConfigurationException here lets the request
		// continue without this filter's processing.
		try {
			// Si el filtro está activado
			if (Boolean
					.valueOf((String) is
							.getConfiguration()
							.get(
									"com.zaldevik.core.filter.DatosSesion.activacion"))
					.booleanValue()) {
				// Casteamos request y respones
				HttpServletRequest wrapperRequest = (HttpServletRequest) request;
				HttpServletResponse wrapperResponse = (HttpServletResponse) response;
				// Nos creamos un UsuariosTO para pasarlo en el request
				UsuariosTO usuarioTO = null;
				GenDataCert datosCert = null;
				datosCert = (GenDataCert) request.getAttribute("DATOSCERT");
				// DATOSCERT is removed once the user is built. Any filter that needs the raw
				// certificate data, such as CtrlOCSPFilter, must run earlier in the chain.
				if (datosCert != null) {
					// Nos creamos el usuarioTO con los datos de certificado
					usuarioTO = new UsuariosTO();
					usuarioTO
							.setUsu_login(Util.ObtenerLoginUsuario(datosCert));
					// Name and PFI code are each guarded on their own. A failure leaves that field
					// unset but does not stop building the user.
					try {
						usuarioTO.setPfiNombre(datosCert.getNombre());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						usuarioTO.setPfi_codigo(Util
								.ObtenerPfiCodigo(datosCert));
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					usuarioTO.setUsu_nif(datosCert.getNIF());
					usuarioTO.setUsu_mail(datosCert.getE_dn());
					O o = (O) datosCert.getO_dn();
					usuarioTO.setZon_codigo(o.getCodigo());
					usuarioTO.setZonDesc(o.getNombre());
					usuarioTO.setUsu_caducidad(datosCert
							.getFecha_caducidad());
					usuarioTO.setNum_serie_cert(datosCert.getNum_serie());
					usuarioTO.setHuella(datosCert
							.getHuella_digitalStr());
					// The certificate flag is stored as text, here "1".
					usuarioTO.setConCertificado(Integer
							.toString(USU_CON_CERTIFICADO));
					usuarioTO.setRolDesc(datosCert.getT_dn());
					
					// Upper-casing makes the role match case-insensitive, so "Abogado" matches
					// ROL_ABOGADO_STR. Lawyers get a bar number and everyone else a department,
					// never both.
					String rol = datosCert.getT_dn();
					
					// Comprobamos si el rol es abogado.
					if( rol.toUpperCase().equals(ROL_ABOGADO_STR) ||
						rol.toUpperCase().equals(ROL_ABOGADO_NO_EJERCIENTE_STR)){
						// Almacenamos el número de colegiado en el usuarioTO.
						usuarioTO.setUsu_num_colegiado(Util.ObtenerNumColegiado(datosCert).trim());
					} 
					// Rol NO es abogado				
					else {
						// Almacenamos el departamento en el usuarioTO.
						usuarioTO.setDepartamento(datosCert.getOu_dn());	
					}
					
					// Eliminamos el atributo DATOSCERT del request
					request.removeAttribute("DATOSCERT");
					// Atributo del usuarioTO a nivel de request
					request.setAttribute("USUARIOTO", usuarioTO);
					// Derivamos al chamino
					filterChain.doFilter(request, response);
				} else { // no hay datos de certificado en el request
					// With no certificate data the user is sent to the same "no certificate" page
					// the OCSP filter uses.
					wrapperResponse
							.sendRedirect(wrapperResponse.encodeRedirectURL(is
									.getConfiguration()
									.getProperty(
											"com.zaldevik.core.filter.AccesoCertificadoKO.paginaNoHayCertificado")));
				}
			} else { // El filtro no está activado
				filterChain.doFilter(request, response);
			}
		} catch (ConfigurationException e) {
			// El filtro no está definido
			filterChain.doFilter(request, response);
		} catch (CNException e) {
			// Certificate-parsing errors are rethrown as a ServletException that carries only the
			// exception's text.
			e.printStackTrace();
			throw new ServletException(e.toString());
		} catch (OException e) {
			e.printStackTrace();
			throw new ServletException(e.toString());
		} catch (DNSinOException e) {
			e.printStackTrace();
			throw new ServletException(e.toString());
		}
	}

	/**
	 * Destructor del filtro.
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		logger.debug("destroy");
	}

}
