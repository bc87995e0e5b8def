/*
 * Static helpers that turn JDBC query results into Vectors, arrays and Hashtables of strings, and
 * fetch the next value of an Oracle sequence. The row readers call next until the ResultSet is
 * exhausted, except dameHashFromQuery, which reads only the row the cursor already points to. None
 * of them closes the ResultSet or the connection, so the caller keeps ownership of both.
 */
package com.zaldevik.core.dataAccess.oracle;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class UtilidadesBD {
	
	
	private static ILog logger = LogFactory.getCoreLog(UtilidadesBD.class.getName());
	
	/**
	 * Selects NEXTVAL from the named sequence through an OracleObjectDataAccess on the caller's
	 * connection. find returns a flat list whose first element is the value as text, which is
	 * parsed to long. Any failure, such as an unknown sequence or no row, is logged and 0 is
	 * returned.
	 */
	public static long obtenerProximoValor(String nombreSecuencia, Connection conexion){
		long valor = 0;
		StringBuffer sql = new StringBuffer();
		ArrayList rs = null;
		String siguienteCodigoString = "";
		try{
			// The sequence name is joined into the SQL text, because an identifier cannot be a
			// bind value, so it must be a plain sequence name.
			sql.append("SELECT " + nombreSecuencia + ".NEXTVAL SIGUIENTE FROM DUAL ");
			
			OracleObjectDataAccess Oodt = new OracleObjectDataAccess(conexion);
			
		rs = Oodt.find(sql.toString());
		

		if (rs!=null) {
			valor = Long.parseLong((String)rs.get(0));
		}

			
		}catch (Exception e){

			logger.error("ERROR AL CALCULAR EL SIGUIENTE CODIGO: "+e);
		}	
		
		return valor;
	}
	
	/**
	 * Returns one Object[] per row of getString values, preceded by a row of column labels when
	 * etiquetaONo is true. For example, 3 rows of 2 columns give 4 elements with labels or 3
	 * without. On any exception, the trace is printed and the rows read so far are returned.
	 */
	public static Object[] dameArray2DFromQuery(ResultSet rset,boolean etiquetaONo) {
		Vector vectorDeVectores = new Vector();
		try{
			ResultSetMetaData metaData = rset.getMetaData();
			 int numCols = metaData.getColumnCount();
			Vector fila=new Vector();
			// recogo etiquetas
			if (etiquetaONo) {
				for (int i = 0; i < numCols; i++) {
					fila.addElement(metaData.getColumnLabel(i+1));
				}
				vectorDeVectores.addElement(fila.toArray());
			}
			// obtengo datos
			while (rset.next()) {
				fila=new Vector();
				for (int i = 0; i < numCols; i++) {
					fila.addElement(rset.getString(i+1));
				}
				vectorDeVectores.addElement(fila.toArray());
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return vectorDeVectores.toArray();
	}
	/**
	 * Unlike dameArray2DFromQuery, each element is a Vector rather than an Object[], and values
	 * come from getObject().toString(), with nulls kept.
	 */
	public static Object[] dameArrayFromQuery(ResultSet rset,boolean etiquetaONo) {
		return dameVectorFromQuery(rset,etiquetaONo).toArray();
	}
	
	/**
	 * Maps each column name of the current row to its value as text. Null columns are left out
	 * because Hashtable rejects null values. Returns null for a null ResultSet.
	 */
	public static Hashtable dameHashFromQuery(ResultSet rset) throws Exception {
		Hashtable hashResultado = new Hashtable();
		if (rset!=null){
			ResultSetMetaData rsMetaData=  rset.getMetaData();
			int numColumnas= rsMetaData.getColumnCount();
			for (int i=1;i<= numColumnas; i++){
				String nombreColumna= rsMetaData.getColumnName(i);
				int tipoDato=rsMetaData.getColumnType(i);
				Object dato= rset.getObject(nombreColumna);
				if(dato!=null)
					hashResultado.put(nombreColumna,dato.toString() );
			}
			return hashResultado;
		}else
			return null;
	}
	
	/**
	 * Builds one Hashtable per remaining row under the same rules as dameHashFromQuery; a result
	 * with no rows gives an empty Vector.
	 */
	public static Vector dameVectorDeHash(ResultSet rset) throws Exception {
		Vector vectorDeHash = new Vector();
		ResultSetMetaData metaData = rset.getMetaData();
		int numCols = metaData.getColumnCount();
		if (rset!=null){
			ResultSetMetaData rsMetaData=  rset.getMetaData();
			int numColumnas= rsMetaData.getColumnCount();
			String[] nombreColumnas= new String[numColumnas];
			int[] tipoDatos= new int[numColumnas];
			// Column names are read once from the metadata and reused as lookup keys for every
			// row.
			for (int i=1;i<= numColumnas; i++){
				tipoDatos[i-1]=rsMetaData.getColumnType(i);
				nombreColumnas[i-1]= rsMetaData.getColumnName(i);
			}
			while (rset.next()){
				Hashtable hashResultado = new Hashtable();
				for (int i=1;i<= numColumnas; i++){
					Object dato= rset.getObject(nombreColumnas[i-1]);
					if(dato!=null)
						hashResultado.put(nombreColumnas[i-1],dato.toString() );
				}
				vectorDeHash.addElement(hashResultado);
			}
			return vectorDeHash;
		}else
			return vectorDeHash;
	}
	
	
	
	/**
	 * Indexes rows by the text of column Key, counted from 1. With Key 1 and rows (10,A), (10,B),
	 * (20,C), the result maps 10 to the A row and 20 to the C row, because the first row seen for
	 * a key wins.
	 */
	public static Hashtable dameHashDeHash(ResultSet rset, int Key) throws Exception {
		Hashtable hashDeHash = new Hashtable();
		ResultSetMetaData metaData = rset.getMetaData();
		int numCols = metaData.getColumnCount();
		if (rset!=null){
			ResultSetMetaData rsMetaData=  rset.getMetaData();
			int numColumnas= rsMetaData.getColumnCount();
			String[] nombreColumnas= new String[numColumnas];
			int[] tipoDatos= new int[numColumnas];
			for (int i=1;i<= numColumnas; i++){
				tipoDatos[i-1]=rsMetaData.getColumnType(i);
				nombreColumnas[i-1]= rsMetaData.getColumnName(i);
			}
			while (rset.next()){
				Hashtable hashResultado = new Hashtable();
				for (int i=1;i<= numColumnas; i++){
					Object dato= rset.getObject(nombreColumnas[i-1]);
					if(dato!=null)
						hashResultado.put(nombreColumnas[i-1],dato.toString() );
				}
				if(!hashDeHash.containsKey(rset.getObject(nombreColumnas[Key-1]).toString()))
					hashDeHash.put(rset.getObject(nombreColumnas[Key-1]).toString(),hashResultado);
			}
			return hashDeHash;
		}else
			return hashDeHash;
	}
	
	/**
	 * Builds a Vector of row Vectors holding each value's toString, with nulls kept as null
	 * entries so positions still match columns; an optional first row holds the column labels.
	 * Exceptions are printed and the partial result is returned.
	 */
	public static Vector dameVectorFromQuery(ResultSet rset,boolean etiquetaONo) {
		
		Vector vectorDeVectores = new Vector();
		try{
			ResultSetMetaData metaData = rset.getMetaData();
			int numCols = metaData.getColumnCount();
			
			int[] tipoDato = new int[numCols];
			for (int i=1; i<= numCols; i++)
	        {
	            tipoDato[i-1] = metaData.getColumnType(i);
	        }
			Vector fila=new Vector();
			// recogo etiquetas
			if (etiquetaONo) {
				for (int i = 0; i < numCols; i++) {
					fila.addElement(metaData.getColumnLabel(i+1));
				}
				vectorDeVectores.addElement(fila);
			}
			// obtengo datos
			while (rset.next()) {
				fila=new Vector();
				for (int i=1; i<= numCols; i++)
				{  
					Object dato= rset.getObject(i);
					if (dato!=null){
						fila.addElement(dato.toString() );
					}else{
						fila.addElement(null);
					}
				}
				vectorDeVectores.addElement(fila);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return vectorDeVectores;
	}
}
