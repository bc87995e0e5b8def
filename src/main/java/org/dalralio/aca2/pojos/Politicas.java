/*
 * Keeps a list of Politica entries and answers lookups over it. getDN finds a DN template by OID,
 * and the fixed-name getters find an OID by policy name. Both searches walk the list in order,
 * return the first match and give null when nothing matches.
 */
package org.dalralio.aca2.pojos;

import java.util.ArrayList;
import java.util.List;

//Politicas de la configuracion. Cada politica lleva el nombre del tipo de certificado (SCD_COLEGIADO, TSJS_LSS...)
public class Politicas {

	private List<Politica> politicas = new ArrayList<Politica>();

	public List<Politica> getPoliticas() {
		return politicas;
	}

	/** Plantilla del DN de la politica con ese OID. */
	public String getDN(String oid) {
		for (Politica politica : politicas) {
			if (politica.getOidPolitica().equals(oid)) {
				return politica.getDn();
			}
		}
		return null;
	}

	/** OID de la politica con ese nombre. */
	private String getOID(String nombre) {
		for (Politica politica : politicas) {
			// The requested name is the receiver of equals, so an entry with a null name is passed
			// over instead of failing.
			if (nombre.equals(politica.getNombre())) {
				return politica.getOidPolitica();
			}
		}
		return null;
	}

	/**
	 * Each getter below looks up one fixed policy name. A name missing from the list yields null,
	 * not an exception.
	 */
	public String getOID_ADMINISTRACION() {
		return getOID("ADMINISTRACION");
	}
	public String getOID_SCD_COLEGIADO() {
		return getOID("SCD_COLEGIADO");
	}
	public String getOID_SCD_EMPLEADO() {
		return getOID("SCD_EMPLEADO");
	}
	public String getOID_SCD_LSS() {
		return getOID("SCD_LSS");
	}
	public String getOID_SCD_COLEUROPEO() {
		return getOID("SCD_COLEUROPEO");
	}
	public String getOID_SCD_PROFESIONES() {
		return getOID("SCD_PROFESIONES");
	}
	public String getOID_SCD_AUTORIZADO() {
		return getOID("SCD_AUTORIZADO");
	}
	public String getOID_SCD_REPRESENTANTE() {
		return getOID("SCD_REPRESENTANTE");
	}
	public String getOID_TSJS_COLEGIADO() {
		return getOID("TSJS_COLEGIADO");
	}
	public String getOID_TSJS_EMPLEADO() {
		return getOID("TSJS_EMPLEADO");
	}
	public String getOID_TSJS_LSS() {
		return getOID("TSJS_LSS");
	}
	public String getOID_TSJS_COLEUROPEO() {
		return getOID("TSJS_COLEUROPEO");
	}
	public String getOID_TSJS_PROFESIONES() {
		return getOID("TSJS_PROFESIONES");
	}
	public String getOID_TSJS_AUTORIZADO() {
		return getOID("TSJS_AUTORIZADO");
	}
	public String getOID_TSJS_REPRESENTANTE() {
		return getOID("TSJS_REPRESENTANTE");
	}
}
