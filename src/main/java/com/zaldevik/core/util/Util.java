/*
 * Groups stateless static helpers: a digit string from SecureRandom, a dotted IPv4 format check,
 * accent removal, string truncation, the current date as text, and builders that turn GenDataCert
 * data into login and code strings or take the part after '/' in the OU. Apart from the constant
 * tables no state is shared, so the methods can be called in any order. The login builder picks
 * one of three formats by certificate policy and returns an empty string when reading a field
 * fails.
 */
package com.zaldevik.core.util;

import com.zaldevik.core.security.certificate.aca.util.GenDataCertPJ;
import com.zaldevik.core.security.certificate.aca.util.OAdmin;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.certificate.util.O;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Util {

	/**
	 * ACENTOS and NO_ACENTOS are index-aligned: position i of one is replaced by position i of the
	 * other, so both must keep the same length and order.
	 */
	private static final char[] ACENTOS = { 'á', 'é', 'í', 'ó', 'ú' };

	private static final char[] NO_ACENTOS = { 'a', 'e', 'i', 'o', 'u' };
	
	private static final String SEPARADOR_LOGIN = "-";

	/**
	 * Appends the decimal digits of squared random ints until at least size characters exist, then
	 * cuts to exactly size; size 0 gives an empty string, and a negative size makes substring
	 * throw.
	 */
	public static String getRandom(int size) {
		String res = "";
		SecureRandom ran = new SecureRandom();
		while (res.length() < size) {
			int random = ran.nextInt();
			String aux = new Long(random * random).toString();
			// A negative result keeps only its digits, so res holds digits alone.
			if (aux.startsWith("-")) {
				aux = aux.substring(1);
			}
			res += aux;
		}
		return res.substring(0, size);
	}
	
	
	/**
	 * Valida el formato de una dirección IP
	 * 
	 * @param ip 
	 *            la dirección a validar
	 * @return true si la dirección es una IP válida
	 */
	public static boolean isValidIP(String ip) {
		boolean res = false;
		char delim = '.';
		try {
			// comprueba que la cadena no es nula ni empieza o termina por '.'
			if (ip == null || ip.charAt(0) == delim
					|| ip.charAt(ip.length() - 1) == delim) {
				return res;
			}
			// StringTokenizer skips empty tokens, so without this and the previous check
			// '1..2.3.4' or '.1.2.3.4' would still yield four numbers and pass.
			if (ip.indexOf("..") >= 0) return res;
			// se divide la IP en cuatro numeros y se comprueba que son
			// correctos
			StringTokenizer token = new StringTokenizer(ip, ".");
			// Exactly four tokens are read. Fewer makes nextToken throw and a non-numeric part
			// makes parseInt throw, and both are caught below as false, e.g. '10.0.0' or
			// '10.0.a.1'.
			for (int i = 0; i < 4; i++) {
				int aux = Integer.parseInt(token.nextToken());
				if (aux < 0 || aux > 255) {
					return res;
				}
			}
			// A fifth token, as in '1.2.3.4.5', rejects the address.
			if (token.hasMoreTokens()) {
				return res;
			}
			res = true;
		} catch (Exception e) {
			// Also covers an empty string, where charAt(0) throws.
			return res;
		}
		return res;
	}

	
	/**
	 * Only the five lowercase acute vowels are mapped, so capitals and other marks pass through
	 * unchanged: 'Árbol camión' becomes 'Árbol camion'.
	 */
	public static String quitaAcentos(String texto) 
		throws NullPointerException {
		
		if (texto == null) {
			throw new NullPointerException("texto NULO imposible quitar acentos");
		}
		
		for (int i = 0; i < ACENTOS.length; i++) {
			texto = texto.replace(ACENTOS[i], NO_ACENTOS[i]);
		}
		
		return texto;
	}


	public static String truncateString(String cadena, int longitud) 
		throws NullPointerException {
		
		if (cadena == null) {
			throw new NullPointerException("cadena NULA imposible hacer truncate");
		}
		
		// A floor of 3 keeps longitud - 3 from going negative in substring, so the result is at
		// most max(longitud, 3) characters: 'abcdefgh' with 5 gives 'ab...'.
		if (longitud < 3) {
			longitud = 3;
		}
		
		if (cadena.length() <= longitud) {
			return cadena;
		} else {
			return new StringBuffer(cadena.substring(0, longitud - 3))
							.append("...")
							.toString();
		}
		
	}


	/**
	 * Returns NIF-codigo-T for the PRA policy, the same shape with getO_dn cast to OAdmin for ACA,
	 * and CIF-codigo-rol-name with spaces removed otherwise. A caught exception is printed, and
	 * the method falls through to the empty string at the end.
	 */
	public static String ObtenerLoginUsuario(GenDataCert datosCert) {

		if (datosCert.esPoliticaPRA()) {
			try {
				// A ClassCastException from this cast is not among the caught types and propagates
				// to the caller.
				O o = (O) datosCert.getO_dn();
				return new StringBuffer(String.valueOf(datosCert.getNIF()))
					.append(SEPARADOR_LOGIN)
					.append(o.getCodigo())
					.append(SEPARADOR_LOGIN)
					.append(datosCert.getT_dn())
					.toString();
			} catch (CNException e1) {
				e1.printStackTrace();
			} catch (OException e) {
				e.printStackTrace();
			} catch (DNSinOException e) {
				e.printStackTrace();
			}

		} else if (datosCert.esPoliticaACA()) {
			try {
				OAdmin o = (OAdmin) datosCert.getO_dn();
				return new StringBuffer(String.valueOf(datosCert.getNIF()))
					.append(SEPARADOR_LOGIN)
					.append(o.getCodigo())
					.append(SEPARADOR_LOGIN)
					.append(datosCert.getT_dn())
					.toString();
			} catch (CNException e1) {
				e1.printStackTrace();
			} catch (OException e) {
				e.printStackTrace();
			} catch (DNSinOException e) {
				e.printStackTrace();
			}

		} else {
			try {
				// Wraps the same certificate data to read getODn and getRol. Its constructor and
				// getters may throw the exceptions caught below.
				GenDataCertPJ dtaCertPj = new GenDataCertPJ(datosCert);
				O o = dtaCertPj.getODn();
				return new StringBuffer(String.valueOf(datosCert.getCIF()))
					.append(SEPARADOR_LOGIN)
					.append(o.getCodigo())
					.append(SEPARADOR_LOGIN)
					.append(dtaCertPj.getRol())
					.append(SEPARADOR_LOGIN)
					.append(datosCert.getNombreCompletoSuscriptor().replaceAll(" ", ""))
					.toString();				

			} catch (CNException e1) {
				e1.printStackTrace();
			} catch (OException e) {
				e.printStackTrace();
			} catch (DNSinOException e) {
				e.printStackTrace();
			} catch (FechaCaducidadException e) {
				e.printStackTrace();
			} catch (DNSinCNException e) {
				e.printStackTrace();
			} catch (DNSinEException e) {
				e.printStackTrace();
			} catch (DNSinOUException e) {
				e.printStackTrace();
			} catch (DNSinTException e) {
				e.printStackTrace();
			} catch (DNSinNumSerieException e) {
				e.printStackTrace();
			}

		}		
		// Reached only after one of the caught exceptions, since every branch returns on success.
		return "";
		
	}

	
	/**
	 * Builds a new SimpleDateFormat per call, using the default locale and time zone; an invalid
	 * pattern throws IllegalArgumentException.
	 */
	public static String fechaSistema(String formato) {
		SimpleDateFormat df = new SimpleDateFormat(formato);
		String ahoraCadena = df.format(new Date());
		return ahoraCadena;
	} 
	
	/**
	 * Gives the NIF followed directly by the name with spaces removed, with no separator;
	 * certificate exceptions propagate.
	 */
	public static String ObtenerPfiCodigo(GenDataCert datosCert) throws CNException, DNSinCNException {
		return new StringBuffer(String.valueOf(datosCert.getNIF()))
			.append(datosCert.getNombre().replaceAll(" ", "")).toString();			
	}



/**
Función para obtener el número de colegiado en un certificado.

El OU del DN tiene la forma "parte1/parte2"; se devuelve la parte
posterior al "/". Si el OU no tiene exactamente dos partes separadas
por "/", se devuelve una cadena vacía.
*/


	public static String ObtenerNumColegiado(GenDataCert datosCert) {

		// Empty tokens are skipped, so 'a//b' still counts as two parts; a null OU makes the
		// tokenizer throw NullPointerException.
		StringTokenizer st = new StringTokenizer(datosCert.getOu_dn(), "/");

		if (st.countTokens() != 2) {
			return "";
		} else {
			// Quitamos el primer elemento del DN OU
			st.nextToken();
		}

		return st.nextToken();
	}

}
