package com.zaldevik.core.dataAccess.mysql;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.GenericObjectDataAccess;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *         Objeto con funciones básicas para operar con la base de datos.
 * 
 */
public class MysqlObjectDataAccess extends GenericObjectDataAccess {
    private static ILog logger = LogFactory.getCoreLog(MysqlObjectDataAccess.class.getName());

    private final static String TYPE_CLOB = "CLOB";

    /**
     * @param mi_Conexion Conexion con la base de datos
     */
    public MysqlObjectDataAccess(Connection mi_Conexion) {
        super(mi_Conexion);
    }

    public MysqlObjectDataAccess() {
        super();
    }

    /**
     * Ejecuta una sentencia (insert, delete y update) y devuelve el numero de registro
     * afectados.
     * 
     * @param sentenciaInsert a ejecutar
     * @return el numero de registros afectados por la sentencia
     * @throws ErrorDataAccess “ErrorDataAccess”
     * @throws DataExistException DataExistException
     */
    @Override
    public int executeUpdate(PreparedStatement sentenciaInsert) throws ErrorDataAccess, DataExistException {
        int result = 0;

        try {
            // The finally block closes the statement on success and failure alike, so callers must
            // not reuse it.
            result = sentenciaInsert.executeUpdate();
        } catch (SQLException e) {
            
            String error = e.getMessage();
            logger.debug("Error MySQL: " + error);
            // 1062: entrada duplicada
            if (e.getErrorCode() == 1062) {
                // Duplicate keys get their own exception so callers can tell existing data from
                // other failures.
                throw new DataExistException(error);
            } else {
                // Only the message is passed on, not the SQLException itself.
                throw new ErrorDataAccess(error);
            }
        } finally {
            try {
                // Ignored so a close failure cannot replace the thrown exception or the returned
                // count.
                sentenciaInsert.close();
            } catch (SQLException e) {
                // se ignora el error al cerrar la sentencia
            }
        }
        return result;
    }
}
