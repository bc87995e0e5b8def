package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.exceptions.ConfigurationException;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class LocaleManagerImpl implements LocaleManager {
	public static final String NAME = LocaleManagerImpl.class.getName();
	
	private HashMap locales = null;
	private static Locale DEF_LOCALE = null;
	public static final String valueDelim = "|";
	private ILog l = null;
	private static String LOCALE_KEY = "LOCALE_KEY";

	public Locale getUserLocale(HttpServletRequest request) {
		try {
			String localeFromUserForm = request.getParameter(LOCALE_KEY);
			
			l.debug(localeFromUserForm);
			
			Locale res = null;
			
			//si no se ha metido utilizamos el del request del usuario
			if (localeFromUserForm == null) {
				l.warn("getUserLocale: no hay Locale en el request, posiblemente el formulario no lo ha enviado");				
				res = request.getLocale();
			} else {
				res = getLocaleFromString(localeFromUserForm);
			} 	
			
			l.debug(res.toString());	
			
			if (isLocale(res.toString())) {
				return res;
			} else {
				return getDefaultLocale();
			}
			
		} catch (Exception e) {
			l.error("getUserLocale error inesperado utilizando el locale por defecto " + e.toString());
			return getDefaultLocale();
		}				
	}

	public Locale getUserLocaleString(String localeString) {
		Locale res = null;
		try {
			if (localeString != null) {
				res = getLocaleFromString(localeString);
			}
			
			l.debug(res.toString());
			
			if (isLocale(res.toString())) {
				return res;
			} else {
				return getDefaultLocale();
			}
			
		} catch (Exception e) {
			l.error("getUserLocale error inesperado utilizando el locale por defecto " + e.toString());
			return getDefaultLocale();
		}
	}
	
	public Locale getDefaultLocale () {
		return DEF_LOCALE;		
	}
	
	public HashMap getAllLocales () {
		return this.locales;		
	}

	public boolean isLocale (String locale) {
		return locales.containsKey(locale);
	}
	
	public void init (Properties prop) throws ConfigurationException {
		try {
			
			this.l = LogFactory.getCoreLog(NAME);

			l.debug("init: inicializandose");

			String aux = prop.getProperty(LocaleManager.DEFAULT_LOCALE_KEY);
			
			l.info("aux" + aux);
			
			if (aux == null) {
				l.warn(LocaleManager.DEFAULT_LOCALE_KEY + " no definido en el fichero de configuración, cargarndo [" + LocaleManager.DEFAULT_LOCALE + "]");
				DEF_LOCALE = new Locale (LocaleManager.DEF_LANG ,LocaleManager.DEF_COUNTRY);
			} else {
				DEF_LOCALE = this.getLocaleFromString(aux);
			}
				
			l.debug("init: DEF_LOCALE=" + DEF_LOCALE.toString());
			
			this.locales = new HashMap (5);			

			aux = prop.getProperty(LOCALES_KEY);
			
			l.debug("init: DEF_LOCALE=" + aux);
						
			if (aux != null) {
				String dataLocales [] = valuesToStringArray(aux);
				
				for (int i =0; i<dataLocales.length; i++) {
					locales.put(dataLocales[i], getLocaleFromString(dataLocales[i]));		
					l.debug("Init: locales " + dataLocales[i] + "=" + locales.get(dataLocales[i]));
				}					
			}

		}
		
		catch (Exception ex) {
		}
	}
	
	private String[] valuesToStringArray(String values) {
	    StringTokenizer sToken = null;
	    int numData = Integer.MIN_VALUE;
	    String[] data = (String[]) null;
	    sToken = new StringTokenizer(values, LocaleManagerImpl.valueDelim);
	    numData = sToken.countTokens();
	    data = new String[numData];
	    for (int i = 0; i <= numData - 1; i++) {
	      data[i] = sToken.nextToken();
	    }
	    return data;
	  }
	
	  //creamos un locale a partir de un string con formato lang_Country
	  private static Locale getLocaleFromString (String locale) throws Exception {
		  StringTokenizer sToken = new StringTokenizer(locale, "_");
	      String lang = sToken.nextToken();
	      String country = sToken.nextToken();
		  return new Locale(lang, country);				  
	  }
}
