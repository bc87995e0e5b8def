package com.zaldevik.core.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Devuelve la cach&eacute; de cada nombre: una sola por nombre, segura entre hilos y sin caducidad.
 */
public class CacheFactory {

	/**
	 * Shared by every caller and touched only inside the synchronized getCache, so a plain HashMap
	 * is enough here.
	 */
	private static Map caches = new HashMap();

	/**
	 * Synchronized so that two threads asking for the same new name get one cache between them,
	 * not two.
	 */
	public static synchronized ICache getCache(String nombre) {
		ICache cache = (ICache) caches.get(nombre);
		if (cache == null) {
			cache = new CacheMemoria();
			caches.put(nombre, cache);
		}
		return cache;
	}

	/** Cach&eacute; en memoria */
	private static class CacheMemoria implements ICache {

		/**
		 * Wrapped because each cache is used from many threads after getCache returns it; entries
		 * are never removed.
		 */
		private Map objetos = Collections.synchronizedMap(new HashMap());

		public boolean containsKey(Object clave) {
			return objetos.containsKey(clave);
		}

		public Object get(Object clave) {
			return objetos.get(clave);
		}

		public void put(Object clave, Object valor) {
			objetos.put(clave, valor);
		}
	}
}
