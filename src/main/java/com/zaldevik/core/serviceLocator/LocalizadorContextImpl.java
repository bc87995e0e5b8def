/*
 * Builds JNDI InitialContext objects from settings keys and keeps them in a cache named
 * "contextos", keyed by context name. getContextByName returns a cached context, or else reads the
 * context's key/value environment with getValuesContextConf and creates and caches it with
 * registerContext. initLate does the same ahead of time for each name listed in
 * config.nucleo.contextos.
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

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class LocalizadorContextImpl implements IContext {

	private static ISettings is;
	private static ILog logger;
	private ICache CacheContextos;
	
	static {
		is = SettingsSingleton.getInstance();
		logger = LogFactory.getCoreLog(LocalizadorContextImpl.class.getName());
	}

	protected LocalizadorContextImpl() {
		// Each instance looks its cache up by the fixed name "contextos".
		CacheContextos = CacheFactory.getCache("contextos");
	}
	
	
	
	
	
	/**
	 * A cached context is returned as is; only a cache miss reads settings and builds a new one.
	 */
	public  InitialContext getContextByName(String nameContext) throws ServiceLocatorException{
		InitialContext oInitialContext = null;
		
		//Existe en caché
		if(CacheContextos.containsKey(nameContext)){
			oInitialContext=(InitialContext)CacheContextos.get(nameContext);
		}else{
			Hashtable ht;
			try {
				ht = getValuesContextConf(nameContext);
			} catch (ConfigurationException e) {
				// Settings errors reach callers wrapped as ServiceLocatorException.
				throw new ServiceLocatorException(e);
			}
			// registerContext also stores the context, so the next call for this name hits the
			// cache.
			oInitialContext = registerContext(nameContext,ht);
		}
		
		
		return oInitialContext;
	}
	
	
	//Se carga la configuración de todos los contextos definidos en config.nucleo.contextos
	public void initLate(){
		try {
			
			
			String contextos = (String)is.getConfiguration().get("config.nucleo.contextos");
			
			logger.debug("Registrando contextos: " +  contextos);
			// StringTokenizer skips empty tokens, so "a,,b" registers a and b, but spaces around
			// names are not trimmed.
			StringTokenizer oStringTokenizer = new StringTokenizer(contextos, ",");
			
			//recorre cada contexto para obtener su configuración.
			while(oStringTokenizer.hasMoreTokens()){
				
				String contexto = oStringTokenizer.nextToken();
				
				Hashtable ht = getValuesContextConf(contexto);
				
				registerContext(contexto, ht);
				
			}

		} catch (ConfigurationException e) {
			// The first failing context ends the loop, so contexts listed after it stay
			// unregistered; the error is only printed.
			e.printStackTrace();
		} catch (ServiceLocatorException sle) {
			sle.printStackTrace();
		}
	}
	
	
	
	/**   config.nucleo.contextos=<contexto1>,<contexto2>
	 *    config.nucleo.contextos.<contexto>.elementos=<elemento1>,<elemento2>
	 *    config.nucleo.contextos.<contexto>.elementos.<elemento>.clave=<clave>
	 *    config.nucleo.contextos.<contexto>.elementos.<elemento>.valor=<valor>
	 *
	 *    Si el contexto no tiene elementos configurados se usa el contexto "default".
	 *    */
	
	private  Hashtable getValuesContextConf(String contexto) throws ConfigurationException{
		Hashtable oHastable = new Hashtable();
				
		String elementos = (String)is.getConfiguration().get("config.nucleo.contextos." + contexto + ".elementos");
		
 
		// A context with no elementos key falls back to the default one; reassigning contexto
		// makes the clave/valor lookups below use default keys too.
		if(elementos==null){
			elementos = (String)is.getConfiguration().get("config.nucleo.contextos.default.elementos");
			logger.warn("Contexto " + contexto + " no se ha encotrado configuracion para el, se toma el por defecto ");
			contexto = "default";
		}		
				
		StringTokenizer oStringTokenizer = new StringTokenizer(elementos, ",");
		while(oStringTokenizer.hasMoreTokens()){
			 String elemento = oStringTokenizer.nextToken();

			 // Example: for context "jms" and element "url" the key is
			 // config.nucleo.contextos.jms.elementos.url.clave, and its value becomes a Hashtable
			 // key.
			 String clave = (String)is.getConfiguration().get("config.nucleo.contextos." + contexto + ".elementos" + "." + elemento + ".clave");
			 String valor = (String)is.getConfiguration().get("config.nucleo.contextos." + contexto + ".elementos" + "." + elemento + ".valor");
				
			  // Se leen de ficheros de config
			  oHastable.put(clave, valor);
		 }
		
		return oHastable;
	}
	
	
	private  InitialContext registerContext(String nameContext,Hashtable prop) throws ServiceLocatorException{
		InitialContext oInitialContext = null;
		try {
			// The Hashtable is passed as the JNDI environment for the new context.
			oInitialContext = new InitialContext(prop);
			CacheContextos.put(nameContext, oInitialContext);
			logger.info("Registrado contexto: " + nameContext);
			return oInitialContext;
		} catch (NamingException ne) {
			throw new ServiceLocatorException("Fallo en el registro del contexto" + nameContext, ne);
		} catch (Exception e) {
			// Any other failure during creation or caching is wrapped the same way.
			throw new ServiceLocatorException("Fallo en el registro del contexto" + nameContext, e);
		}
	}

}
