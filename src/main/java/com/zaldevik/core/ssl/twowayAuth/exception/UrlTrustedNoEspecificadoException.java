/*
 * Checked exception built only with no arguments, leaving message and cause null.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class UrlTrustedNoEspecificadoException extends Exception {

  public UrlTrustedNoEspecificadoException() {

    super();
  }

}
