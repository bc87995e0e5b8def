/*
 * Drives the real window against a local test renewal server over HTTPS. The class setup starts
 * the server and points the url.endpoint property at it. It also writes a configuration whose card
 * library does not exist and makes HTTPS trust the server's CA. In-process tests build the window
 * on the event thread with edt and poll for screens with esperar. Scenarios that end in
 * System.exit run AppWindowHija in a child JVM through enOtroProceso. The helpers edt, esperar,
 * leer, confiarEnServidor and pararServidor are shared with the other test classes.
 */
package org.dalralio.aca2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidorrenovacion.ServidorRenovacion;

/**
 * E-Renovación Online, pantallas de idioma y de configuración, con el servidor de renovación de pruebas (necesita pantalla: xvfb-run).
 */
class AppWindowTest {

	/**
	 * Static, so one folder holds the server files, configuracion.xml and the trust store for
	 * every test in the class.
	 */
	@TempDir
	static File carpeta;
	static ServidorRenovacion servidor;
	static String configuracion;
	static SSLSocketFactory factoriaOriginal;
	static final Locale IDIOMA = Locale.getDefault();

	/**
	 * Set by abrir; it stays null in tests that only use child processes, which cerrarVentana
	 * checks for.
	 */
	AppWindow ventana;

	@BeforeAll
	static void arrancarServidor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "sin pantalla: ejecutar con xvfb-run");
		servidor = new ServidorRenovacion(carpeta, 0);
		servidor.arrancar();
		// Built from the port the server reports; enOtroProceso forwards the same property to
		// child JVMs.
		System.setProperty("url.endpoint", "https://127.0.0.1:" + servidor.getPuerto() + "/renovacion");
		// Sin tarjeta: la librería PKCS#11 de la configuración no existe, y la pantalla de certificados sale vacía.
		InputStream in = ServidorRenovacion.class.getResourceAsStream("configuracion.xml");
		configuracion = new String(leer(in), StandardCharsets.UTF_8).replace("/usr/lib/softhsm/libsofthsm2.so", new File(carpeta, "sin-tarjeta.so").getPath());
		escribirConfiguracion(configuracion);

		factoriaOriginal = confiarEnServidor(servidor, carpeta);
	}

	@AfterAll
	static void pararServidor() {
		pararServidor(servidor, factoriaOriginal);
	}

	@AfterEach
	void cerrarVentana() throws Exception {
		// abrir switches to es_ES, so the starting locale is put back here to keep it from leaking
		// into later tests.
		Locale.setDefault(IDIOMA);
		if (ventana != null) {
			edt(() -> { ventana.winMain.dispose(); return null; });
		}
	}

	@Test
	void idiomaYSiguienteSiguenEnElIdiomaElegido() throws Exception {
		abrir();
		assertEquals("Siguiente", edt(() -> ventana.bSiguienteConfiguracion.getText()));

		// The expected texts tie index 3 to Galician and index 1 to English in the combo's order,
		// and each change relabels the button at once.
		edt(() -> { ventana.cmbIdiomas.setSelectedIndex(3); return null; });
		assertEquals("Seguinte", edt(() -> ventana.bSiguienteConfiguracion.getText()));
		assertEquals("Gallego", edt(() -> ventana.cmbIdiomas.getSelectedItem().toString()));

		edt(() -> { ventana.cmbIdiomas.setSelectedIndex(1); return null; });
		assertEquals("Next", edt(() -> ventana.bSiguienteConfiguracion.getText()));
		edt(() -> { ventana.bSiguienteConfiguracion.doClick(); return null; });

		// Read off the event thread, but the click before it already finished inside
		// invokeAndWait.
		assertEquals("en", ventana.sIdiomaSeleccionado);
		assertEquals("Downloading the configuration...", edt(() -> ventana.labelConfiguracion.getText()));
		assertEquals("Cancel", edt(() -> ventana.bCerrarConfiguracion.getText()));
	}

	@Test
	void laConfiguracionSeDescargaYReintentaSinServidor() throws Exception {
		abrir();
		edt(() -> { ventana.bSiguienteConfiguracion.doClick(); return null; });
		// With no card library the certificate screen still appears, and its combo holds only the
		// no-certificates entry.
		esperar(() -> ventana.firstP != null && ventana.firstP.isShowing());
		assertEquals("E-Renovaci\u00f3n Online v.3.4", edt(() -> ventana.winMain.getTitle()));
		assertEquals("No hay certificados que renovar", edt(() -> ventana.cmbCertificados.getItemAt(0).toString()));
		edt(() -> { ventana.winMain.dispose(); return null; });

		// Kept so that the restarted server listens where url.endpoint still points.
		int puerto = servidor.getPuerto();
		servidor.parar();
		try {
			abrir();
			edt(() -> { ventana.bSiguienteConfiguracion.doClick(); return null; });
			esperar(() -> ventana.bReintentarConfiguracion.isVisible());
			// Index 2 of the message panel is the label that holds the error text.
			String mensaje = edt(() -> ((JLabel) ventana.pMensajeConfiguracion.getComponent(2)).getText());
			assertTrue(mensaje.contains("No se ha podido descargar la configuraci\u00f3n."), mensaje);
		} finally {
			// Restarted in finally so that the retry click below and later tests find a server
			// even when the assertions fail.
			servidor = new ServidorRenovacion(carpeta, puerto);
			servidor.arrancar();
		}
		edt(() -> { ventana.bReintentarConfiguracion.doClick(); return null; });
		esperar(() -> ventana.firstP != null && ventana.firstP.isShowing());

		// Versión compatible más nueva que la 3.4: diálogo de nueva versión; "Cerrar" termina el programa.
		escribirConfiguracion(configuracion.replace("<versionApp id=\"3.4\"/>", "<versionApp id=\"3.5\"/>").replace("<versionComApp id=\"3.4\"/>", "<versionComApp id=\"3.5\"/>"));
		// The finally block rewrites the 3.4 configuration so later tests do not see version 3.5.
		try {
			String salida = enOtroProceso("nuevaVersion");
			assertTrue(salida.contains("DIALOGO Control de versiones: Hay una nueva versi\u00f3n del programa"), salida);
			assertTrue(salida.contains("Aplicacion cerrada"), salida);
		} finally {
			escribirConfiguracion(configuracion);
		}
	}

	@Test
	void cancelarYCerrarLaVentanaTerminanElPrograma() throws Exception {
		// Each scenario must print the closing line, and enOtroProceso also requires an exit code
		// of 0.
		assertTrue(enOtroProceso("cancelar").contains("Aplicacion cerrada"));
		assertTrue(enOtroProceso("cerrarVentana").contains("Aplicacion cerrada"));
	}

	private void abrir() throws Exception {
		// Spanish locale so the asserted texts match; the window and its controller are both
		// created on the event thread.
		Locale.setDefault(new Locale("es", "ES"));
		ventana = edt(() -> new AppWindow());
		edt(() -> { ventana.controller(); return null; });
	}

	/** Ejecuta AppWindowHija en otro proceso (System.exit termina el programa) y devuelve su salida; debe terminar con 0. */
	private static String enOtroProceso(String escenario) throws Exception {
		// Uses the same JDK and class path as the tests, the export of the PKCS#11 wrapper
		// package, es_ES and the current server endpoint.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-Duser.language=es", "-Duser.country=ES", "-Durl.endpoint=" + System.getProperty("url.endpoint"),
				"-cp", System.getProperty("java.class.path"), AppWindowHija.class.getName(), escenario);
		// Runs in carpeta, next to the configuration and trust store written there, with stderr
		// merged into the output.
		pb.directory(carpeta).redirectErrorStream(true);
		Process proceso = pb.start();
		// Read to end of stream before waiting, so a full pipe cannot stall the child; the read
		// ends when the child closes its output.
		byte[] salida = leer(proceso.getInputStream());
		assertTrue(proceso.waitFor(60, TimeUnit.SECONDS));
		// The child's output becomes the failure message, for example when it exits with 3 after
		// its 30 s wait.
		assertEquals(0, proceso.exitValue(), new String(salida, StandardCharsets.UTF_8));
		return new String(salida, StandardCharsets.UTF_8);
	}

	private static void escribirConfiguracion(String xml) throws Exception {
		Files.write(new File(carpeta, "configuracion.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Escribe en la carpeta el almacén de confianza del programa (acacacerts.jks) con la CA del servidor, y confía en ella; devuelve la factoría de antes. */
	static SSLSocketFactory confiarEnServidor(ServidorRenovacion servidor, File carpeta) throws Exception {
		File almacen = new File(carpeta, "acacacerts.jks");
		servidor.getCA().guardarAlmacenConfianza(almacen);
		KeyStore confianza = KeyStore.getInstance("JKS");
		confianza.load(new FileInputStream(almacen), "changeit".toCharArray());
		// Trust managers come only from that store, and no key managers are passed, so no client
		// certificate is offered.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(confianza);
		SSLContext contexto = SSLContext.getInstance("TLS");
		contexto.init(null, tmf.getTrustManagers(), null);
		SSLSocketFactory original = HttpsURLConnection.getDefaultSSLSocketFactory();
		// This is the process-wide default for HttpsURLConnection; the returned factory is what
		// pararServidor puts back.
		HttpsURLConnection.setDefaultSSLSocketFactory(contexto.getSocketFactory());
		return original;
	}

	/** Para el servidor y deja la confianza y el punto de acceso como estaban antes de confiarEnServidor. */
	static void pararServidor(ServidorRenovacion servidor, SSLSocketFactory factoriaOriginal) {
		// Null when the class setup stopped before the server was started.
		if (servidor != null) {
			servidor.parar();
			HttpsURLConnection.setDefaultSSLSocketFactory(factoriaOriginal);
			System.clearProperty("url.endpoint");
			// AppWindow pone el almacén de confianza del programa
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	/**
	 * Runs the action on the event thread and waits for it; any Exception it throws is kept and
	 * rethrown here unchanged, so assertions report the real cause.
	 */
	static <T> T edt(Callable<T> accion) throws Exception {
		final Object[] resultado = new Object[1];
		final Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				resultado[0] = accion.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) resultado[0];
		return t;
	}

	static void esperar(Callable<Boolean> condicion) throws Exception {
		// Deadline of 30 s; each check runs on the event thread, with 100 ms between checks.
		long fin = System.currentTimeMillis() + 30000;
		while (!edt(condicion)) {
			// Fails only on a false check made after the deadline, so a condition that holds at
			// the last check still passes.
			assertTrue(System.currentTimeMillis() < fin, "no se llega a la pantalla esperada");
			Thread.sleep(100);
		}
	}

	static byte[] leer(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}
}
