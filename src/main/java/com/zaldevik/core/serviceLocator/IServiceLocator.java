/*
 * Contract for resolving JNDI names to EJB homes, JMS queues and topics with their connection
 * factories, DataSources, and plain environment entries read as URL, boolean or String. Every
 * method reports lookup failures as ServiceLocatorException. In ServiceLocatorImpl, the resource
 * lookups are kept in the cache named by SERVICELOCATOR_CACHE, while the three environment-entry
 * methods look the name up afresh on each call.
 */
package com.zaldevik.core.serviceLocator;

import com.zaldevik.core.serviceLocator.exception.ServiceLocatorException;

import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.sql.DataSource;

public interface IServiceLocator {

    public static final String SERVICELOCATOR_CACHE = "servicelocator";
    public static final String SERVICELOCATOR_CONTEXTO_DEFAULT = "default";
    public static final boolean USE_FACTORY_CONTEXT = false;

    public EJBLocalHome getLocalHome(String jndiHomeName)
        throws ServiceLocatorException;

    public EJBHome getRemoteHome(String jndiHomeName)
        throws ServiceLocatorException;

    /**
     * Resolves the remote home and then calls its no-argument create method; ServiceLocatorImpl
     * returns null if that reflective call fails.
     */
    public Object getRemoteEjb(String jndiHomeName)
            throws ServiceLocatorException;

    public QueueConnectionFactory getQueueConnectionFactory(
        String qConnFactoryName)
        throws ServiceLocatorException;

    public Queue getQueue(String queueName)
        throws ServiceLocatorException;

    public TopicConnectionFactory getTopicConnectionFactory(
        String topicConnFactoryName)
        throws ServiceLocatorException;

    public Topic getTopic(String topicName)
        throws ServiceLocatorException;

    public DataSource getDataSource(String dataSourceName)
        throws ServiceLocatorException;

    public URL getUrl(String envName)
        throws ServiceLocatorException;

    public boolean getBoolean(String envName)
        throws ServiceLocatorException;

    public String getString(String envName)
        throws ServiceLocatorException;
}
