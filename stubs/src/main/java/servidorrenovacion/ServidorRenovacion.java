// Stands in for the renewal web service that ClienteRenovacionOnline calls: the JDK HttpsServer on 127.0.0.1.
package servidorrenovacion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Servidor de renovación de pruebas en https://127.0.0.1:[puerto]/renovacion.
 *
 * Protocolo (el de ClienteRenovacionOnline): POST a /renovacion/[operación] con los parámetros en
 * application/x-www-form-urlencoded (UTF-8); la respuesta es XML (text/xml; charset=UTF-8).
 * Un rechazo es &lt;error&gt;clave del texto&lt;/error&gt; con HTTP 200; una operación desconocida, HTTP 404.
 * - descargarConfiguracion: [carpeta]/configuracion.xml si existe; si no, la configuración de pruebas empaquetada.
 *
 * Uso: java servidorrenovacion.ServidorRenovacion [carpeta] [puerto] [almacén de confianza que se escribe]
 */
public class ServidorRenovacion {

	public static final String CONTEXTO = "/renovacion/";

	private final File carpeta;
	private final CAPruebas ca;
	private final HttpsServer servidor;

	/** Un rechazo del servicio: la clave del texto que muestra el programa. */
	@SuppressWarnings("serial")
	public static class Rechazo extends Exception {
		public Rechazo(String clave) {
			super(clave);
		}
	}

	/**
	 * @param puerto 0 para uno libre
	 */
	public ServidorRenovacion(File carpeta, int puerto) throws Exception {
		this.carpeta = carpeta;
		this.ca = new CAPruebas(carpeta);
		servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
		servidor.createContext(CONTEXTO, new HttpHandler() {
			public void handle(HttpExchange intercambio) throws IOException {
				atender(intercambio);
			}
		});
	}

	public CAPruebas getCA() {
		return ca;
	}

	public int getPuerto() {
		return servidor.getAddress().getPort();
	}

	public void arrancar() {
		servidor.start();
	}

	public void parar() {
		servidor.stop(0);
	}

	/**
	 * Atiende una operación y devuelve el XML de la respuesta; null si la operación no existe.
	 */
	protected byte[] operacion(String operacion, Map<String, String> parametros) throws Rechazo, IOException {
		if ("descargarConfiguracion".equals(operacion)) {
			File fichero = new File(carpeta, "configuracion.xml");
			return leer(fichero.exists() ? new FileInputStream(fichero)
					: ServidorRenovacion.class.getResourceAsStream("configuracion.xml"));
		}
		return null;
	}

	private void atender(HttpExchange intercambio) throws IOException {
		try {
			String operacion = intercambio.getRequestURI().getPath().substring(CONTEXTO.length());
			Map<String, String> parametros = new HashMap<String, String>();
			String cuerpo = new String(leer(intercambio.getRequestBody()), "UTF-8");
			for (String par : cuerpo.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					parametros.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
				}
			}
			byte[] respuesta;
			try {
				respuesta = operacion(operacion, parametros);
			} catch (Rechazo r) {
				respuesta = ("<error>" + r.getMessage() + "</error>").getBytes("UTF-8");
			}
			if (respuesta == null) {
				intercambio.sendResponseHeaders(404, -1);
				return;
			}
			intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			intercambio.sendResponseHeaders(200, respuesta.length);
			OutputStream out = intercambio.getResponseBody();
			out.write(respuesta);
			out.close();
		} finally {
			intercambio.close();
		}
	}

	/** TLS con un certificado para 127.0.0.1 y localhost emitido por la CA de pruebas en cada arranque. */
	private SSLContext contextoTls() throws Exception {
		KeyPair par = ca.generarClaves();
		Date ahora = new Date();
		X509Certificate certificado = ca.emitir(new X500Name("CN=127.0.0.1, O=Servidor de renovacion de pruebas, C=ES"), par.getPublic(),
				new Date(ahora.getTime() - 3600000L), new Date(ahora.getTime() + 365L * 24 * 3600000L),
				new Extension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
						new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") }).getEncoded()),
				new Extension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth).getEncoded()));
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		almacen.load(null, null);
		almacen.setKeyEntry("servidor", par.getPrivate(), CAPruebas.CLAVE.toCharArray(), new Certificate[] { certificado, ca.getCertificado() });
		KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		claves.init(almacen, CAPruebas.CLAVE.toCharArray());
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(claves.getKeyManagers(), null, null);
		return contexto;
	}

	private static byte[] leer(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws Exception {
		File carpeta = new File(args.length > 0 ? args[0] : "target/servidor-renovacion");
		int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
		File almacen = new File(args.length > 2 ? args[2] : "acacacerts.jks");
		ServidorRenovacion servidor = new ServidorRenovacion(carpeta, puerto);
		servidor.arrancar();
		servidor.getCA().guardarAlmacenConfianza(almacen);
		System.out.println("Servidor de renovacion de pruebas en https://127.0.0.1:" + servidor.getPuerto() + "/renovacion (confianza: " + almacen + ")");
	}
}
