// Stand-in for WebLogic Server's weblogic.net.http.HttpsURLConnection (not served by any registry): HTTP/1.0 over a JDK SSLSocket.
package weblogic.net.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Conexion https: confia en el almacen de confianza por defecto (javax.net.ssl.trustStore), comprueba
 * el nombre del servidor y, si se ha cargado una identidad local, la presenta como certificado de cliente.
 */
public class HttpsURLConnection extends HttpURLConnection {

	private static final char[] CLAVE_IDENTIDAD = "identidad".toCharArray();

	private int timeout = 0;
	private Certificate[] cadena = null;
	private PrivateKey clave = null;
	private SSLSocket socket = null;
	private ByteArrayOutputStream cuerpo = null;
	private InputStream respuesta = null;

	public HttpsURLConnection(URL url) {
		super(url);
	}

	/** Tiempo de espera, en milisegundos, de la conexion y de la respuesta. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void loadLocalIdentity(Certificate[] cadena, PrivateKey clave) {
		this.cadena = cadena;
		this.clave = clave;
	}

	public void connect() throws IOException {
		if (socket != null) {
			return;
		}
		try {
			KeyManager[] km = null;
			if (clave != null) {
				KeyStore identidad = KeyStore.getInstance("PKCS12");
				identidad.load(null, null);
				identidad.setKeyEntry("identidad", clave, CLAVE_IDENTIDAD, cadena);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(identidad, CLAVE_IDENTIDAD);
				km = kmf.getKeyManagers();
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			SSLContext contexto = SSLContext.getInstance("TLS");
			contexto.init(km, tmf.getTrustManagers(), null);
			socket = (SSLSocket) contexto.getSocketFactory().createSocket();
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString(), e);
		}
		SSLParameters parametros = socket.getSSLParameters();
		parametros.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(parametros);
		int puerto = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		socket.connect(new InetSocketAddress(url.getHost(), puerto), timeout);
		socket.setSoTimeout(timeout);
	}

	public OutputStream getOutputStream() throws IOException {
		connect();
		if ("GET".equals(method)) {
			method = "POST";
		}
		if (cuerpo == null) {
			cuerpo = new ByteArrayOutputStream();
		}
		return cuerpo;
	}

	/** Envia la peticion y devuelve el cuerpo de la respuesta; un codigo 4xx o 5xx da IOException. */
	public InputStream getInputStream() throws IOException {
		if (respuesta != null) {
			return respuesta;
		}
		connect();
		StringBuffer peticion = new StringBuffer(method).append(' ').append(url.getFile().length() > 0 ? url.getFile() : "/")
			.append(" HTTP/1.0\r\nHost: ").append(url.getAuthority()).append("\r\n");
		Map cabeceras = getRequestProperties();
		for (Iterator it = cabeceras.entrySet().iterator(); it.hasNext();) {
			Map.Entry cabecera = (Map.Entry) it.next();
			for (Iterator valores = ((List) cabecera.getValue()).iterator(); valores.hasNext();) {
				peticion.append(cabecera.getKey()).append(": ").append(valores.next()).append("\r\n");
			}
		}
		byte[] datos = cuerpo != null ? cuerpo.toByteArray() : new byte[0];
		if (cuerpo != null && getRequestProperty("Content-Length") == null) {
			peticion.append("Content-Length: ").append(datos.length).append("\r\n");
		}
		peticion.append("\r\n");
		connected = true;
		OutputStream os = socket.getOutputStream();
		os.write(peticion.toString().getBytes("ISO-8859-1"));
		os.write(datos);
		os.flush();

		InputStream in = new BufferedInputStream(socket.getInputStream());
		String estado = leerLinea(in);
		if (!estado.startsWith("HTTP/") || estado.length() < 12) {
			throw new IOException("Respuesta no valida de " + url + ": " + estado);
		}
		responseCode = Integer.parseInt(estado.substring(9, 12));
		responseMessage = estado.substring(12).trim();
		// Response headers are read and thrown away here, so header queries such as getHeaderField
		// get nothing back in this stub, whereas the WebLogic class, like any full
		// HttpURLConnection, exposes the headers the server sent.
		while (leerLinea(in).length() > 0) {
			// cabeceras de la respuesta: no se usan
		}
		if (responseCode >= 400) {
			throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
		}
		respuesta = in;
		return respuesta;
	}

	private static String leerLinea(InputStream in) throws IOException {
		StringBuffer linea = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				linea.append((char) c);
			}
		}
		return linea.toString();
	}

	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// ya cerrado
			}
		}
	}

	/**
	 * This is fixed at false in this stub, which always opens a direct socket and never goes
	 * through a proxy; the WebLogic class reports whether a proxy is in use.
	 */
	public boolean usingProxy() {
		return false;
	}
}
