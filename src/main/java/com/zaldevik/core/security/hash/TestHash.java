/*
 * Exercises HashFactory's shared instance by hashing one text twice, checking that text and a
 * different one against the stored hash with EsHashCadena, then hashing a short and a long string,
 * printing every result.
 */
package com.zaldevik.core.security.hash;

public class TestHash {

	public static void main(String[] args) {
		
		
		// getInstance returns null if the digest could not be created; the calls below would then
		// throw NullPointerException, which these catch blocks do not handle.
		HashFactory hf = HashFactory.getInstance();
		
		String mihash = "";
		try {
			mihash = hf.ObtenerHash("hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo");
			System.out.println("MI HASH1: " + mihash);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
		try {
			// Matches the first output because digest() resets the MessageDigest after each call.
			mihash = hf.ObtenerHash("hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo");
			System.out.println("MI HASH2: " + mihash);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
		try {
			// mihash holds this same text's hash, so the exact string comparison should take the
			// true branch.
			if (hf.EsHashCadena("hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo", mihash))
			{
				System.out.println("HASH CORRECOT " + "hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo");
			}
			else
			{
				System.out.println("HASH INCORRECTO " + "hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo");
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
		try {
			// A different input yields a different hex string, so the false branch is expected.
			if (hf.EsHashCadena("adios", mihash))
			{
				System.out.println("HASH CORRECOT " + "adios");
			}
			else
			{
				System.out.println("HASH INCORRECTO " + "adios");
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
		try {
			mihash = hf.ObtenerHash("hola, soy yo y estoy probando lo que pasa si escribo algo muuuuuu largo");
			System.out.println("MI HASH1: " + mihash);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		try {
			// Output length depends only on the algorithm: each digest byte becomes two hex digits
			// after "0x".
			mihash = hf.ObtenerHash("hola");
			System.out.println("MI HASH1: " + mihash);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
		try {
			mihash = hf.ObtenerHash("ergdfg sdfg9sdf ,s dflkajsd flamsldf alksdjfla jsdlf asdlkjfasldjfkasjd fas dfasd fasd fasldjfasd fkasjdfkaljsdfa sdfasd fa sdfa sdf asdf as df asdf asdfas dfa sdf asdf asdf a sdf ");
			System.out.println("MI HASH1: " + mihash);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		

	}

}
