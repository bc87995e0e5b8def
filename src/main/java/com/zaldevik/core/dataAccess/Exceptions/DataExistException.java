package com.zaldevik.core.dataAccess.Exceptions;

/**
 * Excepción que se ha añadido para colaborar en el proceso de de insercion de
 * datos. Si se intenta insertar un dato que ya existe en la base de datos, se
 * lanza esta excepción.
 * 
 */

public class DataExistException extends Exception {

    /**
     * Constructor de la excepción
     */
    public DataExistException() {
        super();
    }

    /**
     * Constructor de la excepción, con un string indicando el motivo del
     * error. En este caso, el error será que ya existe el dato en la base de
     * datos
     * 
     * @param s Motivo del error, para almacenar en el mensaje de excepción
     */
    public DataExistException(String s) {
        super(s);
    }

    /**
     * Permite mostrar el mensaje de error de esta excepción
     * 
     * @return El mensaje de error de esta excepción
     */
    public String toString() {
        // Same text as Throwable.toString: the class name, then ": " and the message when one was
        // given. With the no-argument constructor only the class name remains.
        String resultado = super.toString();
        return resultado;
    }

}
