package org.dalralio.aca2;

/**
 * Arranque de E-Renovación Online: abre la ventana en la pantalla de idioma.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// Any exception from controller() leaves main unhandled, since main declares throws
		// Exception.
		new AppWindow().controller();
	}
}
