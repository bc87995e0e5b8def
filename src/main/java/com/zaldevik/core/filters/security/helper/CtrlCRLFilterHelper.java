/*
 * Checks whether a certificate is revoked by sending its hex serial number and its CRL URLs to a
 * SOAP revocation service. It throws CertificadoRevocadoException unless the service answers true.
 * The public overloads hand off in a chain: the GenDataCert overload rejects null, the list
 * overload joins the URLs with "|", and solicitarWS splits them again and calls the stub.
 * solicitarWS turns each failure it catches into the text "false".
 */
package com.zaldevik.core.filters.security.helper;

import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.exceptions.NoHayCertificadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.axis.AxisFault;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

import serPubCR.soapservices.dit.SerPubCRServiceLocator;
import serPubCR.soapservices.dit.SerPubCRSoapBindingStub;

/**
 * 
 * The Class CtrlCRLFilterHelper.
 */
public class CtrlCRLFilterHelper {

	/** The logger. */
	private static ILog logger = LogFactory.getCoreLog(CtrlCRLFilterHelper.class
	                .getName());
	
	/** The is. */
	private static ISettings is = SettingsSingleton.getInstance();
	
	/** The Constant CERT_OK. */
	private static final String CERT_OK = "true";

	/** * Comprobar estado revocacion. * * @param dataCert the data cert * 
	 * @throws CertificadoRevocadoException the certificado revocado exception * 
	 * @throws NoHayCertificadoException the no hay certificado exception */
	public static void comprobarEstadoRevocacion(GenDataCert dataCert)
	                throws CertificadoRevocadoException,
	                NoHayCertificadoException {
		
		// A null certificate is reported as absent instead of being passed on to the serial number
		// and CRL lookup.
		if (dataCert != null) {
			comprobarEstadoRevocacion(dataCert.getNum_serieHx(), dataCert
			                .getUrlCrlList());
		} else {
			throw new NoHayCertificadoException();
		}
	}

	/** * Comprobar estado revocacion. *  * @param numSerie the num serie * @param crllist 
	 * the crllist * @throws CertificadoRevocadoException the certificado revocado exception */
	public static void comprobarEstadoRevocacion(String numSerie,
	                ArrayList crllist) throws CertificadoRevocadoException {

		logger.debug("NUMERO DE SERIE DE CERTIFICADO A COMPROBAR: "
		                + numSerie);

		// Each URL is followed by "|", so a list of "a" and "b" gives "a|b|". An empty list gives
		// "", which makes solicitarWS skip the service call and return "true".
		String urls = "";
		for (int i = 0; i < crllist.size(); i++) {
			urls = urls + crllist.get(i) + "|";
		}

		String result = solicitarWS(numSerie, urls);

		// The answer is the output of Boolean.toString, so it is either "true" or "false". Only
		// "true" contains CERT_OK, so any failure caught in solicitarWS ends here as a revocation
		// exception.
		if ((result.indexOf(CERT_OK)) == -1) {
			throw new CertificadoRevocadoException();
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
			logger.debug("No hay url no habra consulta, devolvemo CERT_OK");
			respuestaCA = CERT_OK;
			return respuestaCA;
		}
		
		logger.debug("mandarHttpClient >>>>>>EVA >>>>>>>>>>>>>>>>>>>>>>>>>>>>:  URL : " + url);

		HttpClient client 	= new HttpClient();
		GetMethod method 	= new GetMethod(url);
		method.setQueryString(data);

		try {

			client.executeMethod(method);
			respuestaCA = method.getResponseBodyAsString();
			logger.debug(respuestaCA);

		} catch (Exception e) {

			logger.debug("HttpException >>>>>>EVA >>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			e.printStackTrace();
			// An exception from the request gives CERT_OK, the same value as the empty-URL case
			// above.
			respuestaCA = CERT_OK;
			return respuestaCA;

		} finally {
			// Runs on every path, including the return inside the catch, so the connection is
			// released whether or not the GET succeeded.
			method.releaseConnection();
		}

		return respuestaCA;
	}

	/** * Solicitar ws. *  * @param numSerieCertificado the num serie certificado * @param listaCrls 
	 * the lista crls *  * @return the string 
	 * @throws CertificadoRevocadoException the certificado revocado exception */
	private static String solicitarWS(final String numSerieCertificado,
	                final String listaCrls) throws CertificadoRevocadoException {

		String respuestaCA 		= "";
		boolean valor 			= true;
		String[] stringCrl 		= null;

		if (listaCrls != null && listaCrls.length() > 0) {
			// The tokenizer skips empty tokens, so the trailing "|" from the caller adds no empty
			// entry: "a|b|" gives two URLs.
			StringTokenizer st = new StringTokenizer(listaCrls, "|");
			stringCrl = new String[st.countTokens()];

			for (int i = 0; i < stringCrl.length; i++) {
				stringCrl[i] = ((String) st.nextElement()) + "?"
				                + System.currentTimeMillis();
				logger.debug("El valor de la CRL din\u00e1mica es: " + stringCrl[i]);

			}
		}

		try {
			logger.debug("Received request");
			logger.debug("Sending ack...");
			SerPubCRServiceLocator serviceLocator 		= new SerPubCRServiceLocator();
			SerPubCRSoapBindingStub serPubCRSoapBindingStub 	= null;

			try {

				// If the stub cannot be built, the error is only printed and the stub stays null.
				// When CRLs are present, the consultaCRL call below then throws, and the outer
				// catch sets valor to false.
				serPubCRSoapBindingStub = new SerPubCRSoapBindingStub(new URL(serviceLocator.getserPubCRAddress()),
								serviceLocator);

			} catch (AxisFault e) {

				e.printStackTrace();

			} catch (MalformedURLException e) {

				e.printStackTrace();

			}

			try {

				logger.debug("*****************************");
				logger.debug("*********CRL" + listaCrls + "*************************");
				logger.debug("*********NS " + numSerieCertificado + "*****************");
				logger.debug("*****************************");

				// With no CRL text the service is not called and valor keeps its starting value of
				// true.
				if (listaCrls != null && listaCrls.length() > 0) {
					valor = serPubCRSoapBindingStub.consultaCRL(
					                numSerieCertificado, stringCrl);

				}

				logger.debug("El resultado de la consulta a la CRL es: " + valor);

			} catch (RemoteException e) {

				System.out.println("errorr" + e.toString());
				e.printStackTrace();
				// A remote failure counts as not valid, which the caller reports as revoked.
				valor = false;
			}

		} catch (Exception e) {

			logger.error("solicitarWS" + e.toString());
			valor = false;

		}

		return Boolean.toString(valor);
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
