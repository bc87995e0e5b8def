/*
 * Finalizes each PKCS#11 module in the shared loaded-modules list, treating a TokenException as a
 * module that was already finalized, then empties the list and logs the close.
 */
package org.dalralio.aca2;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.TokenException;

import org.apache.log4j.Logger;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;
import org.dalralio.aca2.util.LoggerRenovacion;

/**
 * Cierre de la aplicación: libera los módulos PKCS#11 cargados.
 */
public class Control {

	private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	public void cerrarApp() {
		for (Module modulo : LibreriaPKCS11TO.getModulosCargados()) {
			try {
				// PKCS#11 requires a null argument to C_Finalize.
				modulo.finalize(null);
			} catch (TokenException e) {
				logger.debug("cerrarApp - el modulo ya estaba finalizado: " + e.getMessage());
			}
		}
		// Cleared after the loop, not inside it, so the list is not changed while it is being
		// iterated.
		LibreriaPKCS11TO.getModulosCargados().clear();
		logger.info("Aplicacion cerrada");
	}
}
