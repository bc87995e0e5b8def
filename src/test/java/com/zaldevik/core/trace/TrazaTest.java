/*
 * Points the log4j file appender and the logback file at paths under target through the shared
 * configuration, then logs one INFO line with each logger from LogFactory. It restores the
 * previous settings before checking that each file holds its line in the layout "INFO  [logger]
 * message".
 */
package com.zaldevik.core.trace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class TrazaTest {

    @Test
    void lasTrazasEscribenDondeDiceLaConfiguracion() throws Exception {
        Configuration conf = SettingsSingleton.getInstance().getConfiguration();
        File log4j = new File("target/trazas/core.log");
        File logback = new File("target/trazas/core-logback.log");
        String ficheroLog4j = conf.getProperty("log4j.appender.fichero.File");
        String ficheroLogback = conf.getProperty("log.fichero");
        // The settings change before the loggers are obtained, so the test depends on LogFactory
        // reading them when it builds each logger.
        try {
            conf.setProperty("log4j.appender.fichero.File", log4j.getPath());
            conf.setProperty("log.fichero", logback.getPath());
            String nombre = TrazaTest.class.getName();
            LogFactory.getCoreLog(nombre).info("traza LOG4J");
            LogFactory.getCoreLogBack(nombre).info("traza LOGBACK");
        } finally {
            // Restoring in finally puts the original file names back even when logging throws, so
            // other tests keep writing to their usual files.
            conf.setProperty("log4j.appender.fichero.File", ficheroLog4j);
            conf.setProperty("log.fichero", ficheroLogback);
        }
        // The two spaces after INFO come from padding the level to five characters.
        assertTrue(new String(Files.readAllBytes(log4j.toPath()), StandardCharsets.UTF_8)
            .contains("INFO  [" + TrazaTest.class.getName() + "] traza LOG4J"));
        assertTrue(new String(Files.readAllBytes(logback.toPath()), StandardCharsets.UTF_8)
            .contains("INFO  [" + TrazaTest.class.getName() + "] traza LOGBACK"));
    }
}
