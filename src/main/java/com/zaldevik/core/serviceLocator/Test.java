/*
 * Manual timing check that resolves the default context and the PraPoolDS DataSource, opens and
 * closes one connection, and reports the elapsed time. It does this three times over, then once
 * more untimed. The first round performs the JNDI lookup and fills the service-locator cache, so
 * the later rounds measure cache hits plus connection handling. A ServiceLocatorException or
 * SQLException ends the run with a printed stack trace.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;
import com.zaldevik.core.util.CalculateTime;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class Test {
    public Test() {
    }

    public static void main(String[] args) {

        try {

            long tiempoInicio = CalculateTime.getNow();

            IContext oIContext = ContextFactory.getContext();
            InitialContext ic = oIContext.getContextByName("default");
            IServiceLocator isl = ServiceLocatorFactory.getServiceLocator();

            DataSource ds =  isl.getDataSource("PraPoolDS");
            Connection con = null; 
        
        
            // Each timed round includes one open-and-close pair on a connection from the
            // DataSource.
            con = ds.getConnection();
            con.close();
            CalculateTime.setEnd(tiempoInicio, "Tiempo total ");
            
            tiempoInicio = CalculateTime.getNow();
            ic = oIContext.getContextByName("default");
            ds =  ServiceLocatorFactory.getServiceLocator().getDataSource("PraPoolDS");
            
            con = ds.getConnection();
            con.close();

            CalculateTime.setEnd(tiempoInicio, "Tiempo total ");
            
            tiempoInicio = CalculateTime.getNow();
            ic = oIContext.getContextByName("default");
            ds =  ServiceLocatorFactory.getServiceLocator().getDataSource("PraPoolDS");
            
            con = ds.getConnection();
            con.close();
            
            CalculateTime.setEnd(tiempoInicio, "Tiempo total ");
            // This fourth retrieval comes after the last setEnd call, so its lookup and connection
            // are not timed.
            ds =  ServiceLocatorFactory.getServiceLocator().getDataSource("PraPoolDS");
            
            con = ds.getConnection();
            con.close();
            
        } catch (com.zaldevik.core.serviceLocator.exception.ServiceLocatorException e) {
            e.printStackTrace();
        }catch (SQLException e) {
            e.printStackTrace();
    }
}
}
