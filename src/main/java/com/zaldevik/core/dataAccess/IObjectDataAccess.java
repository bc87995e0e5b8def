/*
 * Declares the work one object does over a Connection held through getConexion and setConexion:
 * reads return an ArrayList or a ResultSet, writes return an int, and commit, rollback and
 * closeCnx finish it. Every string-based read and write has an overload that also takes a Vector
 * of parameters.
 */
package com.zaldevik.core.dataAccess;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 *         Operaciones básicas con la base de datos sobre una conexión: consultas,
 *         altas, bajas, modificaciones y control de la transacción.
 */
public interface IObjectDataAccess {

    public void commit() throws ErrorDataAccess;

    public void closeCnx() throws ErrorDataAccess;

    public void rollback() throws ErrorDataAccess;

    public int executeUpdate(PreparedStatement sentenciaInsert) throws ErrorDataAccess, DataExistException;

    public int insert(String sentencia) throws ErrorDataAccess, DataExistException;

    public int insert(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException;

    public int delete(String sentencia) throws ErrorDataAccess, DataExistException;

    public int delete(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException;

    /**
     * Takes a statement of the type ConsultaAPreparar returns; writes go through executeUpdate
     * instead, which declares DataExistException where reads declare DataNotExistException.
     */
    public ArrayList executeQuery(PreparedStatement sentencia) throws ErrorDataAccess, DataNotExistException;

    /**
     * Declares only ErrorDataAccess, unlike executeQuery and find, so no DataNotExistException
     * reaches its callers.
     */
    public ResultSet getResultSet(PreparedStatement sentencia) throws ErrorDataAccess;

    public ArrayList find(String query) throws ErrorDataAccess, DataNotExistException;

    public ArrayList find(String query, Vector parametros) throws ErrorDataAccess, DataNotExistException;

    public int update(String sentencia) throws ErrorDataAccess, DataExistException;

    public int update(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException;

    /**
     * Declares SQLException while ActualizacionAPreparar declares ErrorDataAccess, so callers
     * catch different exceptions for the two.
     */
    public PreparedStatement ConsultaAPreparar(String queryConsulta, Vector parametros) throws SQLException;

    public PreparedStatement ActualizacionAPreparar(String queryConsulta, Vector parametros) throws ErrorDataAccess;

    public Connection getConexion();

    public void setConexion(Connection connection);

    public void kk2(Connection connection);
}
