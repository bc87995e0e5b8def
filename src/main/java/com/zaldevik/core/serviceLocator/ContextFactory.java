/*
 * Hands out one LocalizadorContextImpl, created at class initialization, to every caller as
 * IContext.
 */
package com.zaldevik.core.serviceLocator;

public class ContextFactory {

    private static LocalizadorContextImpl oLocalizadorContextImpl = new LocalizadorContextImpl();

    public static IContext getContext() {
        return oLocalizadorContextImpl;
    }
}
