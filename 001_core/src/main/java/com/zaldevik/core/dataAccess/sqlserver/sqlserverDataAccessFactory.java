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
 * Clase <code>sqlserverDataAccessFactory</code> implementacion
 * de un acceso a datos para objetos basados en un DAO de sqlserver
 */
public class sqlserverDataAccessFactory extends DataAccessFactory {

	public static final String WEBLOGIC_DATASOURCE = ".datasource";
	public static final String PROTOCOLO_DS = "t3";

	//settings
	private String protocolo;
	private String weblogicURL;
	private String puerto;	
	private String providerURL;
	private String virtualName;

	DataSource ds;
	private static ISettings is = SettingsSingleton.getInstance();

	//logger
	private static ILog logger = LogFactory.getCoreLog(sqlserverDataAccessFactory.class.getName());
	


  /**
  * Especificando datos del Datasource:
  * @param host
  * @param port
  * @param virtual_name
  */
  
  public void setFuenteDatos(String host, String port, String virtual_name) 
  throws SQLException {
	  
	try{
		
		protocolo=PROTOCOLO_DS;
		weblogicURL=host;
        puerto=port;
        virtualName=virtual_name;
		
		// El datasource se obtiene del localizador de servicios
		IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();
		ds=isl.getDataSource(virtualName);
		
        }
        catch (Exception e ){
	logger.error("ERROR DE BASE DE DATOS");
	throw new SQLException(e.getMessage());
	}
	}

   /**
    * Metodo para conectar a la base de datos
    * @return conexion a la base de datos
    */
   public Connection conectar() throws  ClassNotFoundException{
		Connection mi_cnx=null;
	   
		Statement stmt = null;
		try {

			logger.debug(new StringBuffer("asdf").append(ds.toString()).toString());
			mi_cnx=ds.getConnection();
			
			mi_cnx.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);

			
			mi_cnx.setAutoCommit(false);
			
			stmt = mi_cnx.createStatement();
			
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error(new StringBuffer("ERROR SQL SERVER AL CONECTAR: ").append(e.getMessage()).toString());
		}
		finally {   
			if (stmt != null) {   
				try { 
					stmt.close();   
				} catch (SQLException e) {   
					e.printStackTrace();   
				}   
				stmt = null;   
			}   
		}

		return mi_cnx;
	}


   /**
    * Metodo para desconectar a la base de datos
    */
   public void desconectar(Connection mi_cnx) {
	   
 		try {
   			if (mi_cnx != null) {
   				mi_cnx.close();
   				mi_cnx=null;
   			}
   		}
   		catch (Exception e) {
			logger.debug(new StringBuffer("ResourceData "+" DESCONECTAR : ").append(e.getMessage()).toString());
   		}  
   	}

   
	public String getProtocolo() {
		return protocolo;
	}
	
	public String getPuerto() {
		return puerto;
	}

                   
   
	public String getWeblogicURL() {
	    return weblogicURL;
	}
	
	public void setProtocolo(String string) {
		protocolo = string;
	}

	public void setPuerto(String string) {
		puerto = string;
	}

	public void setWeblogicURL(String string) {
	    weblogicURL = string;
	 }


	public int setDateFormat(Statement stmt, String formatoFechas) throws SQLException {
		
		// Las comillas simples se duplican para no cerrar el literal
		String sql = new StringBuffer("alter session set NLS_DATE_FORMAT = '").append(String.valueOf(formatoFechas).replace("'", "''")).append("'").toString();
		return ejecutarActualizacion(stmt, sql) ;
		
	}

	public int setIdioma(Statement stmt, String idioma) throws SQLException {
		
		// Las comillas simples se duplican para no cerrar el literal
		String sql = new StringBuffer("alter session set nls_language = '").append(String.valueOf(idioma).replace("'", "''")).append("'").toString();
		return ejecutarActualizacion(stmt, sql) ;

	}
	
	public int ejecutarActualizacion(Statement stmt, String sql) throws SQLException {
		
		return stmt.executeUpdate( sql );
	}


	public IObjectDataAccess getObjectDataAccess() {
		
		sqlserverObjectDataAccess Oodt = new sqlserverObjectDataAccess();
		return Oodt;
	}

	public String getProviderURL() {
		return providerURL;
	}

	public void setProviderURL(String string) {
		providerURL = string;
	}

    
    public ResultSetMetaData getResultSetMetaData(ResultSet rs) throws SQLException
    {
        ResultSetMetaData rsMetaData=rs.getMetaData();
        
        return rsMetaData;
    }


	public void commit(Connection bdConexion) throws ErrorDataAccess {
		try{
			bdConexion.commit();
		}  
		catch(SQLException e){
			throw new ErrorDataAccess(e.getMessage());
		} 
	}

	public void rollback(Connection bdConexion) throws ErrorDataAccess {
		try{
			bdConexion.rollback();
		}
		catch(SQLException e){
			throw new ErrorDataAccess(e.getMessage());
		}
	}
    
}
