package com.zaldevik.core.cache;

/**
 * Cach&eacute; de objetos por clave, compartida entre peticiones.
 */
public interface ICache {

	/**
	 * Lets callers tell a stored null apart from a missing key, since get returns null for both.
	 */
	public boolean containsKey(Object clave);

	public Object get(Object clave);

	public void put(Object clave, Object valor);
}
