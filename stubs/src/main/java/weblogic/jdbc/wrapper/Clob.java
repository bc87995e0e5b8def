// Stand-in for WebLogic's weblogic.jdbc.wrapper.Clob (the server's wrapper around the driver's CLOB); only getVendorObj() is called.
package weblogic.jdbc.wrapper;

/**
 * Envoltorio de un CLOB del controlador JDBC: getVendorObj() devuelve el objeto del controlador.
 */
public abstract class Clob implements java.sql.Clob {

    private final Object vendorObj;

    protected Clob(Object vendorObj) {
        this.vendorObj = vendorObj;
    }

    public Object getVendorObj() {
        return vendorObj;
    }
}
