/*
 * Checked exception holding no message or cause; its constructor takes no arguments.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class UrlPKCS12NoEspecificadaException extends Exception {

  public UrlPKCS12NoEspecificadaException() {

    super();
  }

}
