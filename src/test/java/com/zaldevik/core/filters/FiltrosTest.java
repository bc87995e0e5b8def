/*
 * Starts one Jetty server with an HTTP connector and an HTTPS connector on loopback. Each security
 * filter is mapped to its own path prefix, and every request that passes ends in the Fin servlet,
 * which echoes what the filters left on the request. Each filter is tested through real requests
 * sent with or without a client certificate. The CA-signed certificates, a CRL served by the same
 * server and a trust-store file are built once in arrancar. The filters read their switches and
 * redirect pages from the shared Configuration, which is copied before the tests and restored
 * after them. Requests never follow redirects, so a rejection shows up as a 302 whose Location
 * must end with the page configured under a given key.
 */
package com.zaldevik.core.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.filters.security.AccesoCertificadoFilter;
import com.zaldevik.core.filters.security.CertificadoAbogadoFilter;
import com.zaldevik.core.filters.security.CtrlOCSPFilter;
import com.zaldevik.core.filters.security.DatosSesionFilter;
import com.zaldevik.core.filters.security.HttpsFilter;
import com.zaldevik.core.filters.security.helper.CtrlCRLFilterHelper;
import com.zaldevik.core.filters.security.helper.UsuariosTO;
import com.zaldevik.core.security.CertificadosPrueba;
import com.zaldevik.core.security.certificate.exceptions.CertificadoRevocadoException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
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
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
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
import static org.junit.jupiter.api.Assertions.assertThrows;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Los filtros en Jetty sobre 127.0.0.1 (http y https con certificado de cliente), activados con sus claves.
 */
class FiltrosTest {

	/**
	 * Common prefix of the configuration keys that hold the redirect pages for certificate
	 * rejections; each test appends the specific case name.
	 */
	private static final String KO = "com.zaldevik.core.filter.AccesoCertificadoKO.";
	/**
	 * arrancar sets every key in this list to "true" before the server starts.
	 */
	private static final String[] ACTIVACIONES = { "com.zaldevik.core.traza.tiemposPaginaJsp.activacion",
			"com.zaldevik.core.filter.httpsControl.activacion", "com.zaldevik.core.filter.AccesoCertificadoControl.activacion",
			"com.zaldevik.core.filter.CertificadoAbogadoControl.activacion", "com.zaldevik.core.filter.DatosSesion.activacion",
			"com.zaldevik.core.filterOCSPControl.activacion" };
	/**
	 * Subject of the main client certificate. The other subjects are made from it by replacing or
	 * removing one attribute with String.replace, so changing this text can silently stop those
	 * replacements from matching.
	 */
	private static final String ABOGADO = "CN=NOMBRE GARCIA PEREZ JUAN - NIF 12345678Z,T=ABOGADO,OU=Colegiado/1234,"
			+ "E=a@b.example,SERIALNUMBER=12345678Z,O=2027 / Colegio de Abogados de Pruebas / CAP,C=ES";
	private static final String CA = "CN=CA de pruebas,O=Pruebas,C=ES";

	private static Configuration conf;
	/**
	 * Snapshot of every configuration entry taken before any change; parar restores it.
	 */
	private static Properties original = new Properties();
	private static Server servidor;
	private static int puertoHttp, puertoHttps;
	/**
	 * Every certificate made by certificado carries this public key, and contextoSsl signs the
	 * client handshake with its private key, so whichever certificate a request presents matches
	 * the key used.
	 */
	private static KeyPair claves = CertificadosPrueba.CLAVES;
	private static X509Certificate abogado, administrativo, sinCorreo, revocado, caducado, otraCA;
	/**
	 * DER bytes of the CRL. They are built after the server starts, because the distribution-point
	 * URL needs the HTTP port; ServletCrl reads this field on each request.
	 */
	private static byte[] crl;

	@TempDir
	static File dir;

	/** Responde con lo que los filtros dejaron en la petici&oacute;n. */
	@SuppressWarnings("serial")
	public static class Fin extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			GenDataCert datos = (GenDataCert) req.getAttribute("DATOSCERT");
			UsuariosTO usuario = (UsuariosTO) req.getAttribute("USUARIOTO");
			// Builds one line from the request encoding, the certificate serial in hex and
			// nif/number, writing "-" for each attribute that is absent; for example "OK null 10
			// -" means no encoding was set and DATOSCERT holds serial 0x10.
			res.getWriter().print("OK " + req.getCharacterEncoding() + " " + (datos != null ? datos.getNum_serieHx() : "-")
					+ " " + (usuario != null ? usuario.getUsu_nif() + "/" + usuario.getUsu_num_colegiado() : "-"));
		}
	}

	/** Una p&aacute;gina de la aplicaci&oacute;n que falla. */
	@SuppressWarnings("serial")
	public static class Falla extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			throw new IOException("fallo de la aplicacion");
		}
	}

	/** Sirve la CRL de la CA. */
	@SuppressWarnings("serial")
	public static class ServletCrl extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// Writes the static crl field, which arrancar fills before any test can request /crl.
			res.getOutputStream().write(crl);
		}
	}

	/**
	 * Pone en DATOSCERT el certificado del cliente sin las comprobaciones de GenDataCert (un certificado
	 * caducado no pasa AccesoCertificadoFilter y no llegar&iacute;a a CtrlOCSPFilter).
	 */
	public static class DatosCertSinComprobar implements Filter {
		public void init(FilterConfig c) {
		}
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, javax.servlet.ServletException {
			// Element 0 is the client's own certificate. The test sends /ocspSinAcceso requests
			// only with a certificate, so the attribute is present there.
			final X509Certificate cert = ((X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate"))[0];
			// Only getIaikX509Cert is overridden: on each call it re-encodes the JDK certificate
			// to DER and parses it as an IAIK certificate.
			req.setAttribute("DATOSCERT", new GenDataCert() {
				public iaik.x509.X509Certificate getIaikX509Cert() {
					try {
						return new iaik.x509.X509Certificate(cert.getEncoded());
					} catch (Exception e) {
						// The overridden method declares no checked exceptions, so encoding or
						// parsing errors are wrapped.
						throw new IllegalStateException(e);
					}
				}
			});
			fc.doFilter(req, res);
		}
		public void destroy() {
		}
	}

	@BeforeAll
	static void arrancar() throws Exception {
		((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger("org.eclipse.jetty"))
				.setLevel(ch.qos.logback.classic.Level.WARN);
		conf = SettingsSingleton.getInstance().getConfiguration();
		// The copy is taken before the activation keys are set, so parar can undo them.
		original.putAll(conf);
		for (String clave : ACTIVACIONES) conf.setProperty(clave, "true");

		// Self-signed server certificate, with the test key pair as both issuer and subject key.
		// Clients accept it through the trust manager in contextoSsl, which accepts any
		// certificate.
		X509Certificate certServidor = certificado("CN=127.0.0.1", "CN=127.0.0.1", claves, 1, null, null);

		servidor = new Server();
		ServletContextHandler ctx = new ServletContextHandler();
		// Each filter gets its own path prefix, so a test can exercise it on its own. On /cert,
		// /abogado, /sesion and /ocsp, AccesoCertificadoFilter is added first, so it runs ahead of
		// the filter that depends on DATOSCERT.
		filtro(ctx, "/tiempo/*", TimingFilter.class);
		FilterHolder config = filtro(ctx, "/config/*", ConfigFilter.class);
		config.setInitParameter("encoding", "ISO-8859-1");
		config.setInitParameter("X-Frame-Options", "DENY");
		filtro(ctx, "/https/*", HttpsFilter.class);
		for (String ruta : new String[] { "/cert/*", "/abogado/*", "/sesion/*", "/ocsp/*" })
			filtro(ctx, ruta, AccesoCertificadoFilter.class);
		filtro(ctx, "/abogado/*", CertificadoAbogadoFilter.class);
		// Same filter with no AccesoCertificadoFilter ahead of it, to check what happens when
		// DATOSCERT is missing.
		filtro(ctx, "/abogadoSinAcceso/*", CertificadoAbogadoFilter.class);
		filtro(ctx, "/sesion/*", DatosSesionFilter.class);
		filtro(ctx, "/ocsp/*", CtrlOCSPFilter.class);
		// DatosCertSinComprobar takes the place of AccesoCertificadoFilter here, so the expired
		// certificate still reaches CtrlOCSPFilter.
		filtro(ctx, "/ocspSinAcceso/*", DatosCertSinComprobar.class);
		filtro(ctx, "/ocspSinAcceso/*", CtrlOCSPFilter.class);
		ctx.addServlet(ServletCrl.class, "/crl");
		ctx.addServlet(Falla.class, "/cert/falla");
		ctx.addServlet(Fin.class, "/*");
		servidor.setHandler(ctx);

		ServerConnector http = new ServerConnector(servidor);
		http.setHost("127.0.0.1");
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setSslContext(contextoSsl(certServidor));
		// Want, not need: the handshake still completes without a client certificate, so the
		// no-certificate case reaches the filters instead of failing during TLS.
		ssl.setWantClientAuth(true);
		HttpConfiguration httpsConf = new HttpConfiguration();
		// SecureRequestCustomizer puts the client certificate in the
		// javax.servlet.request.X509Certificate attribute; false turns off its SNI host check,
		// because clients connect to a bare IP address.
		httpsConf.addCustomizer(new SecureRequestCustomizer(false));
		ServerConnector https = new ServerConnector(servidor, ssl, new HttpConnectionFactory(httpsConf));
		https.setHost("127.0.0.1");
		servidor.addConnector(http);
		servidor.addConnector(https);
		servidor.start();
		// Both connectors use port 0, so the real ports are only known after start.
		puertoHttp = http.getLocalPort();
		puertoHttps = https.getLocalPort();

		// CRL distribution point embedded in every CA-signed certificate; it is served by
		// ServletCrl over plain HTTP.
		String cdp = "http://127.0.0.1:" + puertoHttp + "/crl";
		// One day in milliseconds: 24 × 60 × 60 × 1000.
		long dia = 86400000L;
		// Each certificate gets its own serial; only 0x66 (revocado) is listed in the CRL below.
		abogado = certificado(ABOGADO, CA, CertificadosPrueba.CLAVES_CA, 0x10, cdp, null);
		administrativo = certificado(ABOGADO.replace("T=ABOGADO", "T=ADMINISTRATIVO"), CA, CertificadosPrueba.CLAVES_CA, 0x11, cdp, null);
		sinCorreo = certificado(ABOGADO.replace("E=a@b.example,", ""), CA, CertificadosPrueba.CLAVES_CA, 0x12, cdp, null);
		revocado = certificado(ABOGADO, CA, CertificadosPrueba.CLAVES_CA, 0x66, cdp, null);
		// Valid from two days ago until one day ago, so the validity period is already over.
		caducado = certificado(ABOGADO, CA, CertificadosPrueba.CLAVES_CA, 0x13, cdp, new Date(System.currentTimeMillis() - dia));
		// Issuer name and signing key both differ from the test CA, so this certificate does not
		// chain to the trusted CA.
		otraCA = certificado(ABOGADO, "CN=CA desconocida,C=ES", claves, 0x14, cdp, null);
		// The issuer name and signing key match those of the CA-signed certificates, and
		// nextUpdate one day ahead keeps the CRL current for the whole run.
		X509v2CRLBuilder crlb = new X509v2CRLBuilder(new X500Name(BCStyle.INSTANCE, CA), new Date());
		crlb.setNextUpdate(new Date(System.currentTimeMillis() + dia));
		crlb.addCRLEntry(BigInteger.valueOf(0x66), new Date(), CRLReason.keyCompromise);
		crl = crlb.build(new JcaContentSignerBuilder("SHA256withRSA").build(CertificadosPrueba.CLAVES_CA.getPrivate())).getEncoded();

		// Trust store holding only CertificadosPrueba.CA. It is written to a file because the
		// configuration takes a path and a password.
		KeyStore confianza = KeyStore.getInstance("PKCS12");
		confianza.load(null, null);
		confianza.setCertificateEntry("ca", CertificadosPrueba.CA);
		File almacen = new File(dir, "confianza.p12");
		FileOutputStream fos = new FileOutputStream(almacen);
		confianza.store(fos, "clave".toCharArray());
		fos.close();
		conf.setProperty("com.sis.firma.accesoWS.almacenConfianza", almacen.getPath());
		conf.setProperty("com.sis.firma.accesoWS.pwdAlmacenConfianza", "clave");
	}

	@AfterAll
	static void parar() throws Exception {
		servidor.stop();
		// clear followed by putAll restores exactly the original entries and also drops any keys
		// added during the run.
		conf.clear();
		conf.putAll(original);
	}

	@Test
	void timingFilterTrazaRutaYTiempo() throws Exception {
		final List<String> trazas = new ArrayList<String>();
		Logger log = Logger.getLogger(TimingFilter.class.getName());
		// The logger level is set to DEBUG and an appender records each rendered message, so the
		// test can search for the timing trace.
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
		// The expected trace is the quoted request path, a colon and a whole number of ms, for
		// example "/tiempo/pagina.jsp": 12 ms. The collected traces form the failure message.
		assertTrue(trazas.stream().anyMatch(t -> t.matches(".*\"/tiempo/pagina.jsp\": \\d+ ms")), trazas.toString());
	}

	@Test
	void configFilterPoneCabecerasYCodificacion() throws Exception {
		HttpURLConnection con = pedir("http", "/config/x", null);
		assertEquals("DENY", con.getHeaderField("X-Frame-Options"));
		// The encoding from the init parameter reaches the request, and there is no certificate
		// data or user because no certificate filter covers /config.
		assertEquals("OK ISO-8859-1 - -", leer(con));
	}

	@Test
	void httpsFilterRedirigeHttp() throws Exception {
		HttpURLConnection con = pedir("http", "/https/x", null);
		// Over plain HTTP the filter answers 302 toward the configured page; the same path over
		// HTTPS passes through to Fin with 200.
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location").endsWith(conf.getProperty("com.zaldevik.core.filter.AccesoHttpsKO.paginaHttpsKO")));
		assertEquals(200, pedir("https", "/https/x", null).getResponseCode());
	}

	@Test
	void accesoCertificadoFilterPoneDatosCert() throws Exception {
		// "null" shows that ConfigFilter does not cover /cert, and "10" is serial 0x10 in hex,
		// taken from DATOSCERT.
		assertEquals("OK null 10 -", leer(pedir("https", "/cert/x", abogado)));
		assertRedirige(pedir("https", "/cert/x", null), KO + "paginaNoHayCertificado");
		// sinCorreo differs from abogado only by the missing E= attribute, and it is expected to
		// be rejected as not valid.
		assertRedirige(pedir("https", "/cert/x", sinCorreo), KO + "paginaCertificadoNoValido");
		// un error de la aplicacion tras el filtro no se toma por un certificado no valido
		assertEquals(500, pedir("https", "/cert/falla", abogado).getResponseCode());
	}

	@Test
	void certificadoAbogadoFilterSoloAbogados() throws Exception {
		assertEquals(200, pedir("https", "/abogado/x", abogado).getResponseCode());
		// administrativo differs only in the T attribute and is expected to be redirected to the
		// abogado-specific rejection page.
		assertRedirige(pedir("https", "/abogado/x", administrativo),
				"com.zaldevik.core.filter.AccesoCertificadoAbogadoKO.paginaCertificadoKO");
		// sin AccesoCertificadoFilter delante no hay DATOSCERT
		assertRedirige(pedir("https", "/abogadoSinAcceso/x", abogado), KO + "paginaNoHayCertificado");
	}

	@Test
	void datosSesionFilterPoneUsuarioTO() throws Exception {
		// 12345678Z and 1234 come from the SERIALNUMBER and OU attributes of the client subject.
		assertEquals("OK null - 12345678Z/1234", leer(pedir("https", "/sesion/x", abogado)));
	}

	@Test
	void ctrlOCSPFilterValidaCertificado() throws Exception {
		assertEquals(200, pedir("https", "/ocsp/x", abogado).getResponseCode());
		// revocado has serial 0x66, the entry listed in the CRL that this server serves.
		assertRedirige(pedir("https", "/ocsp/x", revocado), KO + "paginaCertificadoRevocado");
		assertRedirige(pedir("https", "/ocsp/x", otraCA), KO + "paginaCertificadoCASKO");
		assertRedirige(pedir("https", "/ocspSinAcceso/x", caducado), KO + "paginaCertificadoCaducado");
		// si no se puede consultar la validez, el certificado no pasa
		String almacen = conf.getProperty("com.sis.firma.accesoWS.almacenConfianza");
		// Appending .no points at a file that does not exist; the finally block restores the path
		// so later tests keep a working trust store.
		conf.setProperty("com.sis.firma.accesoWS.almacenConfianza", almacen + ".no");
		try {
			assertRedirige(pedir("https", "/ocsp/x", abogado), KO + "paginaCertificadoCRLSKO");
		} finally {
			conf.setProperty("com.sis.firma.accesoWS.almacenConfianza", almacen);
		}
	}

	@Test
	void ctrlCRLFilterHelperConsultaCRL() throws Exception {
		// Passing means no exception is thrown; serial 0x10 is not listed in the CRL.
		CtrlCRLFilterHelper.comprobarEstadoRevocacion(new GenDataCert(abogado, true));
		assertThrows(CertificadoRevocadoException.class,
				() -> CtrlCRLFilterHelper.comprobarEstadoRevocacion(new GenDataCert(revocado, true)));
		// si no se puede descargar la CRL, no se da por no revocado
		X509Certificate sinCrl = certificado(ABOGADO, CA, CertificadosPrueba.CLAVES_CA, 0x15, "http://127.0.0.1:1/crl", null);
		assertThrows(CertificadoRevocadoException.class,
				() -> CtrlCRLFilterHelper.comprobarEstadoRevocacion(new GenDataCert(sinCrl, true)));
	}

	// --- utilidades ---

	private static void assertRedirige(HttpURLConnection con, String clavePagina) throws IOException {
		assertEquals(302, con.getResponseCode());
		// endsWith accepts an absolute or a relative Location as long as it ends with the
		// configured page; the Location itself is the failure message.
		assertTrue(con.getHeaderField("Location").endsWith(conf.getProperty(clavePagina)), con.getHeaderField("Location"));
	}

	private static FilterHolder filtro(ServletContextHandler ctx, String ruta, Class<? extends Filter> clase) {
		// Only REQUEST dispatches are filtered, so forwards and includes inside the server skip
		// these filters.
		return ctx.addFilter(clase, ruta, EnumSet.of(DispatcherType.REQUEST));
	}

	/** Certificado de CertificadosPrueba.CLAVES, con la CRL en cdp si no es null. */
	private static X509Certificate certificado(String sujeto, String emisor, KeyPair claveEmisor, long serie, String cdp,
			Date hasta) throws Exception {
		// Valid from two days ago until hasta, or until a year from now when hasta is null.
		Date desde = new Date(System.currentTimeMillis() - 86400000L * 2);
		// BCStyle parses the DN strings so that attributes such as T, E and SERIALNUMBER are
		// recognised.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(BCStyle.INSTANCE, emisor),
				BigInteger.valueOf(serie), desde, hasta != null ? hasta : new Date(System.currentTimeMillis() + 86400000L * 365),
				new X500Name(BCStyle.INSTANCE, sujeto), claves.getPublic());
		if (cdp != null) {
			// Adds a non-critical extension holding one distribution point, given as a URI general
			// name.
			b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
					new DistributionPoint(new DistributionPointName(new GeneralNames(
							new GeneralName(GeneralName.uniformResourceIdentifier, cdp))), null, null) }));
		}
		// The certificate is signed with claveEmisor's private key; when that is claves, as for
		// the server certificate, it is self-signed.
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(claveEmisor.getPrivate())));
	}

	/** Contexto TLS con la clave y el certificado dados (o ninguno) que acepta cualquier certificado del otro lado. */
	private static SSLContext contextoSsl(X509Certificate cert) throws Exception {
		// When cert is null, kmf stays null and the context presents no client certificate; pedir
		// uses this for the no-certificate cases.
		KeyManagerFactory kmf = null;
		if (cert != null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			// The key entry always uses claves' private key, which matches the public key of every
			// certificate made by certificado.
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
		// Passing null for the key managers when there is no certificate gives a context with no
		// key of its own.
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
		// Redirects are not followed, so tests can assert the 302 status and its Location header.
		con.setInstanceFollowRedirects(false);
		return con;
	}

	private static String leer(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time and decodes the whole body as UTF-8 at the end; getInputStream
		// throws IOException on an error status such as 500.
		for (int b = in.read(); b != -1; b = in.read()) out.write(b);
		return out.toString("UTF-8");
	}
}
