package com.zaldevik.core.dataAccess.sqlserver;

import com.zaldevik.core.dataAccess.DataAccessFactory;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.IObjectDataAccess;
import com.zaldevik.core.serviceLocator.IServiceLocator;
import com.zaldevik.core.serviceLocator.ServiceLocatorFactory;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Esta clase extiende DataAccessFactory.
 * La funcion de esta clase es crear una conexion con la BBDD.
 * 
 */
public class sqlserverDataAccessFactory extends DataAccessFactory {
    public static final String WEBLOGIC_DATASOURCE = ".datasource";
    /**
     * setFuenteDatos always stores this value in protocolo, replacing anything set through
     * setProtocolo.
     */
    public static final String PROTOCOLO_DS = "t3";

    /**
     * Protocolo utilizado por el DS
     */
    private String protocolo;

    /**
     * URL del servidor Weblogic
     */
    private String weblogicURL;

    /**
     * Puerto del servidor Weblogic
     */
    private String puerto;

    /**
     * URL del servidor Weblogic
     */
    private String providerURL;

    /**
     * Nombre virtual del DS
     */
    private String virtualName;

    DataSource ds;

    /**
     * Recurso donde buscar información sobre la conexión
     */
    private static ISettings is = SettingsSingleton.getInstance();

    /**
     * Logger
     */
    private static ILog logger = LogFactory.getCoreLog(sqlserverDataAccessFactory.class.getName());

    /**
     * Para poder obtener una conexion. Necesita:
     * 1.URL del Weblogic.
     * 2.Puerto del weblogic por el que escucha (ej:7001=
     * 3.Nombre virtual del Data Source asignado (ej: jdbc/OracleDS).
     *
     * @param host URL del servidor Weblogic
     * @param port Puerto del servidor Weblogic
     * @param virtual_name Nombre virtual del DS
     * @throws SQLException
     */
    public void setFuenteDatos(String host, String port, String virtual_name) throws SQLException {
        // host and port are only stored. The DataSource is looked up by the virtual name alone.
        // Any lookup failure becomes a SQLException with the original message, and ds keeps its
        // previous value.
        try {
            protocolo = PROTOCOLO_DS;
            weblogicURL = host;
            puerto = port;
            virtualName = virtual_name;
            //obtengo el INITIAL CONTEXT.
            IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();
            //Obtengo el DS
            ds = isl.getDataSource(virtualName);

        } catch (Exception e) {
            logger.error("ERROR DE BASE DE DATOS");
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Realizar una conxion con la BBDD.
     * en este caso sqlServer
     * 
     * @throws ClassNotFoundException
     * @return una conexion de tipo Connection
     */
    public Connection conectar() throws ClassNotFoundException, SQLException {
        // setFuenteDatos must run first. If ds is null, ds.toString() throws NullPointerException,
        // which this method does not catch.
        Connection mi_cnx = null;
        Statement stmt = null;
        try {

            logger.debug("asdf" + ds.toString());
            mi_cnx = ds.getConnection();

            // Every connection from here is SERIALIZABLE with autocommit off, so callers must
            // commit or roll back themselves.
            mi_cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            mi_cnx.setAutoCommit(false);

            // This statement is closed in the finally block whether or not connecting succeeded.
            stmt = mi_cnx.createStatement();

        } catch (SQLException e) {

            e.printStackTrace();
            logger.error("ERROR SQL SERVER AL CONECTAR: " + e.getMessage());
            // A connection that failed configuration is closed before rethrowing, so the caller
            // receives nothing to release.
            desconectar(mi_cnx);
            throw e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                stmt = null;
            }
        }

        return mi_cnx;
    }

    /**
     * CLose a conexion
     */
    public void desconectar(Connection mi_cnx) {
        // A null connection is ignored, and close failures are only logged at debug level. Setting
        // the parameter to null does not change the caller's reference.
        try {
            if (mi_cnx != null) {
                mi_cnx.close();
                mi_cnx = null;
            }

        } catch (Exception e) {

            logger.debug("ResourceData  DESCONECTAR : " + e.getMessage());
        }
    }

    /**
     * Obtiene Protocolo
     * @return protocolo protocolo
     */
    public String getProtocolo() {
        return protocolo;
    }

    /**
     * obtiene puerto del servidor
     * @return puerto puerto del servidor
     */
    public String getPuerto() {
        return puerto;
    }

    /**
     * obtiene la url del servidor (weblogic url)
     * @return weblogicURL la url del servidor
     */
    public String getWeblogicURL() {
        return weblogicURL;
    }

    /**
     * Setea el protocolo
     * @param string
     */
    public void setProtocolo(String string) {
        protocolo = string;
    }

    /**
     * setea el puerto a utilizar
     * @param string puerto
     */
    public void setPuerto(String string) {
        puerto = string;
    }

    /**
     * Setea la url del servidor a utilizar
     * @param string la url del servidor
     */
    public void setWeblogicURL(String string) {
        weblogicURL = string;
    }

    /**
     * Setea el formato de fecha en la BBDD (sqlServer)
     * 
     * @param stmt objeto statement de conexion jdbc (java.sql.Statement)
     * @param formatoFechas (string) formato a actualizar
     * @return 
     * @throws SQLException
     */
    public int setDateFormat(Statement stmt, String formatoFechas) throws SQLException {

        //Crear query para setear
        String sql = "SET DATEFORMAT " + formatoFechas;
        //Ejecutar actualizacion
        return ejecutarActualizacion(stmt, sql);

    }

    /**
    * Setea el lenguaje en la BBDD (sqlServer)
    * 
    * @param stmt objeto statement de conexion jdbc (java.sql.Statement)
    * @param idioma (string) lenguaje a actualizar
    * @return 
    * @throws SQLException
    */
    public int setIdioma(Statement stmt, String idioma) throws SQLException {

        //Crear query para setear
        String sql = "SET LANGUAGE '" + idioma + "'";
        //Ejecutar actualizacion
        return ejecutarActualizacion(stmt, sql);

    }

    /**
     * Ejecuta una sentencia statement
     * 
     * @param stmt objeto statement de conexion jdbc (java.sql.Statement)
     * @param sql (string) sentencia a ejecutar
     * @return 
     * @throws SQLException
     */
    public int ejecutarActualizacion(Statement stmt, String sql) throws SQLException {
        //ejecutar actualizacion
        return (stmt.executeUpdate(sql));

    }

    @Override
    public IObjectDataAccess getObjectDataAccess() {
        // The returned object has no connection. setConexion or kk2 must be called before any
        // database operation.
        return new sqlserverObjectDataAccess();
    }

    /**
     * Obtiene url del provier
     * @return url
     */
    public String getProviderURL() {
        return providerURL;
    }

    /**
     * Setea una url
     * @param string url 
     */
    public void setProviderURL(String string) {
        providerURL = string;
    }

    public ResultSetMetaData getResultSetMetaData(ResultSet rs) throws SQLException {

        return rs.getMetaData();

    }

    /**
     * commit and rollback act on the connection passed in, not on one held by this factory.
     */
    public void commit(Connection bdConexion) throws ErrorDataAccess {
        try {
            bdConexion.commit();
        } catch (SQLException e) {
            throw new ErrorDataAccess(e.getMessage());
        }
    }

    public void rollback(Connection bdConexion) throws ErrorDataAccess {
        try {
            bdConexion.rollback();
        } catch (SQLException e) {
            throw new ErrorDataAccess(e.getMessage());
        }
    }

}
