package com.zaldevik.core.dataAccess.mysql;

import com.zaldevik.core.dataAccess.DataAccessFactory;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.IObjectDataAccess;
import com.zaldevik.core.dataAccess.oracle.OracleObjectDataAccess;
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
 *         Factoría para las conexiones a bases de datos de tipo MYSQL.
 * 
 */
public class MysqlDataAccessFactory extends DataAccessFactory {

    public static final String WEBLOGIC_DATASOURCE = ".datasource";

    public static final String PROTOCOLO_DS = "t3";

    private String protocolo;

    private String weblogicURL;

    private String puerto;

    private String providerURL;

    private String virtualName;

    DataSource ds;

    private static ISettings is = SettingsSingleton.getInstance();

    private static ILog logger = LogFactory.getCoreLog(MysqlDataAccessFactory.class.getName());

    /**
     * Constructor por defecto.
     */
    public MysqlDataAccessFactory() {

    }

    /**
     * The data source is looked up by virtual_name alone; host and port are only stored.
     * providerURL is not built here and keeps whatever setProviderURL last gave it. Any failure,
     * including a failed lookup, is rethrown as a SQLException carrying only the message.
     */
    public void setFuenteDatos(String host, String port, String virtual_name) throws SQLException {
        try {
            // This always resets protocolo, overwriting any earlier setProtocolo.
            this.protocolo = PROTOCOLO_DS;
            this.weblogicURL = host;
            this.puerto = port;
            this.virtualName = virtual_name;

            IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();
            this.ds = isl.getDataSource(this.virtualName);

        } catch (Exception e) {
            logger.error("ERROR DE BASE DE DATOS en setFuentesDatos: " + e.toString());

            throw new SQLException(e.getMessage());
        }

    }

    /**
     * Obtener conexion a la base de datos Mysql.
     * 
     * @return Connection
     */
    public Connection conectar() throws ClassNotFoundException, SQLException {

        Connection mi_cnx = null;
        Statement stmt = null;

        try {
            mi_cnx = this.ds.getConnection();
            // Every connection starts at SERIALIZABLE with autocommit off, so the caller must
            // commit or rollback before desconectar.
            mi_cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            mi_cnx.setAutoCommit(false);
            stmt = mi_cnx.createStatement();

        } catch (SQLException e) {
            e.printStackTrace();
            logger.error("ERROR ORACLE AL CONECTAR: " + e.getMessage());
            // On failure the connection is closed before the exception is rethrown, so the caller
            // never receives it and it is still released.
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
     * Cerrar conexion a la base de datos Mysql.
     * 
     * @param mi_cnx Conexion a cerrar
     */
    public void desconectar(Connection mi_cnx) {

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
     * Devuelve el procolo de conexión.
     * 
     * @return String
     */
    public String getProtocolo() {
        return protocolo;
    }

    /**
     * Devuelve el puerto de conexión.
     * 
     * @return String
     */
    public String getPuerto() {
        return puerto;
    }

    /**
     * Devuelve la URL de la fuentes de datos.
     * 
     * @return String
     */
    public String getWeblogicURL() {
        return weblogicURL;
    }

    /**
     * Establece el procolo de conexión.
     * 
     * @param string Nuevo protocolo
     */
    public void setProtocolo(String string) {
        protocolo = string;
    }

    /**
     * Establece el puerto de conexión.
     * 
     * @param string Nuevo puerto
     */
    public void setPuerto(String string) {
        puerto = string;
    }

    /**
     * Establece la URL de la fuente de datos.
     * 
     * @param string Nueva URL
     */
    public void setWeblogicURL(String string) {
        weblogicURL = string;
    }

    /**
     * Establecer el formato de la fecha.
     * 
     * @param stmt stmt
     * @param formatoFechas Formato de las fechas.
     * @return int
     * @throws SQLException SQLException
     */
    public int setDateFormat(Statement stmt, String formatoFechas) throws SQLException {
        String sql = "alter session set NLS_DATE_FORMAT = '" + formatoFechas + "'";

        return this.ejecutarActualizacion(stmt, sql);
    }

    /**
     * Establecer el idioma.
     * 
     * @param stmt stmt
     * @param idioma Idioma
     * @return int
     * @throws SQLException SQLException
     */
    public int setIdioma(Statement stmt, String idioma) throws SQLException {
        String sql = "alter session set nls_language = '" + idioma + "'";
        return this.ejecutarActualizacion(stmt, sql);
    }

    /**
     * Ejecuta una actualización SQL.
     * 
     * @param stmt Statement
     * @param sql Sql a ejecutar
     * @return int
     * @throws SQLException SQLException
     */
    public int ejecutarActualizacion(Statement stmt, String sql) throws SQLException {
        return stmt.executeUpdate(sql);
    }

    /**
     * Crea un objeto para operar con la bases de datos.
     * 
     * @return IObjectDataAccess
     */
    public IObjectDataAccess getObjectDataAccess() {
        // Returns a new object on each call; this factory gives it no connection.
        return new MysqlObjectDataAccess();
    }

    /**
     * Devuelve la URL raiz del servidor.
     * 
     * @return String
     */
    public String getProviderURL() {
        return providerURL;
    }

    /**
     * Establece la nueva URL raíz del servidor.
     * 
     * @param string Nueva URL
     */
    public void setProviderURL(String string) {
        providerURL = string;
    }

    public ResultSetMetaData getResultSetMetaData(ResultSet rs)
            throws SQLException {

        return rs.getMetaData();
    }

    /**
     * commit and rollback rethrow a SQLException as an ErrorDataAccess that carries only its
     * message.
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
