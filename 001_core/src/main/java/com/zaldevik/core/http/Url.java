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

public class Url  {
	
	String protocolo = "";
	String host = "";
	String puerto = "";
	String accion = "";
	String parametros = "";
	String puertoSeguro = "";
	String puertoNoSeguro = "";
	String metodo = "";
	
	// informacion del certificado de cliente que hay que utilizar si procede
	AlmacenP12Mngr certificadoCliente = null;
	
	public static String GET = "GET";
	public static String POST = "POST";
	
	private final static String DELIMITADOR_PROTOCOLO = "://";
	private final static String DELIMITADOR_ACCION = "/";
	private final static String DELIMITADOR_HOST = ":";
	private final static Object PROTOCOLO_SEGURO = "https";
	
	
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
	public Url () {
		
	}
	public String getAccion() {
		if (accion.startsWith(DELIMITADOR_ACCION)){
			return accion;
		}
		else {
			return new StringBuffer(DELIMITADOR_ACCION).append(accion).toString();
			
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
	public Url (String protocolo, String host, String puerto, String accion, String parametros) {
		this.protocolo = protocolo;
		this.host = host;
		this.puerto = puerto;
		this.accion = accion;
		this.parametros = parametros;
	}
	public Url (String protocolo, String host, String puerto, String accion) {
		this.protocolo = protocolo;
		this.host = host;
		this.puerto = puerto;
		this.accion = accion;
	}
	
	
	public Url (String urlString) {
		parser(urlString);
	}
	private void parser(String urlString) {
		StringTokenizer st = new StringTokenizer(urlString,DELIMITADOR_PROTOCOLO);
		
		protocolo = st.nextToken();
		System.out.println(new StringBuffer("PROTOCOLO: ").append(protocolo).toString());
		String urlAux = urlString.substring(protocolo.length() + DELIMITADOR_PROTOCOLO.length());
		
		st = new StringTokenizer(urlAux,DELIMITADOR_ACCION);
		String host_port = st.nextToken();
		System.out.println(new StringBuffer("host_port: ").append(host_port).append("  contador tokens: ").append(st.countTokens()).toString());
		
		if (st.countTokens() == 0) {
			accion = "";
		}
		else {
			accion = urlAux.substring(host_port.length() + DELIMITADOR_ACCION.length());
		}
		
		st = new StringTokenizer(host_port,DELIMITADOR_HOST);
		// Si no hay puerto le asigna uno por defecto
		if (st.countTokens() == 1) {
			host = host_port;
			if (esSeguro(protocolo)) {
				puerto = puertoSeguro;
			}
			else {
				puerto = puertoNoSeguro;
			}
		}
		else {
			host = st.nextToken();
			puerto = st.nextToken();
		}
		System.out.println(new StringBuffer("host: ").append(host).toString());
		System.out.println(new StringBuffer("port: ").append(puerto).toString());
	}
	private boolean esSeguro(String protocoloUrl) {
		if (protocoloUrl.equals(PROTOCOLO_SEGURO)) {
			return true;
		}
		else {
			return false;
		}
	}
	public String recogerResultadoLlamadaUrl() {
		System.out.println(new StringBuffer("METODO ESTABLECIDO: ").append(this.getMetodo()).toString());
		if (esSeguro(this.getProtocolo().trim())) {
			return recogerResultadoLlamadaUrlSSL();
		}
		else {
			return recogerResultadoLlamadaUrlNoSSL();
		}
		
	}
	private String recogerResultadoLlamadaUrlNoSSL() {
		return null;
	}
	private String recogerResultadoLlamadaUrlSSL() {
		if (getMetodo().equals(POST)) {
			return recogerResultadoLlamadaUrlSSLPost();
		}
		else if (getMetodo().equals(GET)) {
			return recogerResultadoLlamadaUrlSSLGet();
		}
		else {
			return "";
		}
	}
	private String recogerResultadoLlamadaUrlSSLPost() {
		String resultado = "";
		HttpsURLConnection sconnection = null;
		URL wlsUrl = null;
		
		System.out.println(new StringBuffer("PROTOCOLO: ").append(getProtocolo().trim()).toString());
		System.out.println(new StringBuffer("HOST: ").append(getHost().trim()).toString());
		System.out.println(new StringBuffer("PUERTO: ").append(getPuerto().trim()).toString());
		System.out.println(new StringBuffer("accion: ").append(getAccion().trim()).toString());
		System.out.println(new StringBuffer("parametros: ").append(getParametros().trim()).toString());
		
		System.setProperty("javax.net.debug","all");
		
		try {
			wlsUrl = new URL(getProtocolo().trim(),getHost().trim(),Integer.valueOf(getPuerto().trim()).intValue(),getAccion().trim());
			sconnection = (HttpsURLConnection)wlsUrl.openConnection();
			sconnection.setUseCaches(false);
			sconnection.setDoInput(true);
			sconnection.setDoOutput(true);
			//Timeout de dos minutos
			sconnection.setTimeout(120000);
			sconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			sconnection.setRequestProperty("Content-Length", new StringBuffer(Integer.toString(getParametros().getBytes().length)).toString());
			if (certificadoCliente != null) {
				
				sconnection.loadLocalIdentity(certificadoCliente.getCadenaCertificados(),certificadoCliente.getPrivateKey());
			}

			OutputStream os = sconnection.getOutputStream();
			OutputStreamWriter printout = new OutputStreamWriter(os);
			printout.write(getParametros());
			printout.flush();
			printout.close();
			System.out.println("RECOGEMOS LA RESPUESTA: ");
			String inputLine;
			
			
			BufferedReader in = new BufferedReader(new InputStreamReader(sconnection.getInputStream()));
			while((inputLine = in.readLine())!=null){
			    System.out.println(inputLine);
			    resultado = new StringBuffer(resultado).append(inputLine).toString(); 
			}
			in.close();

			System.out.println(new StringBuffer (" RESULTADO CONEXION: ")
					.append(sconnection.getResponseCode()).append(" -- ").append(sconnection.getResponseMessage()).append("\n").toString());
			sconnection.disconnect();
			System.out.println(new StringBuffer ("STRING RESPUESTA: ").append(resultado).toString());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			System.out.println("finally desconectamos  ");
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
		
		System.out.println(new StringBuffer("PROTOCOLO: ").append(getProtocolo().trim()).toString());
		System.out.println(new StringBuffer("HOST: ").append(getHost().trim()).toString());
		System.out.println(new StringBuffer("PUERTO: ").append(getPuerto().trim()).toString());
		System.out.println(new StringBuffer("accion: ").append(getAccion().trim()).append("?").append(getParametros().trim()).toString());
		
		System.setProperty("javax.net.debug","all");
	
		try {
			wlsUrl = new URL(getProtocolo().trim(),getHost().trim(),Integer.valueOf(getPuerto().trim()).intValue(),new StringBuffer(getAccion().trim()).append("?").append(getParametros().trim()).toString());
			sconnection = new HttpsURLConnection(wlsUrl);
			sconnection.setRequestMethod(getMetodo());
			if (certificadoCliente != null) {
				sconnection.loadLocalIdentity(certificadoCliente.getCadenaCertificados(),certificadoCliente.getPrivateKey());
			}
			sconnection.connect();
			System.out.println("RECOGEMOS LA RESPUESTA: ");

			InputStream in = sconnection.getInputStream();
			byte[] buf = new byte[1024];
			try {
				int amt;
				do {
					amt = in.read(buf);
					// Solo se añaden los bytes realmente leidos
					if (amt > 0) {
						resultado = new StringBuffer(resultado).append(new String(buf, 0, amt)).toString();
					}
				} while (amt != -1);
			}
			catch (IOException ioe) {
				System.out.println("Error al recoger la respuesta");
			}

			System.out.println(new StringBuffer (" RESULTADO CONEXION: ")
					.append(sconnection.getResponseCode()).append(" -- ").append(sconnection.getResponseMessage()).append("\n").toString());
			System.out.println(new StringBuffer ("STRING RESPUESTA: ").append(resultado).toString());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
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
