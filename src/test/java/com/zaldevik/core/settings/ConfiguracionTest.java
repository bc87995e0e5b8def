/*
 * Checks that the shared configuration is a single instance and returns values through both
 * getProperty and get. It also checks that getPropertiesSubSet keeps only keys under a whole
 * prefix segment, and that getPropertiesActSet finds a prefix that follows a leading module
 * segment.
 */
package com.zaldevik.core.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ConfiguracionTest {

    @Test
    void configuracionDistribuidaYSubconjuntos() throws Exception {
        Configuration conf = SettingsSingleton.getInstance().getConfiguration();
        assertSame(conf, SettingsSingleton.getInstance().getConfiguration());
        assertEquals("localhost", conf.getProperty("config.smtp.smtphost"));
        assertEquals("es_ES", conf.get("pra.locale.LocaleManager.defaultLocale"));

        // The subset keeps full key names, such as pra.hash.algoritmo, rather than the part after
        // the prefix.
        Configuration pra = conf.getPropertiesSubSet("pra");
        assertEquals("es_ES|ca_ES|en_GB", pra.getProperty("pra.locale.LocaleManager.locales"));
        assertEquals("SHA", pra.get("pra.hash.algoritmo"));
        assertNull(pra.get("config.smtp.smtphost"));
        // "log" no recoge las claves log4j.*
        assertEquals("INFO", conf.getPropertiesSubSet("log").get("log.nivel"));
        assertNull(conf.getPropertiesSubSet("log").get("log4j.rootLogger"));

        // A new, empty Configuration is used so the result depends only on the single key set
        // here.
        Configuration modulo = new Configuration();
        modulo.setProperty("web.log4j.rootLogger", "DEBUG, consola");
        // The lookup for "log4j" finds "web.log4j.rootLogger" and returns it under
        // "log4j.rootLogger", with the leading "web." segment removed.
        assertEquals("DEBUG, consola", modulo.getPropertiesActSet("log4j").getProperty("log4j.rootLogger"));
    }
}
