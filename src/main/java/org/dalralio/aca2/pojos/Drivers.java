package org.dalralio.aca2.pojos;

import java.util.HashMap;
import java.util.Map;

//Librerias PKCS#11 por sistema operativo: "libreria#csp;libreria#csp"
public class Drivers {

	/**
	 * Created once and returned live; callers fill it through getDrivers.
	 */
	private Map<String, String> drivers = new HashMap<String, String>();

	public Map<String, String> getDrivers() {
		return drivers;
	}
}
