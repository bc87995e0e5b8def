/*
 * Exposes one ServiceLocatorImpl, built when this class initializes, to all callers as
 * IServiceLocator.
 */
package com.zaldevik.core.serviceLocator;

public class ServiceLocatorFactory {

    private static ServiceLocatorImpl oServiceLocatorImpl = new ServiceLocatorImpl();

    public static IServiceLocator getServiceLocator() {
        return oServiceLocatorImpl;
    }

}
