package com.zaldevik.core.dataAccess.oracle;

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
 *         Factoría para las conexiones a bases de datos de tipo ORACLE.
 * 
 */
public class OracleDataAccessFactory extends DataAccessFactory {

    public static final String WEBLOGIC_DATASOURCE = ".datasource";

    public static final String PROTOCOLO_DS = "t3";

    /**
     * Both forms count as correct; they are compared against the upper-cased session value, so
     * they must stay in upper case.
     */
    private static final String formatoFecha = "DD/MM/YYYY";

    private static final String formatoFecha2 = "DD/MM/RR";

    /**
     * This is compared against UPPER(Value), so it must stay in upper case.
     */
    private static final String formatoIdioma = "SPANISH";

    private String protocolo;

    private String weblogicURL;

    private String puerto;

    private String providerURL;

    private String virtualName;

    DataSource ds;

    private static ISettings is = SettingsSingleton.getInstance();

    private static ILog logger = LogFactory.getCoreLog(OracleDataAccessFactory.class.getName());

    /**
     * Constructor por defecto.
     */
    public OracleDataAccessFactory() {

    }

    public void setFuenteDatos(String host, String port, String virtual_name) throws SQLException {
        try {
            this.protocolo = PROTOCOLO_DS;
            this.weblogicURL = host;
            this.puerto = port;
            this.virtualName = virtual_name;

            this.providerURL = protocolo + "://" + weblogicURL + ":" + puerto;

            IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();
            this.ds = isl.getDataSource(this.virtualName);

        } catch (Exception e) {

            // The cause's message goes into the SQLException but not into the log.
            logger.error("ERROR DE BASE DE DATOS");
            throw new SQLException(e.getMessage());
        }
    }

    /**
     * Obtener conexion a la base de datos Oracle
     * 
     * @return Connection
     * @throws ClassNotFoundException excepcion ClassNotFoundException
     */
    public Connection conectar() throws ClassNotFoundException, SQLException {

        // SERIALIZABLE by default; use conectar(int) for another level.
        return this.conectar(Connection.TRANSACTION_SERIALIZABLE);

    }

    /**
     * Obtener conexion a la base de datos Oracle
     * 
     * @param transaction Nivel de aislamiento de las transacciones.
     * @return Connection
     * @throws ClassNotFoundException excepcion ClassNotFoundException
     */
    public Connection conectar(int transaction) throws ClassNotFoundException, SQLException {

        Connection mi_cnx = null;
        Statement stmt = null;

        try {
            // ds must have been set by setFuenteDatos. A null ds fails here with a
            // NullPointerException, which the SQLException catch below does not handle.
            logger.debug("asdf" + this.ds.toString());

            mi_cnx = this.ds.getConnection();
            mi_cnx.setTransactionIsolation(transaction);
            mi_cnx.setAutoCommit(false);

        } catch (SQLException e) {
            e.printStackTrace();

            logger.error("ERROR ORACLE AL CONECTAR: " + e.getMessage());
            desconectar(mi_cnx);
            throw e;
        }
        if (mi_cnx != null) {
            try {
                stmt = mi_cnx.createStatement();
                // si llego hasta aquí, el Statement se crea correctamente

                logger.debug("createStatement correcto");

                // establece el formato de la fecha si fuera necesario
                if (!this.isCorrectDateFormat(stmt)) {
                    // Skipped when the session already uses one of the two accepted formats.
                    setDateFormat(stmt, formatoFecha);
                    logger.debug("Se ha fijado el formato de la fecha");
                }

                // establece el idioma si fuera necesario
                if (!this.isCorrectLanguage(stmt)) {
                    setIdioma(stmt, formatoIdioma);
                    logger.debug("Se ha establecido el idioma");
                }

            } catch (SQLException e) {

                // Failures here are logged and swallowed, and the connection is still returned
                // with the session's own format or language. If the date check throws, the
                // language step is skipped too.
                logger.error("ERROR ORACLE AL FIJAR FECHA O IDIOMA: " + e.getMessage());

            } finally {
                // The statement is always closed; under JDBC, closing it also closes the
                // ResultSets from the two checks.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e1) {
                        logger.debug("ERROR cerrando el statement");
                        e1.printStackTrace();
                    }
                    stmt = null;

                }

            }

        }
        return mi_cnx;
    }

    /**
     * Cerrar conexion a la base de datos Oracle.
     * 
     * @param mi_cnx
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
     * @return protocolo de conexion a la base de datos
     */
    public String getProtocolo() {
        return protocolo;
    }

    /**
     * Devuelve el puerto de conexión.
     * 
     * @return puerto de conexion
     */
    public String getPuerto() {
        return puerto;
    }

    /**
     * Devuelve la URL de la fuentes de datos.
     * 
     * @return la URL de la fuentes de datos
     */
    public String getWeblogicURL() {
        return weblogicURL;
    }

    /**
     * Establece el procolo de conexión.
     * 
     * @param string
     */
    public void setProtocolo(String string) {
        protocolo = string;
    }

    /**
     * Establece el puerto de conexión.
     * 
     * @param string
     */
    public void setPuerto(String string) {
        puerto = string;

    }

    /**
     * Establece la URL de la fuente de datos.
     * 
     * @param string
     */
    public void setWeblogicURL(String string) {
        weblogicURL = string;
    }

    /**
     * Establecer el formato de la fecha.
     * 
     * @param stmt Statement
     * @param formatoFechas Formato de las fechas.
     * @return numero de fecha establecidas
     * @throws SQLException excepcion SQLException
     */
    public int setDateFormat(Statement stmt, String formatoFechas) throws SQLException {
        String sql = "alter session set NLS_DATE_FORMAT = '" + formatoFechas + "'";

        return this.ejecutarActualizacion(stmt, sql);
    }

    /**
     * Establecer el idioma.
     * 
     * @param stmt Statement
     * @param idioma Idioma
     * @return el numero de idiomas establecidos
     * @throws SQLException excepcion SQLException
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
     * @return el numero de actualizaciones
     * @throws SQLException excepcion SQLException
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
        return new OracleObjectDataAccess();
    }

    /**
     * Devuelve la URL raiz del servidor.
     * 
     * @return URL raiz del servidor.
     */
    public String getProviderURL() {
        return providerURL;
    }

    /**
     * Establece la nueva URL raíz del servidor.
     * 
     * @param string URL raiz
     */
    public void setProviderURL(String string) {
        providerURL = string;
    }

    public ResultSetMetaData getResultSetMetaData(ResultSet rs) throws SQLException {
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

    /**
     * Reads the session NLS_DATE_FORMAT in upper case. "DD/MM/YYYY" or "DD/MM/RR" give true, while
     * "DD-MON-RR" or no row give false, so the format gets set. This ResultSet closes when the
     * same statement runs its next query.
     */
    public boolean isCorrectDateFormat(Statement stmt) throws SQLException {

        String sql = "Select UPPER(Value) From V$nls_Parameters Where Parameter ='NLS_DATE_FORMAT'";

        ResultSet formato = stmt.executeQuery(sql);

        logger.debug("SQL:" + sql);

        String auxFormato;

        // cuando existe el formato de la fecha establecido
        while (formato.next()) {

            auxFormato = formato.getString(1);

            logger.debug("Formato establecido:" + auxFormato);

            if (auxFormato.equals(formatoFecha) || auxFormato.equals(formatoFecha2))
                return true;
        }
        return false;

    }

    /**
     * True only when the session language reads "SPANISH" in upper case; no row gives false, so
     * the language gets set.
     */
    public boolean isCorrectLanguage(Statement stmt) throws SQLException {

        String sql = "Select UPPER(Value) From V$nls_Parameters Where Parameter ='NLS_LANGUAGE'";

        ResultSet formato = stmt.executeQuery(sql);

        logger.debug("SQL:" + sql);

        String auxFormato;

        while (formato.next()) {

            auxFormato = formato.getString(1);

            logger.debug("Formato establecido:" + auxFormato);

            if (auxFormato.equals(formatoIdioma))
                return true;
        }

        return false;
    }

}
