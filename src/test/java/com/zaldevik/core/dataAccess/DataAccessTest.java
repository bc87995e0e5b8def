/*
 * Drives the MySQL, Oracle and SQL Server data access factories end to end against a local MariaDB
 * and in-memory H2 databases. Each test binds a DataSource in JNDI, obtains a connection through
 * the factory, creates its schema, then runs the DAO from getObjectDataAccess through inserts,
 * updates, finds, deletes, stored procedures and transaction control. Assertions fix which
 * failures become DataExistException, DataNotExistException, ErrorDataAccess or a raw
 * SQLException.
 */
package com.zaldevik.core.dataAccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.mysql.MysqlDataAccessFactory;
import com.zaldevik.core.dataAccess.oracle.OracleDataAccessFactory;
import com.zaldevik.core.dataAccess.oracle.OracleObjectDataAccess;
import com.zaldevik.core.dataAccess.oracle.UtilidadesBD;
import com.zaldevik.core.dataAccess.sqlserver.sqlserverDataAccessFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Las tres factorías como las usa un llamador: fuente de datos por JNDI, conectar() y el DAO.
 * MySQL es el MariaDB local (.ci/run crea la base "seguridad"); Oracle y SQL Server son H2.
 */
public class DataAccessTest {

    /** Deja la fuente de datos en el JNDI de pruebas, obtiene la conexión por la factoría y prepara las tablas. */
    private static Connection conectar(DataAccessFactory factoria, String nombreJndi, DataSource ds, String... ddl)
            throws Exception {
        // rebind replaces any earlier entry under the same name instead of failing.
        new InitialContext().rebind(nombreJndi, ds);
        factoria.setFuenteDatos("localhost", "7001", nombreJndi);
        Connection con = factoria.conectar();
        try (Statement st = con.createStatement()) {
            for (String sql : ddl) {
                // Statements run in the order given, so the MySQL drops precede the creates and
                // reruns start clean.
                st.execute(sql);
            }
        }
        return con;
    }

    /**
     * Raw Vector because the DAO takes parameters that way, in the order of the ? placeholders.
     */
    private static Vector vector(Object... valores) {
        return new Vector(Arrays.asList(valores));
    }

    @Test
    void mysqlEnMariaDB() throws Exception {
        MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://127.0.0.1:3306/seguridad");
        ds.setUser("seguridad");
        ds.setPassword("seguridad");
        DataAccessFactory factoria = new MysqlDataAccessFactory();
        Connection con = conectar(factoria, "jdbc/MysqlDS", ds,
                "DROP TABLE IF EXISTS colegiado", "DROP PROCEDURE IF EXISTS saludo", "DROP PROCEDURE IF EXISTS hola",
                "CREATE TABLE colegiado (id INT PRIMARY KEY, nombre VARCHAR(40))",
                "CREATE PROCEDURE saludo(IN n VARCHAR(20), OUT s VARCHAR(40)) SET s = CONCAT('Hola ', n)",
                "CREATE PROCEDURE hola(OUT s VARCHAR(40)) SET s = 'Hola'");
        // The factory is expected to put the connection in SERIALIZABLE isolation.
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
        IObjectDataAccess dao = factoria.getObjectDataAccess();
        dao.setConexion(con);

        assertEquals(1, dao.insert("INSERT INTO colegiado VALUES (?, ?)", vector(1, "Ana")));
        assertEquals(1, dao.insert("INSERT INTO colegiado VALUES (2, NULL)"));
        // A duplicate primary key must surface as DataExistException.
        assertThrows(DataExistException.class, () -> dao.insert("INSERT INTO colegiado VALUES (?, ?)", vector(1, "Eva")));
        // Both ids exceed 0, so both rows change and the count is 2.
        assertEquals(2, dao.update("UPDATE colegiado SET nombre = ? WHERE id > ?", vector("Luis", 0)));
        // find flattens the result row by row into strings.
        assertEquals(Arrays.asList("1", "Luis", "2", "Luis"), dao.find("SELECT id, nombre FROM colegiado ORDER BY id"));
        assertEquals(1, dao.delete("DELETE FROM colegiado WHERE id = ?", vector(2)));
        // An empty result is an exception, not an empty list.
        assertThrows(DataNotExistException.class, () -> dao.find("SELECT id FROM colegiado WHERE id = ?", vector(2)));
        assertThrows(ErrorDataAccess.class, () -> dao.find("SELEC id FROM colegiado"));
        // Inputs fill the leading placeholders and the OUT parameter is returned: 'Hola ' joined
        // with 'Ana'.
        assertEquals("Hola Ana",
                ((GenericObjectDataAccess) dao).ejecutaProcedimientoSalida("{call saludo(?, ?)}", vector("Ana")));
        assertEquals("Hola", ((GenericObjectDataAccess) dao).ejecutaProcedimientoSalida("{call hola(?)}", null));
        // A value JDBC cannot bind escapes ConsultaAPreparar as a raw SQLException, unlike the
        // wrapped errors of find.
        assertThrows(SQLException.class, () -> dao.ConsultaAPreparar("SELECT id FROM colegiado WHERE id = ?", vector(new Object())));
        assertThrows(ErrorDataAccess.class, () -> consulta(dao, "SELECT id FROM noexiste"));

        // Commits the deletion of row 2; the following insert is rolled back, leaving only id 1,
        // which also shows the connection does not autocommit.
        dao.commit();
        dao.insert("INSERT INTO colegiado VALUES (3, 'Eva')");
        dao.rollback();
        assertEquals(Arrays.asList("1"), dao.find("SELECT id FROM colegiado"));
        factoria.desconectar(con);

        // Changes the same bound source object, so conectar failing proves it asks for a new
        // connection on each call.
        ds.setPassword("mala");
        assertThrows(SQLException.class, factoria::conectar);
    }

    @Test
    void oracleEnH2() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, and
        // MODE=Oracle accepts the Oracle-style DDL below.
        ds.setURL("jdbc:h2:mem:oracle;MODE=Oracle;DB_CLOSE_DELAY=-1");
        DataAccessFactory factoria = new OracleDataAccessFactory();
        Connection con = conectar(factoria, "jdbc/OracleDS", ds,
                "CREATE TABLE colegiado (id NUMBER PRIMARY KEY, nombre VARCHAR2(40), notas CLOB)",
                "CREATE SEQUENCE seq_colegiado START WITH 10",
                "CREATE ALIAS alta FOR 'com.zaldevik.core.dataAccess.DataAccessTest.alta'");
        IObjectDataAccess dao = factoria.getObjectDataAccess();
        dao.setConexion(con);

        assertEquals(1, dao.insert("INSERT INTO colegiado VALUES (?, ?, ?)", vector(1, "Ana", "texto largo")));
        assertEquals(1, dao.update("UPDATE colegiado SET nombre = ? WHERE id = ?", vector("Eva", 1)));
        ((OracleObjectDataAccess) dao).ejecutaProcedimiento("{call alta(?)}", vector(2));
        // SELECT * yields every column as text, CLOB content included, with row 2 added by the
        // procedure.
        assertEquals(Arrays.asList("1", "Eva", "texto largo", "2", "Luis", "alta"),
                dao.find("SELECT * FROM colegiado ORDER BY id"));
        assertThrows(DataNotExistException.class, () -> dao.find("SELECT id FROM colegiado WHERE id = 3"));
        assertThrows(ErrorDataAccess.class, () -> dao.find("SELEC id FROM colegiado"));
        assertThrows(SQLException.class, () -> dao.ConsultaAPreparar("SELEC id FROM colegiado", null));
        // A statement that returns no result set must fail in getResultSet with ErrorDataAccess.
        assertThrows(ErrorDataAccess.class, () -> consulta(dao, "DELETE FROM colegiado WHERE id = 3"));
        assertEquals(10, UtilidadesBD.obtenerProximoValor("seq_colegiado", con));
        // Commit then rollback around the delete leaves row 2 in place, as the reads below show.
        factoria.commit(con);
        assertEquals(1, dao.delete("DELETE FROM colegiado WHERE id = ?", vector(2)));
        factoria.rollback(con);

        String sql = "SELECT id, nombre FROM colegiado ORDER BY id";
        // With true the first entry holds the column names as H2 reports them, upper-cased, then
        // one Vector of strings per row.
        assertEquals(Arrays.asList(vector("ID", "NOMBRE"), vector("1", "Eva"), vector("2", "Luis")),
                UtilidadesBD.dameVectorFromQuery(consulta(dao, sql), true));
        // With false the header row is omitted and each row becomes an Object array.
        assertArrayEquals(new Object[] {new Object[] {"1", "Eva"}, new Object[] {"2", "Luis"}},
                UtilidadesBD.dameArray2DFromQuery(consulta(dao, sql), false));
        assertEquals(2, UtilidadesBD.dameVectorDeHash(consulta(dao, sql)).size());
        // Rows keyed by the string value of column 1, each a Hashtable keyed by column name.
        Hashtable porId = UtilidadesBD.dameHashDeHash(consulta(dao, sql), 1);
        assertEquals("Luis", ((Hashtable) porId.get("2")).get("NOMBRE"));
        ResultSet rs = consulta(dao, sql);
        // dameHashFromQuery reads the current row, so the cursor must be advanced first; this is
        // row 1.
        rs.next();
        assertEquals("Eva", UtilidadesBD.dameHashFromQuery(rs).get("NOMBRE"));
        factoria.desconectar(con);
    }

    @Test
    void sqlserverEnH2() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:sqlserver;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        DataAccessFactory factoria = new sqlserverDataAccessFactory();
        Connection con = conectar(factoria, "jdbc/SqlServerDS", ds,
                "CREATE TABLE colegiado (id INT PRIMARY KEY, nombre NVARCHAR(40))");
        IObjectDataAccess dao = factoria.getObjectDataAccess();
        dao.setConexion(con);

        assertEquals(1, dao.insert("INSERT INTO colegiado VALUES (?, ?)", vector(1, "Ana")));
        assertEquals(1, dao.update("UPDATE colegiado SET nombre = ? WHERE id = ?", vector("Eva", 1)));
        assertEquals(Arrays.asList("1", "Eva"), dao.find("SELECT TOP 1 id, nombre FROM colegiado"));
        assertEquals(1, dao.delete("DELETE FROM colegiado WHERE id = ?", vector(1)));
        // The only row was deleted above, so find throws rather than returning an empty list.
        assertThrows(DataNotExistException.class, () -> dao.find("SELECT id FROM colegiado"));
        assertThrows(ErrorDataAccess.class, () -> dao.find("SELEC id FROM colegiado"));
        assertThrows(SQLException.class, () -> dao.ConsultaAPreparar("SELEC id FROM colegiado", null));
        assertThrows(ErrorDataAccess.class, () -> consulta(dao, "DELETE FROM colegiado"));
        factoria.desconectar(con);

        // IFEXISTS=TRUE makes H2 refuse to create a missing database, so conectar must throw.
        ds.setURL("jdbc:h2:mem:noexiste;MODE=MSSQLServer;IFEXISTS=TRUE");
        assertThrows(SQLException.class, factoria::conectar);
    }

    private static ResultSet consulta(IObjectDataAccess dao, String sql) throws Exception {
        return dao.getResultSet(dao.ConsultaAPreparar(sql, null));
    }

    /** Procedimiento almacenado de H2 que da de alta un colegiado. */
    public static void alta(Connection con, int id) throws Exception {
        try (Statement st = con.createStatement()) {
            // id is an int, so concatenating it only adds digits to the statement.
            st.executeUpdate("INSERT INTO colegiado VALUES (" + id + ", 'Luis', 'alta')");
        }
    }
}
