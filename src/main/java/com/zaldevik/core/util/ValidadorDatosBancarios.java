package com.zaldevik.core.util;

/**
 * 
 * Clase para validar los datos bancarios.
 */
public class ValidadorDatosBancarios {

	/**
	 * These are the last eight weights of COEFICIENTES_CUENTA_CORRIENTE, so bank plus branch is
	 * weighted as if padded with two leading zeros.
	 */
	private static final int[] COEFICIENTES_BANCO_ENTIDAD = { 4, 8, 5, 10, 9, 7, 3, 6 };

	private static final int[] COEFICIENTES_CUENTA_CORRIENTE = { 1, 2, 4, 8, 5, 10, 9, 7, 3, 6 };

	/**
	 * 
	 * Valida la cuenta corriente.
	 * 
	 * @param codigoBanco
	 *            Código del banco. Cuatro dígitos
	 * @param codigoSucursal
	 *            Código sucursal. Cuatro dígitos
	 * @param digitoControl
	 *            Dos dígitos (El primero para el cod. banco y entidad y el
	 *            segundo para la cuenta corriente).
	 * @param numeroCuenta
	 *            Diez dígitos numéricos
	 * @return Indica si la cuenta corriente es válida.
	 */
	public boolean validateCuentaCorriente(String codigoBanco,
			String codigoSucursal, String digitoControl, String numeroCuenta) {

		if (codigoBanco == null || codigoSucursal == null
				|| digitoControl == null || numeroCuenta == null) {
			return false;
		}

		// Fixed lengths keep the charAt calls below within range.
		if (codigoBanco.length() != 4 || codigoSucursal.length() != 4
				|| digitoControl.length() != 2 || numeroCuenta.length() != 10) {
			return false;
		}

		// Ten digits can exceed the int range, hence isLong for the account number.
		if (!NumberUtil.isInteger(codigoBanco)
				|| !NumberUtil.isInteger(codigoSucursal)
				|| !NumberUtil.isInteger(digitoControl)
				|| !NumberUtil.isLong(numeroCuenta)) {
			return false;
		}
		
		int i = 0;
		int sum = 0;
		String aux = new StringBuffer(codigoBanco).append(codigoSucursal).toString();
		for (; i < 8; i++) {
			sum += Character.digit(aux.charAt(i), 10)
					* COEFICIENTES_BANCO_ENTIDAD[i];
		}
		// 10 and 11 are not single digits, so they map to 1 and 0. Example: bank 1234, branch 5678
		// gives sum 231, 231 % 11 = 0, 11 - 0 = 11, so control digit 0.
		int digitoControl1 = 11 - (sum % 11);
		if (digitoControl1 == 10) {
			digitoControl1 = 1;
		} else if (digitoControl1 == 11) {
			digitoControl1 = 0;
		}
		if (digitoControl1 != Character.digit(digitoControl.charAt(0), 10)) {
			return false;
		}

		i = 0;
		sum = 0;
		for (; i < 10; i++) {
			sum += Character.digit(numeroCuenta.charAt(i), 10)
					* COEFICIENTES_CUENTA_CORRIENTE[i];
		}
		int digitoControl2 = 11 - (sum % 11);
		if (digitoControl2 == 10) {
			digitoControl2 = 1;
		} else if (digitoControl2 == 11) {
			digitoControl2 = 0;
		}
		if (digitoControl2 != Character.digit(digitoControl.charAt(1), 10)) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Valida el String que representa la cuenta corriente.
	 * 
	 * @param datosBancarios
	 *            String de 20 dígitos que representa la cuenta corriente.
	 *            Cuatro dígitos de código del banco, cuatro de código
	 *            sucursal, dos dígitos de control y diez de número de cuenta.
	 * @return Indica si la cuenta corriente es válida.
	 */
	public boolean validateDatosBancarios(String datosBancarios) {

		boolean res = false;

		// Offsets are bank 0-4, branch 4-8, control 8-10, account 10-20; any other length is
		// invalid.
		if (datosBancarios.length() == 20) {
			res = validateCuentaCorriente(datosBancarios.substring(0, 4),
					datosBancarios.substring(4, 8),
					datosBancarios.substring(8, 10),
					datosBancarios.substring(10, 20));
		}

		return res;

	}

	/**
	 * 
	 * Valida el número de la tarjeta de crédito.
	 * 
	 * @param numeroTarjeta
	 *            Número de la tarjeta de crédito.
	 * @return Indica si el número de tarjeta es válido.
	 */
	public boolean validateTarjetaCredito(String numeroTarjeta) {

		if (NumberUtil.isLong(numeroTarjeta)) {

			int[] numLength = new int[numeroTarjeta.length()];

			int sum = 0;

			for (int i = 0; i < numeroTarjeta.length(); i++) {
				numLength[i] = Character.digit(numeroTarjeta.charAt(i), 10);
			}

			// Doubles every second digit from the right, starting at the next-to-last; subtracting
			// 9 equals adding the product's digits, e.g. 7 gives 14, then 5.
			for (int i = numLength.length - 2; i >= 0; i -= 2) {
				numLength[i] = numLength[i] * 2;
				if (numLength[i] > 9) {
					numLength[i] -= 9;
				}
			}

			for (int i = 0; i < numLength.length; i++) {
				sum += numLength[i];
			}

			return (sum % 10 == 0);
		}

		return false;

	}

}
