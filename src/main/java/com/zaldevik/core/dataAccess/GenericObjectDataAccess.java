/*
 * Runs SQL over one shared JDBC connection. insert, delete, update and find take SQL text and an
 * optional Vector of positional values. They bind the values through ActualizacionAPreparar, run
 * the statement, and close it in a finally block. Reads are flattened by executeQuery into one
 * list, and writes go through executeUpdate, which subclasses override. Stored procedures are
 * bound by CallableAPreparar, or by CallableAPrepararSalida, which adds one VARCHAR output slot
 * after the inputs.
 */
package com.zaldevik.core.dataAccess;

import com.zaldevik.core.dataAccess.Exceptions.DataExistException;
import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class GenericObjectDataAccess implements IObjectDataAccess {

	private static ILog logger = LogFactory
			.getCoreLog(GenericObjectDataAccess.class.getName());
	/**
	 * Compared with the upper-cased column type name in executeQuery, so CLOB columns are matched
	 * whatever case the driver reports.
	 */
	private static final String TYPE_CLOB = "CLOB";
	/**
	 * Null until set by the constructor, setConexion or kk2; while it is null the prepare methods
	 * build nothing and return null.
	 */
	protected java.sql.Connection conexion;

	/**
	 * Constructor 
	 */
	public GenericObjectDataAccess(Connection mi_conexion) {
		setConexion(mi_conexion);
	}

	/**
	 * Leaves conexion null, so a connection must be set before any statement is prepared or
	 * commit, rollback or closeCnx is called.
	 */
	public GenericObjectDataAccess() {
	}

	public void commit() throws ErrorDataAccess {

		try {
			conexion.commit();
		} catch (SQLException e) {

			// The stack trace goes to standard error and only the message is carried into
			// ErrorDataAccess, so the SQL error code is not passed on.
			e.printStackTrace();

			throw new ErrorDataAccess(e.getMessage());
		}
	}

	public void closeCnx() throws ErrorDataAccess {

		try {
			conexion.close();
		} catch (SQLException e) {

			e.printStackTrace();

			throw new ErrorDataAccess(e.getMessage());
		}
	}

	public void rollback() throws ErrorDataAccess {

		try {
			conexion.rollback();
		} catch (SQLException e) {

			e.printStackTrace();

			throw new ErrorDataAccess(e.getMessage());
		}
	}

	public int executeUpdate(PreparedStatement sentenciaInsert)
			throws ErrorDataAccess, DataExistException {

		/*
		 * Implementación vacía: las clases hijas deben sobrecargar este
		 * método. Aquí no se ejecuta la sentencia y se devuelve 0.
		 */
		logger.debug("Método no implementado, debe ser sobrecargado -- executeUpdate()");
		return 0;
	}

	public int insert(String sentencia) throws ErrorDataAccess,
			DataExistException {
		// A null Vector binds no values, so the SQL must have no placeholders.
		int result = insert(sentencia, null);

		return result;
	}

	public int insert(String sentencia, Vector parametros)
			throws ErrorDataAccess, DataExistException {
		PreparedStatement sentenciaInsert = null;
		int result;
		try {
			sentenciaInsert = ActualizacionAPreparar(sentencia, parametros);
			// The count is whatever executeUpdate returns, so the behaviour depends on the
			// subclass override.
			result = executeUpdate(sentenciaInsert);
		} finally {
			// Close failures are ignored so they cannot replace the result or an exception already
			// thrown by the try block.
			try {
				if (sentenciaInsert != null)
				sentenciaInsert.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}

	public int delete(String sentencia) throws ErrorDataAccess,
			DataExistException {

		// Same steps as insert: prepare, executeUpdate, then close while ignoring close errors.
		int result = delete(sentencia, null);

		return result;
	}

	public int delete(String sentencia, Vector parametros)
			throws ErrorDataAccess, DataExistException {
		PreparedStatement sentenciaDelete = null;
		int result;
		try {
			sentenciaDelete = ActualizacionAPreparar(sentencia, parametros);
			result = executeUpdate(sentenciaDelete);
		} finally {
			try {
				if (sentenciaDelete != null)
				sentenciaDelete.close();
			} catch (SQLException e) {
			}
		}
		return result;
	}

	public ArrayList executeQuery(PreparedStatement sentencia)
			throws ErrorDataAccess, DataNotExistException {
		// One flat list with no row boundaries: a query returning 2 rows of 3 columns yields 6
		// entries, row by row, so callers must know the column count to split it.
		ArrayList Vresultado = new ArrayList();

		try {
			ResultSet resultado = sentencia.executeQuery();

			while (resultado.next()) {
				// Metadata is fetched again for each row; the column count is the same every time.
				ResultSetMetaData rsMetaData = resultado.getMetaData();
				int num_campos = rsMetaData.getColumnCount();

				for (int i = 1; i <= num_campos; i++) {
					if (rsMetaData.getColumnTypeName(i).toUpperCase().equals(
							TYPE_CLOB)) // Tratando CLOBs
					{
						Clob clob = resultado.getClob(i);

						if (clob != null) {
							// The length is cast to int, and getSubString is 1-based, so (1,
							// longitud) returns the whole text.
							int longitud = (int) clob.length();
							Vresultado.add(clob.getSubString(1,
									longitud));
						} else {
							// A null CLOB becomes an empty string, while a null in any other
							// column stays null.
							Vresultado.add("");
						}

					} else {
						Vresultado.add(resultado.getString(i)); // Sin .trim(),
																// para que se
																// puedan traer
																// los nulos
					}

				} // for
			}

			// No rows is reported as DataNotExistException rather than an empty list.
			if (Vresultado.size() == 0)
				throw new DataNotExistException();
			else
				return Vresultado;

		} catch (SQLException e) {

			logger.error("ERROR FIND" + e.toString());
			throw new ErrorDataAccess(e.getMessage());
		}
	}

	/**
	 * Devuelve un ResultSet para ir recorriendolo fuera de esta clase.
	 * 
	 * @param sentencia
	 *            Sentencia PreparedStatement con la que se obtendrá el
	 *            ResultSet.
	 * @return un ResultSet, o null si la consulta falla.
	 */
	public ResultSet getResultSet(PreparedStatement sentencia)
			throws ErrorDataAccess {
		// The caller owns the returned ResultSet and must close it and its statement.
		ResultSet resultado = null;

		try {
			resultado = sentencia.executeQuery();
		} catch (java.lang.Exception e) {
			logger.error("ERROR FIND" + e.toString());
			throw new ErrorDataAccess(e.getMessage());
		}

		return resultado;
	}

	public ArrayList find(String query) throws ErrorDataAccess,
			DataNotExistException {
		return find(query, null);
	}

	public ArrayList find(String query, Vector parametros)
			throws ErrorDataAccess, DataNotExistException {
		PreparedStatement sentenciaFind = null;
		ArrayList result;
		try {
			sentenciaFind = ActualizacionAPreparar(query, parametros);
			// What this prints depends on the driver's toString for the statement.
			logger.debug("La query final es --> " + sentenciaFind);
			result = executeQuery(sentenciaFind);
		} finally {
			try {
				if (sentenciaFind != null)
				sentenciaFind.close();
			} catch (SQLException e) {
			}
		}
		return result;

	}

	public int update(String sentencia) throws ErrorDataAccess,
			DataExistException {

		int num_filas_actualizadas = update(sentencia, null);

		return num_filas_actualizadas;
	}

	public int update(String sentencia, Vector parametros)
			throws ErrorDataAccess, DataExistException {

		// Unlike insert and delete, a close failure here is logged and thrown as ErrorDataAccess,
		// which replaces any exception raised in the try block.
		int num_filas_actualizadas = 0;
		PreparedStatement sentenciaUpdate = null;

		try {
			sentenciaUpdate = ActualizacionAPreparar(sentencia, parametros);

			num_filas_actualizadas = executeUpdate(sentenciaUpdate);

		} finally {
			try {
				if (sentenciaUpdate != null)
				sentenciaUpdate.close();
			} catch (SQLException ee) {
				logger.error("BAse de DAtos" + ee);
				throw new ErrorDataAccess(ee.getMessage());
			}
		}
		return num_filas_actualizadas;
	}

	
    /**
     * Binds values the same way as ActualizacionAPreparar but lets SQLException through unwrapped.
     * Any other exception is only logged, so the statement may come back null or partly bound. The
     * caller must close it.
     */
    public PreparedStatement ConsultaAPreparar(String queryConsulta, Vector parametros)
            throws SQLException {
        PreparedStatement pstmt = null;

        try {
            if (conexion != null) {
                pstmt = conexion.prepareStatement(queryConsulta);

                if (parametros != null) {
                    for (int i = 0; i < parametros.size(); i++) {
                        // JDBC placeholders are 1-based, so element i binds to position i+1. For
                        // example, ["a", null] gives setObject(1, "a") and setNull(2, DATE). A
                        // null is always sent with type DATE, whatever the column is.
                        if (parametros.elementAt(i) == null) {
                            pstmt.setNull(i + 1, java.sql.Types.DATE);

                        } else {
                            pstmt.setObject(i + 1, parametros.elementAt(i));
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            logger.error("Error preparando consulta [" + queryConsulta +
                "] con excepcion SQL: " + sqle);
            throw sqle;
            
        } catch (Exception e) {
            logger.error("Error preparando consulta [" + queryConsulta +
            "] con excepcion: " + e);
        }


        return pstmt;
    }
	
	
	/**
	 * Prepara la sentencia con sus parámetros y devuelve el PreparedStatement.
	 */
	public PreparedStatement ActualizacionAPreparar(String queryConsulta,
			Vector parametros) throws ErrorDataAccess {
		PreparedStatement pstmt = null;

		try {
			// With no connection it returns null without raising an error.
			if (conexion != null) {
				pstmt = conexion.prepareStatement(queryConsulta);

				if (parametros != null) {
					for (int i = 0; i < parametros.size(); i++) {
						if (parametros.elementAt(i) == null) {
							pstmt.setNull(i + 1, java.sql.Types.DATE);

						} else {
							pstmt.setObject(i + 1, parametros.elementAt(i));
						}
					}
				}
			}

		} catch (SQLException sqle) {
			logger.error("Error preparando consulta con excepcion: " + sqle);
			// Only the driver message is kept in the wrapped exception.
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);

		} catch (Exception e) {
			// Exceptions other than SQLException are logged and swallowed; any statement already
			// prepared is returned with the values bound so far.
			logger.error("Error preparando consulta con excepcion: " + e);
		}

		return pstmt;
	}

	/**
	 * Metodo que devuelve el conexion.
	 */
	public Connection getConexion() {
		return conexion;
	}

	/**
	 * 
	 * metodo setconexion
	 */
	public void setConexion(Connection connection) {
		conexion = connection;
	}

	/**
	 * Does exactly what setConexion does.
	 */
	public void kk2(Connection connection) {
		conexion = connection;
	}

	/**
	 * Any SQLException or other exception becomes an ErrorDataAccess with no message, so the
	 * detail survives only in the log. This includes the ErrorDataAccess thrown by
	 * CallableAPreparar.
	 */
	public void ejecutaProcedimiento(String sentencia, Vector parametros)
			throws ErrorDataAccess {

		CallableStatement sentenciaCallable = null;

		try {
			sentenciaCallable = CallableAPreparar(sentencia, parametros);
			executeCallable(sentenciaCallable);
		} catch (SQLException sqle) {
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "
					+ sqle);
			logger.error("codigo de error: " + sqle.getErrorCode());
			throw new ErrorDataAccess();

		} catch (Exception e) {
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "
					+ e + " " + e.getMessage());
			throw new ErrorDataAccess();
		} finally {
			// A close failure here throws a new ErrorDataAccess that replaces any exception from
			// the try block.
			try {
				if (sentenciaCallable != null)
				sentenciaCallable.close();
			} catch (SQLException sqle1) {
				logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "
						+ sqle1);
				throw new ErrorDataAccess();
			}
		}

	}

	/**
	 * Logs and rethrows, leaving the wrapping to the caller.
	 */
	private void executeCallable(CallableStatement sentenciaCallable)
			throws SQLException {
		try {
			sentenciaCallable.execute();
		} catch (SQLException sqle) {
			logger.error("Error ejecutando procedimiento con excepcion: "
					+ sqle);
			throw sqle;
		}
	}

	/**
	 * Same binding rules as ActualizacionAPreparar but uses prepareCall, so the text is a
	 * procedure call; null values are sent as DATE nulls.
	 */
	private CallableStatement CallableAPreparar(String sentencia,
			Vector parametros) throws ErrorDataAccess {

		CallableStatement cstmt = null;

		try {
			if (conexion != null) {
				cstmt = conexion.prepareCall(sentencia);

				if (parametros != null) {
					for (int i = 0; i < parametros.size(); i++) {
						if (parametros.elementAt(i) == null) {
							cstmt.setNull(i + 1, java.sql.Types.DATE);
						} else {
							cstmt.setObject(i + 1, parametros.elementAt(i));
						}
					}// for
				}// parametros
			}// connection
		} catch (SQLException sqle) {
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: "
					+ sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);

		} catch (Exception e) {
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: "
					+ e);
		}

		return cstmt;
	}

	public Object ejecutaProcedimientoSalida(String sentencia, Vector parametros)
			throws ErrorDataAccess {

		// The output slot follows the inputs. With 2 inputs it is position 3, and with a null
		// Vector it is 1. This must match the position registered in CallableAPrepararSalida.
		int posOut = (parametros == null ? 0 : parametros.size()) + 1;

		CallableStatement sentenciaCallable = null;
		Object param_salida = null;

		try {
			sentenciaCallable = CallableAPrepararSalida(sentencia, parametros);
			executeCallable(sentenciaCallable);

			// Read only after execute, because output parameters are filled in by running the
			// call.
			param_salida = sentenciaCallable.getObject(posOut);
		} catch (SQLException sqle) {
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "
					+ sqle + " " + sqle.getMessage());
			throw new ErrorDataAccess();

		} catch (Exception e) {
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: "
					+ e + " " + e.getMessage());
			throw new ErrorDataAccess();

		} finally {
			try {
				if (sentenciaCallable != null)
				sentenciaCallable.close();
			} catch (SQLException sqle) {
				logger.error("Error preparando consulta con excepcion: " + sqle);
				throw new ErrorDataAccess();
			}
		}

		return param_salida;
	}

	private CallableStatement CallableAPrepararSalida(String sentencia,
			Vector parametros) throws ErrorDataAccess {

		CallableStatement cstmt = null;

		// Declared outside the loop so that afterwards it equals the number of inputs, or 0 for a
		// null Vector. That puts the output at position i+1, so the call text needs one more
		// placeholder than there are inputs.
		int i = 0;

		try {
			if (conexion != null) {
				cstmt = conexion.prepareCall(sentencia);

				if (parametros != null) {
					for (i = 0; i < parametros.size(); i++) {
						if (parametros.elementAt(i) == null) {
							cstmt.setNull(i + 1, java.sql.Types.DATE);
						} else {
							cstmt.setObject(i + 1, parametros.elementAt(i));
						}
					}// for
				}// parametros

				// Parámetro de salida tras los de entrada
				cstmt.registerOutParameter(i + 1, java.sql.Types.VARCHAR);
			}// connection
		} catch (SQLException sqle) {
			logger.error("Error preparando consulta con excepcion : " + sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);

		} catch (Exception e) {
			// Swallowed like the other prepare methods, so the output parameter may be
			// unregistered when this returns.
			logger.error("Error preparando consulta con excepcion : " + e);
		}

		return cstmt;
	}

}
