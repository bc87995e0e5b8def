/*
 * Checked exception carrying no message or cause, built only through its no-argument constructor.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class ContextSSLException extends Exception {

  public ContextSSLException() {

    super();
  }

}
