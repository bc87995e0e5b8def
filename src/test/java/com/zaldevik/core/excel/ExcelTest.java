/*
 * Builds an HSSF workbook through ManejarPOI with a merged, styled title row and a row of two
 * numbers and a formula. It writes the workbook to a temporary .xls file, reads it back and checks
 * that the text, merge, fill, alignment, border, formula and evaluated value all survive the round
 * trip.
 */
package com.zaldevik.core.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelTest {

    @Test
    void libroConEstilosSeEscribeYSeLee(@TempDir File dir) throws Exception {
        ManejarPOI poi = new ManejarPOI();
        HSSFWorkbook wb = poi.crearWorkbook();
        HSSFSheet hoja = poi.crearHoja(wb, "Datos");
        Elemento titulo = new Elemento("Resumen");
        // Three columns make the title span A1:C1, which the merged-region check expects; the
        // style is then read from C1 to show that it also reaches the last merged cell.
        titulo.setColumnas(3);
        titulo.setEstiloCelda(new EstiloCelda().getCeldaColorConBordesAlineacion(
                Alineamiento.HOR_CENTRADO, Alineamiento.VER_CENTRADO, Borde.FINO, Color.AMARILLO, wb));
        poi.crearFilaElementos(wb, hoja, new Elemento[] {titulo});
        // The values 2.5 and 4 land in A2 and B2, so the formula A2+B2 placed in C2 evaluates to
        // 6.5, as the last assertion expects.
        poi.crearFilaElementos(wb, hoja, new Elemento[] {new Elemento(2.5), new Elemento(4), new Elemento(new Formula("A2+B2"))});
        File fichero = new File(dir, "libro.xls");
        try (FileOutputStream out = new FileOutputStream(fichero)) {
            wb.write(out);
        }

        // The test reads the file written to disk rather than reusing wb, so the checks cover what
        // was actually persisted.
        HSSFWorkbook leido = poi.crearWorkbook(fichero);
        HSSFSheet datos = poi.conseguirHoja(leido, "Datos");
        // la primera fila es la A1
        assertEquals("Resumen", datos.getRow(0).getCell(0).getStringCellValue());
        assertEquals("A1:C1", datos.getMergedRegion(0).formatAsString());
        HSSFCellStyle estilo = datos.getRow(0).getCell(2).getCellStyle();
        assertEquals(Color.AMARILLO, estilo.getFillForegroundColor());
        assertEquals(HSSFCellStyle.SOLID_FOREGROUND, estilo.getFillPattern());
        assertEquals(Alineamiento.HOR_CENTRADO, estilo.getAlignment());
        assertEquals(Borde.FINO, estilo.getBorderTop());
        assertEquals("A2+B2", datos.getRow(1).getCell(2).getCellFormula());
        assertEquals(6.5, leido.getCreationHelper().createFormulaEvaluator().evaluate(datos.getRow(1).getCell(2)).getNumberValue());
    }
}
