/*
 * Runs full renewals end to end. Each test provisions a fresh SoftHSM2 card with
 * stubs/tarjeta-pruebas.sh and may write a configuration or census file into carpeta. It then runs
 * RenovacionHija in a child JVM with PIN 1234. The child's output lines are filtered by prefix
 * with lineas and compared before and after renewal: certificate id, serial, expiry, subject and
 * the key list. The script and the child get the same SOFTHSM2_CONF, so they share the card files
 * under carpeta.
 */
package org.dalralio.aca2;

import static org.dalralio.aca2.AppWindowTest.leer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidorrenovacion.ServidorRenovacion;

/**
 * Renovación del certificado de la tarjeta de pruebas (SoftHSM2, stubs/tarjeta-pruebas.sh) con el servidor de renovación de
 * pruebas: Renovar y la confirmación llevan a AppWindow.renovarSinClaves / renovarConClaves. El programa va en otro proceso
 * (RenovacionHija), con su propia tarjeta (SOFTHSM2_CONF). Necesita pantalla (xvfb-run) y softhsm2.
 */
class RenovacionTest {

	/**
	 * Compared against whole output lines, so it must match the child's dialog line exactly.
	 */
	static final String RENOVADO = "DIALOGO El certificado se ha renovado.";
	/**
	 * Subject text that marks the CA certificate, which certificado leaves out.
	 */
	static final String CA = "CN=CA de pruebas E-Renovacion";

	@TempDir
	static File carpeta;
	static ServidorRenovacion servidor;
	static String configuracion;

	@BeforeAll
	static void arrancarServidor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "sin pantalla: ejecutar con xvfb-run");
		servidor = new ServidorRenovacion(carpeta, 0);
		servidor.arrancar();
		// Trust store written into carpeta, which is the child's working directory.
		servidor.getCA().guardarAlmacenConfianza(new File(carpeta, "acacacerts.jks"));
		// The unmodified configuration text; tests write edited copies of it.
		configuracion = new String(leer(ServidorRenovacion.class.getResourceAsStream("configuracion.xml")), StandardCharsets.UTF_8);
	}

	@AfterAll
	static void pararServidor() {
		if (servidor != null) servidor.parar();
	}

	@AfterEach
	void configuracionDePruebas() {
		new File(carpeta, "configuracion.xml").delete();
		new File(carpeta, "censo.xml").delete();
	}

	@Test
	void renovarManteniendoLasClaves() throws Exception {
		tarjeta(carpeta);
		List<String> salida = renovar();
		assertTrue(salida.contains(RENOVADO), salida.toString());
		String[] antiguo = certificado(salida, "ANTES");
		String[] nuevo = certificado(salida, "DESPUES");
		// Indices come from certificado: 0 is the id, 1 the serial, 2 the expiry in ms and 3 the
		// subject.
		assertEquals(antiguo[0], nuevo[0], "el certificado nuevo con el CKA_ID de la clave");
		assertNotEquals(antiguo[1], nuevo[1]);
		assertTrue(Long.parseLong(nuevo[2]) > Long.parseLong(antiguo[2]));
		assertEquals(antiguo[3], nuevo[3], "el mismo subject");
		// After renewal the card holds exactly two certificates, one of them the CA's.
		assertEquals(2, lineas(salida, "DESPUES CERTIFICADO ").size(), "el nuevo y la CA: " + salida);
		assertEquals(1, lineas(salida, "DESPUES CERTIFICADO ").stream().filter(l -> l.contains(CA)).count());
		// lineas sorts its result, so the key lists compare equal regardless of the order the card
		// lists them in.
		assertEquals(lineas(salida, "ANTES CLAVE "), lineas(salida, "DESPUES CLAVE "), "las mismas claves");
	}

	@Test
	void renovarConClavesNuevas() throws Exception {
		// tipoRenovacion C instead of S selects renewal with new keys.
		escribir("configuracion.xml", configuracion.replace("tipoRenovacion=\"S\"", "tipoRenovacion=\"C\""));
		tarjeta(carpeta);
		List<String> salida = renovar();
		assertTrue(salida.contains(RENOVADO), salida.toString());
		String[] antiguo = certificado(salida, "ANTES");
		String[] nuevo = certificado(salida, "DESPUES");
		assertNotEquals(antiguo[0], nuevo[0]);
		assertTrue(Long.parseLong(nuevo[2]) > Long.parseLong(antiguo[2]));
		assertEquals(1, lineas(salida, "DESPUES CERTIFICADO ").stream().filter(l -> l.contains(CA)).count());
		// Sorted, PRIVADA comes before PUBLICA, so only the new key pair, under the new
		// certificate's id, may remain.
		assertEquals(Arrays.asList("PRIVADA " + nuevo[0], "PUBLICA " + nuevo[0]), lineas(salida, "DESPUES CLAVE "), "sólo las claves nuevas: " + salida);
	}

	@Test
	void censoQueNoCoincideYRechazoDelServidor() throws Exception {
		// A census entry for a person other than the one in the card's certificate.
		escribir("censo.xml", "<censo><colegiado numDocumento=\"12345678Z\" codigoColegio=\"1\" nombre=\"JUAN\" apellido1=\"GARCIA\" apellido2=\"LOPEZ\" numColegiado=\"999\"/></censo>");
		tarjeta(carpeta);
		List<String> salida = renovar();
		assertTrue(mensaje(salida).contains("Los datos del certificado no coinciden con los del censo."), salida.toString());

		// sin censo, un certificado que no emitió la CA del servidor
		escribir("configuracion.xml", configuracion.replace("\"CONSULTA_CENSO\" value=\"SI\"", "\"CONSULTA_CENSO\" value=\"NO\""));
		// A card whose certificate comes from a CA kept in a separate folder.
		tarjeta(new File(carpeta, "otra-ca"));
		salida = renovar();
		assertTrue(mensaje(salida).contains("El certificado que se renueva no lo ha emitido esta autoridad o no est\u00e1 en vigor."), salida.toString());
		// Renovar must leave the card unchanged: the same lines once the ANTES and DESPUES
		// prefixes are stripped.
		assertEquals(lineas(salida, "ANTES "), lineas(salida, "DESPUES "), "la tarjeta como estaba");
	}

	/** Una tarjeta nueva con el certificado de abogado de la CA de esa carpeta. */
	private static void tarjeta(File carpetaCA) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("stubs/tarjeta-pruebas.sh", System.getProperty("java.class.path"), carpetaCA.getPath());
		// The card files go under carpeta/tarjeta, and renovar gives the child the same setting.
		pb.environment().put("SOFTHSM2_CONF", new File(carpeta, "tarjeta/softhsm2.conf").getPath());
		ejecutar(pb);
	}

	/** Renovar en RenovacionHija; su salida, por líneas. */
	private static List<String> renovar() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-Duser.language=es", "-Duser.country=ES", "-Durl.endpoint=https://127.0.0.1:" + servidor.getPuerto() + "/renovacion",
				"-cp", System.getProperty("java.class.path"), RenovacionHija.class.getName(), "1234");
		pb.directory(carpeta).environment().put("SOFTHSM2_CONF", new File(carpeta, "tarjeta/softhsm2.conf").getPath());
		// The child's combined output, split into lines on newline.
		return Arrays.asList(ejecutar(pb).split("\n"));
	}

	/** El certificado de abogado: id, número de serie, caducidad, subject. */
	private static String[] certificado(List<String> salida, String cuando) {
		// lineas strips the prefix, and after the CA lines are removed exactly one certificate
		// must remain. The split limit of 4 keeps the subject whole: "X 1f 5000 CN=A, O=B" gives
		// X, 1f, 5000 and "CN=A, O=B".
		List<String> abogado = lineas(salida, cuando + " CERTIFICADO ");
		abogado.removeIf(l -> l.contains(CA));
		assertEquals(1, abogado.size(), salida.toString());
		return abogado.get(0).split(" ", 4);
	}

	/** El mensaje de la pantalla al acabar Renovar sin renovar. */
	private static String mensaje(List<String> salida) {
		List<String> mensaje = lineas(salida, "MENSAJE ");
		assertEquals(1, mensaje.size(), salida.toString());
		return mensaje.get(0);
	}

	/** Lo que sigue al comienzo en las líneas que empiezan por él, en orden. */
	private static List<String> lineas(List<String> salida, String comienzo) {
		List<String> encontradas = new ArrayList<String>();
		for (String l : salida) {
			// For example, with the prefix "DESPUES CLAVE ", the line "DESPUES CLAVE PUBLICA X"
			// yields "PUBLICA X".
			if (l.startsWith(comienzo)) encontradas.add(l.substring(comienzo.length()));
		}
		Collections.sort(encontradas);
		return encontradas;
	}

	private static String ejecutar(ProcessBuilder pb) throws Exception {
		File fichero = new File(carpeta, "salida.txt");
		// Output goes to a file that is truncated on each run, so the child never blocks on a full
		// pipe.
		Process proceso = pb.redirectErrorStream(true).redirectOutput(fichero).start();
		boolean termina = proceso.waitFor(120, TimeUnit.SECONDS);
		// Kills a child still running after 120 s and has no effect on one that already ended.
		proceso.destroyForcibly();
		String salida = new String(Files.readAllBytes(fichero.toPath()), StandardCharsets.UTF_8);
		// Asserted before exitValue, so a run that timed out fails with its output as the message.
		assertTrue(termina, salida);
		assertEquals(0, proceso.exitValue(), salida);
		return salida;
	}

	private static void escribir(String fichero, String texto) throws Exception {
		Files.write(new File(carpeta, fichero).toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}
}
