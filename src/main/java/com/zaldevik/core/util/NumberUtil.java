/*
 * Formats numbers with fixed '.'-decimal patterns or as Spanish-locale text, parses Spanish-style
 * strings, and checks ranges and parseability. parseToDefFormatPrecision formats with es_ES
 * (grouping '.', decimal ','), reads that back through stringToDouble, and then re-renders it as a
 * plain '.' decimal padded with zeros. stringToDouble and normalizaValorNumerico drop every '.'
 * and turn every ',' into the decimal point.
 */
package com.zaldevik.core.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.StringTokenizer;


public class NumberUtil {
	
	/**
	 * In these DecimalFormat patterns each 0 forces a digit, so FORMAT_9_4 renders 1.5 as
	 * 00001.5000; the MAX_ and MIN_ constants give the values that fit each pattern.
	 */
	public static final String FORMAT_3_2 = "0.00";
	public static final String FORMAT_9_4 = "00000.0000";
	public static final String FORMAT_15_2 = "0000000000000.00";
	public static final String FORMAT_6_2 = "0000.00";

	public static final String DEFAULT_FORMAT = FORMAT_3_2;
	public static final String FORMAT_SIN_DECIMALES = "0";
	public static final char SEPARADOR_DECIMAL = '.';

	public static final double MAX_FORMAT_9_4 = 99999.9999;
	public static final double MIN_FORMAT_9_4 = 0;
	public static final double MAX_FORMAT_15_2 = 9999999999999.99;
	public static final double MIN_FORMAT_15_2 = 0;

	public static final long MAX_FORMAT_4 = 9999;

	public static final long MAX_FORMAT_3 = 999;
	public static final long MAX_FORMAT_9 = 999999999;
	public static final long CERO = 0;
	public static final String ERROR_FORMAT = "##.##,##";

	public static final int DEFAULT_PRECISION = 3;
	
	public static final double MAX_FORMAT_3_2 = 100;
	public static final double MIN_FORMAT_3_2 = 0;


	/**
	 * Rounds with DecimalFormat's default HALF_EVEN mode, e.g. 3.14159 under FORMAT_3_2 gives
	 * 3.14; NaN or infinity produce text that BigDecimal rejects, giving null.
	 */
	public static BigDecimal formatToBigDecimal(double valor, String formato) {
		BigDecimal bd = null;
		try {
			DecimalFormat df = new DecimalFormat(formato);

			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator(SEPARADOR_DECIMAL);
			df.setDecimalFormatSymbols(dfs);

			bd = new BigDecimal(df.format(valor));

		} catch (NumberFormatException nfe) {
			bd = null;
		}

		return bd;
	}
	
	/**
	 * Uses the same rounding as formatToBigDecimal but returns a double, with 0 where that method
	 * would give null.
	 */
	public static double formatToDouble(double valor, String formato) {
		BigDecimal bd = null;
		double numFormateado = 0;
		try {
			DecimalFormat df = new DecimalFormat(formato);

			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator(SEPARADOR_DECIMAL);
			df.setDecimalFormatSymbols(dfs);

			bd = new BigDecimal(df.format(valor));
			numFormateado = bd.doubleValue();

		} catch (NumberFormatException nfe) {
			numFormateado = 0;
		}

		return numFormateado;
	}
	

	public static String parseToDefFormat(double number) {
		return parseToDefFormatPrecision(number, DEFAULT_PRECISION);
	}

	/**
	 * Traced for 1234.5 at precision 3: es_ES gives "1.234,5", stringToDouble reads 1234.5,
	 * BigDecimal prints "1234.5", and padding yields "1234.500". A whole 7 formats as "7," because
	 * the separator is always shown, reads back as 7.0 and ends as "7.000".
	 */
	public static String parseToDefFormatPrecision(double number,
			int numeroMaxDecimal) {

		DecimalFormat df = null;
		String res = null;
		Double numFormateado = null;
		try {
			NumberFormat f = NumberFormat.getInstance(DateUtil.es_ES_LOCALE);
			if (f instanceof DecimalFormat) {
				((DecimalFormat) f).setDecimalSeparatorAlwaysShown(true);
				df = (DecimalFormat) f;
				df.setMaximumFractionDigits(numeroMaxDecimal);
			}

			res = df.format(number);
			if(numeroMaxDecimal != 0){
				numFormateado = NumberUtil.stringToDouble(res);
				// Going through BigDecimal and toPlainString avoids the exponent form of
				// Double.toString; 1.0E7 has scale -6, which is raised to 1, giving "10000000.0".
				BigDecimal plano = new BigDecimal(numFormateado.toString());
				res = plano.setScale(Math.max(plano.scale(), 1)).toPlainString();
			}
			
			// A trailing comma remains only when numeroMaxDecimal is 0, and the grouping dots of
			// the es_ES text are then kept.
			if(res.charAt(res.length()-1) == ',')
				res = res.substring(0,res.length()-1);

		} catch (NumberFormatException nfe) {
			res = ERROR_FORMAT;
		}

		// Pads with zeros after the first '.' up to numeroMaxDecimal digits; with no '.' the index
		// becomes 0 and the whole string counts as decimals.
		int indexPunto = res.indexOf('.') + 1;
		if (indexPunto >= 0 && indexPunto < res.length()) {
			String decimales = res.substring(indexPunto, res.length());
			for (int i = decimales.length(); i < numeroMaxDecimal; i++) {
				res = new StringBuffer(res).append("0").toString();
			}
		}

		return res;
	}

	/**
	 * For example "1.234,56" becomes "1234.56"; more than one comma leaves several points, and new
	 * Double then throws NumberFormatException.
	 */
	public static Double stringToDouble(String valor)
			throws NumberFormatException {

		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(valor, ".,", true);

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if (".".equals(token)) {
			} else if (",".equals(token)) {
				sb.append(".");
			} else {
				sb.append(token);
			}
		}
		return new Double(sb.toString());
	}

	/**
	 * Both bounds are inclusive; note that max comes before min in the parameter list.
	 */
	public static boolean isValidRange(double valor, double max, double min) {
		if (valor > max) {
			return false;
		}
		if (valor < min) {
			return false;
		}
		return true;
	}

	public static boolean isValidRange(long valor, long max, long min) {
		if (valor > max) {
			return false;
		}
		if (valor < min) {
			return false;
		}
		return true;

	}

	public static boolean isValidRangeExcludeMax(double valor, double max,
			double min) {
		if (valor >= max) {
			return false;
		}
		if (valor < min) {
			return false;
		}
		return true;
	}

	public static boolean isValidRangeExcludeMin(double valor, double max,
			double min) {
		if (valor > max) {
			return false;
		}
		if (valor <= min) {
			return false;
		}
		return true;
	}

	public static boolean isValidRangeExcludeMax(long valor, long max, long min) {

		if (valor >= max) {
			return false;
		}
		if (valor < min) {
			return false;
		}
		return true;
	}

	public static boolean isValidRangeExcludeMin(long valor, long max, long min) {

		if (valor > max) {
			return false;
		}
		if (valor <= min) {
			return false;
		}
		return true;
	}

	/**
	 * Catching Throwable turns null, blank or out-of-range text into false, e.g. "2147483648" for
	 * an int.
	 */
	public static boolean isInteger(String sVal) {
		try {
			Integer.parseInt(sVal);
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	public static boolean isLong(String sVal) {
		try {
			Long.parseLong(sVal);
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Double.parseDouble also accepts "NaN", "1e3" and surrounding whitespace, so these count as
	 * valid, while comma decimals do not.
	 */
	public static boolean isDouble(String s) {
		try {
			Double.parseDouble(s);
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the same rewrite as stringToDouble without parsing, so "1.234,5" becomes "1234.5"
	 * and malformed input passes through unchecked.
	 */
	public static String normalizaValorNumerico(String valor) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(valor, ".,", true);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (".".equals(token)) {
			} else if (",".equals(token)) {
				sb.append(".");
			} else {
				sb.append(token);
			}
		}
		return sb.toString();
	}
}
