package com.zaldevik.core.dataAccess.sqlserver;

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
     * Obtener el nextval del <code>nombreSecuencia</code> dado en el parametro
     * @param nombreSecuencia nombre de la secuencia
     * @param conexion conexion a usar para obtener el valor de la secuencia
     * @return siguienteCodigo valor de la secuencia
     */
    public static long obtenerProximoValor(String nombreSecuencia, Connection conexion) {
        long valor = 0;
        StringBuffer sql = new StringBuffer();
        ArrayList rs = null;
        String siguienteCodigoString = "";
        try {
            sql.append(
            		new StringBuffer("SELECT ")
	            		.append(nombreSecuencia)
	            		.append(".NEXTVAL SIGUIENTE FROM DUAL ")
	        			.toString());
            sqlserverObjectDataAccess Oodt = new sqlserverObjectDataAccess(conexion);
            rs = Oodt.find(sql.toString());
            if (rs != null) {
                valor = Long.parseLong((String) rs.get(1));
            }
        } catch (Exception e) {
        	logger.error(new StringBuffer("ERROR AL CALCULAR EL SIGUIENTE CODIGO: ").append(e).toString());
        }
        return valor;
    }    

// ****************************CONVERTIR RESULSET EN ARRAY2D ************************************************************/
    /**
     * Método que transforma un rseult set en un array de 2 dimensiones:
     * Si etiquetaONo = true entonces la primera fila contiene las etiquetas de las columnas.
     * Si etiquetaONo = false no se agregan encabezados.
     *
     * @return object
     * @param rset ResultSet
     * @param etiquetaONo boolean
     */
    public static Object[] dameArray2DFromQuery(ResultSet rset,boolean etiquetaONo){

        Vector vectorDeVectores = new Vector();
        try{
            ResultSetMetaData metaData=rset.getMetaData();
            int numCols = metaData.getColumnCount();
            //Asume que el primer renglon tienen los encabezados del Rset
            Vector fila = new Vector();
            if ( etiquetaONo == true){
                for (int i=0; i<numCols; i++){
                   fila.addElement(metaData.getColumnLabel(i+1));
                }
                vectorDeVectores.addElement(fila.toArray());
            }

            while (rset.next()) {
                fila = new Vector();
                 for (int i=0; i<numCols; i++){
                fila.addElement(rset.getString(i + 1));
              }
              vectorDeVectores.addElement(fila.toArray());
           }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return vectorDeVectores.toArray();
    }
// ****************************CONVERTIR RESULSET EN ARRAY ************************************************************/
    /**
     * Método que transforma un rseult set en un Array unidimensional:
     * Si etiquetaONo = true entonces el primer elemento contiene las etiquetas de las columnas.
     * Si etiquetaONo = false no se agregan encabezados.
     *
     * @return object
     * @param rset ResultSet
     * @param etiquetaONo boolean
     */
    public static Object[]  dameArrayFromQuery(ResultSet rset,boolean etiquetaONo){
        return dameVectorFromQuery(rset,etiquetaONo).toArray();
    }

    
    /**
     * Retorna un Hashtable con los datos que contiene <code>rset</code>
     * @param rset El resultset con el cual se creará el hashtable
     * @return Hashtable con los datose el resultset
     * @throws java.lang.Exception
     */
    public static Hashtable dameHashFromQuery(ResultSet rset)throws Exception{
    	
    	Hashtable hashResultado=new Hashtable();
    	if(rset!=null){
    	    
    		ResultSetMetaData rsMetaData = rset.getMetaData();
    		int numColumnas = rsMetaData.getColumnCount();
    		
    		String nombreColumna;
    		Object dato;
    		int columna;
    		for(int i=1;i<=numColumnas;i++){
    		    nombreColumna=rsMetaData.getColumnName(i);
    		    columna=rsMetaData.getColumnType(i);
    		    dato=rset.getObject(nombreColumna);
    		    if (dato!=null)
    		    	hashResultado.put(nombreColumna,dato.toString());	    		    
    		}
    		
    		return hashResultado;	    
    	}else
    		return null;
    
    }
            
    /**
     * Retorna un Vector de Hashtables con los datos que contiene <code>rset</code>
     * @param rset El resultset con el cual se creará el vector
     * @return Vector de Hashtables con los datos del resultset
     * @throws java.lang.Exception
     */
    public static Vector dameVectorDeHash(ResultSet rset)throws Exception{
    	Vector vectorDeHash = new Vector();
    	
    	    ResultSetMetaData metaData=rset.getMetaData();
    	    int numCols = metaData.getColumnCount();
    
    	    if(rset!=null){
    	    	    
    	    		ResultSetMetaData rsMetaData = rset.getMetaData();
    	    		int numColumnas = rsMetaData.getColumnCount();
    	    		 	    		
    	    		String[] nombreColumnas=new String[numColumnas];
    	    		int[] tipoDatos=new int[numColumnas];
    
    	    		for(int i=1;i<=numColumnas;i++){
    	    		    tipoDatos[i-1]=rsMetaData.getColumnType(i);
    	    		    nombreColumnas[i-1]=rsMetaData.getColumnName(i);
    	    		}
    	    		    	    		
    	    		while (rset.next()) {
    	    			Hashtable hashResultado=new Hashtable();	
    	    		    Object dato;
    
    	    			for(int i=1;i<=numColumnas;i++){
    	    			    dato=rset.getObject(nombreColumnas[i-1]);
    	    			    if (dato!=null)
    	    			    	hashResultado.put(nombreColumnas[i-1],dato.toString());	    		    
    	    			}
    	    			vectorDeHash.addElement(hashResultado);
    	    		}
    
    	    		return vectorDeHash;
    	    }
    		
    	return vectorDeHash;

    
    }
    
    /**
     * Retorna un Hashtable de Hash donde identifica cada fila con el campo de la posicion <code>Key</code>
     * @param rset El resultset con el cual se creará el hashtable
     * @param Key posicion (desde 1) de la columna usada como clave
     * @return Hashtable con los datose el resultset
     * @throws java.lang.Exception
     */
    
    public static Hashtable dameHashDeHash(ResultSet rset, int Key)throws Exception{

    	Hashtable hashDeHash = new Hashtable();
    	
    	    ResultSetMetaData metaData=rset.getMetaData();
    	    int numCols = metaData.getColumnCount();
    
    	    if(rset!=null){
    	    	    
    	    		ResultSetMetaData rsMetaData = rset.getMetaData();
    	    		int numColumnas = rsMetaData.getColumnCount();
    	    		 	    		
    	    		String[] nombreColumnas=new String[numColumnas];
    	    		int[] tipoDatos=new int[numColumnas];
    
    	    		for(int i=1;i<=numColumnas;i++){
    	    		    tipoDatos[i-1]=rsMetaData.getColumnType(i);
    	    		    nombreColumnas[i-1]=rsMetaData.getColumnName(i);
    	    		}
    	    		    	    		
    	    		while (rset.next()) {
    	    			Hashtable hashResultado=new Hashtable();	
    	    		    Object dato;
    
    	    			for(int i=1;i<=numColumnas;i++){
    	    			    dato=rset.getObject(nombreColumnas[i-1]);
    	    			    if (dato!=null)
    	    			    	hashResultado.put(nombreColumnas[i-1],dato.toString());	    		    
    	    			}
	    			
    	    			if(!hashDeHash.containsKey(rset.getObject(nombreColumnas[Key-1]).toString())) hashDeHash.put(rset.getObject(nombreColumnas[Key-1]).toString(), hashResultado);  
    	    		}
    
    	    		return hashDeHash;
    	    }
    
    	return hashDeHash;

    
    }    

    /**
     * Método de tipo Vector que me transforma un rseult set en un vector de vectores:
     * Si etiquetaONo = true entonces el primer vector contiene las etiquetas de las columnas.
     * Si etiquetaONo = false no se agregan encabezados.
     *
     * @return object
     * @param rset ResultSet
     * @param etiquetaONo boolean
     */
    public static Vector dameVectorFromQuery(ResultSet rset,boolean etiquetaONo){

        Vector vectorDeVectores = new Vector();

        try{
            ResultSetMetaData metaData=rset.getMetaData();
            int numCols = metaData.getColumnCount();
            int tipoDato[]=new int[numCols];

            Vector fila;
            int i;

            Object dato;

            for(int k=1;k<=numCols;k++)
                tipoDato[k-1]=metaData.getColumnType(k);

            //Asume que el primer renglon tienen los encabezados del Rset
            fila = new Vector();
            if ( etiquetaONo == true){
                for (i=0; i<numCols; i++){
                   fila.addElement(metaData.getColumnLabel(i+1));
                }
                vectorDeVectores.addElement(fila);
            }

            while (rset.next()) {
                fila = new Vector();
                for (i=1; i<=numCols; i++){
                    dato=rset.getObject(i);
                    if (dato!=null) fila.addElement(dato.toString());
                    else fila.addElement(null);
                }
                vectorDeVectores.addElement(fila);
           }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return vectorDeVectores;
    }
}
