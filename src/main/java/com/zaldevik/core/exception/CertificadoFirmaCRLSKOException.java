/*
 * A checked exception type that adds no fields or constructors to Exception, so only the implicit
 * no-argument constructor exists.
 */
package com.zaldevik.core.exception;

/**
 * 
 * CertificadoFirmaRevocadoOSuspendidoException  <br>
 * <b>File:</b> com.zaldevik.core.exception.CertificadoFirmaCRLSKOException.java <br>
 */
public class CertificadoFirmaCRLSKOException
    extends Exception
{

    public static void main(String[] args) {

    }


}
