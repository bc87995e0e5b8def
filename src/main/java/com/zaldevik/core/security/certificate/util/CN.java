package com.zaldevik.core.security.certificate.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CN de un certificado de colegiado o empleado (PRA): "NOMBRE APELLIDOS NOMBRE - NIF 12345678Z".
 * Acepta el CN solo o el DN entero.
 */
public class CN {

	/**
	 * The lazy name group stops at the first " - NIF". The NIF runs up to a comma, slash, quote or
	 * blank, so the pattern also matches inside a whole DN.
	 */
	private static final Pattern PATRON_CN = Pattern.compile("NOMBRE\\s+(.+?)\\s+-\\s+NIF\\s+([^,/\\s\"]+)");

	String nombre = "";
	String nif = "";

	public CN(String cn) throws CNException {
		Matcher m = PATRON_CN.matcher(cn);
		// find is used, not matches, so text before NOMBRE and after the NIF is allowed. No match
		// throws with the input as message.
		if (!m.find())
			throw new CNException(cn);
		nombre = m.group(1).trim();
		nif = m.group(2).trim();
	}

	public String getNombre() {
		return nombre;
	}

	public String getNif() {
		return nif;
	}
}
