package org.dalralio.aca2.apprenovaciononline.exceptions;

/**
 * El fichero de configuración descargado no es válido.
 */
@SuppressWarnings("serial")
public class DescargaConfiguracionException extends Exception {
	/**
	 * No-message form; getMessage() then returns null.
	 */
	public DescargaConfiguracionException() {
		super();
	}

	public DescargaConfiguracionException(String mensaje) {
		super(mensaje);
	}
}
