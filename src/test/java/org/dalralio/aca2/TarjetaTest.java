package org.dalralio.aca2;

import static org.dalralio.aca2.AppWindowHija.buscar;
import static org.dalralio.aca2.AppWindowTest.confiarEnServidor;
import static org.dalralio.aca2.AppWindowTest.edt;
import static org.dalralio.aca2.AppWindowTest.esperar;
import static org.dalralio.aca2.AppWindowTest.leer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.SSLSocketFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dalralio.aca2.apprenovaciononline.erroresws.ErroresWsException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.RenovacionTarjeta;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.ObjectIDACA;
import org.dalralio.aca2.pojos.Ra;
import org.dalralio.aca2.tarjeta.util.Firma;
import org.dalralio.aca2.util.Util;
import org.dalralio.aca2.util.UtilCertificados;
import org.dalralio.aca2.wsclient.ClienteRenovacionOnline;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidorrenovacion.ServidorRenovacion;
import tarjetapruebas.TarjetaPruebas;

/**
 * E-Renovación Online con la tarjeta de pruebas: un token SoftHSM2 en la carpeta de SOFTHSM2_CONF (la pone el pom:
 * target/tarjeta-pruebas), aprovisionado con stubs/tarjeta-pruebas.sh, y el servidor de renovación de pruebas, cuya CA
 * emite el certificado. Necesita pantalla (xvfb-run) y softhsm2.
 */
class TarjetaTest {

	static final String CN_JUAN = "NOMBRE GARCIA LOPEZ JUAN - NIF 12345678Z";

	@TempDir
	static File carpeta;
	static ServidorRenovacion servidor;
	static String configuracion;
	static SSLSocketFactory factoriaOriginal;
	static final Locale IDIOMA = Locale.getDefault();

	AppWindow ventana;

	@BeforeAll
	static void arrancarServidor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "sin pantalla: ejecutar con xvfb-run");
		servidor = new ServidorRenovacion(carpeta, 0);
		servidor.arrancar();
		// The endpoint property is set before any window is created.
		System.setProperty("url.endpoint", "https://127.0.0.1:" + servidor.getPuerto() + "/renovacion");
		configuracion = new String(leer(ServidorRenovacion.class.getResourceAsStream("configuracion.xml")), StandardCharsets.UTF_8);

		// The original socket factory is kept so pararServidor can restore it.
		factoriaOriginal = confiarEnServidor(servidor, carpeta);
	}

	@AfterAll
	static void pararServidor() {
		AppWindowTest.pararServidor(servidor, factoriaOriginal);
	}

	@AfterEach
	void cerrarVentana() throws Exception {
		// This restores the default locale that abrir changes to es_ES.
		Locale.setDefault(IDIOMA);
		if (ventana != null) {
			edt(() -> { ventana.winMain.dispose(); return null; });
		}
		Files.deleteIfExists(new File(carpeta, "configuracion.xml").toPath());
	}

	@Test
	void laPantallaListaLosCertificadosRenovablesDeLaTarjeta() throws Exception {
		// An empty token directory means no card in the reader.
		cambiarTarjeta(() -> borrar(tokens()));
		abrir();
		esperar(() -> ventana.bReintentarConfiguracion != null && ventana.bReintentarConfiguracion.isVisible());
		String mensaje = edt(() -> ((JLabel) ventana.pMensajeConfiguracion.getComponent(2)).getText());
		assertTrue(mensaje.contains("No hay ninguna tarjeta en el lector."), mensaje);
		edt(() -> { ventana.winMain.dispose(); return null; });

		tarjetaNueva();
		// uno que caduca dentro de un año, fuera de los 60 días de la ventana de renovación
		TarjetaPruebas.emitir(TarjetaPruebas.tarjeta(modulo()), TarjetaPruebas.PIN, servidor.getCA(), TarjetaPruebas.sujetoAbogado("ANA", "87654321X"), 365);
		pantallaCertificados();
		assertEquals(2, (int) edt(() -> ventana.cmbCertificados.getItemCount()));
		assertEquals("Seleccione un certificado", edt(() -> ventana.cmbCertificados.getItemAt(0).toString()));
		assertEquals(CN_JUAN, edt(() -> ventana.cmbCertificados.getItemAt(1).toString()));
	}

	@Test
	void actualizarLeeLaTarjetaOtraVez() throws Exception {
		tarjetaNueva();
		pantallaCertificados();
		assertEquals(2, (int) edt(() -> ventana.cmbCertificados.getItemCount()));

		// With 20 days the certificate is inside the window, so after Actualizar the combo holds 3
		// items.
		TarjetaPruebas.emitir(TarjetaPruebas.tarjeta(modulo()), TarjetaPruebas.PIN, servidor.getCA(), TarjetaPruebas.sujetoAbogado("ANA", "87654321X"), 20);
		edt(() -> { ventana.bAtualizar.doClick(); return null; });
		esperar(() -> ventana.cmbCertificados.isShowing() && ventana.cmbCertificados.getItemCount() == 3);
		String lista = edt(() -> ventana.cmbCertificados.getItemAt(1) + "|" + ventana.cmbCertificados.getItemAt(2));
		assertTrue(lista.contains(CN_JUAN) && lista.contains("NOMBRE GARCIA LOPEZ ANA - NIF 87654321X"), lista);

		// cada clave tiene su certificado: la limpieza de claves huerfanas acaba bien
		TarjetaTO tarjeta = edt(() -> ventana.listTarjeta.get(0));
		// An empty result means no orphan key was found.
		assertEquals("", new RenovacionTarjeta(TarjetaPruebas.PIN, tarjeta).eliminarClavesHuerfanas(tarjeta.getPkcs11Module(),
				tarjeta.getIdSlot()));
	}

	@Test
	void losCamposDelSubjectSeLeenEnteros() throws Exception {
		// la zona, aunque sea el ultimo campo
		assertEquals("1", UtilCertificados.obtenCodigoZona("CN=JUAN, O=1 / ICAP"));
		// el subject modificado, en el orden del original
		StringBuilder modificado = new StringBuilder();
		Util.modificaSubject("CN=JUAN, OU=1 / 1234, O=ICAP, C=ES", new ArrayList<Ra>(), modificado);
		assertEquals("CN=JUAN, OU=1 / 1234, O=ICAP, C=ES", modificado.toString());
		// valores con coma o signo igual
		TrazasSingleton.getInstance(carpeta.getPath(), "ACA2RENOVACIONONLINE", null, 0, 1);
		Name nombre = ObjectIDACA.obtenerSubjectName("CN=A=B, O=Colegio, de Pruebas, C=ES");
		assertEquals("A=B", nombre.getRDN(ObjectID.commonName));
		assertEquals("Colegio, de Pruebas", nombre.getRDN(ObjectID.organization));
	}

	@Test
	void unModeloNoAdmitidoEnSuColegioNoSePuedeRenovar() throws Exception {
		tarjetaNueva();
		escribirConfiguracion(configuracion.replace("<parametro id=\"COL_CONTROL_MOD_TARJ\" value=\"\"/>", "<parametro id=\"COL_CONTROL_MOD_TARJ\" value=\"1\"/>")
				.replace("modelo=\"SoftHSM v2\"", "modelo=\"Otra tarjeta\""));
		pantallaCertificados();
		// como tras elegir antes un certificado admitido
		edt(() -> { ventana.pinTarjeta.setEnabled(true); ventana.renovarB.setEnabled(true); return null; });
		// This uses invokeLater because the selection opens a modal dialog, which would block
		// edt() until dialogo clicks it.
		SwingUtilities.invokeLater(() -> ventana.cmbCertificados.setSelectedIndex(1));
		assertEquals("Este modelo de tarjeta no est\u00e1 admitido para su colegio.", dialogo("Aceptar"));
		assertFalse(edt(() -> ventana.pinTarjeta.isEnabled() || ventana.renovarB.isEnabled()));
		edt(() -> { ventana.winMain.dispose(); return null; });

		// Without this file the server's default applies, where COL_CONTROL_MOD_TARJ is empty, so
		// the same model is accepted.
		Files.delete(new File(carpeta, "configuracion.xml").toPath());
		pantallaCertificados();
		elegirCertificado();
		assertTrue(edt(() -> ventana.pinTarjeta.isEnabled() && ventana.renovarB.isEnabled()));
	}

	@Test
	void renovarPideElPinYLasCondiciones() throws Exception {
		tarjetaNueva();
		pantallaCertificados();
		elegirCertificado();
		edt(() -> { ventana.renovarB.doClick(); return null; });
		// A plain doClick is enough here because these checks write to the label and open no
		// dialog.
		assertEquals("Debe introducir el PIN de la tarjeta.", edt(this::mensaje));

		edt(() -> { ventana.pinTarjeta.setText(TarjetaPruebas.PIN); ventana.renovarB.doClick(); return null; });
		assertEquals("Debe aceptar las condiciones de uso.", edt(this::mensaje));
	}

	@Test
	void unPinIncorrectoDiceLosIntentosYUnoBloqueadoLoDice() throws Exception {
		tarjetaNueva();
		pantallaCertificados();
		renovarConPin("9999");
		esperar(() -> mensaje().contains("PIN"));
		// SoftHSM2 marca CKF_USER_PIN_COUNT_LOW tras un PIN incorrecto: quedan 2
		assertEquals("PIN incorrecto. Intentos restantes: 2", edt(this::mensaje));
		edt(() -> { ventana.winMain.dispose(); return null; });

		// SoftHSM2 no bloquea el PIN: se marca CKF_USER_PIN_LOCKED en las opciones guardadas del token
		cambiarTarjeta(() -> {
			try (Stream<Path> ficheros = Files.walk(tokens())) {
				bloquearPin(ficheros.filter(f -> f.endsWith("token.object")).findFirst().get());
			}
		});
		pantallaCertificados();
		renovarConPin("9999");
		esperar(() -> mensaje().contains("PIN"));
		assertEquals("El PIN de la tarjeta est\u00e1 bloqueado.", edt(this::mensaje));
	}

	@Test
	void elServidorRechazaLaFirmaDeOtroNumeroDeSerie() throws Exception {
		tarjetaNueva();
		Token token = TarjetaPruebas.tarjeta(modulo());
		X509Certificate firmado = TarjetaPruebas.emitir(token, TarjetaPruebas.PIN, servidor.getCA(), TarjetaPruebas.sujetoAbogado("ANA", "87654321X"), 20);
		// otro certificado de la CA para la misma clave: la firma XML es buena con su clave, pero su número de serie es otro
		X509Certificate otro = servidor.getCA().emitir(TarjetaPruebas.sujetoAbogado("ANA", "87654321X"), firmado.getPublicKey(), firmado.getNotBefore(),
				firmado.getNotAfter());
		Session sesion = token.openSession(true, true, null, null);
		sesion.login(true, TarjetaPruebas.PIN.toCharArray());
		String firma = Firma.firmaTextoXades("00" + firmado.getSerialNumber().toString(16), sesion);
		sesion.closeSession();

		TrazasSingleton trazas = TrazasSingleton.getInstance(carpeta.getPath(), "ACA2RENOVACIONONLINE", null, 0, 1);
		ClienteRenovacionOnline cliente = new ClienteRenovacionOnline(trazas);
		// con su certificado la firma vale: el servidor sólo echa en falta a ANA en el censo
		assertEquals("error.ws.censo.no.encontrado", assertThrows(ErroresWsException.class, () -> cliente.checkDatosCento("87654321X", "1",
				Base64.getEncoder().encodeToString(firmado.getEncoded()), firma, trazas)).getMessage());
		assertEquals("error.ws.firma.no.valida", assertThrows(ErroresWsException.class, () -> cliente.checkDatosCento("87654321X", "1",
				Base64.getEncoder().encodeToString(otro.getEncoded()), firma, trazas)).getMessage());
	}

	private void pantallaCertificados() throws Exception {
		abrir();
		esperar(() -> ventana.firstP != null && ventana.firstP.isShowing());
	}

	private void abrir() throws Exception {
		Locale.setDefault(new Locale("es", "ES"));
		ventana = edt(() -> new AppWindow());
		edt(() -> { ventana.controller(); return null; });
		edt(() -> { ventana.bSiguienteConfiguracion.doClick(); return null; });
	}

	private void elegirCertificado() throws Exception {
		edt(() -> { ventana.cmbCertificados.setSelectedIndex(1); return null; });
	}

	private void renovarConPin(String pin) throws Exception {
		elegirCertificado();
		edt(() -> { ventana.pinTarjeta.setText(pin); ventana.check.setSelected(true); return null; });
		SwingUtilities.invokeLater(() -> ventana.renovarB.doClick());
		// The confirmation dialog appears before the PIN is checked, so it must be accepted to
		// reach the PIN message.
		assertTrue(dialogo("Aceptar").startsWith("Se va a renovar el certificado:"));
	}

	/** El mensaje de la pantalla de certificados, sin el HTML (en el EDT). */
	private String mensaje() {
		// The label holds HTML. Tags are removed so the plain text can be compared.
		return ((JLabel) ventana.firstP3.getComponent(0)).getText().replaceAll("<[^>]*>", "").trim();
	}

	/** Espera el diálogo del programa, pulsa su botón y devuelve su mensaje. */
	private static String dialogo(String boton) throws Exception {
		// This waits up to 300 × 100 ms, about 30 s, and takes the first JDialog showing. The
		// click goes through invokeLater because it may open another modal dialog.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					String mensaje = edt(() -> ((JOptionPane) buscar(w, JOptionPane.class, null)).getMessage().toString());
					AbstractButton b = (AbstractButton) buscar(w, AbstractButton.class, boton);
					SwingUtilities.invokeLater(() -> b.doClick());
					return mensaje;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no sale el diálogo");
	}

	// --- La tarjeta de pruebas (también para las pruebas de la renovación) ---

	interface Cambio {
		void hacer() throws Exception;
	}

	/** Carpeta de los tokens de SoftHSM2, junto a su configuración (SOFTHSM2_CONF). */
	static Path tokens() {
		String conf = System.getenv("SOFTHSM2_CONF");
		assertNotNull(conf, "SOFTHSM2_CONF (lo pone el pom para las pruebas)");
		return Paths.get(conf).toAbsolutePath().getParent().resolve("tokens");
	}

	/** La librería de la tarjeta, cargada e inicializada (como la deja el programa). */
	static Module modulo() throws Exception {
		Module modulo = Module.getInstance(TarjetaPruebas.LIBRERIA);
		// This initializes the library as the program does. cambiarTarjeta needs it to get the
		// underlying wrapper.
		modulo.initialize(null);
		return modulo;
	}

	/** Tarjeta nueva: stubs/tarjeta-pruebas.sh con la CA del servidor (certificado de JUAN que caduca en 30 días, PIN 1234). */
	static void tarjetaNueva() throws Exception {
		cambiarTarjeta(() -> {
			Process proceso = new ProcessBuilder("bash", "stubs/tarjeta-pruebas.sh", System.getProperty("java.class.path"), carpeta.getPath())
					.redirectErrorStream(true).start();
			// The output is read to the end before waitFor, so the child never blocks on a full
			// pipe. The 60 s limit covers the rest.
			String salida = new String(leer(proceso.getInputStream()), StandardCharsets.UTF_8);
			assertTrue(proceso.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, proceso.exitValue(), salida);
		});
	}

	/**
	 * SoftHSM2 lee sus tokens al inicializarse y la JVM guarda una sola inicialización por librería: se finaliza, se
	 * cambian los ficheros de la tarjeta y se vuelve a inicializar.
	 */
	static void cambiarTarjeta(Cambio cambio) throws Exception {
		Files.createDirectories(tokens());
		// SOFTHSM2_CONF is rewritten on each change so the token directory is the absolute tokens
		// folder next to it. The folder is created first so that path exists.
		Files.write(Paths.get(System.getenv("SOFTHSM2_CONF")), ("directories.tokendir = " + tokens() + "\n").getBytes(StandardCharsets.UTF_8));
		// C_Finalize is reached through the library's public method. C_Initialize needs
		// getDeclaredMethod and setAccessible. The order matters: finalize, change the files,
		// initialize again, or SoftHSM2 keeps the tokens it read before. If cambio throws, the
		// library is left finalized.
		Class<?> pkcs11 = Class.forName("sun.security.pkcs11.wrapper.PKCS11");
		Object libreria = Module.class.getMethod("getPKCS11Module").invoke(modulo());
		pkcs11.getMethod("C_Finalize", Object.class).invoke(libreria, (Object) null);
		cambio.hacer();
		Method inicializar = pkcs11.getDeclaredMethod("C_Initialize", Object.class);
		inicializar.setAccessible(true);
		inicializar.invoke(libreria, (Object) null);
	}

	/** Pone CKF_USER_PIN_LOCKED en CKA_OS_TOKENFLAGS (0x8000534B, un entero de 8 bytes) del token.object de SoftHSM2. */
	static void bloquearPin(Path tokenObject) throws Exception {
		byte[] b = Files.readAllBytes(tokenObject);
		for (int i = 0; i + 24 <= b.length; i++) {
			// A record matches when bytes 4 to 7 hold the attribute type and byte 15 equals 2. The
			// bound i + 24 keeps every index used, up to i + 21, inside the array. Only the first
			// match is changed.
			if (b[i + 4] == (byte) 0x80 && b[i + 5] == 0 && b[i + 6] == 0x53 && b[i + 7] == 0x4B && b[i + 15] == 2) {
				b[i + 21] |= 0x04; // 0x40000
				Files.write(tokenObject, b);
				return;
			}
		}
		throw new AssertionError("token.object sin CKA_OS_TOKENFLAGS");
	}

	static void borrar(Path carpeta) throws Exception {
		try (Stream<Path> ficheros = Files.walk(carpeta)) {
			// Reverse order deletes files before the folders holding them. The root folder itself
			// is kept, so SoftHSM2 sees an empty token directory. Failed deletes are ignored.
			ficheros.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(carpeta)).forEach(f -> f.toFile().delete());
		}
	}

	private static void escribirConfiguracion(String xml) throws Exception {
		Files.write(new File(carpeta, "configuracion.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}
}
