package com.zaldevik.core.dataAccess.Exceptions;

public class ErrorDataAccess extends Exception {
    /**
     * Constructor de la excepción.
     */
    public ErrorDataAccess() {
        super();
    }

    /**
     * Constructor de la excepción.
     */
    public ErrorDataAccess(String s) {
        super(s);
    }

    public String toString() {
        // Returns Throwable's text: the class name, then the message when it is not null.
        String resultado = super.toString();
        return resultado;
    }
}
