package com.zaldevik.core.dataAccess.sqlserver;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Proporciona acceso a utilidades para ejecutar
 * consultas sobre una base de datos.
 */
public class UtilidadesBD {

    /**Logger*/
    private static ILog logger = LogFactory.getCoreLog(UtilidadesBD.class.getName());

    // Sql utilizado para obtener el secuencial de la BBDD.
    public static long obtenerProximoValor(String nombreSecuencia,Connection conexion)
    {
        //Inicializar
        long valor=0;//Objeto retorno
        StringBuffer sql = new StringBuffer();
        ArrayList rs = null;
        String siguienteCodigoString = "";

        try
        {
            //Generar sentencia
            sql.append("SELECT " + nombreSecuencia + ".NEXTVAL SIGUIENTE FROM DUAL ");
            //Ejecutar sentencia
            //Instanciar la conexion

            sqlserverObjectDataAccess Oodt = new sqlserverObjectDataAccess(conexion);
            //Ejecutar consulta
            rs = Oodt.find(sql.toString());
            if (rs != null)
                valor = Long.parseLong((String) rs.get(0));

        }
        catch (Exception e)
        {
            // Any failure is logged and the method returns 0, including an empty list, where
            // get(0) throws. Callers cannot tell 0 apart from an error.
            logger.error("ERROR AL CALCULAR EL SIGUIENTE CODIGO: "+e);
        }
        return valor;
    }



    /**
     * Dado un ResultSet devuelve el resultset en
     * un array de filas, cada una un array de strings.
     *
     * @param rset ResultSet a convertir.
     * @param etiquetaONo si es true devuelve la primera fila con las etiquetas de columnas
     * @return array con las filas del ResultSet
     */
    public static Object[] dameArray2DFromQuery(ResultSet rset, boolean etiquetaONo) {
        Vector vectorDeVectores = new Vector();
        try {
            ResultSetMetaData metaData = rset.getMetaData();
            int numCols = metaData.getColumnCount(); // numero de columnas

            /**
             * si en el parametro etiquetaONo se pasa TRUE, se 
             * muestran los nombres de las columnas como primera fila
             * de las columnas del recordset.
             */
            Vector fila = new Vector();
            if (etiquetaONo) {
                for (int i = 0; i < numCols; i++) {
                    // JDBC columns start at 1, hence i + 1. Labels reflect any column alias,
                    // unlike getColumnName.
                    fila.addElement(metaData.getColumnLabel(i + 1));
                }
                vectorDeVectores.addElement(fila.toArray());
            }

            /**
             * obtencion de resultados
             */
            while (rset.next()) {
                fila = new Vector();
                for (int i = 0; i < numCols; i++) {
                    fila.addElement(rset.getString(i + 1));
                }
                vectorDeVectores.addElement(fila.toArray());
            }
        } catch (Exception ex) {
            // If an exception occurs, the rows read before it are still returned, so a partial
            // result looks the same as a complete one.
            ex.printStackTrace();
        }
        return vectorDeVectores.toArray();
    }//dameArray2DFromQuery


    /**
     * Dado un ResultSet devuelve el resultset en
     * un array de filas (vectores de strings).
     *
     * @param rset ResultSet a convertir.
     * @param etiquetaONo si es true devuelve la primera fila con las etiquetas de columnas
     * @return array con las filas del ResultSet
     */
    public static Object[] dameArrayFromQuery(ResultSet rset, boolean etiquetaONo) {
        // Each element is a Vector, not an array as in dameArray2DFromQuery.
        return dameVectorFromQuery(rset, etiquetaONo).toArray();
    }//dameArrayFromQuery



    /**
     * Convierte un ResultSet en un Vector de filas.
     * 
     * Cada fila es un Vector con 'n' objetos, donde 'n' es el numero
     * de columnas del ResultSet; los valores se convierten a String
     * y los valores nulos se mantienen como null.
     * 
     * @param rset ResultSet a convertir.
     * @param etiquetaONo si es true devuelve la primera fila con las etiquetas de columnas
     * @return un Vector con las filas obtenidas del ResultSet.
     */
    public static Vector dameVectorFromQuery(ResultSet rset, boolean etiquetaONo) {
        Vector vectorDeVectores = new Vector();
        try {
        
            ResultSetMetaData metaData = rset.getMetaData();
            int numCols = metaData.getColumnCount(); // numero de columnas
            /**
             * tipo de cada columna 
             */
            int [] tipoDato = new int[numCols];
            for( int i = 1 ; i <= numCols ; i++ ){
                 tipoDato[i-1] = metaData.getColumnType(i);
            }
            
            /**
             * si en el parametro etiquetaONo se pasa TRUE, se 
             * muestran los nombres de las columnas como primera fila
             * de las columnas del recordset.
             */
            Vector fila = new Vector();
            // With labels on, the first element holds the column labels, so data rows start at
            // index 1.
            if (etiquetaONo) {
                for (int i = 0; i < numCols; i++) {
                    fila.addElement(metaData.getColumnLabel(i + 1));
                }
                vectorDeVectores.addElement(fila);
            }
            /**
             * obtencion de resultados
             */
            while (rset.next()) {
                fila = new Vector();
                        
                for (int i = 1 ; i <= numCols; i++) {      
                                     
                     Object dato = rset.getObject(i) ;
                     
                     // Nulls are added as null rather than skipped, so every row keeps exactly
                     // numCols entries aligned with the column positions.
                     if( dato != null ){
                       fila.addElement(dato.toString());
                       
                     }else{
                       fila.addElement(null);
                     }
                }
                vectorDeVectores.addElement(fila);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
      return vectorDeVectores;
    }//dameVectorFromQuery



    /**
     * Devuelve en una tabla los valores no nulos de la fila actual
     * del ResultSet, indexados por nombre de columna.
     * Devuelve null si el ResultSet es null.
     */
    public static Hashtable dameHashFromQuery(ResultSet rset) throws Exception{
        Hashtable hashResultado = new Hashtable();
        // Reads only the row the cursor is on now, so the caller must already have called next().
        // A null ResultSet gives null, while a row of only nulls gives an empty table.
        if(rset!=null){
            ResultSetMetaData rsMetaData = rset.getMetaData();
            int numColumnas = rsMetaData.getColumnCount();
            for(int i = 1; i <= numColumnas;i++)
            {
                String nombreColumna = rsMetaData.getColumnName(i);
                int tipoDatos = rsMetaData.getColumnType(i);
                // The value is read by column name, so when two columns share a name JDBC returns
                // the first match for both. Nulls are left out because Hashtable does not accept
                // null values.
                Object dato = rset.getObject(nombreColumna);
                if(dato!=null)
                    hashResultado.put(nombreColumna,dato.toString());
            }
                
            return hashResultado;
        }
        else{
            return null;
        }    
    }//dameHashFromQuery
    
     public static Vector dameVectorDeHash(ResultSet rset) throws Exception{
        Vector vectorDeHash = new Vector();
         ResultSetMetaData metaData = rset.getMetaData();
         int numCols = metaData.getColumnCount();
        if(rset!=null){
            ResultSetMetaData rsMetaData = rset.getMetaData();
            int numColumnas = rsMetaData.getColumnCount();
             String nombreColumnas[] = new String[numColumnas];
                int tipoDatos[] = new int[numColumnas];
                for( int i = 1 ; i <= numColumnas ; i++ ){
                     tipoDatos[i-1] = rsMetaData.getColumnType(i);
                     nombreColumnas[i-1] = rsMetaData.getColumnName(i);
                }
                // Reads the ResultSet through to the end, so the cursor cannot be reused
                // afterwards. No rows gives an empty Vector.
                while(rset.next()){
                    Hashtable  hashResultado = new Hashtable();
                    for(int i = 1; i <= numColumnas;i++)
                    {
                        // Columns that are null in a row are absent from that row's table instead
                        // of being mapped to null.
                        Object dato = rset.getObject(nombreColumnas[i-1]);
                        if(dato!=null)
                            hashResultado.put(nombreColumnas[i-1],dato.toString());
                    }
                    vectorDeHash.addElement(hashResultado);
                }
            return vectorDeHash;
        }
        else{
            return vectorDeHash;
        }    
    }//dameVectorDeHash

    
 
    
    
    public static Hashtable dameHashDeHash(ResultSet rset, int Key) throws Exception{
        Hashtable hashDeHash = new Hashtable();
         ResultSetMetaData metaData = rset.getMetaData();
         int numCols = metaData.getColumnCount();
        if(rset!=null){
            ResultSetMetaData rsMetaData = rset.getMetaData();
            int numColumnas = rsMetaData.getColumnCount();
             String nombreColumnas[] = new String[numColumnas];
                int tipoDatos[] = new int[numColumnas];
                for( int i = 1 ; i <= numColumnas ; i++ ){
                     tipoDatos[i-1] = rsMetaData.getColumnType(i);
                     nombreColumnas[i-1] = rsMetaData.getColumnName(i);
                }
                while(rset.next()){
                    Hashtable  hashResultado = new Hashtable();
                    for(int i = 1; i <= numColumnas;i++)
                    {
                        Object dato = rset.getObject(nombreColumnas[i-1]);
                        if(dato!=null)
                            hashResultado.put(nombreColumnas[i-1],dato.toString());
                    }
                    // Only the first row seen for each key value is kept, and later rows with the
                    // same key are dropped. Key is a 1-based column position, and that column must
                    // be non-null in every row because its value is turned into a String to use as
                    // the key.
                    if(!hashDeHash.containsKey(rset.getObject(nombreColumnas[Key-1]).toString()))
                    hashDeHash.put(rset.getObject(nombreColumnas[Key-1]).toString(),hashResultado);
                }
            return hashDeHash;
        }
        else{
            return hashDeHash;
        }    
    }//dameHashDeHash

    
    
}
