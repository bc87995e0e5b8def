package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;

/**
 * Tarjeta (token) presente en un slot de una librería PKCS#11.
 */
public class TarjetaTO {

	/** Longitud en bits de las claves que se generan en la tarjeta. */
	private static final int LONGITUD_CLAVE = 2048;

	private String idSlot;
	private ArrayList listaToken = new ArrayList();
	private String fabricante;
	private String model;
	private String label;
	private Module pkcs11Module;
	private LibreriaPKCS11TO libreria;
	private Integer numIntentosRestantes;

	/**
	 * Tarjetas inicializadas en los slots de la librería.
	 * @param lib LibreriaPKCS11TO con el módulo ya inicializado
	 * @throws NoHayTarjetaException si no hay ninguna
	 */
	public static Collection<TarjetaTO> obtenerTarjeta(Object lib) throws IOException, TokenException, NoHayTarjetaException, TarjetaNoSoportadaException {
		// Any argument that is not a LibreriaPKCS11TO fails here with ClassCastException.
		LibreriaPKCS11TO libreria = (LibreriaPKCS11TO) lib;
		Collection<TarjetaTO> tarjetas = new ArrayList<TarjetaTO>();
		// true lists only slots that have a token present.
		for (Slot slot : libreria.getModuloPKCS11().getSlotList(true)) {
			Token token = slot.getToken();
			TokenInfo tokenInfo = token.getTokenInfo();
			// Uninitialized tokens are skipped and never become a TarjetaTO.
			if (!tokenInfo.isTokenInitialized()) {
				continue;
			}
			TarjetaTO tarjeta = new TarjetaTO();
			tarjeta.idSlot = String.valueOf(slot.getSlotID());
			// Each TarjetaTO holds exactly one token; RenovacionTarjeta reads it with get(0).
			tarjeta.listaToken.add(token);
			tarjeta.fabricante = tokenInfo.getManufacturerID();
			tarjeta.model = tokenInfo.getModel();
			tarjeta.label = tokenInfo.getLabel();
			tarjeta.pkcs11Module = libreria.getModuloPKCS11();
			tarjeta.libreria = libreria;
			tarjetas.add(tarjeta);
		}
		// Never returns an empty collection; a lack of usable cards means NoHayTarjetaException.
		if (tarjetas.isEmpty()) {
			throw new NoHayTarjetaException();
		}
		return tarjetas;
	}

	public String getIdSlot() {
		return idSlot;
	}
	public ArrayList getListaToken() {
		return listaToken;
	}
	public String getFabricante() {
		return fabricante;
	}
	public String getModel() {
		return model;
	}
	public String getLabel() {
		return label;
	}
	public Module getPkcs11Module() {
		return pkcs11Module;
	}
	public void setPkcs11Module(Module pkcs11Module) {
		this.pkcs11Module = pkcs11Module;
	}
	public LibreriaPKCS11TO getLibreria() {
		return libreria;
	}
	public void setNumIntentosRestantes(Integer numIntentosRestantes) {
		this.numIntentosRestantes = numIntentosRestantes;
	}

	/** Etiqueta del certificado que se importa; null: la forma el propio importador. */
	public String obtenerLabelCertificate() {
		return null;
	}

	/**
	 * Overrides the default key lengths in RenovacionTarjeta.generarPKCS10 and generarPKCS10_Old.
	 */
	public int obtenerLongClave() {
		return LONGITUD_CLAVE;
	}

	/** Etiqueta de las claves que se generan; vacía: sin etiqueta. */
	public String obtenerLabelKey() {
		return "";
	}
}
