/*
 * Checks that HashFactory hashes a string with the digest algorithm named in the configuration and
 * returns it as "0x" followed by lower-case hex. It also checks that EsHashCadena accepts only the
 * matching string, and that four threads each calling the shared instance 20000 times always get
 * the same hash.
 */
package com.zaldevik.core.security.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.SettingsSingleton;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class HashFactoryTest {

	@Test
	void hashDeCadena() throws Exception {
		String algoritmo = SettingsSingleton.getInstance().getConfiguration().getProperty(HashFactory.ALGORITMO_HASH);
		// The digest is computed here over the US-ASCII bytes, so the comparison also pins down
		// which encoding ObtenerHash uses.
		byte[] esperado = MessageDigest.getInstance(algoritmo).digest("clave de prueba".getBytes("US-ASCII"));
		String hash = HashFactory.getInstance().ObtenerHash("clave de prueba");
		// The width is twice the digest length, so a 20-byte digest gives 40 hex digits and any
		// leading zeros are kept.
		assertEquals("0x" + String.format("%0" + esperado.length * 2 + "x", new BigInteger(1, esperado)), hash);
		assertTrue(HashFactory.getInstance().EsHashCadena("clave de prueba", hash));
		assertFalse(HashFactory.getInstance().EsHashCadena("otra clave", hash));

		// varios hilos con la instancia compartida
		Callable<Boolean> tarea = () -> {
			for (int i = 0; i < 20000; i++)
				if (!HashFactory.getInstance().ObtenerHash("clave de prueba").equals(hash)) return false;
			return true;
		};
		// invokeAll blocks until all four tasks finish, and f.get rethrows any exception a task
		// raised.
		ExecutorService hilos = Executors.newFixedThreadPool(4);
		for (Future<Boolean> f : hilos.invokeAll(Collections.nCopies(4, tarea)))
			assertTrue(f.get());
		hilos.shutdown();
	}
}
