package com.zaldevik.core.dataAccess;

import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 *         Factoría base para las conexiones a bases de datos (Oracle, MySQL, SQL Server).
 *         Cada subclase obtiene la fuente de datos del localizador de servicios y crea
 *         el objeto de acceso a datos de su base de datos.
 */
public abstract class DataAccessFactory {

    /**
     * Establece la fuente de datos buscándola por su nombre JNDI.
     * 
     * @param host Servidor
     * @param port Puerto del servidor
     * @param virtual_name Nombre JNDI de la fuente de datos
     * @throws SQLException si no se encuentra la fuente de datos
     */
    public abstract void setFuenteDatos(String host, String port, String virtual_name) throws SQLException;

    /**
     * Obtener conexion a la base de datos (sin autocommit, aislamiento SERIALIZABLE).
     * 
     * @return Connection
     * @throws ClassNotFoundException excepcion ClassNotFoundException
     */
    public abstract Connection conectar() throws ClassNotFoundException, SQLException;

    /**
     * Cerrar conexion a la base de datos.
     * 
     * @param mi_cnx Conexion a cerrar
     */
    public abstract void desconectar(Connection mi_cnx);

    /**
     * Commit and rollback act on the given connection; the shown subclasses hand out connections
     * with autocommit off, so work stays uncommitted until one of these runs.
     */
    public abstract void commit(Connection bdConexion) throws ErrorDataAccess;

    public abstract void rollback(Connection bdConexion) throws ErrorDataAccess;

    public abstract ResultSetMetaData getResultSetMetaData(ResultSet rs) throws SQLException;

    /**
     * These return the count from ejecutarActualizacion, which is executeUpdate; JDBC gives 0 for
     * statements that return no rows.
     */
    public abstract int setDateFormat(Statement stmt, String formatoFechas) throws SQLException;

    public abstract int setIdioma(Statement stmt, String idioma) throws SQLException;

    public abstract int ejecutarActualizacion(Statement stmt, String sql) throws SQLException;

    /**
     * Crea un objeto para operar con la bases de datos.
     * 
     * @return IObjectDataAccess
     */
    public abstract IObjectDataAccess getObjectDataAccess();

    /**
     * The shown subclasses fill these fields in setFuenteDatos; the setters only overwrite the
     * fields and do not look up the data source again.
     */
    public abstract String getProtocolo();

    public abstract void setProtocolo(String string);

    public abstract String getPuerto();

    public abstract void setPuerto(String string);

    public abstract String getWeblogicURL();

    public abstract void setWeblogicURL(String string);

    public abstract String getProviderURL();

    public abstract void setProviderURL(String string);
}
