/*
 * Provides an in-memory JNDI context for tests. Every context it returns is a dynamic proxy over
 * one static map, so a name bound through one InitialContext can be looked up through any other,
 * including contexts created by the code under test. The proxy handles lookup, bind, rebind,
 * getEnvironment and close; any other Context method throws OperationNotSupportedException.
 */
package com.zaldevik.core.serviceLocator;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Proveedor JNDI de las pruebas (jndi.properties): un arbol plano de nombres en memoria, compartido.
 * Las pruebas enlazan sus objetos con new InitialContext().rebind(nombre, objeto).
 */
public class ContextoPruebasFactory implements InitialContextFactory {

    /**
     * Static and concurrent, so every context and thread shares the same bindings for the life of
     * the JVM; nothing removes entries.
     */
    private static final Map<String, Object> OBJETOS = new ConcurrentHashMap<>();

    public Context getInitialContext(Hashtable<?, ?> entorno) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
            (proxy, metodo, args) -> {
                switch (metodo.getName()) {
                    case "lookup":
                        // Names are keyed by their string form, so a Name argument and its equal
                        // String find the same entry.
                        Object objeto = OBJETOS.get(String.valueOf(args[0]));
                        if (objeto == null) throw new NameNotFoundException(String.valueOf(args[0]));
                        return objeto;
                    // bind does not check for an existing entry and overwrites it exactly as
                    // rebind does.
                    case "bind":
                    case "rebind":
                        OBJETOS.put(String.valueOf(args[0]), args[1]);
                        return null;
                    case "getEnvironment":
                        // Returns the environment passed to the factory, which lets tests read
                        // back properties such as the provider URL.
                        return entorno;
                    case "close":
                        return null;
                    default:
                        throw new OperationNotSupportedException(metodo.getName());
                }
            });
    }
}
