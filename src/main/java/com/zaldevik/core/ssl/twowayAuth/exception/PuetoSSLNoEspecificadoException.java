/*
 * Checked exception raised without message or cause through its no-argument constructor.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class PuetoSSLNoEspecificadoException extends Exception {

  public PuetoSSLNoEspecificadoException() {

    super();
  }

}
