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

public class ServiceLocatorImpl implements IServiceLocator {

	private InitialContext ic;
    private ICache CacheServiceLocator;
    private static ISettings is;
	private static ILog logger ;
	private Context context;
	
	 
	      
	
	static{
		//cargamos el singleton de settings	
		is = SettingsSingleton.getInstance();
		logger = LogFactory.getCoreLog(ServiceLocatorImpl.class.getName());
	}

	/***
	 * Inicializa el contexto inicial jndi
	 */
	protected ServiceLocatorImpl()  {
		CacheServiceLocator = CacheFactory.getCache("servicelocator");
		context=null;
    	try {
    		context= new InitialContext();
        } catch(Throwable exception) {
            logger.fatal("Imposible localizar contexto inicial JNDI. " +exception.toString());
            exception.printStackTrace();
        }
	}
	
	
	
	/**
	 * Obtiene el EjbLocalHome correspondiente al namefilter 
	 * que le llega como param
	 * @param jndiHomeName
	 * @return EJBLocalHome
	 */
	public  EJBLocalHome getLocalHome(String jndiHomeName) throws ServiceLocatorException{
		EJBLocalHome home;
		try {
			home=null;
			//Lo buscamos en la cache
			if(CacheServiceLocator.containsKey(jndiHomeName)) {
				home = (EJBLocalHome) CacheServiceLocator.get(jndiHomeName);
			}else{
				//si no lo está lo recuperamos mediante JNDI
				home = (EJBLocalHome) context.lookup(jndiHomeName);
				//y lo cacheamos
	            CacheServiceLocator.put(jndiHomeName, home);
	            logger.info("Cacheo Local Home: " + jndiHomeName);
			}
            return home;
        } catch(NamingException ne) {
        	String texto ="NamingException - Imposible obtener local Home : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener local Home : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
        }
	}
	
	/**
	 * Obtiene el EjbHome correspondiente al namefilter 
	 * que le llega como param
	 * @param jndiHomeName
	 * @return EJBHome
	 */
	public  EJBHome getRemoteHome(String jndiHomeName) throws ServiceLocatorException {
		EJBHome home;
        try {
        	home = null;
        	//Lo buscamos en la cache
        	if(CacheServiceLocator.containsKey(jndiHomeName)) {
				home = (EJBHome) CacheServiceLocator.get(jndiHomeName);
			}else{
				//si no lo está en la cache, lo recuperamos mediante JNDI
				Object objref = null; 
				objref = context.lookup(jndiHomeName);
				home = (EJBHome) objref;	
				//y lo cacheamos
				CacheServiceLocator.put(jndiHomeName, home);
	            logger.info("Cacheo Remote Home: " + jndiHomeName);
			}
            return home;
        } catch(NamingException ne) {
        	String texto ="NamingException - Imposible obtener remote Home : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener remote Home : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
        }
	}
	
	/**
	 * Devuelve el Ejb correspondiente al namefilter 
	 * que le llega como param
	 * @param jndiHomeName
	 * @return Object
	 */
	public  Object getRemoteEjb(String jndiHomeName) throws ServiceLocatorException {
		EJBHome home = null;
		//recuperamos el remote home
		home = this.getRemoteHome(jndiHomeName);
		return executeMethod(home,"create");
	}
	
	
	
	/**
	 * Obtiene el QueueConnectionFactory correspondiente al namefilter 
	 * que le llega como param
	 * @param qConnFactoryName
	 * @return QueueConnectionFactory
	 */	
	
	public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName) throws ServiceLocatorException{
		QueueConnectionFactory factory;
		 try {
			 factory=null;
			 if(CacheServiceLocator.containsKey(qConnFactoryName)) {
				 factory = (QueueConnectionFactory) CacheServiceLocator.get(qConnFactoryName);
			}else{
				factory = (QueueConnectionFactory) context.lookup(qConnFactoryName);
				CacheServiceLocator.put(qConnFactoryName, factory);
				logger.info("Cacheo Queue Connection Factory: " + qConnFactoryName);
			}
	    	return factory;
	        
	    } catch(NamingException ne) {
	    	String texto ="NamingException - Imposible obtener QueueConnectionFactory : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
	    } catch(Exception e) {
	    	String texto ="Exception - Imposible obtener QueueConnectionFactory : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
	    }
	}
	
	/**
	 * Obtiene el Queue correspondiente al namefilter 
	 * que le llega como param
	 * @param queueName
	 * @return Queue
	 */	
	
	public Queue getQueue(String queueName) throws ServiceLocatorException{
		Queue queue;
		 try {
			 queue= null;
			 if(CacheServiceLocator.containsKey(queueName)) {
				 queue = (Queue) CacheServiceLocator.get(queueName);
			}else{
				queue = (Queue) context.lookup(queueName);
				CacheServiceLocator.put(queueName, queue);
				logger.info("Cacheo Queue: " + queueName);
			}
			return queue;
	        
	    } catch(NamingException ne) {
	    	String texto ="NamingException - Imposible obtener Queue : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
	    } catch(Exception e) {
	    	String texto ="Exception - Imposible obtener Queue : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
	    }
	}
	
	
	/**
	 * Obtiene el TopicConnectionFactory correspondiente al namefilter 
	 * que le llega como param
	 * @param topicConnFactoryName
	 * @return TopicConnectionFactory
	 */	
	public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName) throws ServiceLocatorException{
		TopicConnectionFactory factory;
		 try {
			 factory = null;
			 if(CacheServiceLocator.containsKey(topicConnFactoryName)) {
				 factory = (TopicConnectionFactory) CacheServiceLocator.get(topicConnFactoryName);
			}else{
				factory = (TopicConnectionFactory) context.lookup(topicConnFactoryName);
				CacheServiceLocator.put(topicConnFactoryName, factory);
				logger.info("Cacheo Topic Connection Factory: " + topicConnFactoryName);
			}
			return factory;
	        
	    } catch(NamingException ne) {
	    	String texto ="NamingException - Imposible obtener TopicConnectionFactory : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
	    	
	    } catch(Exception e) {
	    	String texto ="Exception - Imposible obtener TopicConnectionFactory : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
	    }
	}
	
	
	/**
	 * Obtiene el Topic correspondiente al namefilter 
	 * que le llega como param
	 * @param topicName
	 * @return Topic
	 */	
	
	public Topic getTopic(String topicName) throws ServiceLocatorException{
		Topic topic;
		 try {
			 topic= null;
			 if(CacheServiceLocator.containsKey(topicName)) {
				 topic = (Topic) CacheServiceLocator.get(topicName);
			}else{
				topic = (Topic) context.lookup(topicName);
				CacheServiceLocator.put(topicName, topic);
				logger.info("Cacheo Topic: " + topicName);
			}
			return topic;
	        
	    } catch(NamingException ne) {
	    	String texto ="NamingException - Imposible obtener Topic : " +ne.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,ne);
	    } catch(Exception e) {
	    	String texto ="Exception - Imposible obtener Topic : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
	    }
	}
	
	
	
	
	/**
	 * Obtiene un context jndi correspondiente al namefilter 
	 * que le llega como param
	 * esto significa que cualquier recurso que se requiera bajo
	 * ese jndi, se le indicara este contexto para que lo busque. esto es varible 
	 * depende del jndi y del container en que se encuentre 
	 * @param nameJNDI
	 * @return InitialContext
	 * @throws ServiceLocatorException
	 */	
	private InitialContext lookupContextNameJNDI(String nameJNDI) throws ServiceLocatorException{
		String contextoAsociado = null;
		try {
			contextoAsociado = (String) is.getConfiguration().get("cofig.nucleo.nombreJNDI." + nameJNDI);
			
			if(contextoAsociado==null){
				contextoAsociado = "default";
				logger.warn("No hay configurado contexto asociado a " + nameJNDI + " se toma " + "default");
			}
			
			logger.debug("Accediendo al contexto \""+contextoAsociado+"\" para \"" + nameJNDI +"\"");
			return ContextFactory.getContext().getContextByName(contextoAsociado);
			
		} catch (ConfigurationException e) {
			String texto ="ConfigurationException - Imposible realizar lookupContextNameJNDI : " +e.toString();
        	logger.fatal(texto);
        	throw new ServiceLocatorException(texto,e);
		}
	}
	
	

	/**
	 *  DataSources are only valid for 'J2EE external clients like web and EJB
	 *	containers. Datasources do not have any meaning Java client 
	 *	applications that run in a Java SE container without a -jndi name reference.
	 *
	 * @param dataSourceName
	 * @return DataSource
	 * @throws ServiceLocatorException
	 */
	public  DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {
		DataSource dataSource;
        try {
        	dataSource = null;
        	//Lo buscamos en la cache
        	if(CacheServiceLocator.containsKey(dataSourceName)) {
				dataSource = (DataSource) CacheServiceLocator.get(dataSourceName);
			}else{
				dataSource = (DataSource) context.lookup(dataSourceName);
				CacheServiceLocator.put(dataSourceName, dataSource);
				logger.info("Cacheo DataSource: " + dataSourceName);
			}
			return dataSource;
        } catch(NamingException ne) {
			String texto ="NamingException - Imposible obtener DataSource : " +ne.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener DataSource : " +e.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,e);
        }
	}
	
	



	public URL getUrl(String envName) throws ServiceLocatorException {
        URL url=null;
        try {
            url = (URL) context.lookup(envName);
            return url;
        } catch(NamingException ne) {
        	String texto ="NamingException - Imposible obtener URL : " +ne.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener URL : " +e.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,e);
        }
	}
	
	public boolean getBoolean(String envName) throws ServiceLocatorException {
        Boolean bool=null; 
        try {
            bool = (Boolean) context.lookup(envName);
         
        } catch(NamingException ne) {
        	String texto ="NamingException - Imposible obtener boolean : " +ne.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener boolean : " +e.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,e);
        }
        return bool;
	}
	
	public String getString(String envName) throws ServiceLocatorException {
        String envEntry=null; 
        try {
            envEntry = (String) context.lookup(envName);
            return envEntry;
        } catch(NamingException ne) {
        	String texto ="NamingException - Imposible obtener String : " +ne.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,ne);
        } catch(Exception e) {
        	String texto ="Exception - Imposible obtener String : " +e.toString();
			logger.fatal(texto);
			throw new ServiceLocatorException(texto,e);
        }
	}
	
	
	


	private Object executeMethod(Object obj,String methodName){
		Object objResult = null;
		Method method=null;
		try {
			
			method = obj.getClass().getDeclaredMethod(methodName, null);
			objResult = method.invoke(obj, null);
		
		} catch (SecurityException e) {
			logger.error("SecurityException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			logger.error("NoSuchMethodException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			logger.error("IllegalArgumentException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			logger.error("IllegalAccessException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			logger.error("InvocationTargetException - Error al invocar el metodo: " + methodName + ". Error: " + e.getMessage());
			e.printStackTrace();
		}
				
		return objResult;
	}

}
