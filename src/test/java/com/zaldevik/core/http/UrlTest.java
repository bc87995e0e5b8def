/*
 * Runs the JDK HttpsServer on loopback with a self-signed certificate and optional client
 * authentication. Its /eco context echoes the method, the query or body, and the client
 * certificate subject or "anonimo". The tests drive Url for GET and POST, with and without a
 * client certificate taken from a PKCS#12 store, and check the default port per scheme. A URL
 * stream handler factory, installed once in the static block, routes https URLs to
 * ManejadorWebLogic. That handler opens connections through its superclass only while activo is
 * on, and through the JDK handler otherwise. The JVM trust-store properties point at a store
 * holding the server certificate while the class runs and are restored afterwards.
 */
package com.zaldevik.core.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.zaldevik.core.mail.Firma.AlmacenP12Mngr;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlTest {

    /**
     * One password shared by every key store, key entry and trust store in this class.
     */
    private static final String CLAVE = "secreto";
    private static final String[] PROPIEDADES = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };
    /**
     * Holds the previous value of each trust-store property, or null when it was unset, in the
     * same order as PROPIEDADES.
     */
    private static final String[] anteriores = new String[PROPIEDADES.length];

    @TempDir
    static Path dir;
    private static HttpsServer servidor;

    /** Como dentro de WebLogic, un POST abre la conexion https de WebLogic; fuera de las llamadas de la prueba, la del JDK. */
    static class ManejadorWebLogic extends weblogic.net.https.Handler {
        /**
         * Read on each openConnection(URL) call; the test turns it on only around the POST calls
         * and turns it off again in a finally block.
         */
        static volatile boolean activo;
        /**
         * This URL is created before the factory is installed, so it keeps the JDK's own https
         * handler. new URL(jdk, spec) reuses that handler because the protocols match.
         */
        private final URL jdk;

        ManejadorWebLogic(URL jdk) {
            this.jdk = jdk;
        }

        protected URLConnection openConnection(URL u) throws IOException {
            // When activo is on, the superclass handler opens the connection; otherwise the URL is
            // rebuilt on the JDK context and opened there.
            return activo ? super.openConnection(u) : new URL(jdk, u.toExternalForm()).openConnection();
        }

        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            // The proxy variant always uses the JDK handler, whatever the value of activo.
            return new URL(jdk, u.toExternalForm()).openConnection(p);
        }
    }

    static {
        try {
            ManejadorWebLogic manejador = new ManejadorWebLogic(new URL("https://127.0.0.1/"));
            // The JVM accepts this factory only once, and the static block runs once per class
            // load. Returning null for other protocols leaves them with their default handlers.
            URL.setURLStreamHandlerFactory(protocolo -> "https".equals(protocolo) ? manejador : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void arrancarServidor() throws Exception {
        // Creates two self-signed identities, server and client, each saved to a file; cliente.p12
        // is later opened by AlmacenP12Mngr in the test.
        KeyStore almacenServidor = almacen("servidor", dir.resolve("servidor.p12"));
        KeyStore almacenCliente = almacen("cliente", dir.resolve("cliente.p12"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacenServidor, CLAVE.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The server's trust managers accept only the client's certificate, because the trust
        // store is built from the client store.
        tmf.init(confianza(almacenCliente, dir.resolve("confianzaServidor.p12")));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 picks a free port, and a backlog of 0 means the system default.
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters parametros) {
                // Want, not need: the handshake completes without a client certificate, and the
                // handler then catches SSLPeerUnverifiedException and replies "anonimo".
                parametros.setWantClientAuth(true);
            }
        });
        servidor.createContext("/eco", intercambio -> {
            String cliente;
            try {
                // Element 0 is the client's own certificate; getName gives the RFC 2253 form, so
                // the client identity echoes as "CN=cliente".
                cliente = ((X509Certificate) ((HttpsExchange) intercambio).getSSLSession().getPeerCertificates()[0])
                        .getSubjectX500Principal().getName();
            } catch (SSLPeerUnverifiedException e) {
                cliente = "anonimo";
            }
            // For GET the raw query is echoed still percent-encoded; any other method has its body
            // read as UTF-8. That is why both GET and POST expect "Pe%C3%B1a" and "a%26b".
            String datos = "GET".equals(intercambio.getRequestMethod()) ? intercambio.getRequestURI().getRawQuery()
                    : new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] respuesta = (intercambio.getRequestMethod() + " " + datos + " " + cliente).getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, not the character count, so the declared
            // length matches the bytes written.
            intercambio.sendResponseHeaders(200, respuesta.length);
            intercambio.getResponseBody().write(respuesta);
            intercambio.close();
        });
        servidor.start();

        // The client trust store holds only the server certificate; the properties set below make
        // the JVM's default TLS setup use it.
        confianza(almacenServidor, dir.resolve("confianzaCliente.p12"));
        String[] valores = { dir.resolve("confianzaCliente.p12").toString(), CLAVE, "PKCS12" };
        for (int i = 0; i < PROPIEDADES.length; i++) {
            anteriores[i] = System.getProperty(PROPIEDADES[i]);
            System.setProperty(PROPIEDADES[i], valores[i]);
        }
    }

    @AfterAll
    static void pararServidor() {
        servidor.stop(0);
        for (int i = 0; i < PROPIEDADES.length; i++) {
            // A null previous value means the property was unset, so it is cleared;
            // System.setProperty rejects null values.
            if (anteriores[i] == null) {
                System.clearProperty(PROPIEDADES[i]);
            } else {
                System.setProperty(PROPIEDADES[i], anteriores[i]);
            }
        }
    }

    @Test
    void getYPostConYSinCertificadoCliente() throws Exception {
        // The expected echoes show that this call percent-encodes each value as UTF-8 and joins
        // the pairs with &.
        String parametros = util.obternerStringParametros(
                new parametroURL[] { new parametroURL("nombre", "Peña"), new parametroURL("tipo", "a&b") });
        String puerto = String.valueOf(servidor.getAddress().getPort());
        AlmacenP12Mngr almacenCliente = new AlmacenP12Mngr(dir.resolve("cliente.p12").toString(), CLAVE);

        Url get = new Url("https://127.0.0.1:" + puerto + "/eco");
        get.setMetodo(Url.GET);
        get.setParametros(parametros);
        // Without a client certificate the server echoes "anonimo"; after setCertificadoCliente,
        // the same Url object is expected to authenticate as CN=cliente.
        assertEquals("GET nombre=Pe%C3%B1a&tipo=a%26b anonimo", get.recogerResultadoLlamadaUrl());
        get.setCertificadoCliente(almacenCliente);
        assertEquals("GET nombre=Pe%C3%B1a&tipo=a%26b CN=cliente", get.recogerResultadoLlamadaUrl());

        // The five-argument form takes the scheme, host, port, a path without a leading slash, and
        // the parameters; the expected echo shows it reaching /eco.
        Url post = new Url("https", "127.0.0.1", puerto, "eco", parametros);
        post.setMetodo(Url.POST);
        // Only the POST calls between here and the finally block open connections through the
        // superclass handler.
        ManejadorWebLogic.activo = true;
        try {
            assertEquals("POST nombre=Pe%C3%B1a&tipo=a%26b anonimo", post.recogerResultadoLlamadaUrl());
            post.setCertificadoCliente(almacenCliente);
            assertEquals("POST nombre=Pe%C3%B1a&tipo=a%26b CN=cliente", post.recogerResultadoLlamadaUrl());
        } finally {
            ManejadorWebLogic.activo = false;
        }
    }

    @Test
    void puertoPorDefectoDelProtocolo() {
        // Neither URL states a port, so getPuerto is expected to return the scheme's default as a
        // string.
        assertEquals("443", new Url("https://127.0.0.1/eco").getPuerto());
        assertEquals("80", new Url("http://127.0.0.1/eco").getPuerto());
    }

    /** Almacen PKCS#12 con una clave RSA y su certificado autofirmado para 127.0.0.1. */
    private static KeyStore almacen(String nombre, Path fichero) throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        KeyPair par = generador.generateKeyPair();
        X500Name sujeto = new X500Name("CN=" + nombre);
        long ahora = System.currentTimeMillis();
        // The serial is the current time in ms; the certificate is valid from one minute ago to
        // one hour ahead, and issuer equals subject, so it is self-signed.
        JcaX509v3CertificateBuilder constructor = new JcaX509v3CertificateBuilder(sujeto, BigInteger.valueOf(ahora), new Date(ahora - 60000),
                new Date(ahora + 3600000), sujeto, par.getPublic());
        constructor.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        X509Certificate certificado = new JcaX509CertificateConverter()
                .getCertificate(constructor.build(new JcaContentSignerBuilder("SHA256withRSA").build(par.getPrivate())));
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        almacen.load(null, null);
        almacen.setKeyEntry(nombre, par.getPrivate(), CLAVE.toCharArray(), new Certificate[] { certificado });
        guardar(almacen, fichero);
        return almacen;
    }

    /** Almacen de confianza con el certificado del almacen dado. */
    private static KeyStore confianza(KeyStore almacen, Path fichero) throws Exception {
        KeyStore confianza = KeyStore.getInstance("PKCS12");
        confianza.load(null, null);
        // Takes the first alias; each store made by almacen holds exactly one entry.
        String alias = almacen.aliases().nextElement();
        confianza.setCertificateEntry(alias, almacen.getCertificate(alias));
        guardar(confianza, fichero);
        return confianza;
    }

    private static void guardar(KeyStore almacen, Path fichero) throws Exception {
        // Every store is saved with the shared password, which is the one AlmacenP12Mngr and the
        // trust-store property are given.
        try (OutputStream os = Files.newOutputStream(fichero)) {
            almacen.store(os, CLAVE.toCharArray());
        }
    }
}
