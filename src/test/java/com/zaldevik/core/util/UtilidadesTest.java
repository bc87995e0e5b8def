package com.zaldevik.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class UtilidadesTest {

    private final ValidadorDatosBancarios validador = new ValidadorDatosBancarios();

    @Test
    void datosBancarios() {
        assertTrue(validador.validateDatosBancarios("21000418450200051332"));
        assertFalse(validador.validateDatosBancarios("21000418460200051332"), "primer digito de control");
        assertFalse(validador.validateDatosBancarios("21000418450200051333"), "segundo digito de control");
        assertFalse(validador.validateDatosBancarios("2100041845"), "cuenta corta");
        assertFalse(validador.validateCuentaCorriente("2100", "0418", "4X", "0200051332"));
        assertTrue(validador.validateTarjetaCredito("4539578763621486"));
        assertFalse(validador.validateTarjetaCredito("4539578763621487"));
        assertFalse(validador.validateTarjetaCredito("4539-5787"));
    }

    @Test
    void fechas() throws Exception {
        assertEquals("05-03-2024", DateUtil.dateToString(null, new GregorianCalendar(2024, 2, 5).getTime()));
        assertEquals(new GregorianCalendar(2024, 2, 5, 10, 30).getTime(), DateUtil.StringToDate("dd/MM/yyyy HH:mm", "05/03/2024 10:30"));
        assertTrue(DateUtil.validarFecha("29/02/2024", "dd/MM/yyyy"));
        assertFalse(DateUtil.validarFecha("30/02/2024", "dd/MM/yyyy"));
        assertTrue(DateUtil.validarFechaMayor("06/03/2024", "dd/MM/yyyy", "05/03/2024"));
        assertFalse(DateUtil.validarFechaMayor("04/03/2024", "dd/MM/yyyy", "05/03/2024"));
        assertTrue(Arrays.asList("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo")
                .contains(DateUtil.getDay(DateUtil.es_ES_LOCALE)), DateUtil.getDay(DateUtil.es_ES_LOCALE));
    }

    @Test
    void numerosConSeparadoresEspanoles() {
        assertEquals(new BigDecimal("1234.57"), NumberUtil.formatToBigDecimal(1234.567, NumberUtil.FORMAT_3_2));
        assertEquals(2.5, NumberUtil.formatToDouble(2.5, NumberUtil.FORMAT_9_4));
        assertEquals(1234.5, NumberUtil.stringToDouble("1.234,5"));
        assertEquals("1234.500", NumberUtil.parseToDefFormat(1234.5));
        assertEquals("12345678.90", NumberUtil.parseToDefFormatPrecision(12345678.9, 2));
    }
}
