/*
 * Checked exception carrying an optional message and no state of its own beyond what Exception
 * already holds.
 */
package com.zaldevik.core.dataAccess.Exceptions;

public class DataNotExistException extends Exception {
    
    /** 
    * Constructor de la excepción. 
    */ 
    public DataNotExistException(){
        super(); 
    } 

    /** 
    * Constructor de la excepción. 
    */ 
    public DataNotExistException(String s){
        super(s); 
    } 

    /**
     * Adds nothing to Throwable.toString: the result is the class name, followed by ": message"
     * only when the message is not null.
     */
    public String toString(){ 
        String resultado = super.toString(); 
        return resultado; 
    } 
}
