/*
 * Runs one renewal in a child JVM and prints what RenovacionTest parses. The main thread fills in
 * the certificate screen through the event thread and dumps the card with tarjeta. It then queues
 * the Renovar click with invokeLater, so it can keep scanning for modal dialogs while the click
 * blocks. The first dialog found is answered without a dump, and the card is dumped before each
 * later dialog is answered. Within this class, exit 0 comes only from the queued click returning;
 * a thrown error or the end of polling exits with 3.
 */
package org.dalralio.aca2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PKCS11Object;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.PublicKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

/**
 * Para RenovacionTest, en otro proceso (el programa termina con System.exit): abre el programa, pasa al certificado, elige
 * el primero de la tarjeta, pone el PIN [args[0]], acepta las condiciones, pulsa Renovar y acepta la confirmación.
 * Escribe la tarjeta al empezar (ANTES) y al mostrarse otro diálogo o, si Renovar no termina el programa, al acabar (DESPUES),
 * cada diálogo (DIALOGO) y en ese caso el mensaje de la pantalla (MENSAJE). Si no termina, sale con 3.
 */
public class RenovacionHija {

	public static void main(String[] args) {
		try {
			renovar(args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(3);
	}

	private static void renovar(String[] args) throws Exception {
		AppWindow ventana = edt(() -> new AppWindow());
		edt(() -> { ventana.controller(); return null; });
		edt(() -> { ventana.bSiguienteConfiguracion.doClick(); return null; });
		// Index 0 is the prompt entry, so more than one item means at least one card certificate
		// is listed.
		esperar(() -> ventana.cmbCertificados.isShowing() && ventana.cmbCertificados.getItemCount() > 1);
		// Index 1 is the first certificate; the PIN from args[0] and the ticked conditions box are
		// set in the same event-thread task.
		edt(() -> { ventana.cmbCertificados.setSelectedIndex(1); ventana.pinTarjeta.setText(args[0]); ventana.check.setSelected(true); return null; });
		esperar(() -> ventana.renovarB.isEnabled());
		tarjeta("ANTES", ventana, args[0]);
		// The click runs on the event thread and returns only after its dialogs close. If it
		// returns, the card and the screen message are printed and the process exits with 0.
		SwingUtilities.invokeLater(() -> {
			ventana.renovarB.doClick();
			try {
				tarjeta("DESPUES", ventana, args[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("MENSAJE " + ((JLabel) ventana.firstP3.getComponent(0)).getText().trim());
			System.exit(0);
		});
		boolean confirmado = false;
		// 1200 polls of 100 ms, about 120 s, plus 500 ms for each dialog answered.
		for (int i = 0; i < 1200; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					System.out.println("DIALOGO " + ((JOptionPane) buscar(w, JOptionPane.class)).getMessage());
					// The first dialog is taken as the confirmation; any later one comes after the
					// renewal work, so the card is dumped before it is answered.
					if (confirmado) {
						tarjeta("DESPUES", ventana, args[0]);
					}
					confirmado = true;
					// Clicks the first button found in depth-first order.
					AbstractButton boton = (AbstractButton) buscar(w, AbstractButton.class);
					SwingUtilities.invokeLater(() -> boton.doClick());
					// Gives the dialog time to close so it is not seen a second time.
					Thread.sleep(500);
				}
			}
		}
	}

	/** Certificados (id, número de serie, caducidad en ms, subject) y claves (id) de la tarjeta. */
	private static void tarjeta(String cuando, AppWindow ventana, String pin) throws Exception {
		// Uses the module of the program's first card, already initialized in this JVM, and only
		// slots that have a token present.
		for (Slot slot : ventana.listTarjeta.get(0).getPkcs11Module().getSlotList(true)) {
			if (!slot.getToken().getTokenInfo().isTokenInitialized()) continue;
			Session sesion = slot.getToken().openSession(true, false, null, null);
			try {
				// Login is needed for private objects such as private keys to be listed.
				sesion.login(true, pin.toCharArray());
			} catch (TokenException e) {
				// ya dentro
			}
			sesion.findObjectsInit(null);
			// Fetches objects one at a time until an empty batch; findObjectsInit and
			// findObjectsFinal bracket the search.
			for (PKCS11Object[] o = sesion.findObjects(1); o.length > 0; o = sesion.findObjects(1)) {
				if (o[0] instanceof X509PublicKeyCertificate) {
					X509PublicKeyCertificate c = (X509PublicKeyCertificate) o[0];
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
							new ByteArrayInputStream(c.getValue().getByteArrayValue()));
					// Fields are separated by spaces with the subject last, because the subject
					// can itself contain spaces.
					System.out.println(cuando + " CERTIFICADO " + c.getId() + " " + cert.getSerialNumber().toString(16) + " "
							+ cert.getNotAfter().getTime() + " " + cert.getSubjectX500Principal().getName());
				} else if (o[0] instanceof PublicKey || o[0] instanceof PrivateKey) {
					System.out.println(cuando + " CLAVE " + (o[0] instanceof PublicKey ? "PUBLICA " + ((PublicKey) o[0]).getId() : "PRIVADA " + ((PrivateKey) o[0]).getId()));
				}
			}
			sesion.findObjectsFinal();
			sesion.closeSession();
		}
	}

	private static Component buscar(Container contenedor, Class<?> clase) {
		for (Component c : contenedor.getComponents()) {
			if (clase.isInstance(c)) {
				return c;
			}
			if (c instanceof Container) {
				Component encontrado = buscar((Container) c, clase);
				if (encontrado != null) return encontrado;
			}
		}
		return null;
	}

	private static <T> T edt(Callable<T> accion) throws Exception {
		final Object[] resultado = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				resultado[0] = accion.call();
			} catch (Exception e) {
				// The wrapped exception comes back out of invokeAndWait and reaches main, which
				// exits with 3.
				throw new IllegalStateException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) resultado[0];
		return t;
	}

	private static void esperar(Callable<Boolean> condicion) throws Exception {
		// Gives up quietly after 600 checks, about 60 s, and the next step then acts on whatever
		// state the screen is in.
		for (int i = 0; i < 600 && !edt(condicion); i++) {
			Thread.sleep(100);
		}
	}
}
