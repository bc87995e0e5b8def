/*
 * Validates a certificate through a remote signature-validation service and maps the result code
 * it returns to a typed exception. The public method wraps the certificate's IAIK form in a
 * CertificadoFirma and calls establecerValidacionTotal on it. It then passes it, with the client
 * identifier, to the private overload. That overload sends the Base64 certificate and its
 * validation types through accesoWS and interprets the answer. mandarHttpClient and
 * obtenerUrlConsultaRevocacion form a separate HTTP GET path that reads the same settings key as
 * CtrlCRLFilterHelper.
 */
package com.zaldevik.core.filters.security.helper;

import com.pfd.ws.validacionCertificado.ResultValidacionCertificadoTO;
import com.zaldevik.core.exception.CertificadoFirmaCRLSKOException;
import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;
import com.sis.firma.core.certificados.CertificadoFirma;
import com.sis.firma.core.excepciones.CertificadoAunNoValidoException;
import com.sis.firma.core.excepciones.CertificadoCaducadoException;
import com.sis.firma.core.excepciones.CertificadoFirmaCAsKOException;
import com.sis.firma.core.excepciones.ProblemasComunicacionWSException;
import com.sis.firma.core.excepciones.urlHttpNotFoundException;
import com.sis.firma.coreServer.accesoWS;

import java.security.cert.CertificateEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * 
 * The Class CtrlOCSPFilterHelper.
 */
public class CtrlOCSPFilterHelper {

	/** The logger. */
	private static ILog logger = LogFactory.getCoreLog(CtrlOCSPFilterHelper.class
	                .getName());
	
	/** The is. */
	private static ISettings is = SettingsSingleton.getInstance();
	
	/** The Constant CERT_OK. */
	private static final String CERT_OK = "true";

	/**
	 * Throws NoHayCertificadoException for a null certificate. Otherwise establecerValidacionTotal
	 * is applied before sending, and its effect travels with the request through
	 * toStringTiposValidacion.
	 */
	public static void comprobarEstadoRevocacion(GenDataCert dataCert, String idClientePFD)
	throws CertificadoRevocadoException, NoHayCertificadoException, CertificadoCaducadoException, 
	CertificadoFirmaCAsKOException, CertificadoAunNoValidoException, CertificadoFirmaCRLSKOException{
		
		if (dataCert != null) {
			CertificadoFirma certValidar = new CertificadoFirma(dataCert.getIaikX509Cert()); 
			certValidar.establecerValidacionTotal();
			comprobarEstadoRevocacion(idClientePFD, certValidar);
		} else {
			throw new NoHayCertificadoException();
		}
	}
	
	private static void comprobarEstadoRevocacion(String idCliente, CertificadoFirma certValidar)
	throws CertificadoRevocadoException, CertificadoCaducadoException, CertificadoFirmaCAsKOException, 
	CertificadoAunNoValidoException, CertificadoFirmaCRLSKOException {

		String resultado = "";
		
		try {
			ResultValidacionCertificadoTO result = accesoWS.solicitarValidacionCertificadoFirma(idCliente, 
					certValidar.certBase64(), certValidar.toStringTiposValidacion());
			resultado = result.getResultado();
			// Only the five failure codes below raise an exception. "CERTIFICADO_OK" and any code
			// not listed here both leave the chain, and the method returns normally.
			if (resultado.equals("CERTIFICADO_OK")) {
				return; // OK
			} else if (resultado.equals("CERTIFICADO_CADUCADO")) {
				throw new CertificadoCaducadoException();
			} else if (resultado.equals("CERTIFICADO_REVOCADO")) {
				throw new CertificadoRevocadoException();
			} else if (resultado.equals("CERTIFICADO_CASKO")) {
				throw new CertificadoFirmaCAsKOException();
			} else if (resultado.equals("CERTIFICADO_AUN_SIN_VIGENCIA")) {
				throw new CertificadoAunNoValidoException();
			} else if (resultado.equals("CRLS_KO")) {
				throw new CertificadoFirmaCRLSKOException();
			}
		} catch (ProblemasComunicacionWSException e) {
			e.printStackTrace();
			throw new CertificadoFirmaCRLSKOException();
		} catch (urlHttpNotFoundException e) {
			e.printStackTrace();
			throw new CertificadoFirmaCRLSKOException();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			throw new CertificadoFirmaCRLSKOException();
		}
	}
	
	/** * Mandar http client. *  * @param data 
	 * the data *  * @return the string 
	 * @throws CertificadoRevocadoException the certificado revocado exception */
	@SuppressWarnings("unused")
	private static String mandarHttpClient(final NameValuePair[] data)
	                throws CertificadoRevocadoException {

		String respuestaCA 	= "";
		String url 			= obtenerUrlConsultaRevocacion();
		
		// Si esta vacio se supone que no hay filtro, entonces devolvemos CERT_OK.
		if (url.equals("")) {
			logger.debug("No hay url, no habra consulta, devolvemo CERT_OK. ");
			respuestaCA = CERT_OK;
			return respuestaCA;
		}
		
		logger.debug("mandarHttpClient >>>>>> EVA >>>>>>>>>>>>>>>>>>>>>>>>>>>>:  URL : " + url);

		HttpClient client 	= new HttpClient();
		GetMethod method 	= new GetMethod(url);
		method.setQueryString(data);

		try {

			client.executeMethod(method);
			respuestaCA = method.getResponseBodyAsString();
			logger.debug(respuestaCA);

		} catch (Exception e) {

			logger.debug("HttpException >>>>>> EVA >>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
			e.printStackTrace();
			// An exception from the request also gives CERT_OK, so this path returns CERT_OK
			// whenever no response body was read.
			respuestaCA = CERT_OK;
			return respuestaCA;

		} finally {
			// Runs after the catch's return as well, so the connection is released on every path.
			method.releaseConnection();
		}

		return respuestaCA;
	}

	/** * Obtener url consulta revocacion. *  * @return the string */
	private static String obtenerUrlConsultaRevocacion() {
		
		String urlConsultaRevocacion = "";
		
		try {
			// A ConfigurationException is printed and leaves "", which mandarHttpClient treats as
			// no check configured.
			urlConsultaRevocacion = (String) is.getConfiguration().get(
			                "com.zaldevik.core.filter.CrlControl.url");
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		return urlConsultaRevocacion;
	}
}
