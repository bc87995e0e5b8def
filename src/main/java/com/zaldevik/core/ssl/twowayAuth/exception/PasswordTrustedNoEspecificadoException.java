/*
 * Checked exception with one no-argument constructor, so it carries no detail message.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class PasswordTrustedNoEspecificadoException extends Exception {

  public PasswordTrustedNoEspecificadoException() {

    super();
  }

}
