package org.dalralio.aca2.tarjeta.util;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

/**
 * Apertura de sesiones sobre la tarjeta.
 */
public class MetodosGenericos {

	private static String nombreClase = MetodosGenericos.class.getName();

	/**
	 * Abre una sesión sin hacer login (la tarjeta ya está autenticada).
	 */
	public static Session openAuthorizedSession(Token token, boolean rwSession, TrazasSingleton trazas) throws PinIncorrectException, PinBloqueadoException {
		// Opens without login. Any TokenException counts as a PIN error: locked if its text
		// contains CKR_PIN_LOCKED, otherwise incorrect.
		try {
			return token.openSession(true, rwSession, null, null);
		} catch (TokenException e) {
			trazas.trazaError(nombreClase, "openAuthorizedSession: " + e);
			if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0) {
				throw new PinBloqueadoException();
			}
			throw new PinIncorrectException();
		}
	}

	/**
	 * Abre una sesión y hace login con el PIN si la tarjeta lo pide.
	 * @throws PinBloqueadoException si el PIN está bloqueado
	 * @throws TokenException cualquier otro error de la tarjeta (PIN incorrecto, ya autenticada...)
	 */
	public static Session openAuthorizedSession(Token token, boolean rwSession, String pin, TrazasSingleton trazas) throws TokenException, PinBloqueadoException {
		// Opened outside the try so that a login failure can close it. A failure to open
		// propagates unchanged.
		Session session = token.openSession(true, rwSession, null, null);
		try {
			TokenInfo tokenInfo = token.getTokenInfo();
			if (tokenInfo.isLoginRequired()) {
				// On a protected authentication path the PIN is entered on the reader, so null is
				// passed.
				if (tokenInfo.isProtectedAuthenticationPath()) {
					session.login(true, null);
				} else {
					// pin must be non-null when the token needs login without a protected path.
					session.login(true, pin.toCharArray());
				}
			}
			return session;
		} catch (TokenException e) {
			trazas.trazaError(nombreClase, "openAuthorizedSession: " + e);
			try {
				// Errors while closing are ignored so that the login error is the one reported.
				session.closeSession();
			} catch (TokenException e1) {
			}
			if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0) {
				throw new PinBloqueadoException();
			}
			throw e;
		}
	}
}
