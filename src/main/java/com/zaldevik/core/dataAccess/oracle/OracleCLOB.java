package com.zaldevik.core.dataAccess.oracle;

/**
 *         Valor de texto que se debe escribir como CLOB (ver
 *         OracleObjectDataAccess.insertUpdateClob).
 */
public class OracleCLOB {

    private String valor;

    public OracleCLOB(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }
}
