/*
 * Runs one window scenario for AppWindowTest in a separate JVM. It builds the window on the Swing
 * event thread and queues a click or a close event. In the new-version case it also scans the open
 * windows to print and dismiss the dialog. This class only ever exits with 3, after a 30 s wait,
 * so an exit code of 0 means the program itself ended the process.
 */
package org.dalralio.aca2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Para AppWindowTest: abre el programa en este proceso y hace lo que dice el escenario (cancelar, cerrarVentana, nuevaVersion).
 * Si el programa no termina, sale con 3.
 */
public class AppWindowHija {

	public static void main(String[] args) throws Exception {
		// One-element array so the lambda run on the event thread can hand the built window back
		// to this thread.
		final AppWindow[] ventana = new AppWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			ventana[0] = new AppWindow();
			try {
				ventana[0].controller();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		AppWindow v = ventana[0];
		if ("cancelar".equals(args[0])) {
			SwingUtilities.invokeLater(() -> v.bCerrarConfiguracion.doClick());
		} else if ("cerrarVentana".equals(args[0])) {
			SwingUtilities.invokeLater(() -> v.winMain.dispatchEvent(new WindowEvent(v.winMain, WindowEvent.WINDOW_CLOSING)));
		} else if ("nuevaVersion".equals(args[0])) {
			// Queued rather than waited for, because a modal dialog would keep invokeAndWait
			// blocked while this thread has to go on polling for that dialog.
			SwingUtilities.invokeLater(() -> v.bSiguienteConfiguracion.doClick());
			// Up to 300 polls of 100 ms, about 30 s, before falling through to the final wait.
			for (int i = 0; i < 300; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane panel = (JOptionPane) buscar(w, JOptionPane.class, null);
						// Prints the dialog's title and message in the form AppWindowTest searches
						// for in the output.
						System.out.println("DIALOGO " + ((JDialog) w).getTitle() + ": " + panel.getMessage());
						AbstractButton cerrar = (AbstractButton) buscar(w, AbstractButton.class, "Cerrar");
						SwingUtilities.invokeLater(() -> cerrar.doClick());
						Thread.sleep(30000);
						System.exit(3);
					}
				}
			}
		}
		Thread.sleep(30000);
		System.exit(3);
	}

	static Component buscar(Container contenedor, Class<?> clase, String texto) {
		for (Component c : contenedor.getComponents()) {
			// A non-null texto is compared only after a cast to AbstractButton, so it may be
			// passed only when clase is a button type.
			if (clase.isInstance(c) && (texto == null || texto.equals(((AbstractButton) c).getText()))) {
				return c;
			}
			if (c instanceof Container) {
				Component encontrado = buscar((Container) c, clase, texto);
				if (encontrado != null) return encontrado;
			}
		}
		return null;
	}
}
