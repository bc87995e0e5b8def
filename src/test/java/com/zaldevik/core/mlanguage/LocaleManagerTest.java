/*
 * Checks LocaleManager choices: the configured default and locale count, how a request's
 * LOCALE_KEY parameter and Accept-Language locale are weighed, and that init rejects a default
 * without a country.
 */
package com.zaldevik.core.mlanguage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.exceptions.ConfigurationException;

import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class LocaleManagerTest {

    /** Peticion con el parametro LOCALE_KEY (o sin el) y la cabecera Accept-Language */
    private static HttpServletRequest peticion(String parametro, Locale acceptLanguage) {
        // The proxy stands in for a container request. Only getParameter and getLocale answer, and
        // any other method returns null, which throws NullPointerException where the return type
        // is primitive.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, metodo, args) -> {
                if (metodo.getName().equals("getParameter")) return "LOCALE_KEY".equals(args[0]) ? parametro : null;
                if (metodo.getName().equals("getLocale")) return acceptLanguage;
                return null;
            });
    }

    @Test
    void eligeElIdiomaDelUsuarioEntreLosConfigurados() throws Exception {
        LocaleManager manager = LocaleManagerFactory.getManager();
        assertEquals(new Locale("es", "ES"), manager.getDefaultLocale());
        assertEquals(3, manager.getAllLocales().size());
        assertTrue(manager.isLocale("ca_ES"));
        assertFalse(manager.isLocale("fr_FR"));

        assertEquals(new Locale("ca", "ES"), manager.getUserLocale(peticion("ca_ES", Locale.UK)));
        assertEquals(Locale.UK, manager.getUserLocale(peticion(null, Locale.UK)));
        // An unconfigured parameter falls back to the default, not to the request's UK locale,
        // even though UK alone is accepted.
        assertEquals(new Locale("es", "ES"), manager.getUserLocale(peticion("fr_FR", Locale.UK)));
        assertEquals(new Locale("es", "ES"), manager.getUserLocale(peticion(null, Locale.FRANCE)));

        Properties sinPais = new Properties();
        sinPais.setProperty("pra.locale.LocaleManager.defaultLocale", "es");
        assertThrows(ConfigurationException.class, () -> new LocaleManagerImpl().init(sinPais));
    }
}
