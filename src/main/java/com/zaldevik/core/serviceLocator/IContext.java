/*
 * Contract for getting a JNDI InitialContext by context name; ServiceLocatorImpl falls back to
 * CONTEXTO_DEFECTO when a JNDI name has no configured context.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;

import javax.naming.InitialContext;

public interface IContext {
    public static final String CONTEXTO_DEFECTO = "default";
    public static final String CONTEXTO_CACHE = "contextos";

    public InitialContext getContextByName(String nameContext)
            throws ServiceLocatorException;

}
