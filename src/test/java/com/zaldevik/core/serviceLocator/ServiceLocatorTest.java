/*
 * Binds fake server resources in the shared in-memory JNDI tree and checks that the service
 * locator returns each one as the right type. It also checks that the locator caches resources,
 * rereads environment entries and throws ServiceLocatorException for unknown names. The second
 * test writes a named-context configuration into the shared settings and checks that
 * ContextFactory builds a context from it, caches it and falls back to the "default"
 * configuration.
 */
package com.zaldevik.core.serviceLocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.lang.reflect.Proxy;
import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class ServiceLocatorTest {

    /** Home remoto de un EJB de prueba */
    public interface HomePruebas extends EJBHome {
        /**
         * Gives the fake home a create method, so the locator's remote-EJB lookup has something to
         * call.
         */
        Object create();
    }

    /**
     * Builds a proxy of the given interface whose create method returns "bean creado" and whose
     * other methods return null. A method with a primitive return type would therefore throw
     * NullPointerException if called.
     */
    private static Object falso(Class<?> interfaz) {
        return Proxy.newProxyInstance(interfaz.getClassLoader(), new Class<?>[] {interfaz},
            (proxy, metodo, args) -> "create".equals(metodo.getName()) ? "bean creado" : null);
    }

    @Test
    void localizaYCacheaLosRecursosDelServidor() throws Exception {
        // Uses the test factory configured through jndi.properties, so these bindings are visible
        // to the locator's own contexts.
        Context servidor = new InitialContext();
        DataSource ds = (DataSource) falso(DataSource.class);
        servidor.rebind("jdbc/PruebasDS", ds);
        servidor.rebind("ejb/PruebasHome", falso(HomePruebas.class));
        servidor.rebind("ejb/PruebasLocalHome", falso(EJBLocalHome.class));
        servidor.rebind("jms/ColaFactory", falso(QueueConnectionFactory.class));
        servidor.rebind("jms/Cola", falso(Queue.class));
        servidor.rebind("jms/TemaFactory", falso(TopicConnectionFactory.class));
        servidor.rebind("jms/Tema", falso(Topic.class));
        servidor.rebind("java:comp/env/texto", "uno");
        servidor.rebind("java:comp/env/activo", Boolean.TRUE);
        servidor.rebind("java:comp/env/url", new URL("http://localhost:8080/pruebas"));

        IServiceLocator sl = ServiceLocatorFactory.getServiceLocator();
        assertSame(ds, sl.getDataSource("jdbc/PruebasDS"));
        // The result is the string from the fake create, so getRemoteEjb looks up the home and
        // calls create on it.
        assertEquals("bean creado", sl.getRemoteEjb("ejb/PruebasHome"));
        assertTrue(sl.getLocalHome("ejb/PruebasLocalHome") instanceof EJBLocalHome);
        assertTrue(sl.getQueueConnectionFactory("jms/ColaFactory") instanceof QueueConnectionFactory);
        assertTrue(sl.getQueue("jms/Cola") instanceof Queue);
        assertTrue(sl.getTopicConnectionFactory("jms/TemaFactory") instanceof TopicConnectionFactory);
        assertTrue(sl.getTopic("jms/Tema") instanceof Topic);
        assertEquals("uno", sl.getString("java:comp/env/texto"));
        assertTrue(sl.getBoolean("java:comp/env/activo"));
        // The URL is bound as a URL object, and getUrl is expected to return it unchanged.
        assertEquals("http://localhost:8080/pruebas", sl.getUrl("java:comp/env/url").toString());

        // los recursos quedan en cache; las entradas de entorno se leen cada vez
        servidor.rebind("jdbc/PruebasDS", falso(DataSource.class));
        servidor.rebind("java:comp/env/texto", "dos");
        // Still the first proxy, not the one just rebound, which shows the data source came from
        // the locator's cache.
        assertSame(ds, sl.getDataSource("jdbc/PruebasDS"));
        assertEquals("dos", sl.getString("java:comp/env/texto"));

        // An unbound name reaches the locator as NameNotFoundException from the test context and
        // must come out as ServiceLocatorException.
        assertThrows(ServiceLocatorException.class, () -> sl.getDataSource("jdbc/NoExiste"));
    }

    @Test
    void contextoPorNombreSegunLaConfiguracion() throws Exception {
        Configuration conf = SettingsSingleton.getInstance().getConfiguration();
        String prefijo = "config.nucleo.contextos.pruebas.elementos";
        // The elements list names which pairs to read, and each pair sits under
        // prefix.<element>.clave and prefix.<element>.valor. Here "factoria,url" yields two
        // environment entries.
        conf.setProperty(prefijo, "factoria,url");
        conf.setProperty(prefijo + ".factoria.clave", Context.INITIAL_CONTEXT_FACTORY);
        // The test factory lets the InitialContext be created without a real server.
        conf.setProperty(prefijo + ".factoria.valor", ContextoPruebasFactory.class.getName());
        conf.setProperty(prefijo + ".url.clave", Context.PROVIDER_URL);
        conf.setProperty(prefijo + ".url.valor", "t3://localhost:7002");

        IContext contextos = ContextFactory.getContext();
        InitialContext pruebas = contextos.getContextByName("pruebas");
        assertEquals("t3://localhost:7002", pruebas.getEnvironment().get(Context.PROVIDER_URL));
        // The second call returns the same object, so contexts are cached by name.
        assertSame(pruebas, contextos.getContextByName("pruebas"));

        // un contexto sin configuracion toma la del contexto "default"
        assertEquals("t3://localhost:7001",
            contextos.getContextByName("sinConfigurar").getEnvironment().get(Context.PROVIDER_URL));
    }
}
