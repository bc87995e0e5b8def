/*
 * Holds the parts of an HTTP address (protocol, host, port, path and parameters) and a request
 * method. These are set one by one or parsed from a full URL string, and the request is performed
 * with WebLogic's HttpsURLConnection. recogerResultadoLlamadaUrl dispatches on protocol and
 * method: only "https" with GET or POST makes a request and returns the response body as one
 * string. Other protocols yield null and other methods yield "". When certificadoCliente is set,
 * its certificate chain and private key are loaded as the connection's local identity. Errors are
 * printed, and whatever text was read so far is returned, possibly empty.
 */
package com.zaldevik.core.http;

import com.zaldevik.core.mail.Firma.AlmacenP12Mngr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.StringTokenizer;

import weblogic.net.http.HttpsURLConnection;

public class Url {
		
	String protocolo	= "";
	String host			= "";
	String puerto		= "";
	String accion		= "";
	String parametros	= "";
	/**
	 * Default ports that the parser assigns when the URL names none. The parser runs inside the
	 * constructor, so changing these afterwards does not alter a Url that has already been parsed.
	 */
	String puertoSeguro	= "443";
	String puertoNoSeguro = "80";
	String metodo		= "";
	
	/**
	 * When non-null, its chain and private key are presented as the client identity on both the
	 * GET and POST connections.
	 */
	AlmacenP12Mngr certificadoCliente = null;
	
	public static String GET = "GET";
	public static String POST = "POST";
	
	private static final String DELIMITADOR_PROTOCOLO = "://";
	private static final String DELIMITADOR_ACCION = "/";
	private static final String DELIMITADOR_HOST = ":";
	private static final Object PROTOCOLO_SEGURO = "https";
	
	public String getMetodo() {
		return metodo;
	}
	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}
	public String getPuertoNoSeguro() {
		return puertoNoSeguro;
	}
	public void setPuertoNoSeguro(String puertoNoSeguro) {
		this.puertoNoSeguro = puertoNoSeguro;
	}
	public String getPuertoSeguro() {
		return puertoSeguro;
	}
	public void setPuertoSeguro(String puertoSeguro) {
		this.puertoSeguro = puertoSeguro;
	}
	public Url() {			
	}
	public String getAccion() {
		// Guarantees a leading slash, so "a/b" and "/a/b" both give "/a/b", and an empty path
		// gives "/".
		if (accion.startsWith(DELIMITADOR_ACCION)) {
			return accion;
		} else {
			return DELIMITADOR_ACCION + accion;
		}			
	}
	public void setAccion(String accion) {
		this.accion = accion;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getParametros() {
		return parametros;
	}
	public void setParametros(String parametros) {
		this.parametros = parametros;
	}
	public String getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
	public String getPuerto() {
		return puerto;
	}
	public void setPuerto(String puerto) {
		this.puerto = puerto;
	}
	
	public Url(String protocolo, String host, String puerto, String accion,
			String parametros) {
		super();
		this.protocolo = protocolo;
		this.host = host;
		this.puerto = puerto;
		this.accion = accion;
		this.parametros = parametros;			
	}
	
	public Url(String protocolo, String host, String puerto, String accion) {
		super();
		this.protocolo = protocolo;
		this.host = host;
		this.puerto = puerto;
		this.accion = accion;					
	}
	
	public Url(String urlString) {				
		parser(urlString);	
	}
	
	
	private void parser(String urlString) {		
		// Voy partiendo
		String urlAux= "";
		//Obtenemos la parte referida al protocolo (https//, http//)
		StringTokenizer st  = new StringTokenizer (urlString,DELIMITADOR_PROTOCOLO);
		protocolo = st.nextToken();
		urlAux = urlString.substring(protocolo.length() + 
				DELIMITADOR_PROTOCOLO.length());
		//Obtenemos el host, si tiene valor, y la accion
		st  = new StringTokenizer (urlAux,DELIMITADOR_ACCION);
		String host_port = st.nextToken();		
		// After "h:8443" is taken, the tokens "a" and "b" remain, so accion becomes "a/b" without
		// its leading slash. With no path, accion is "".
		if (st.countTokens() == 0) {
			//Si no hay accion
			accion = "";
		} else {
			accion = urlAux.substring(host_port.length() +
					DELIMITADOR_ACCION.length());
		}
		
		//Separamos host y puerto
		//Voy partiendo otra vez
		st  = new StringTokenizer (host_port,DELIMITADOR_HOST);
		if (st.countTokens() == 1) {
			host = host_port;	
			if (esSeguro(protocolo)) {
				puerto = puertoSeguro;
			} else {
				puerto = puertoNoSeguro;
			}
		} 
		else 
		{
			host = st.nextToken();
			puerto = st.nextToken();
		}			
	}
		
	
	private boolean esSeguro(String protocoloUrl) {
		// An exact, case-sensitive match, so "HTTPS" is not treated as secure.
		if (protocoloUrl.equals(PROTOCOLO_SEGURO)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String recogerResultadoLlamadaUrl() {
		if (esSeguro(getProtocolo().trim())) {
			return recogerResultadoLlamadaUrlSSL();
		} else {
			return recogerResultadoLlamadaUrlNoSSL();
		}
	}
	
	private String recogerResultadoLlamadaUrlNoSSL() {
		return null;
	}
	
	private String recogerResultadoLlamadaUrlSSL() {
		// The method is compared exactly with the GET and POST constants. Any other value returns
		// "" without opening a connection.
		if (getMetodo().equals(POST)) {
			return recogerResultadoLlamadaUrlSSLPost();
		} 
		if (getMetodo().equals(GET)) {
			return recogerResultadoLlamadaUrlSSLGet();
		} 
		return "";
		
	}
	
	private String recogerResultadoLlamadaUrlSSLPost() {
		String resultado = "";
		HttpsURLConnection sconnection = null;
		URL wlsUrl = null;
		
		System.out.println("PROTOCOLO: " + getProtocolo().trim());
		System.out.println("HOST: " + getHost().trim());
		System.out.println("PUERTO: " + getPuerto().trim());
		System.out.println("accion: " + getAccion().trim());
		System.out.println("parametros: " + getParametros().trim());
		try { 
			// The port text must parse as an integer. A NumberFormatException is caught below, and
			// the method returns "".
			wlsUrl = new URL(getProtocolo().trim(),
					getHost().trim(),
                    Integer.valueOf(getPuerto().trim()).intValue(),
                    getAccion().trim());
			
			sconnection = (HttpsURLConnection)wlsUrl.openConnection();
			
			sconnection.setUseCaches(false);
			sconnection.setDoInput(true);
			sconnection.setDoOutput(true);			
			// 120000 ms allows two minutes for the response.
			sconnection.setTimeout(120000);  // Tiempo de espera de respuesta
			sconnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Counts the parameters' bytes in the platform default charset, which is also the
			// charset the OutputStreamWriter below uses to write them.
			sconnection.setRequestProperty("Content-Length", Integer.toString(getParametros().getBytes().length) + "");
		
			if (certificadoCliente != null) {
				sconnection.loadLocalIdentity(certificadoCliente.getCadenaCertificados(), 
						certificadoCliente.getPrivateKey());
			}
			// Envio de parametros
			OutputStream os = sconnection.getOutputStream();
			
			OutputStreamWriter printout = new OutputStreamWriter(os);
			printout.write(getParametros());
			printout.flush();
			printout.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(sconnection.getInputStream()));
			String inputLine;
			while((inputLine = in.readLine()) != null){
				// readLine drops line endings, so a body of "a", newline, "b" comes back as "ab".
				resultado = resultado + inputLine;
			}
			
			in.close();
			
			sconnection.disconnect();
			
			
		}	catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sconnection != null) {
				sconnection.disconnect();
			}
		}		
		return resultado;
	}
	
	private String recogerResultadoLlamadaUrlSSLGet() {
		String resultado = "";
		HttpsURLConnection sconnection = null;
		URL wlsUrl = null;
			
		System.out.println("PROTOCOLO: " + getProtocolo().trim());
		System.out.println("HOST: " + getHost().trim());
		System.out.println("PUERTO: " + getPuerto().trim());
		System.out.println("accion: " + getAccion().trim() + "?" + getParametros().trim());
		try { 
			wlsUrl = new URL(getProtocolo().trim(),
					getHost().trim(),
                    Integer.valueOf(getPuerto().trim()).intValue(),
                    getAccion().trim() + "?" + getParametros().trim());
			
			sconnection = new HttpsURLConnection(wlsUrl);
			sconnection.setRequestMethod(getMetodo());
		
			if (certificadoCliente != null) {
				sconnection.loadLocalIdentity(certificadoCliente.getCadenaCertificados(), 
						certificadoCliente.getPrivateKey());
			}
			// Connect
			sconnection.connect();
			
			InputStream in = sconnection.getInputStream();
	       
			
	        byte[] buf = new byte[1024];
	       
	        int amt = 0;
	       
	        try {
	        do 
	        {
	            // Reads 1024-byte blocks until read returns -1. Each block is decoded with the
	            // default charset and appended.
	            amt=in.read(buf);
	           
	            if (amt > 0) {
	                // now, buf contains the bits I want
	                String tmp = new String(buf, 0, amt);
	                resultado = resultado + tmp;
	            }
	           
	        } while (amt!=-1);
	        }
	        catch  (IOException e) {
	        	// An IOException during the read keeps the text already collected and returns it.
	        	System.out.println("Error al recoger la respuesta");
	        }
	        
	        // The finally block below still disconnects after this return.
	        return resultado;
	        
		}	catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sconnection != null) {
				sconnection.disconnect();
			}
		}		
		return resultado;
	}
	public AlmacenP12Mngr getCertificadoCliente() {
		return certificadoCliente;
	}
	public void setCertificadoCliente(AlmacenP12Mngr certificadoCliente) {
		this.certificadoCliente = certificadoCliente;
	}
	
}
