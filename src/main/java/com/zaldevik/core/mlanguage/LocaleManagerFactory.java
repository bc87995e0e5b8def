package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

/**
 * Clase para locale manager
 */
public class LocaleManagerFactory {

    /** Nombre del prefijo que identifica al modulo de internacionalizacion*/
    public final static String PREFIX ="LocaleManager";
    /** Nombre de la propiedad para el nombre de la clase que implementa el LocalManager */
    public final static String CLASS_NAME_KEY ="LocaleManager.class";
    /** Clase por defecto por si no la implementan */
    public final static String DEFAULT_CLASS_IMPL ="com.zaldevik.core.mlanguage.LocaleManagerImpl";
    /** nombre de la clase */
    public final static String NAME = LocaleManagerFactory.class.getName();
    /** Prefijo del subconjunto de propiedades de configuracion */
    public final static String LOCALE_PROPERTY = "pra";

    /**
     * This may stay null if the log cannot be obtained.
     */
    private static ILog l = null;
    /**
     * This caches the single manager. buildInstance sets it before init runs, so it is briefly set
     * to a manager that is not yet initialized.
     */
    private static LocaleManager instace = null;
    private static Configuration config = null;

    /**
     * Obtenemos el manager. AVISO. Este factory lanzará la excepción para indicarnos que no puede crear la factoria,
     * todo viene del properties. Si el properties está mal tendremos una excepcion
     * de tipo FATAL avisando de que no se puede crear el LocalManager. A partir de ahí abortar porque el fallo es crítico.
     *
     * @return LocaleManager
     * @throws ConfigurationException  si cualquier cosa ha fallado
     */
    public static synchronized LocaleManager getManager() throws ConfigurationException {
        String className = null;
        // Once a manager exists it is returned without reading the configuration again.
        if (instace != null) {
            return instace;
        }
        if (l == null) {
            try {
                l = LogFactory.getCoreLog(NAME);
            } catch (Exception ex0) {
                // si no se puede obtener la log se continua sin ella
            }
        }
        // The "pra" subset is read again on every call until a manager has been built.
        config = SettingsSingleton.getInstance().getConfiguration().getPropertiesSubSet(LOCALE_PROPERTY);
        if (config == null) {
            l.fatal("getManager: prop null!!!");
            throw new ConfigurationException("prop null!!!, debes pasarme un properties" +
                        "imposible crea un LocaleManager");

        }

        className = config.getProperty(CLASS_NAME_KEY);

        // A missing class property is not an error; it falls back to DEFAULT_CLASS_IMPL.
        if (className == null) {
            l.warn("getManager: cargando la implementación por defecto");
            className = DEFAULT_CLASS_IMPL;
        }

        try {
            LocaleManager res = buildInstance(className);
            // init gets the same subset, so implementation keys must be in it.
            res.init(config);
            return res;
        } catch (Exception ex) {
            l.fatal("getManager: imposible crear el LocaleManeger " + ex.toString());
            // This clears the manager buildInstance cached when init or the build failed, so the
            // next call tries again.
            instace = null;
            throw new ConfigurationException(ex.toString());
        }
    }

    /**
     * Invoca el constructor de la clase y devuelve la clase de servicio para el
     * multilenguaje.
     * @param className  nombre de la clase a cargar
     * @throws ClassNotFoundException  NO SE ENCUENTRA LA CLASE EN EL CLASSPATH
     * @throws ClassCastException  LA CLASE NO IMPLEMENTA LA INTERFAZ
     * @return LocaleManager
     */
    private static synchronized LocaleManager buildInstance (String className) throws ClassNotFoundException, ClassCastException {

        try {
            if (l == null) {
                l = LogFactory.getCoreLog(NAME);
            }
            l.info("construyendo el LocaleManeger=" + className);
            // The class needs an accessible no-argument constructor, and the cast rejects classes
            // that do not implement LocaleManager.
            instace = (LocaleManager) Class.forName(className).newInstance();
            l.info("LocaleManger[" + className + "]instanciado OK");
            return instace;
        } catch (Exception ex) {
            l.fatal(ex.toString());
            if (ex instanceof ClassNotFoundException) {
                l.fatal("LocaleManger[" + className + "]NO ESTÁ EN EL CLASSPATH," +
                        "posiblemente el nombre de la clase en el fichero de propiedades" +
                        "del frontend es incorrecto");
                throw (ClassNotFoundException) ex;
            } else if (ex instanceof ClassCastException) {
                l.fatal("LocaleManger[" + className + "]NO IMPLEMENTA LA INTERFAZ" +
                        "posiblemente el nombre de la clase en el fichero de propiedades" +
                        "del frontend es incorrecto");
                throw (ClassCastException) ex;
            }
            // no deberia llegar aca
            l.fatal("buildInstance esto no debería ocurrir nunca, error desconocido");
            return null;
        }
    }
}
