/*
 * Declares the contract for locale handling in a servlet application: resolving a locale from a
 * request or a string, reporting the default and all locales, testing a locale string, and
 * initialising from Properties.
 */
package com.zaldevik.core.mlanguage;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public interface LocaleManager {
	public static final String DEFAULT_LOCALE_KEY = "pra.locale.LocaleManager.defaultLocale";
	public static final String LOCALES_KEY = "pra.locale.LocaleManager.locales";
	public final static String DEF_COUNTRY = "ES";
	public final static String DEF_LANG = "es";	
	/**
	 * Evaluates to "es_ES": the language then the country, joined by an underscore.
	 */
	public final static String DEFAULT_LOCALE = DEF_LANG + "_" + DEF_COUNTRY;	
	
	public Locale getUserLocale(HttpServletRequest request);		
	public Locale getUserLocaleString(String localeString);
	public Locale getDefaultLocale ();
	public HashMap getAllLocales ();
	public boolean isLocale (String locale);
	public void init (Properties prop) throws ConfigurationException;	
}
