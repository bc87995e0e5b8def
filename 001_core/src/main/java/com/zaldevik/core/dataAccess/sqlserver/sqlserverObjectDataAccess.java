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
import java.util.ArrayList;
import java.util.Vector;

/**
 * Clase con el SQL espefico de Sql Server.
 *
 */
public class sqlserverObjectDataAccess implements IObjectDataAccess{
		  
	private static ILog logger = null;
	private final static String TYPE_CLOB = "CLOB";
	
	Connection conexion=null;
	
	static {
	logger = LogFactory.getCoreLog(sqlserverObjectDataAccess.class.getName());
	}
	
	/** 
	 *Constructor de la clase
	 * @param mi_conexion correspondiente a la conexión de la base de datos
	 * 
	 */
	public sqlserverObjectDataAccess(Connection mi_conexion){
		this.setConexion(mi_conexion);
	}
	
	/** 
	 *Constructor de la clase
	 * 
	 */
	public sqlserverObjectDataAccess(){
	}
	/**
	 * @throws ErrorDataAccess 
	 * 
	 */
	public void commit() throws ErrorDataAccess{
		try{
			conexion.commit();
		}catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	}
	/**
	 * @throws ErrorDataAccess 
	 * 
	 */
	public void closeCnx() throws ErrorDataAccess{
		try{
			conexion.close();
		}catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	}
	
	/**
	 * @throws ErrorDataAccess 
	 * 
	 */
	public void rollback() throws ErrorDataAccess{
		try{
			conexion.rollback();
		}catch (SQLException e) {
			e.printStackTrace();
			throw new ErrorDataAccess(e.getMessage());
		}
	}
	
	public int executeUpdate(PreparedStatement sentenciaInsert) throws ErrorDataAccess,DataExistException {

		int result =-1;
		
		try {
			// Ejecutar la sentencia INSERT
			result=sentenciaInsert.executeUpdate();
		}catch (SQLException e) {
			String errorSqlServer = e.getMessage();
			logger.debug(new StringBuffer().append("Error Sql Server").append(errorSqlServer).toString());
			if (errorSqlServer.substring(4,9).equals("00001")) {
				throw new DataExistException(errorSqlServer);
			} else {
				throw new ErrorDataAccess(errorSqlServer);
			}
		}finally{
			try{
				sentenciaInsert.close();
			}catch (SQLException ee) {
			}
		}
		return result;
	}	
	/**
	 * @param sentencia
	 * @return int
	 * @throws ErrorDataAccess 
	 * @throws DataExistException 
	 */
	public int insert(String sentencia) throws ErrorDataAccess,DataExistException{
		
		int result=0; 
		
		result=insert(sentencia, null);
		
		return result;
	}
	
	/**
	 * @param sentencia
	 * @return int
	 * @throws ErrorDataAccess 
	 * @throws DataExistException 
	 */
	public int insert(String sentencia,Vector parametros) throws ErrorDataAccess,DataExistException{
		PreparedStatement sentenciaInsert = null;
		int result=0;
		try{
		sentenciaInsert = ActualizacionAPreparar(sentencia, parametros);
		
		// Ejecutar la sentencia INSERT
		result=executeUpdate(sentenciaInsert);
		}finally{
			try{
				if (sentenciaInsert!= null)
					sentenciaInsert.close();
				}catch (SQLException ee) {
				}
		}
		return result;
	}
	
	/**
	 * @param sentencia
	 * @throws ErrorDataAccess 
	 * @throws DataExistException 
	 */
	public int delete(String sentencia) throws ErrorDataAccess,DataExistException{
		
		int result;
		
		result=delete(sentencia, null);
		
		return result;

	}
	
	/**
	 * @param sentencia
	 * @param parametros
	 * @throws ErrorDataAccess 
	 * @throws DataExistException 
	 */
	public int delete(String sentencia,Vector parametros) throws ErrorDataAccess,DataExistException{
		PreparedStatement sentenciaDelete = null;
		int result;
		
		try{
		sentenciaDelete = ActualizacionAPreparar(sentencia, parametros);
		
		// Ejecutar la sentencia DELETE
		result=executeUpdate(sentenciaDelete);
		}finally{
			try{
				if (sentenciaDelete!= null)
					sentenciaDelete.close();
				}catch (SQLException ee) {
				}
		}
		return result;

	}
	

	
	/**
	 * @param sentencia
	 * @return ArrayList
	 * @throws ErrorDataAccess 
	 * @throws DataNotExistException 
	 */
	public ArrayList executeQuery(PreparedStatement sentencia) throws ErrorDataAccess,DataNotExistException{
		
		ArrayList Vresultado = new ArrayList();
		
		try{
			//Se ejecuta el findAll. 
			ResultSet resultado =sentencia.executeQuery();
			
			while (resultado.next()){
				ResultSetMetaData rsMetaData = resultado.getMetaData();
				int num_campos = rsMetaData.getColumnCount();
				
				for (int i=1;i<=num_campos;i++) {
					if (rsMetaData.getColumnTypeName(i).toUpperCase().equals(TYPE_CLOB)) {
						Clob clob = resultado.getClob(i);
						if (clob!=null) {
							int longitud =(int)clob.length();
							Vresultado.add(clob.getSubString(1,longitud));
						} else {
							Vresultado.add("");
						}
					} else {
						Vresultado.add(resultado.getString(i));
					}
				}
			}
			
			if(Vresultado.size()==0)
				throw new DataNotExistException();
			
			return Vresultado;
		}catch (SQLException e) {
			logger.error(new StringBuffer().append("ERROR FIND").append(e.toString()).toString());
			throw new ErrorDataAccess(e.getMessage());
		}
		
	}
	
	
		/**
		 * @param sentencia
		 * @return ResultSet
		 * @throws ErrorDataAccess 
		 */
				public ResultSet getResultSet(PreparedStatement sentencia) throws ErrorDataAccess{

					ResultSet resultado = null;

	    
					try{
					//Se ejecuta el getResultSet. 
						resultado =sentencia.executeQuery();
					}catch (Exception e) {
						logger.error(new StringBuffer().append("ERROR FIND").append(e.toString()).toString());
					}
					return resultado;
				}

	/**
	 * @param query
	 * @return ArrayList
	 * @throws ErrorDataAccess 
	 * @throws DataNotExistException
	 */
	public ArrayList find(String query) throws ErrorDataAccess,DataNotExistException{

		return find(query, null);
		
	}
	
	/**
	 * @param query
	 * @param parametros
	 * @return ArrayList
	 * @throws ErrorDataAccess 
	 * @throws DataNotExistException 
	 */
	public ArrayList find(String query,Vector parametros) throws ErrorDataAccess,DataNotExistException{
		
		PreparedStatement sentenciaFind = null;
		ArrayList result=null;
		try{
		sentenciaFind = ActualizacionAPreparar(query, parametros);
		
		//Se ejecuta el findAll. 
		result= executeQuery(sentenciaFind);
		}finally{
			try{
				if (sentenciaFind!= null)
					sentenciaFind.close();
				}catch (SQLException ee) {
				}
		}
		return result;
		
	}
	
	public int update(String sentencia) throws ErrorDataAccess,DataExistException{
		
		int num_filas_actualizadas=0;
		
		num_filas_actualizadas =update(sentencia, null);
		
		return num_filas_actualizadas;

	}
	
	/**
	 * @param sentencia
	 * @param parametros
	 * @throws ErrorDataAccess 
	 */
	public int update(String sentencia,Vector parametros) throws ErrorDataAccess,DataExistException{
		
		int num_filas_actualizadas=0;
		PreparedStatement sentenciaUpdate = null;
		
		try{
			sentenciaUpdate = ActualizacionAPreparar(sentencia,parametros);
			num_filas_actualizadas = executeUpdate(sentenciaUpdate);
		}finally{
			try{
				if (sentenciaUpdate != null)
					sentenciaUpdate.close();
				}catch(SQLException ee){
					logger.error(new StringBuffer().append("BAse de DAtos").append(ee).toString());
					throw new ErrorDataAccess(ee.getMessage());
				}
		}
			return num_filas_actualizadas;
	}
	
	/**
	 * @param queryConsulta
	 * @param parametros
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement ConsultaAPreparar(String queryConsulta, Vector parametros) throws SQLException {
			
			PreparedStatement pstmt = null;
			
			try{
					if (conexion != null) {
						pstmt = conexion.prepareStatement(queryConsulta);
						if (parametros != null) {

							for (int i = 0; i < parametros.size(); i++) {
								if (parametros.elementAt(i)==null){
									pstmt.setNull(i+1,java.sql.Types.DATE);
								}else{ 
									pstmt.setObject(i+1,parametros.elementAt(i));
								}
							}

						}
					}
			}catch (SQLException sqle) {
				logger.error(new StringBuffer().append("Error preparando consulta [")
						.append(queryConsulta).append("] con excepcion SQL: ").append(sqle).toString());
			}catch (Exception e) {
				logger.error(new StringBuffer().append("Error preparando consulta [").append(queryConsulta)
						.append("] con excepcion: ").append(e).toString());
			}
			return pstmt;
		}
	
	/**
	 * @param queryConsulta
	 * @param parametros
	 * @return PreparedStatement
	 * @throws ErrorDataAccess 
	 */
	public PreparedStatement ActualizacionAPreparar(String queryConsulta, Vector parametros) throws ErrorDataAccess {
			
			PreparedStatement pstmt = null;
			
			try{
					if (conexion != null) {
						pstmt = conexion.prepareStatement(queryConsulta);
						if (parametros != null) {

							for (int i = 0; i < parametros.size(); i++) {
								if (parametros.elementAt(i)==null){
									pstmt.setNull(i+1,java.sql.Types.DATE);
								}else{ 
									pstmt.setObject(i+1,parametros.elementAt(i));
								}
							}

						}
					}
			}catch (SQLException sqle) {
				logger.error(new StringBuffer().append("Error preparando consulta con excepcion: ").append(sqle).toString());
				String errorOracle = sqle.getMessage();
				throw new ErrorDataAccess(errorOracle);	
			}catch (Exception e) {
				logger.error(new StringBuffer().append("Error preparando consulta con excepcion: ").append(e).toString());
			}
			return pstmt;
	}
	/**
	 * @param sentencia
	 * @param parametros
	 * @return int
	 * @throws ErrorDataAccess 
	 * @throws DataExistException 
	 */
	public int insertUpdateClob(String sentencia,Vector parametros) throws ErrorDataAccess, DataExistException {
		
		CallableStatement cs=null;
		PreparedStatement ps=null;
		
		try {
			cs=conexion.prepareCall(" begin DBMS_LOB.CREATETEMPORARY(?, TRUE,DBMS_LOB.SESSION); end;");
			cs.registerOutParameter(1,java.sql.Types.CLOB);
			cs.execute();
			ps=conexion.prepareStatement(sentencia);
			for(int x=0;x<parametros.size();x++) {
				if(parametros.get(x)==null)
					ps.setNull(x+1,java.sql.Types.DATE);
				else
					ps.setObject(x+1,parametros.get(x));
			}
			int result=ps.executeUpdate();
			return result;
		}catch (SQLException sqle) {
			logger.error(new StringBuffer().append("Error preparando consulta con excepcion: ").append(sqle).toString());
			String errorOracle = sqle.getMessage();
			throw new ErrorDataAccess(errorOracle);	
		}  finally{
			try {
				if (cs != null)
					cs.close();
				if (ps != null)
					ps.close();
			}catch(SQLException ee){
				// en el finally, nada que hacer si falla
			}
				
		}
	}

	public Connection getConexion() {
		return conexion;
	}

	public void setConexion(Connection connection) {
		this.conexion = connection;
	}
	public void kk2(Connection connection) {
		this.conexion = connection;
	}
	

}
