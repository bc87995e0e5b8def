/*
 * Wraps one JDBC Connection, held in the conexion field, and runs SQL on it for callers of
 * IObjectDataAccess. Insert, delete, update and find each prepare a statement through
 * ActualizacionAPreparar, which binds a Vector of parameters by position. They then hand it to
 * executeUpdate or executeQuery and close it afterwards. Stored procedures go through
 * CallableAPreparar or CallableAPrepararSalida and executeCallable, and insertUpdateClob binds
 * large text through session temporary CLOBs. The connection must be set, by constructor or
 * setConexion, before any call, and commit and rollback simply forward to it.
 */
package com.zaldevik.core.dataAccess.oracle;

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
import java.util.ArrayList;
import java.util.Vector;

import oracle.sql.CLOB;

public class OracleObjectDataAccess implements IObjectDataAccess{

	/**
	 * One logger shared by all instances; SQL errors are written here before being rethrown as
	 * data access exceptions.
	 */
	private static ILog logger = LogFactory.getCoreLog(OracleObjectDataAccess.class.getName());
    /**
     * Shared by every method below; it stays null after the no-argument constructor until
     * setConexion or kk2 assigns it.
     */
    Connection conexion;
    /**
     * Compared with the upper-cased column type name in executeQuery, so that CLOB columns are
     * read through getClob rather than getString.
     */
    private static final String TYPE_CLOB = "CLOB";
    

	public OracleObjectDataAccess(Connection mi_conexion){
		setConexion(mi_conexion);
	}
	
	/**
	 * Leaves conexion null, so setConexion must be called first. Commit, rollback and closeCnx use
	 * the field directly, and the prepare helpers return null without it.
	 */
	public OracleObjectDataAccess(){
		
	}
	
	/**
	 * Commits the work pending on the connection; a SQLException is printed and its message is
	 * carried in an ErrorDataAccess.
	 */
	public void commit() throws ErrorDataAccess{
		try {
			conexion.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	} 
	
	public void closeCnx() throws ErrorDataAccess{
		try {
			conexion.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	} 
	public void rollback() throws ErrorDataAccess{
		try {
			conexion.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	} 

	
	/**
	 * Runs an already prepared insert, update or delete and returns the affected row count,
	 * closing the statement in every case, including failure.
	 */
	public int executeUpdate(PreparedStatement sentenciaInsert) throws ErrorDataAccess, DataExistException{
		int result;
		try{
			result = sentenciaInsert.executeUpdate();
		} catch( SQLException e){
			// Oracle messages begin with a code such as "ORA-00001: ...", so characters 4 to 8
			// hold the five-digit number. The code 00001, a unique constraint violation, becomes
			// DataExistException, and any other code becomes ErrorDataAccess.
			String errorOracle = e.getMessage();
			logger.debug("Error Oracle"+ errorOracle);
			// ORA-00001: violación de restricción única
			if(errorOracle.substring(4, 9).equals("00001"))
				throw new DataExistException(errorOracle);
			else
				throw new ErrorDataAccess(errorOracle);
		}finally {
		        // A failure while closing is ignored, so the outcome stays the row count or the
		        // exception already raised.
		        try {
		                sentenciaInsert.close();
		        }
		        catch (SQLException e) {
		        }
		}
		return result;
		
	}
	
	/**
	 * A null parameter vector means the SQL is prepared with no bindings.
	 */
	public int insert(String sentencia) throws ErrorDataAccess, DataExistException {
        int result = insert(sentencia, null);
        return result;
    }
	
	/**
	 * Prepares and binds the statement, then delegates to executeUpdate, so a duplicate key
	 * surfaces to the caller as DataExistException.
	 */
	public int insert(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
		PreparedStatement sentenciaInsert = null;
		int result;
		try {
			sentenciaInsert = ActualizacionAPreparar(sentencia, parametros);
			result = executeUpdate(sentenciaInsert);			
		}finally {
		        try {
		                if (sentenciaInsert != null)
		                sentenciaInsert.close();
		        }
		        catch (SQLException e) {
		        }
		}
		return result;
	}
	
	/**
	 * Same path as insert: a delete is just another executeUpdate, so the result is the number of
	 * rows removed and may be zero.
	 */
	public int delete(String sentencia) throws ErrorDataAccess, DataExistException {
        int result = delete(sentencia, null);
        return result;
    }
	
	public int delete(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
		PreparedStatement sentenciaDelete = null;
		int result;
		try {
			sentenciaDelete = ActualizacionAPreparar(sentencia, parametros);
			result = executeUpdate(sentenciaDelete);
		}finally {
		        try {
		                if (sentenciaDelete != null)
		                sentenciaDelete.close();
		        }
		        catch (SQLException e) {
		        }
		}
		return result;
	}
	
	/**
	 * Flattens every row into one list of column values in row order. For example, 2 rows by 3
	 * columns yield 6 entries, with row r, column c at index r*3+c, both counted from 0. An empty
	 * result throws DataNotExistException instead of returning an empty list.
	 */
	public ArrayList executeQuery(PreparedStatement sentencia) throws ErrorDataAccess, DataNotExistException {
		ArrayList Vresultado = new ArrayList();
		try {   
			ResultSet resultado = sentencia.executeQuery();
			while (resultado.next()) {
				// Metadata is fetched on each row but describes the same columns every time.
				ResultSetMetaData rsMetaData=  resultado.getMetaData();
				int num_campos = rsMetaData.getColumnCount();
				for (int i=1; i<=num_campos;i++){
					if (rsMetaData.getColumnTypeName(i).toUpperCase().equals(TYPE_CLOB)){
						Clob clob = resultado.getClob(i);
						if (clob!=null){
							// The CLOB length is narrowed to int and read in full from position 1,
							// since Clob positions start at 1. A null CLOB is stored as an empty
							// string, while other null columns stay null through getString.
							int longitud = (int)clob.length();
							String texto = clob.getSubString(1, longitud);
							Vresultado.add(texto);
						
						}
						else
							Vresultado.add("");
					}
					else
						Vresultado.add(resultado.getString(i));	
				}

			}
			if (Vresultado.size() == 0){
				throw new DataNotExistException();
			}
			else{
				return Vresultado;
			}
		}catch (SQLException e){
			// The ResultSet is not closed here; closing the statement in the caller closes it as
			// well.
			logger.error("ERROR FIND"+ e.toString());	
			throw new ErrorDataAccess(e.getMessage());
		}
	}
	

	/**
	 * Returns the live ResultSet without reading it, so the statement must stay open while the
	 * caller iterates, because closing it closes the ResultSet too. Any exception, not only
	 * SQLException, becomes ErrorDataAccess.
	 */
	public ResultSet getResultSet(PreparedStatement sentencia)  throws ErrorDataAccess{
		ResultSet resultado;
		resultado=null;
		try {   
			resultado = sentencia.executeQuery();
		}
        catch (Exception e) {
			logger.error("ERROR FIND"+e.toString());	
			throw new ErrorDataAccess(e.getMessage());
        }
        return resultado;

	}	
	
	public ArrayList find(String query) throws ErrorDataAccess, DataNotExistException {
	    return find(query, null);
	}
	
	/**
	 * A query with no rows passes on DataNotExistException from executeQuery, after the finally
	 * block has closed the statement.
	 */
	public ArrayList find(String query, Vector parametros)throws ErrorDataAccess, DataNotExistException {
		PreparedStatement sentenciaFind = null;
		ArrayList result;
		try{
			sentenciaFind = ActualizacionAPreparar(query, parametros);			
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

	public int update(String sentencia) throws ErrorDataAccess, DataExistException {
		int num_filas_actualizadas = update(sentencia, null);
		return num_filas_actualizadas;
	}
	
	/**
	 * Unlike insert and delete, a failure while closing the statement is logged and thrown as
	 * ErrorDataAccess. If it happens while an earlier exception is propagating, the close error is
	 * the one the caller receives.
	 */
	public int update(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
	    int num_filas_actualizadas = 0;
	    PreparedStatement sentenciaUpdate = null;
	    
	    try {
	        sentenciaUpdate = ActualizacionAPreparar(sentencia, parametros);
	    	num_filas_actualizadas = executeUpdate(sentenciaUpdate);
	    } finally {
	        try {
	            if (sentenciaUpdate != null)
	            sentenciaUpdate.close();
	        } catch (SQLException ee){
	        	logger.error("BAse de DAtos"+ee);	
        		throw new ErrorDataAccess(ee.getMessage());
	        }
	    }
	    return num_filas_actualizadas;
	}
	
	/**
	 * Prepares and binds a query but, unlike ActualizacionAPreparar, rethrows SQLException
	 * unchanged. Element 0 of the vector binds to placeholder 1, and so on. Returns null when no
	 * connection is set; other exceptions are only logged, so the statement returned may have only
	 * some parameters bound.
	 */
	public PreparedStatement ConsultaAPreparar(String queryConsulta,
			Vector parametros) throws SQLException {
		//declaración de variables.
		PreparedStatement pstmt = null;
		try{
			//Siempre que nos pasen un objeto connection, se prepara la sentencia.
			if (conexion != null) {
				pstmt = conexion.prepareStatement(queryConsulta);
				//Si hay parámetros, se recorre el vector de parámetro y se sustituyen los 
				//posibles nombres de variables por valores.
				if (parametros != null) {

    				/*And, at long last, we loop through and set another preparedstatement
    				element for each parameter...
    				*/
    				
    				for (int i = 0; i < parametros.size(); i++) {
    					// A bare null carries no SQL type, so a typed setNull is used; the DATE
    					// type is applied to every null, whatever the column.
    					if(parametros.elementAt(i)==null)
    						pstmt.setNull(i + 1,java.sql.Types.DATE);  
    					else
							pstmt.setObject(i + 1, parametros.elementAt(i));
    				}
				}
    		}	  		
		} 
		catch(SQLException sqle){
			logger.error("Error preparando consulta ["+queryConsulta+"] con excepcion SQL: "+sqle);
			throw sqle;
		} 
		catch(Exception e){
			logger.error("Error preparando consulta ["+queryConsulta+"] con excepcion: "+e);
		}
		return pstmt;
		
	}
	
	/**
	 * Same binding rules as ConsultaAPreparar, but a SQLException is wrapped in ErrorDataAccess
	 * with the driver message. Insert, delete, update and find depend on this because they do not
	 * declare SQLException.
	 */
	public PreparedStatement ActualizacionAPreparar(String queryConsulta, Vector parametros) throws ErrorDataAccess {
		//declaración de variables.
		PreparedStatement pstmt = null;
		try{
            
			//Siempre que nos pasen un objeto connection, se prepara la sentencia.
			if (conexion != null) {
				pstmt = conexion.prepareStatement(queryConsulta);
				//Si hay parámetros, se recorre el vector de parámetro y se sustituyen los 
				//posibles nombres de variables por valores.
				if (parametros != null) {

    				/*And, at long last, we loop through and set another preparedstatement
    				element for each parameter...
    				*/
    				
    				for (int i = 0; i < parametros.size(); i++) {
    					if(parametros.elementAt(i)==null)
    						pstmt.setNull(i + 1,java.sql.Types.DATE);  
    					else
							pstmt.setObject(i + 1, parametros.elementAt(i));
    				}
				}
    		}
            
		}
		catch(SQLException sqle){
			logger.error("Error preparando consulta con excepcion: " + sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
			
		}
		catch(Exception e){
			logger.error("Error preparando consulta con excepcion: " + e);
		}
		return pstmt;
	}
	
	/**
	 * Runs an insert or update whose OracleCLOB parameters are first written into session
	 * temporary CLOBs and then bound. Other values bind as in ActualizacionAPreparar, with null
	 * sent as DATE NULL. parametros must not be null. Every SQLException, including a unique-key
	 * violation, becomes ErrorDataAccess here.
	 */
	public int insertUpdateClob(String sentencia, Vector parametros) throws ErrorDataAccess, DataExistException {
		CallableStatement cs = null;
	      PreparedStatement ps = null;
	      Vector temporales = new Vector();
	      try {
	       // Se crea un CLOB temporal de sesión para volcar los valores OracleCLOB
	       cs = conexion.prepareCall(" begin DBMS_LOB.CREATETEMPORARY(?, TRUE,DBMS_LOB.SESSION); end;");
	      
	       // The anonymous block returns the new temporary LOB through out parameter 1; running it
	       // once before the loop provides the LOB for the first CLOB parameter.
	       cs.registerOutParameter(1,java.sql.Types.CLOB);
	       cs.execute();
	       
	       ps = conexion.prepareStatement(sentencia);
	       for(int x = 0; x<parametros.size();x++) {
	          if (parametros.get(x)==null) {
	        	  		ps.setNull(x+1,java.sql.Types.DATE);  
	          } else if (parametros.get(x) instanceof OracleCLOB) {
	             // cada parámetro CLOB con su propio CLOB temporal
	             if (temporales.size() > 0)
	                cs.execute();
	             // Each further OracleCLOB re-runs the block to get a fresh LOB. For example, with
	             // [text, clobA, null, clobB] the block runs before the loop for clobA and again
	             // at index 3 for clobB, while index 2 binds DATE NULL. The WebLogic wrapper is
	             // unwrapped to the driver's oracle.sql.CLOB, the class on which putString is
	             // called.
	             CLOB clob = (CLOB)((weblogic.jdbc.wrapper.Clob) cs.getClob(1)).getVendorObj();
	             // Recorded so the finally block can free every temporary LOB once the statement
	             // has run.
	             temporales.add(clob);
	             // Writes the whole text starting at offset 1, the first LOB position.
	             clob.putString(1L, ((OracleCLOB)parametros.get(x)).getValor());
	             ps.setObject(x+1,clob);
	          } else {
	             ps.setObject(x+1,parametros.get(x));
	          }
	          
	       }
	       int result = ps.executeUpdate();
	       
	       return result;
		}
		catch(SQLException sqle){
			logger.error("Error preparando consulta con excepcion: " + sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		}
		finally {
	        // Temporary LOBs are freed first, then the callable and prepared statements are
	        // closed; SQLExceptions raised while doing so are ignored.
	        try {
	        	  // se liberan los CLOB temporales de la sesión
	        	  for (int x = 0; x < temporales.size(); x++)
	        	     ((CLOB) temporales.get(x)).freeTemporary();
	        	  if (cs != null)
	        	  cs.close();
	        	  if (ps != null)
	        	  ps.close();
		        }
		        catch (SQLException e) {
		        }
	    }	
		
	}
	
	/**
	 * Runs a stored procedure with positional inputs and no result. Every failure during
	 * preparation, execution or closing is logged in detail and rethrown as an ErrorDataAccess
	 * without a message.
	 */
	public void ejecutaProcedimiento(String sentencia, Vector parametros) throws ErrorDataAccess {
		CallableStatement sentenciaCallable = null;
		try {
			
			sentenciaCallable = CallableAPreparar(sentencia, parametros);
			executeCallable(sentenciaCallable);
		}
		catch (SQLException sqle){
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: " + sqle);
			logger.error("codigo de error: "+ sqle.getErrorCode());
			throw new ErrorDataAccess();
		}
		catch(Exception e){
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: " + e+" "+e.getMessage());
			throw new ErrorDataAccess();
		}
		finally {
	        try {
	        	  if (sentenciaCallable != null)
	        	  sentenciaCallable.close();
	        	  
		        }
		        catch (SQLException sqle) {
					logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: " + sqle);   	  
					throw new ErrorDataAccess();	        	  
		        }
	    }	
		
	}	
	
	/**
	 * Logs and rethrows, leaving the caller to decide how the SQLException is wrapped.
	 */
	private void executeCallable(CallableStatement sentenciaCallable) throws SQLException {
		try{
			sentenciaCallable.execute();
		} catch( SQLException sqle){
			logger.error("Error ejecutando procedimiento con excepcion: " + sqle);
			throw sqle;
		}
	}
	
	/**
	 * Prepares a call with the same positional binding and null-as-DATE rule as
	 * ActualizacionAPreparar, and returns null when no connection is set.
	 */
	private CallableStatement CallableAPreparar(String sentencia, Vector parametros) throws ErrorDataAccess {
		//declaración de variables.
		CallableStatement cstmt = null;
		try{
            //Siempre que nos pasen un objeto connection, se prepara la sentencia.
			if (conexion != null) {
				cstmt  = conexion.prepareCall(sentencia);
				//Si hay parámetros, se recorre el vector de parámetro y se sustituyen los 
				//posibles nombres de variables por valores.
				if (parametros != null) {
    				/*And, at long last, we loop through and set another preparedstatement
    				element for each parameter...
    				*/
    				
    				for (int i = 0; i < parametros.size(); i++) {
    					if(parametros.elementAt(i)==null)
    						cstmt.setNull(i + 1,java.sql.Types.DATE);
    					else
							cstmt.setObject(i + 1, parametros.elementAt(i));
    				}
				}
    		}
		}
		catch(SQLException sqle){
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: " + sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		}
		catch(Exception e){
			logger.error("CallableAPreparar: Error preparando consulta con excepcion: " + e);
		}
		return cstmt;
	}
	
	/**
	 * Binds the inputs, then reads one VARCHAR out parameter placed right after them. With two
	 * inputs, the call needs three placeholders and the result is read from position 3. parametros
	 * must be non-null, because its size is taken before anything else.
	 */
	public Object ejecutaProcedimientoSalida(String sentencia, Vector parametros) throws ErrorDataAccess {
		int posOut = parametros.size() + 1;
		CallableStatement sentenciaCallable = null;
		Object param_salida = null;
		try {
			sentenciaCallable = CallableAPrepararSalida(sentencia, parametros);
			executeCallable(sentenciaCallable);
			param_salida = sentenciaCallable.getObject(posOut);
		}
		catch (SQLException sqle){
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: " + sqle + " " + sqle.getMessage());
			throw new ErrorDataAccess();
		}
		catch(Exception e){
			logger.error("ejecutaProcedimiento: Error preparando consulta con excepcion: " + e + " " + e.getMessage());
			throw new ErrorDataAccess();
		}
		finally {
	        try {
	        	  if (sentenciaCallable != null)
	        	  sentenciaCallable.close();
	        	  
		        }
		        catch (SQLException sqle) {
					logger.error("Error preparando consulta con excepcion: " + sqle);   	  
					throw new ErrorDataAccess();	        	  
		        }
	    }
		return param_salida;
	}	
	
	/**
	 * Like CallableAPreparar, plus registration of a trailing out parameter.
	 */
	private CallableStatement CallableAPrepararSalida(String sentencia, Vector parametros) throws ErrorDataAccess {
		//declaración de variables.
		CallableStatement cstmt = null;
		// The counter lives outside the loop so that, after binding n inputs, it equals n and the
		// out parameter goes at n+1, matching posOut. With a null vector, no out parameter is
		// registered.
		int i = 0;
		try{
            //Siempre que nos pasen un objeto connection, se prepara la sentencia.
			if (conexion != null) {
				cstmt  = conexion.prepareCall(sentencia);
				//Si hay parámetros, se recorre el vector de parámetro y se sustituyen los 
				//posibles nombres de variables por valores.
				if (parametros != null) {
    				/*And, at long last, we loop through and set another preparedstatement
    				element for each parameter...
    				*/
    				
    				for (i = 0; i < parametros.size(); i++) {
    					if(parametros.elementAt(i)==null)
    						cstmt.setNull(i + 1,java.sql.Types.DATE);
    					else
							cstmt.setObject(i + 1, parametros.elementAt(i));
    				}
    				// El parámetro de salida va tras los de entrada
    				cstmt.registerOutParameter(i + 1, java.sql.Types.VARCHAR);
				}
    		}
		}
		catch(SQLException sqle){
			logger.error("Error preparando consulta con excepcion : " + sqle);
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);
		}
		catch(Exception e){
			logger.error("Error preparando consulta con excepcion : " + e);
		}
		return cstmt;
	}
	
	public Connection getConexion(){
		return conexion;
	}
	/**
	 * Replaces the connection used by all later calls; the previous one is not closed.
	 */
	public void setConexion(Connection connection){
		conexion = connection;
	}
	/**
	 * Assigns the connection exactly as setConexion does.
	 */
	@Override
	public void kk2(Connection connection) {
		conexion = connection;

		
	}
}
