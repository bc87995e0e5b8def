/*
 * Checked exception with no message or cause; callers construct it without arguments.
 */
package com.zaldevik.core.ssl.twowayAuth.exception;

public class PKCS12NotExistException extends Exception {

  public PKCS12NotExistException() {

    super();
  }

}
