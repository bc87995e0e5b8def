package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/***********************************************************************
 * LocaleManagerImpl
 **********************************************************************/
public class LocaleManagerImpl implements LocaleManager {

  /** Nombre de la clase */
  public final static String NAME = LocaleManagerImpl.class.getName();

  /** contenedor de los diferentes locales */
  private HashMap locales = null;

  /** el locale por defecto por si hay error de indentificacion de entorno */
  private static Locale DEF_LOCALE = null;

  /**
   * This is used as a StringTokenizer delimiter set, not as a regex.
   */
  public static final String valueDelim = "|";

  /** log de la clase */
  private ILog l = null;

  /** nombre del atributo que contrendra el locale en el formulario, posiblemente un
   * campo hidden
   */
  private static String LOCALE_KEY = "LOCALE_KEY";

  /***********************************************************************
   * getUserLocale
   *
   * @param request  petición donde tiene colgado el locale
   * @return Devuelve el Locale del usuario válido o por defecto
   **********************************************************************/
  public Locale getUserLocale(HttpServletRequest request) {
    try {
      // A form parameter takes priority over the request's own locale (Accept-Language).
      String localeFromUserForm = request.getParameter(LOCALE_KEY);
      //recojo el locale y lo paso a String
        l.debug(localeFromUserForm);
      Locale res;
      if (localeFromUserForm == null) {
        l.warn("getUserLocale: no hay Locale en el request, " +
                      "posiblemente el formulario no lo ha enviado");
        res = request.getLocale();

      } else {
        res = getLocaleFromString(localeFromUserForm);
      }

        l.debug(res.toString());
      //si el locale existe lo devuelvo
      if (isLocale(res.toString())) {
        return res;
      }
      return getDefaultLocale();

    } catch (Exception ex) {
      // en caso de error uso el de por defecto
      l.error("getUserLocale error inesperado utilizando el locale por defecto " + ex.toString());
      return getDefaultLocale();
    }
  }


  /***********************************************************************
   * getUserLocaleString  pasando como parámetro el locale como String
   *
   * @param localeString String
   * @return Locale
   **********************************************************************/
  public Locale getUserLocaleString(String localeString) {
    //recojo el locale y lo paso a String
    Locale res = null;
    try {
        if ((localeString != null)) {
        res = getLocaleFromString(localeString);
      }

        l.debug(res.toString());
      //si el locale existe lo devuelvo
      if (isLocale(res.toString())) {
        return res;
      }
      return getDefaultLocale();

    } catch (Exception ex) {
      // en caso de error uso el de por defecto
        l.error("getUserLocale error inesperado utilizando el locale por defecto " + ex.toString());
      return getDefaultLocale();
    }
  }

  /***********************************************************************
   * getDefaultLocale
   *
   * @return Devuelve el Locale por defecto
   **********************************************************************/
  public Locale getDefaultLocale() {
    // This is not checked against the configured list, so the default need not be one of them.
    return DEF_LOCALE;
  }

  /***********************************************************************
   * getAllLocales
   *
   * @return HashMap   con todos los locales implementados
   **********************************************************************/
  public HashMap getAllLocales() {
    return locales;
  }


  /***********************************************************************
   * isLocale
   *
   * @param locale String
   * @return boolean,
   * true si existe el Locale, o false en otro caso
   **********************************************************************/
  public boolean isLocale(String locale) {
    // Configured keys must already be written as "lang_COUNTRY", because Locale normalises case.
    // For example "es_ES" matches, but "ES_es" never does.
    return (locales.containsKey(locale));
  }

  /***********************************************************************
   * init
   *
   * @param prop Properties
   * @throws ConfigurationException
   **********************************************************************/
  public void init(Properties prop) throws ConfigurationException {
    try {

        l = LogFactory.getCoreLog(NAME);

        l.debug("init: inicializandose");

      //obtenemos el locale por defecto
      String aux = prop.getProperty(LocaleManagerFactory.LOCALE_PROPERTY +
                                    ".locale.LocaleManager.defaultLocale");

      l.info("aux" + aux);
      if (aux == null) {
        l.warn("pra.locale.LocaleManager.defaultLocale no definido en el fichero de configuración, " +
  "cargarndo [es_ES]");
        // A missing default is not an error; es_ES is used.
        DEF_LOCALE = new Locale("es", "ES");
      } else {
        DEF_LOCALE = getLocaleFromString(aux);
      }
      l.debug("init: DEF_LOCALE=" + DEF_LOCALE.toString());
      //cargo los locales en una tabla Para validacion y verificacion de datos
      this.locales = new HashMap(5);
      aux = prop.getProperty(LocaleManagerFactory.LOCALE_PROPERTY + ".locale.LocaleManager.locales");
      l.debug("init: DEF_LOCALE=" + aux);
      // With no list configured, the map stays empty and isLocale always returns false.
      if (aux != null) {
        //array de datos por si hubiera mas de uno
        String[] dataLocales = valuesToStringArray(aux);
        for (int i = 0; i < dataLocales.length; i++) {
          this.locales.put(dataLocales[i], getLocaleFromString(dataLocales[i]));
          l.debug("Init: locales " + dataLocales[i] + "=" + this.locales.get(dataLocales[i]));
        }
      }
    } catch (Exception ex) {
      // Any failure, including a malformed locale string, surfaces as a ConfigurationException.
      throw new ConfigurationException(ex.toString());
    }

  }
/***********************************************************************
 * Toma un vector de caracteres y lo convierte en array de String
 * separados
 *
 * @param values String valor a poner en el properties, con todos
 *        los idiomas separados con |
 * @return String[]  con todos los valores de idioma
**********************************************************************/
private String[] valuesToStringArray(String values) {
  StringTokenizer sToken = null;
  int numData = 0;
  String[] data = null;

  // Empty tokens are skipped. "es_ES||en_GB" gives two entries, and an empty string gives an empty
  // array.
  sToken = new StringTokenizer(values, valueDelim);
  numData = sToken.countTokens();
  data = new String[numData];
  for (int i = 0; i <= numData - 1; i++) {
    data[i] = sToken.nextToken();
  }
  return data;
}


  /***********************************************************************
   * getLocaleFromString
   *
   * @param locale String de la forma es_ES
   * @return Locale
 * @throws Exception
   **********************************************************************/
private static Locale getLocaleFromString(String locale) throws Exception {
  // "es_ES" gives Locale("es","ES"). Tokens after the second are ignored, so "es_ES_x" gives
  // es_ES. A missing "_" throws NoSuchElementException.
  StringTokenizer sToken = new StringTokenizer(locale, "_");
  String lang = sToken.nextToken();
  String country = sToken.nextToken();

  return new Locale(lang, country);
}

}
