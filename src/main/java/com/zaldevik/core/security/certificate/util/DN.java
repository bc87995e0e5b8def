package com.zaldevik.core.security.certificate.util;

import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;

import java.util.HashMap;
import java.util.Map;

/**
 * Campos del DN (subject) de un certificado, separado en sus RDN.
 * Admite el formato del JDK ("CN=..., T=..., EMAILADDRESS=...") y el de BouncyCastle ("E=...,T=...").
 * De cada tipo de campo se guarda el primero que aparece.
 */
public class DN {

	private String dn = "";
	/**
	 * Keys are normalized upper-case names and values are trimmed. Only the first value seen for
	 * each key is stored.
	 */
	private Map campos = new HashMap();

	public DN() {
	}

	/**
	 * @param dn subject del certificado
	 * @throws DNSinEException si el DN no tiene correo electr&oacute;nico
	 */
	public DN(String dn) throws DNSinEException {
		setDn(dn);
		// This call is made only for its exception, so a DN without e-mail is rejected at
		// construction.
		getE();
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
		// Fields of a previous DN are dropped, so one object can be reused for another subject.
		campos.clear();
		String clave = null;
		StringBuffer valor = new StringBuffer();
		boolean comillas = false;
		// One step past the end reads a virtual ',' that flushes the last field.
		for (int i = 0; i <= dn.length(); i++) {
			char c = i < dn.length() ? dn.charAt(i) : ',';
			// A backslash copies the next character literally, so an escaped ',', '+', '=' or
			// quote never splits. A trailing backslash is kept as is.
			if (c == '\\' && i + 1 < dn.length()) {
				valor.append(dn.charAt(++i));
			} else if (c == '"') {
				// Quotes are not copied into the value; they only toggle whether ',' and '+'
				// separate.
				comillas = !comillas;
			} else if ((c == ',' || c == '+') && !comillas) {
				// Example: "CN=Perez, Juan, E=x" keeps CN "Perez, Juan", because "Juan, E=x" does
				// not start with a key and '='. The virtual end comma skips this check.
				String resto = dn.substring(Math.min(i + 1, dn.length()));
				// una coma sin "CLAVE=" detras forma parte del valor
				if (i < dn.length() && !resto.trim().matches("(?s)[A-Za-z][A-Za-z0-9.]*\\s*=.*")) {
					valor.append(c);
					continue;
				}
				// A repeated key keeps its first value. Text with no '=' before the separator is
				// discarded.
				if (clave != null && !campos.containsKey(clave)) campos.put(clave, valor.toString().trim());
				clave = null;
				valor.setLength(0);
			} else if (c == '=' && clave == null) {
				// Only the first '=' ends the key; later ones stay in the value, so "E=a=b" gives
				// E "a=b".
				clave = normalizar(valor.toString().trim().toUpperCase());
				valor.setLength(0);
			} else {
				valor.append(c);
			}
		}
	}

	/**
	 * Aliases map onto one key after an "OID." prefix is removed. EMAILADDRESS, EMAIL and the
	 * e-mail OID become E, TITLE becomes T, and ST becomes S.
	 */
	private static String normalizar(String clave) {
		if (clave.startsWith("OID.")) clave = clave.substring(4);
		if (clave.equals("EMAILADDRESS") || clave.equals("EMAIL") || clave.equals("1.2.840.113549.1.9.1")) return "E";
		if (clave.equals("TITLE") || clave.equals("2.5.4.12")) return "T";
		if (clave.equals("2.5.4.5")) return "SERIALNUMBER";
		if (clave.equals("ST")) return "S";
		return clave;
	}

	/** Valor del campo, o null si el DN no lo tiene. */
	public String getCampo(String clave) {
		// The requested key goes through the same normalization, so getCampo("EMAILADDRESS") finds
		// E.
		return (String) campos.get(normalizar(clave.toUpperCase()));
	}

	public String getCn() throws DNSinCNException {
		String cn = getCampo("CN");
		if (cn == null) throw new DNSinCNException(dn);
		return cn;
	}

	public String Obtener_cn_dn() {
		// Same lookup as getCn, but it returns null instead of throwing.
		return getCampo("CN");
	}

	public String getE() throws DNSinEException {
		String e = getCampo("E");
		if (e == null) throw new DNSinEException(dn);
		return e;
	}

	public String getOu() throws DNSinOUException {
		String ou = getCampo("OU");
		if (ou == null) throw new DNSinOUException(dn);
		return ou;
	}

	public String getT() throws DNSinTException {
		String t = getCampo("T");
		if (t == null) throw new DNSinTException(dn);
		return t;
	}

	public String getNumSerie() throws DNSinNumSerieException {
		String numSerie = getCampo("SERIALNUMBER");
		if (numSerie == null) throw new DNSinNumSerieException(dn);
		return numSerie;
	}

	/** Campo O, o null si el DN no lo tiene. */
	public String getO() {
		return getCampo("O");
	}

	public String toString() {
		return dn;
	}
}
