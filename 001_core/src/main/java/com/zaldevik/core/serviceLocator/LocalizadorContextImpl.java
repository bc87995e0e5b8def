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

public class LocalizadorContextImpl
    implements IContext {

    private static ISettings is = SettingsSingleton.getInstance();
    private ICache CacheContextos = CacheFactory.getCache(IContext.CONTEXTO_CACHE);
    private static ILog logger = LogFactory.getCoreLog(LocalizadorContextImpl.class.getName());

    protected LocalizadorContextImpl() {
    }

    public InitialContext getContextByName(String nameContext)
        throws ServiceLocatorException {

        InitialContext oInitialContext = null;

        if (CacheContextos.containsKey(nameContext)) {
            oInitialContext = (InitialContext) CacheContextos.get(nameContext);
        } else {
            Hashtable ht;
            try {
                ht = getValuesContextConf(nameContext);
            } catch (ConfigurationException e) {
                throw new ServiceLocatorException(e);
            }
            oInitialContext = registerContext(nameContext, ht);
        }
        return oInitialContext;

    }

    public void initLate() {

        try {
            String contextos = (String) is.getConfiguration().get("config.nucleo.contextos");

            logger.debug(new StringBuffer("Registrando contextos: ").append(contextos).toString());
            StringTokenizer oStringTokenizer = new StringTokenizer(contextos, ",");
            while (oStringTokenizer.hasMoreTokens()) {
                String contexto = oStringTokenizer.nextToken();

                Hashtable ht = getValuesContextConf(contexto);
                registerContext(contexto, ht);
            }

        } catch (ConfigurationException e) {
            e.printStackTrace();

        } catch (ServiceLocatorException sle) {
            sle.printStackTrace();
        }
    }

    private Hashtable getValuesContextConf(String contexto)
        throws ConfigurationException {

        Hashtable oHastable = new Hashtable();

        String elementos = (String) is.getConfiguration().get(
            new StringBuffer("config.nucleo.contextos").append(".").append(
            contexto).append(".elementos").toString());

        // Fall back to the default context configuration
        if (elementos == null) {
            elementos = (String) is.getConfiguration().get(
                new StringBuffer("config.nucleo.contextos").append(".").append(
                IContext.CONTEXTO_DEFECTO).append(".elementos").toString());

            logger.warn(new StringBuffer("Contexto ").append(contexto).append(
                " no se ha encotrado configuracion para el, se toma el por defecto ").
                        toString());
            contexto = IContext.CONTEXTO_DEFECTO;

        }
        StringTokenizer oStringTokenizer = new StringTokenizer(elementos, ",");

        while (oStringTokenizer.hasMoreTokens()) {
            String elemento = oStringTokenizer.nextToken();

            String clave = (String) is.getConfiguration().get(
                new StringBuffer("config.nucleo.contextos").append(".").append(
                contexto).append(".elementos").append(".").append(elemento).
                append(".clave").toString());
            String valor = (String) is.getConfiguration().get(
                new StringBuffer("config.nucleo.contextos").append(".").append(
                contexto).append(".elementos").append(".").append(elemento).
                append(".valor").toString());

            oHastable.put(clave, valor);
        }
        return oHastable;
    }

    private InitialContext registerContext(String nameContext, Hashtable prop)
        throws ServiceLocatorException {

        InitialContext oInitialContext = null;
        try {
            oInitialContext = new InitialContext(prop);

            CacheContextos.put(nameContext, oInitialContext);

            logger.info(new StringBuffer("Registrado contexto: ").append(nameContext).toString());

        } catch (NamingException ne) {
           throw new ServiceLocatorException(
                new StringBuffer("Fallo en el registro del contexto").append(nameContext).
                toString(), ne);
        } catch (Exception e) {
            throw new ServiceLocatorException(
                new StringBuffer("Fallo en el registro del contexto").append(nameContext).
                toString(), e);
        }
        return oInitialContext;
    }

}
