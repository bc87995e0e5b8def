/*
 * Holds a PKCS#11 library name, an optional CSP name and the module loaded from it. It also
 * records every module set through setModuloPKCS11 in a class-wide map keyed by library name.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO;

import iaik.pkcs.pkcs11.Module;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Librería PKCS#11 (y CSP en Windows) y su módulo cargado.
 */
public class LibreriaPKCS11TO {

	/** Módulos cargados por librería, para finalizarlos al cerrar la aplicación. */
	private static final Map<String, Module> modulosCargados = new LinkedHashMap<String, Module>();

	private String dllName;
	private String cspName;
	private Module moduloPKCS11;

	public String getDllName() {
		return dllName;
	}
	public void setDllName(String dllName) {
		this.dllName = dllName;
	}
	public String getCspName() {
		return cspName;
	}
	public void setCspName(String cspName) {
		this.cspName = cspName;
	}
	public Module getModuloPKCS11() {
		return moduloPKCS11;
	}
	public void setModuloPKCS11(Module moduloPKCS11) {
		this.moduloPKCS11 = moduloPKCS11;
		// The key is dllName at the time of this call, so setDllName must come first. Setting a
		// module again for the same name replaces the earlier entry but keeps its original place
		// in the map's order.
		synchronized (modulosCargados) {
			modulosCargados.put(dllName, moduloPKCS11);
		}
	}

	/**
	 * Returns the map's live value view in order of first insertion.
	 */
	public static Collection<Module> getModulosCargados() {
		return modulosCargados.values();
	}
}
