/*
 * Builds one report template through each of the four ReportFactory entry points and fills each
 * one from an in-memory H2 table with the same MINIMO parameter, expecting identical CSV output.
 * It then exports the first report in five formats to files and compares each file's leading bytes
 * with the in-memory output. The last test fills the template from a CSV file data source instead
 * of a connection. The compile-directory setting in the shared Configuration is changed only while
 * the factories run.
 */
package com.zaldevik.core.ext.jasperreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.ext.jasperreport.datasource.CSVDatasourceFactory;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InformesTest {

    /**
     * This is the configuration key for the directory that the factories are pointed at. The test
     * sets it to the temporary directory and restores it afterwards.
     */
    private static final String CLAVE_DIRECTORIO = "config.nucleo.ext.jasperreport.directoriojasper";

    @TempDir
    File dir;

    private Path recurso(String nombre) throws Exception {
        return Paths.get(InformesTest.class.getResource(nombre).toURI());
    }

    @Test
    void informeDeBaseDeDatosPorLasCuatroFactorias() throws Exception {
        File plantilla = new File(dir, "informe.jrxml");
        Files.copy(recurso("informe.jrxml"), plantilla.toPath());
        // las variantes "ClassPath" toman el nombre relativo al directorio de trabajo
        String relativa = Paths.get("").toAbsolutePath().relativize(recurso("informe.jrxml")).toString();
        // Creates the relative path's parent folders under dir, because the fourth factory is
        // given dir plus that relative name plus .jasper.
        new File(dir, relativa).getParentFile().mkdirs();
        Configuration conf = SettingsSingleton.getInstance().getConfiguration();
        // put returns the previous value, and the finally block puts it back, so later tests see
        // the original setting even if a factory throws.
        Object anterior = conf.put(CLAVE_DIRECTORIO, dir.getPath());
        IReport[] informes;
        try {
            informes = new IReport[] {
                ReportFactory.getReportManagerFromPathFileXML(plantilla.getPath()),
                ReportFactory.getReportManagerFromPathFileJasper(plantilla.getPath() + ".jasper"),
                ReportFactory.getReportManagerFromClassPathXML(relativa),
                ReportFactory.getReportManagerFromClassPathJasper(new File(dir, relativa + ".jasper").getPath()) };
        } finally {
            conf.put(CLAVE_DIRECTORIO, anterior);
        }
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:informes")) {
            conn.createStatement().execute("CREATE TABLE CLIENTE (ID INT, NOMBRE VARCHAR(20), CIUDAD VARCHAR(20));"
                    + "INSERT INTO CLIENTE VALUES (1, 'uno', 'Lugo'), (2, 'dos', 'Soria'), (3, 'tres', 'Teruel')");
            Map<String, Object> parametros = new HashMap<>();
            // With MINIMO set to 2, the expected CSV holds only the rows with IDs 2 and 3 ("dos"
            // and "tres"), not the row with ID 1.
            parametros.put("MINIMO", 2);
            // All four reports share one connection and one parameter map, so any difference in
            // output comes from how each factory built its report.
            for (IReport informe : informes) {
                informe.generaReport(conn, parametros);
                assertEquals("dos,Soria\ntres,Teruel\n", informe.generarBAOS(IReport.REPORT_CSV).toString());
            }
        }
        IReport informe = informes[0];
        for (String tipo : new String[] {"PDF", "HTML", "XML", "XLS", "CSV"}) {
            informe.exportReport(tipo, dir.getPath(), "salida." + tipo);
            byte[] fichero = Files.readAllBytes(new File(dir, "salida." + tipo).toPath());
            // Only the first four characters are compared, read as ISO-8859-1 so that each byte
            // maps to exactly one char. The third argument names the format when the assertion
            // fails.
            assertEquals(new String(informe.generarBAOS(tipo).toByteArray(), "ISO-8859-1").substring(0, 4),
                    new String(fichero, "ISO-8859-1").substring(0, 4), tipo);
        }
        assertTrue(new String(Files.readAllBytes(new File(dir, "salida.PDF").toPath()), "ISO-8859-1").startsWith("%PDF"));
        try (FileInputStream xls = new FileInputStream(new File(dir, "salida.XLS"))) {
            // The XLS export is parsed with POI, so a filled data value is checked and not just
            // the file's leading bytes.
            assertEquals("tres", new HSSFWorkbook(xls).getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    void informeDeFicheroCSV() throws Exception {
        // The second argument supplies the output directory directly, so this test needs no
        // configuration change.
        IReport informe = ReportFactory.getReportManagerFromPathFileXML(recurso("informe.jrxml").toString(), dir.getPath());
        informe.generaReport(CSVDatasourceFactory.getTheDatasource(recurso("datos.csv").toString()));
        // un campo vacío no desplaza los siguientes
        assertEquals("uno,Lugo\n,Soria\ntres,Teruel\n", informe.generarBAOS(IReport.REPORT_CSV).toString());
    }
}
