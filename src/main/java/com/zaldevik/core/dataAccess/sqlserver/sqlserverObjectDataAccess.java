package com.zaldevik.core.dataAccess.sqlserver;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.IObjectDataAccess;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

/**
 * IObjectDataAccess proporciona una capa adicional de acceso a bases de datos.
 * 
 * Los métodos proporcionados a través de la interfaz IobjectDataAccess abarcan
 * las diferentes operaciones sobre bases de datos necesarias en las operaciones
 * típicas de inserción, borrado y modificación de datos.
 * 
 * Las consultas se obtienen preparando la sentencia, los parámetros y pasándole
 * un objeto de la clase ResultSet. Se obtienen todos los datos pudiendo así
 * iterar sobre ellos.
 *
 * Un posible uso de esta herramienta es el siguiente:
 * ---------------------------------------------------------------------------------
 * ILoginEventoService eventoService ;</br>
 * ResultSet rset ;</br>
 * eventoService = (ILoginEventoService)serviceLocator.getComponent(ILoginService.ILOGINEVENTOSERVICE);</br>
 * logger.debug("Devuelve ResultSet");</br>
 * rset = eventoService.getEventsByUserbda(login);</br>
 *	while(rset.next()){</br>
 *		// i == índice de la columna, metodo.??? = tipo de datos de la columna.</br>
 * 		Datos[i-1][1] = rset.getString("COD_UNIV_ENTD_ORI");</br>
 * 		Datos[i-1][2] = rset.getString("COD_USUARIO");</br>
 * 		Datos[i-1][3] = rset.getTimestamp("FH_EVENTO").toString();</br>
 * 		Datos[i-1][4] = rset.getString("DS_CODIGO");</br>
 * 		Datos[i-1][5] = rset.getString("COD_ESTADO");</br>
 *  };</br>
 *  
 * ---------------------------------------------------------------------------------
 */
public class sqlserverObjectDataAccess implements IObjectDataAccess {
    /** LOGGER */
    private static ILog logger = LogFactory.getCoreLog(sqlserverObjectDataAccess.class.getName());
    /** Tipo de columnas Clob*/
    private static final String TYPE_CLOB = "CLOB";
    /**conexion  //Instancia de tipo conexion */
    Connection conexion;

    /**
     * @param mi_conexion conexion a utilizar
     */
    public sqlserverObjectDataAccess(Connection mi_conexion) {
        // The object holds a single connection, which every operation uses.
        setConexion(mi_conexion);
    }

    /**
     * conexion stays null until setConexion or kk2 is called.
     */
    public sqlserverObjectDataAccess() {
    }

    /**
     * Acepta los cambios de la conexion.
     * 
     * @throws ErrorDataAccess
     */
    public void commit() throws ErrorDataAccess {
        try {
            //Aceptar cambios.
            conexion.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            //Dar salida a la excepcion
            throw new ErrorDataAccess(e.getMessage());

        }

    }

    /**
     * Cierra la conexion.
     * 
     * @throws ErrorDataAccess
     */
    public void closeCnx() throws ErrorDataAccess {
        try {
            //Cerrar la cnx
            conexion.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ErrorDataAccess(e.getMessage());
        }
    }

    public void rollback() throws ErrorDataAccess {
        try {
            //Rollback
            conexion.rollback();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ErrorDataAccess(e.getMessage());
        }
    }//rollback

    /**
     * Ejecuta una sentencia de actualizacion preparada y la cierra.
     * 
     * @param sentenciaInsert
     * @return 
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int executeUpdate(PreparedStatement sentenciaInsert) throws ErrorDataAccess, DataExistException {
        //Inicializar
        int result = 0;
        // The passed statement is closed in the finally block on every path.
        try {
            //Insertar
            result = sentenciaInsert.executeUpdate();

        } catch (SQLException e) {
            //Obtener mensaje de error.
            String errorSqlServer = e.getMessage();

            logger.debug("Error Sql Server" + errorSqlServer);
            
            
            // Only a message whose characters 5 to 9 are "00001" maps to DataExistException;
            // anything else becomes ErrorDataAccess. A message shorter than nine characters throws
            // StringIndexOutOfBoundsException instead.
            if (errorSqlServer.substring(4,9).equals("00001"))
            {
                throw new DataExistException(errorSqlServer);
            } else {
                throw new ErrorDataAccess(errorSqlServer);
            }

        }//catch
        finally {
            //Cerrar sentencia
            try {
                // Callers close the same statement again. A second close on a closed statement has
                // no effect under JDBC.
                sentenciaInsert.close();
            } catch (SQLException e) {
            }
        }//finally
        return result;
    }//executeUpdate

    /**
     * Ejecuta una sentencia SQL - Insert
     * 
     * @param sentencia String sql
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int insert(String sentencia) throws ErrorDataAccess, DataExistException {
        return insert(sentencia, null);
    }

    /**
     * Ejecuta una sentencia SQL - Insert
     * 
     * @param sentencia String sql
     * @param parametros lista de parametros de la consulta
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int insert(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
        //Inicializar
        PreparedStatement sentenciaInsert = null;
        int result = 0;
        try {
            sentenciaInsert = ActualizacionAPreparar(sentencia, parametros);
            result = executeUpdate(sentenciaInsert);
        }//try
        finally {
            //Cerrar sentencia
            try {
                if (sentenciaInsert != null)
                    sentenciaInsert.close();
            } catch (SQLException e) {
            }
        }//finally
        return result;
    }//insert

    /**
     * Ejecuta una sentencia SQL - Delete
     * 
     * @param sentencia String sql
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int delete(String sentencia) throws ErrorDataAccess, DataExistException {
        return delete(sentencia, null);
    }

    /**
     * Ejecuta una sentencia SQL - Delete
     * 
     * @param sentencia String sql
     * @param parametros lista de parametros de la consulta
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int delete(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
        //Inicializar
        PreparedStatement sentenciaDelete = null;
        int result = 0;
        try {
            sentenciaDelete = ActualizacionAPreparar(sentencia, parametros);
            result = executeUpdate(sentenciaDelete);
        }//try
        finally {
            //Cerrar sentencia
            try {
                if (sentenciaDelete != null)
                    sentenciaDelete.close();
            } catch (SQLException e) {
            }
        }//finally
        return result;
    }//delete

    /**
     * Ejecuta una sentencia SQL - Select (Query)
     * 
     * @param sentencia sentencia preparada
     * @return result ArrayList con los datos de la consulta
     * @throws ErrorDataAccess
     * @throws DataNotExistException
     */
    public ArrayList executeQuery(PreparedStatement sentencia) throws ErrorDataAccess,
            DataNotExistException {
        //Inicializar
        ArrayList Vresultado = new ArrayList();
        // All rows are flattened into one list. With 3 rows of 2 columns there are 6 entries, and
        // row 3 column 2 is at index 5. The ResultSet is not closed here; closing the statement in
        // find closes it.
        try {
            //Ejecutar query
            ResultSet resultado = sentencia.executeQuery();
            //Recorrer el recordset
            while (resultado.next()) {
                // The metadata does not change between rows but is read on every row.
                ResultSetMetaData rsMetaData = resultado.getMetaData();
                int num_campos = rsMetaData.getColumnCount();
                for (int i = 1; i <= num_campos; i++) {
                	// Transformar el CLOB --> String
                	// Obtener el tipo de datos y si es un CLOB necesitamos convertirlo.
                	if (rsMetaData.getColumnTypeName(i).toUpperCase().equals(TYPE_CLOB)) {
                		// para que todos los resultados tengan el mismo tipo
                		Clob clob = resultado.getClob(i);

                		// A NULL CLOB becomes "", while NULLs in other columns come back as null
                		// from getString.
                		if (clob != null) {
                			// The CLOB length is cast to int, and the substring starts at position
                			// 1.
                			int longitud = (int) clob.length();

                			// CLOB --> String
                			Vresultado.add(clob.getSubString(1, longitud));
                		}
                		else {
                			Vresultado.add("");
                		}
                	}
                	else {
                		Vresultado.add(resultado.getString(i));
                	}
                }
            }//while
            // No rows means DataNotExistException; an empty list is never returned.
            if (Vresultado.size() == 0)//Consulta fallida; no se han obtenido datos
            {
                //Lanzar excepcion en caso de no recuperar datos.
                throw new DataNotExistException();
            }
        }//try
        catch (SQLException e) {
            logger.error("ERROR FIND" + e.toString());
            //Error consulta
            throw new ErrorDataAccess(e.getMessage());
        }

        return Vresultado;
    }//executeQuery



    /**
     * The caller must close both the ResultSet and the statement.
     */
    public ResultSet getResultSet(PreparedStatement sentencia) throws ErrorDataAccess {
        //Inicializar
        ResultSet resultado = null;
        try {
            //Ejecutar query
            resultado = sentencia.executeQuery();

        }//try
        catch (Exception e) {
            logger.error("ERROR FIND" + e.toString());
            throw new ErrorDataAccess(e.getMessage());
        }

        return resultado;
    }//getResultSet


    /**
     * Ejecuta una sentencia SQL - Select (Query)
     * 
     * @param query String sql
     * @return result ArrayList con los datos de la consulta
     * @throws ErrorDataAccess
     * @throws DataNotExistException
     */
    public ArrayList find(String query) throws ErrorDataAccess, DataNotExistException {
        return find(query, null);
    }

    /**
     * Ejecuta una sentencia SQL - Select (Query)
     * 
     * @param query String sql
     * @param parametros lista de parametros de la consulta
     * @return result ArrayList con los datos de la consulta
     * @throws ErrorDataAccess
     * @throws DataNotExistException
     */
    public ArrayList find(String query, Vector parametros) throws ErrorDataAccess,
            DataNotExistException {
        //Inicializar
        PreparedStatement sentenciaFind = null;
        ArrayList result = null;
        try {
            // Preparing through ActualizacionAPreparar turns preparation errors into
            // ErrorDataAccess.
            sentenciaFind = ActualizacionAPreparar(query, parametros);
            result = executeQuery(sentenciaFind);

        }//try
        finally {
            //Cerrar sentencia
            try {
                if (sentenciaFind != null)
                    sentenciaFind.close();
            } catch (SQLException e) {
            }
        }//finally
        return result;
    }//find

    /**
     * Ejecuta una sentencia SQL - Update
     * 
     * @param sentencia String sql
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int update(String sentencia) throws ErrorDataAccess, DataExistException {
        return update(sentencia, null);
    }

    /**
     * Ejecuta una sentencia SQL - Update
     * 
     * @param sentencia String sql
     * @param parametros lista de parametros de la consulta
     * @return result entero que indica el resultado
     * @throws ErrorDataAccess
     * @throws DataExistException
     */
    public int update(String sentencia, Vector parametros) throws ErrorDataAccess,
            DataExistException {
        //Inicializar las filas actualizadas
        int num_filas_actualizadas = 0;
        //Inicializar la sentencia de update a preparar
        PreparedStatement sentenciaUpdate = null;
        try {
            //Preparar la sentencia con sus parametros.
            sentenciaUpdate = ActualizacionAPreparar(sentencia, parametros);
            //Ejecutar sentencia
            num_filas_actualizadas = executeUpdate(sentenciaUpdate);
        } finally {
            //Es necesario  finalizar la sentencia de update (preparedStatement).
            try {
                // A close failure here raises ErrorDataAccess, whereas insert and delete ignore
                // it.
                if (sentenciaUpdate != null)
                    sentenciaUpdate.close();
            } catch (SQLException ee) {
                logger.error("BAse de DAtos" + ee);
                throw new ErrorDataAccess(ee.getMessage());
            }
        }

        return num_filas_actualizadas;

    }//update

    /**
     *  
     * Crea un objeto {@link PreparedStatement} con el statement  queryConsulta
     * y con los parametros <code>parametros</code>.
     *
     * @param queryConsulta
     *            sentencia que se va a ejecutar posteriormente.
     * @param parametros
     *            {@link java.util.Vector} que contiene cada uno de los parametros
     *            que se pasan a la sentencia. Tanto sobre la actualizacion como sobre
     *            el queryConsulta.
     * @return parar {@link PreparedStatement} donde antes se han preparado los parametros 
     *            a introducir en la select.
     * @throws SQLException
     */
    public PreparedStatement ConsultaAPreparar(String queryConsulta, Vector parametros)
            throws SQLException {
        //Declaraciones

		//Statement
        PreparedStatement pstmt = null;

		//Abrir y tratar conexion
        try {
            // With no connection set, nothing is prepared and null is returned.
            if (conexion != null) {
                pstmt = conexion.prepareStatement(queryConsulta);

                //Asignar los parametros a sentencia preparada
                //Hay parrametros
                if (parametros != null) {
                    for (int i = 0; i < parametros.size(); i++) {
                        //Si el parametro es null se asigna un valor nulo
                        if (parametros.elementAt(i) == null) {
																					   //id    ,tipoSQL.DATE
                            pstmt.setNull((i + 1), Types.DATE);
                        } else {
                            //Parametro correcto
																				   //id           ,valor
                            pstmt.setObject((i + 1), parametros.elementAt(i));
                        }
                    }//for
                } //parametros
            }//conectar
        }//try                  
        catch (SQLException sqle) {
            logger.error("Error preparando consulta [" + queryConsulta + "] con excepcion SQL: " + sqle);
            throw sqle;

        }// try- preparar consulta.
        catch (Exception e) {
            // A non-SQL exception is only logged, and pstmt is returned in whatever state it
            // reached.
            logger.error("Error preparando consulta [" + queryConsulta + "] con excepcion: " + e);

        }// try- preparar consulta.

        return pstmt;
    }//ConsultaAPreparar


    /**
     * Crea un objeto PrepareStatement con el statement  queryConsulta y con los
     * parametros <parametros>
     *
     * @param queryConsulta
     * @param parametros
     * @return
     * @throws ErrorDataAccess
     */
    public PreparedStatement ActualizacionAPreparar(String queryConsulta, Vector parametros)
            throws ErrorDataAccess {
        //Declaraciones

        //Statement
        PreparedStatement pstmt = null;

        //Abrir y tratar conexion
        try {
            if (conexion != null) {
                pstmt = conexion.prepareStatement(queryConsulta);

                //Asignar los parametros a sentencia preparada
                //Hay parrametros
                if (parametros != null) {
                    for (int i = 0; i < parametros.size(); i++) {
                        //Si el parametro es null se asigna un valor nulo
                        if (parametros.elementAt(i) == null) {
                            // Placeholders are 1-based, so index i binds to i + 1. A null element
                            // is always sent as NULL typed DATE.
                            pstmt.setNull((i + 1), Types.DATE);
                        } else {
                            //Parametro correcto
                            pstmt.setObject((i + 1), parametros.elementAt(i));
                        }

                    }//for
                } //parametros
            }//conectar
        }//try                  
        catch (SQLException sqle) {
            logger.error("Error preparando consulta con excepcion: " + sqle);
            //Obtener mensaje de error.
            String errorOracle = sqle.getMessage();

            throw new ErrorDataAccess(errorOracle);
        } catch (Exception e) {
            // Exceptions other than SQLException are logged and the method continues, returning
            // pstmt as it stands.
            logger.error("Error preparando consulta con excepcion: " + e);
        }// try- preparar consulta.

        return pstmt;
    }//ActualizacionAPreparar


   public int insertUpdateClob(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException 
   {
       CallableStatement cs = null;
       PreparedStatement  ps = null;
       try
       {
          // The temporary LOB block must run successfully before the statement is prepared. Its
          // out value is never read.
          cs = conexion.prepareCall(" begin DBMS_LOB.CREATETEMPORARY(?, TRUE,DBMS_LOB.SESSION); end;");
          cs.registerOutParameter(1, Types.CLOB);
          cs.execute();
          ps = conexion.prepareStatement(sentencia);
          // parametros must not be null. Values are bound as ActualizacionAPreparar binds them,
          // with no CLOB conversion.
          for(int x = 0; x < parametros.size(); x++)
          {
              if(parametros.get(x)==null)   
                   ps.setNull(x+1, Types.DATE);
              else
                   ps.setObject(x+1,parametros.get(x));                
          }
          int result = ps.executeUpdate();
          return result;
     
       }
       catch (SQLException sqle)
       {
           // Every SQLException, including a unique-key violation, becomes ErrorDataAccess here.
           logger.error("Error preparando consulta con excepcion: " + sqle);
           //Obtener mensaje de error.
           String errorOracle = sqle.getMessage();
           
           throw new ErrorDataAccess(errorOracle);
       }
       finally
       {
           try
           {
               // cs is closed before ps, and a failure closing cs skips closing ps.
               if (cs != null)
                   cs.close();
               if (ps != null)
                   ps.close();
           }
           catch (SQLException e)
           {
           }
       }
       
   }

    /**
     * @return conexion
     */
    public Connection getConexion() {
        return conexion;
    }

    /**
     * @param connection
     */
    public void setConexion(Connection connection) {
        conexion = connection;
    }

    /**
     * Sets the connection exactly as setConexion does.
     */
    public void kk2(Connection connection) {
        conexion = connection;
    }

}//sqlserverObjectDataAccess
