package com.zaldevik.core.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.filters.security.HttpsFilter;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Los filtros en Jetty sobre 127.0.0.1 (http y https con certificado de cliente), activados con sus claves.
 */
class FiltrosTest {

	private static final String KO = "com.zaldevik.core.filter.AccesoCertificadoKO.";
	private static final String[] ACTIVACIONES = { "com.zaldevik.core.traza.tiemposPaginaJsp.activacion",
			"com.zaldevik.core.filter.httpsControl.activacion" };

	private static Configuration conf;
	private static Properties original = new Properties();
	private static Server servidor;
	private static int puertoHttp, puertoHttps;
	private static KeyPair claves;

	/** Responde con lo que los filtros dejaron en la petici&oacute;n. */
	@SuppressWarnings("serial")
	public static class Fin extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("OK " + req.getCharacterEncoding());
		}
	}

	@BeforeAll
	static void arrancar() throws Exception {
		((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("org.eclipse.jetty"))
				.setLevel(ch.qos.logback.classic.Level.WARN);
		conf = SettingsSingleton.getInstance().getConfiguration();
		original.putAll(conf);
		for (String clave : ACTIVACIONES) conf.setProperty(clave, "true");

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		claves = kpg.generateKeyPair();
		X509Certificate certServidor = certificado("CN=127.0.0.1", claves, "CN=127.0.0.1", claves, 1, null);

		servidor = new Server();
		ServletContextHandler ctx = new ServletContextHandler();
		filtro(ctx, "/tiempo/*", TimingFilter.class);
		FilterHolder config = filtro(ctx, "/config/*", ConfigFilter.class);
		config.setInitParameter("encoding", "ISO-8859-1");
		config.setInitParameter("X-Frame-Options", "DENY");
		filtro(ctx, "/https/*", HttpsFilter.class);
		ctx.addServlet(Fin.class, "/*");
		servidor.setHandler(ctx);

		ServerConnector http = new ServerConnector(servidor);
		http.setHost("127.0.0.1");
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setSslContext(contextoSsl(certServidor));
		ssl.setWantClientAuth(true);
		HttpConfiguration httpsConf = new HttpConfiguration();
		httpsConf.addCustomizer(new SecureRequestCustomizer(false));
		ServerConnector https = new ServerConnector(servidor, ssl, new HttpConnectionFactory(httpsConf));
		https.setHost("127.0.0.1");
		servidor.addConnector(http);
		servidor.addConnector(https);
		servidor.start();
		puertoHttp = http.getLocalPort();
		puertoHttps = https.getLocalPort();
	}

	@AfterAll
	static void parar() throws Exception {
		servidor.stop();
		conf.clear();
		conf.putAll(original);
	}

	@Test
	void timingFilterTrazaRutaYTiempo() throws Exception {
		final List<String> trazas = new ArrayList<String>();
		Logger log = Logger.getLogger(TimingFilter.class.getName());
		log.setLevel(Level.DEBUG);
		log.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				trazas.add(e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		});
		assertEquals(200, pedir("http", "/tiempo/pagina.jsp", null).getResponseCode());
		assertTrue(trazas.stream().anyMatch(t -> t.matches(".*\"/tiempo/pagina.jsp\": \\d+ ms")), trazas.toString());
	}

	@Test
	void configFilterPoneCabecerasYCodificacion() throws Exception {
		HttpURLConnection con = pedir("http", "/config/x", null);
		assertEquals("DENY", con.getHeaderField("X-Frame-Options"));
		assertEquals("OK ISO-8859-1", leer(con));
	}

	@Test
	void httpsFilterRedirigeHttp() throws Exception {
		HttpURLConnection con = pedir("http", "/https/x", null);
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location").endsWith(conf.getProperty("com.zaldevik.core.filter.AccesoHttpsKO.paginaHttpsKO")));
		assertEquals(200, pedir("https", "/https/x", null).getResponseCode());
	}

	// --- utilidades ---

	private static FilterHolder filtro(ServletContextHandler ctx, String ruta, Class<? extends Filter> clase) {
		return ctx.addFilter(clase, ruta, EnumSet.of(DispatcherType.REQUEST));
	}

	static X509Certificate certificado(String sujeto, KeyPair claveSujeto, String emisor, KeyPair claveEmisor,
			long serie, Date hasta) throws Exception {
		Date desde = new Date(System.currentTimeMillis() - 86400000L * 2);
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(emisor), BigInteger.valueOf(serie),
				desde, hasta != null ? hasta : new Date(System.currentTimeMillis() + 86400000L * 365),
				new X500Name(sujeto), claveSujeto.getPublic());
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor.getPrivate())));
	}

	/** Contexto TLS con la clave y el certificado dados (o ninguno) que acepta cualquier certificado del otro lado. */
	private static SSLContext contextoSsl(X509Certificate cert) throws Exception {
		KeyManagerFactory kmf = null;
		if (cert != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("clave", claves.getPrivate(), "x".toCharArray(), new X509Certificate[] { cert });
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "x".toCharArray());
		}
		TrustManager todos = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {
			}
			public void checkServerTrusted(X509Certificate[] c, String a) {
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf != null ? kmf.getKeyManagers() : null, new TrustManager[] { todos }, new SecureRandom());
		return sc;
	}

	private static HttpURLConnection pedir(String esquema, String ruta, X509Certificate certCliente) throws Exception {
		int puerto = esquema.equals("https") ? puertoHttps : puertoHttp;
		HttpURLConnection con = (HttpURLConnection) new URL(esquema + "://127.0.0.1:" + puerto + ruta).openConnection();
		if (con instanceof HttpsURLConnection) {
			((HttpsURLConnection) con).setSSLSocketFactory(contextoSsl(certCliente).getSocketFactory());
			((HttpsURLConnection) con).setHostnameVerifier((h, s) -> true);
		}
		con.setInstanceFollowRedirects(false);
		return con;
	}

	private static String leer(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) out.write(b);
		return out.toString("UTF-8");
	}
}
