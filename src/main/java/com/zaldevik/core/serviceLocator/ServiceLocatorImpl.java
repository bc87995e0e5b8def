/*
 * Resolves JNDI names through one InitialContext created in the constructor. Each EJB home, JMS
 * connection factory or destination, and DataSource that is looked up successfully is kept in a
 * name-keyed cache, so later requests for the same name skip JNDI. Each of these lookups takes the
 * same path: check the cache; otherwise look up, cast, store and log. Any failure is logged as
 * fatal and rethrown as ServiceLocatorException carrying the cause. URL, Boolean and String
 * entries are read straight from the context on every call. ServiceLocatorFactory hands out the
 * one instance it creates.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.cache.CacheFactory;
import com.zaldevik.core.cache.ICache;
import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The public lookups catch Exception, not just NamingException, so unchecked failures such as a
 * bad cast or a null context also come back as ServiceLocatorException.
 */
public class ServiceLocatorImpl implements IServiceLocator {

    /**
     * Keys are bare JNDI names shared by all resource kinds, so one name maps to one cached
     * object, whatever type a later request casts it to.
     */
    private ICache CacheServiceLocator = CacheFactory.getCache(SERVICELOCATOR_CACHE);
    /**
     * Settings are read only in lookupContextNameJNDI, to map a JNDI name to a configured context
     * name.
     */
    private static ISettings is = SettingsSingleton.getInstance();
    private static ILog logger  = LogFactory.getCoreLog(ServiceLocatorImpl.class.getName());

    /**
     * Stays null if the constructor fails to create the InitialContext; any later call that
     * reaches context.lookup then throws NullPointerException, which the catch-all handlers wrap
     * in ServiceLocatorException.
     */
    private Context context = null;
    
    /**
     * The no-argument InitialContext takes its provider settings from system properties or
     * jndi.properties. Any Throwable is only logged and printed, so the constructor body never
     * throws and leaves context null instead.
     */
    protected ServiceLocatorImpl() {

       try {
           
              context = new InitialContext();  
        } catch (Throwable exception) {
            logger.fatal(
                new StringBuffer("Imposible localizar contexto inicial JNDI. ").append(exception.toString()).toString());
            exception.printStackTrace();
        }        
    }

    /**
     * Returns the cached home when the name is present; otherwise it looks the name up, casts it
     * to EJBLocalHome and caches it. For example, the first call for a name goes to JNDI and logs
     * a Cacheo line, and the second returns the same object from the cache.
     */
    public EJBLocalHome getLocalHome(String jndiHomeName) throws ServiceLocatorException {

        EJBLocalHome home = null;
        try {

            if (CacheServiceLocator.containsKey(jndiHomeName)) {

                home = (EJBLocalHome) CacheServiceLocator.get(jndiHomeName);

            } else {
                // The cast runs before put, so an object of another type is never stored; its
                // ClassCastException reaches the generic handler below.
                home = (EJBLocalHome) context.lookup(jndiHomeName);

                // Save home to cache
                CacheServiceLocator.put(jndiHomeName, home);

                logger.info(new StringBuffer("Cacheo Local Home: ").append(jndiHomeName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener local Home : ").append(ne.toString()).
                toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener local Home : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }
        return home;
    }


    /**
     * Follows the same cache-first path as getLocalHome, but for EJBHome. Local and remote homes
     * share the cache, so a name cached by one method fails the other's cast.
     */
    public EJBHome getRemoteHome(String jndiHomeName) throws ServiceLocatorException {

        EJBHome home = null;
        try {

            if (CacheServiceLocator.containsKey(jndiHomeName)) {

                home = (EJBHome) CacheServiceLocator.get(jndiHomeName);

            } else {
                Object objref = null;

                objref = context.lookup(jndiHomeName);

                // A bound object that is not an EJBHome fails here, before the put, so it is never
                // cached.
                home = (EJBHome) objref;

                // Save home to cache
                CacheServiceLocator.put(jndiHomeName, home);

                logger.info(new StringBuffer("Cacheo Remote Home: ").append(jndiHomeName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener remote Home : ").append(ne.toString()).
                toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener remote Home : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return home;
    }

    /**
     * ServiceLocatorException from the home lookup propagates, but a failure inside executeMethod
     * does not: it yields null, so callers must check the result.
     */
    public Object getRemoteEjb(String jndiHomeName) throws ServiceLocatorException {
        EJBHome home = null;
        home = getRemoteHome(jndiHomeName);
        // create is found on the home's runtime class and invoked with no arguments.
        return executeMethod(home, "create");
    }
        /**
         * Caches the factory, not a connection, so callers still open and close their own
         * connections; the lookup path and error wrapping match the other resource methods.
         */
        public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName)
        throws ServiceLocatorException {

        QueueConnectionFactory factory = null;
        try {

            if (CacheServiceLocator.containsKey(qConnFactoryName)) {

                factory = (QueueConnectionFactory) CacheServiceLocator.get(qConnFactoryName);

            } else {

                factory = (QueueConnectionFactory) context.lookup(qConnFactoryName);

                // Save factory to cache
                CacheServiceLocator.put(qConnFactoryName, factory);

                logger.info(new StringBuffer("Cacheo Queue Connection Factory: ").append(qConnFactoryName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener QueueConnectionFactory : ").
                append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener QueueConnectionFactory : ").append(e.toString()).
                toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return factory;

    }

    /**
     * Caches the Queue destination under its JNDI name; a cache hit returns that same object
     * without touching JNDI.
     */
    public Queue getQueue(String queueName) throws ServiceLocatorException {

        Queue queue = null;
        try {

            if (CacheServiceLocator.containsKey(queueName)) {

                queue = (Queue) CacheServiceLocator.get(queueName);

            } else {

                queue = (Queue) context.lookup(queueName);

                // Save queue to cache
                CacheServiceLocator.put(queueName, queue);

                logger.info(new StringBuffer("Cacheo Queue: ").append(queueName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener Queue : ").append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener Queue : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return queue;

    }

    /**
     * Same cache-first path for a topic connection factory; a name already cached as a queue
     * factory or another type fails the cast rather than being looked up again.
     */
    public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName)
        throws ServiceLocatorException {

        TopicConnectionFactory factory = null;

        try {

            if (CacheServiceLocator.containsKey(topicConnFactoryName)) {

                factory = (TopicConnectionFactory) CacheServiceLocator.get(topicConnFactoryName);

            } else {

                factory = (TopicConnectionFactory) context.lookup(topicConnFactoryName);

                // Save factory to cache
                CacheServiceLocator.put(topicConnFactoryName, factory);

                logger.info(new StringBuffer("Cacheo Topic Connection Factory: ").append(topicConnFactoryName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener TopicConnectionFactory : ").
                append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener TopicConnectionFactory : ").append(e.toString()).
                toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return factory;

    }

    /**
     * Caches the Topic destination under its name; as with getQueue, repeated calls return the one
     * stored object.
     */
    public Topic getTopic(String topicName) throws ServiceLocatorException {

        Topic topic = null;

        try {

            if (CacheServiceLocator.containsKey(topicName)) {

                topic = (Topic) CacheServiceLocator.get(topicName);

            } else {

                topic = (Topic) context.lookup(topicName);

                // Save topic to cache
                CacheServiceLocator.put(topicName, topic);

                logger.info(new StringBuffer("Cacheo Topic: ").append(topicName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener Topic : ").append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener Topic : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return topic;

    }


    /**
     * Maps a JNDI name to the InitialContext it belongs to. The settings key is the fixed prefix,
     * a dot and the name, so for PraPoolDS the key ends in ".PraPoolDS". The value is the context
     * name passed to ContextFactory, and the default context is used, with a warning, when no
     * value is set.
     */
    private InitialContext lookupContextNameJNDI(String nameJNDI)
        throws ServiceLocatorException {


        try {

            // Context configured for this JNDI name, or the default one
            String contextoAsociado = (String) is.getConfiguration().get(new StringBuffer("cofig.nucleo.nombreJNDI").append(".").
                append(nameJNDI).toString());
            if (contextoAsociado == null) {
                contextoAsociado = IContext.CONTEXTO_DEFECTO;
                logger.warn(new StringBuffer("No hay configurado contexto asociado a ").append(nameJNDI).append( " se toma ").append(IContext.CONTEXTO_DEFECTO).toString());
            }

            logger.debug(new StringBuffer("Accediendo al contexto \"").append(contextoAsociado).append("\" para \"").append(nameJNDI).append("\"").toString());

            // ServiceLocatorException from getContextByName passes through unchanged; only
            // ConfigurationException, raised while reading settings, is wrapped below.
            return ContextFactory.getContext().getContextByName(contextoAsociado);

        } catch (com.zaldevik.core.settings.exceptions.ConfigurationException e) {

            String texto = new StringBuffer("ConfigurationException - Imposible realizar lookupContextNameJNDI : ").append(e.
                toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

    }

    /**
     * Caches the DataSource, not its connections: in Test, repeated calls for PraPoolDS get the
     * cached object, and each round opens and closes its own Connection.
     */
    public DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {

        DataSource dataSource = null;
        try {

            if (CacheServiceLocator.containsKey(dataSourceName)) {

                dataSource = (DataSource) CacheServiceLocator.get(dataSourceName);

            } else {
                 dataSource = (DataSource) context.lookup(dataSourceName);

                // Save data source to cache
                CacheServiceLocator.put(dataSourceName, dataSource);

                logger.info(new StringBuffer("Cacheo DataSource: ").append(dataSourceName).toString());

            }

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener DataSource : ").append(ne.toString()).
                toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener DataSource : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }
        return dataSource;
    }

    /**
     * Environment entries are never cached; each call does a fresh context.lookup.
     */
    public URL getUrl(String envName) throws ServiceLocatorException {
        URL url = null;
        try {

            // A bound object that is not a URL fails this cast and is reported through the generic
            // Exception handler.
            url = (URL) context.lookup(envName);

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener URL : ").append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener URL : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return url;
    }

    /**
     * Reads the entry freshly on each call as a Boolean and returns it unboxed to a primitive.
     */
    public boolean getBoolean(String envName) throws ServiceLocatorException {

        Boolean bool = null;

        try {

            bool = (Boolean) context.lookup(envName);

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener boolean : ").append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener boolean : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }
        return bool;
    }

    /**
     * Fresh lookup on each call; a bound value that is not a String fails the cast and is wrapped
     * as ServiceLocatorException.
     */
    public String getString(String envName) throws ServiceLocatorException {

        String envEntry = null;
        try {

            envEntry = (String) context.lookup(envName);

        } catch (NamingException ne) {

            String texto = new StringBuffer("NamingException - Imposible obtener String : ").append(ne.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, ne);

        } catch (Exception e) {

            String texto = new StringBuffer("Exception - Imposible obtener String : ").append(e.toString()).toString();

            logger.fatal(texto);

            throw new ServiceLocatorException(texto, e);

        }

        return envEntry;

    }


    // Invokes a no-argument method by reflection; returns null on failure
    private Object executeMethod(Object obj, String methodName) {

        Object objResult = null;
        Method method = null;
        try {

            // getDeclaredMethod searches only methods declared by the runtime class itself, not
            // inherited ones; the null parameter-type array counts as no parameters.
            method = obj.getClass().getDeclaredMethod(methodName, null);
            // A null argument array is accepted for a no-argument method; an exception thrown by
            // create itself arrives wrapped in InvocationTargetException.
            objResult = method.invoke(obj, null);

        } catch (SecurityException e) {
            // Each reflective failure is logged at error level and printed, then swallowed, so
            // objResult stays null.
            logger.error(new StringBuffer("SecurityException - Error al invocar el metodo: ").append(
                methodName).append(". Error: ").append(e.getMessage()).
                         toString());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            logger.error(new StringBuffer("NoSuchMethodException - Error al invocar el metodo: ").append(
                methodName).append(". Error: ").append(e.getMessage()).
                         toString());
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            logger.error(new StringBuffer("IllegalArgumentException - Error al invocar el metodo: ").append(
                methodName).append(". Error: ").append(e.getMessage()).
                         toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            logger.error(new StringBuffer("IllegalAccessException - Error al invocar el metodo: ").append(
                methodName).append(". Error: ").append(e.getMessage()).
                         toString());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            logger.error(new StringBuffer("InvocationTargetException - Error al invocar el metodo: ").append(
                methodName).append(". Error: ").append(e.getMessage()).
                         toString());
            e.printStackTrace();
        }

        // Null means either that the invocation failed or that the method itself returned null;
        // the return value alone does not tell which.
        return objResult;
    }
}
