/*
 * Checked exception whose single constructor takes no arguments and sets no message.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class PasswordPKCS12NoEspecificadoException extends Exception {

  public PasswordPKCS12NoEspecificadoException() {

    super();
  }

}
