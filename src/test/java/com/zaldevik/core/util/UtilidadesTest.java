/*
 * Exercises the core utilities: Spanish bank account and card number checks, and date formatting
 * and parsing, including the default format used by four threads at once. It also covers number
 * formatting with Spanish separators, string and IP helpers, and building a login and a PFI code
 * from certificate subjects issued by the test CA.
 */
package com.zaldevik.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.security.CertificadosPrueba;
import com.zaldevik.core.security.certificate.aca.util.utilGenCert;
import com.zaldevik.core.security.certificate.util.GenDataCert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class UtilidadesTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own validator.
     */
    private final ValidadorDatosBancarios validador = new ValidadorDatosBancarios();

    @Test
    void datosBancarios() {
        // The 20 digits split into bank 2100, branch 0418, control pair 45 and account 0200051332.
        // The next two cases change the control pair to 46 and the last account digit to 3.
        assertTrue(validador.validateDatosBancarios("21000418450200051332"));
        assertFalse(validador.validateDatosBancarios("21000418460200051332"), "primer digito de control");
        assertFalse(validador.validateDatosBancarios("21000418450200051333"), "segundo digito de control");
        assertFalse(validador.validateDatosBancarios("2100041845"), "cuenta corta");
        // The control pair "4X" holds a non-digit and is rejected when the parts are passed
        // separately.
        assertFalse(validador.validateCuentaCorriente("2100", "0418", "4X", "0200051332"));
        // The accepted number has a Luhn digit sum of 80, while the one with its last digit raised
        // by one sums to 81; the hyphenated, 8-digit form is also rejected.
        assertTrue(validador.validateTarjetaCredito("4539578763621486"));
        assertFalse(validador.validateTarjetaCredito("4539578763621487"));
        assertFalse(validador.validateTarjetaCredito("4539-5787"));
    }

    @Test
    void fechas() throws Exception {
        // A null format means the default one, which the expected string shows as dd-MM-yyyy.
        // GregorianCalendar months start at zero, so 2 is March.
        assertEquals("05-03-2024", DateUtil.dateToString(null, new GregorianCalendar(2024, 2, 5).getTime()));
        // el formato por defecto desde varios hilos a la vez
        Callable<Boolean> tarea = () -> {
            for (int i = 0; i < 20000; i++) {
                // Years run from 2000 to 2049, months 0 to 11 and days 1 to 28, so every date
                // exists. The times are all midnight, so a date-only format loses nothing, and
                // each value must come back equal after formatting and parsing on every thread.
                Date fecha = new GregorianCalendar(2000 + i % 50, i % 12, 1 + i % 28).getTime();
                if (!fecha.equals(DateUtil.StringToDate(null, DateUtil.dateToString(null, fecha)))) return false;
            }
            return true;
        };
        ExecutorService hilos = Executors.newFixedThreadPool(4);
        for (Future<Boolean> f : hilos.invokeAll(Collections.nCopies(4, tarea)))
            assertTrue(f.get());
        hilos.shutdown();
        assertEquals(new GregorianCalendar(2024, 2, 5, 10, 30).getTime(), DateUtil.StringToDate("dd/MM/yyyy HH:mm", "05/03/2024 10:30"));
        // 2024 is a leap year, so 29/02 is accepted, and rejecting 30/02 shows that parsing does
        // not roll invalid days forward.
        assertTrue(DateUtil.validarFecha("29/02/2024", "dd/MM/yyyy"));
        assertFalse(DateUtil.validarFecha("30/02/2024", "dd/MM/yyyy"));
        // validarFechaMayor is true when the first date is later than the third argument and false
        // when it is earlier.
        assertTrue(DateUtil.validarFechaMayor("06/03/2024", "dd/MM/yyyy", "05/03/2024"));
        assertFalse(DateUtil.validarFechaMayor("04/03/2024", "dd/MM/yyyy", "05/03/2024"));
        // getDay names the current weekday in Spanish, so the test only checks that the result is
        // one of the seven names.
        assertTrue(Arrays.asList("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo")
                .contains(DateUtil.getDay(DateUtil.es_ES_LOCALE)), DateUtil.getDay(DateUtil.es_ES_LOCALE));
    }

    @Test
    void numerosConSeparadoresEspanoles() {
        // 1234.567 becomes 1234.57 with two decimals.
        assertEquals(new BigDecimal("1234.57"), NumberUtil.formatToBigDecimal(1234.567, NumberUtil.FORMAT_3_2));
        assertEquals(2.5, NumberUtil.formatToDouble(2.5, NumberUtil.FORMAT_9_4));
        // stringToDouble reads "." as the thousands separator and "," as the decimal separator.
        assertEquals(1234.5, NumberUtil.stringToDouble("1.234,5"));
        // The default format always gives three decimals, a dot and no grouping, and 10000000
        // prints in full rather than with an exponent.
        assertEquals("1234.500", NumberUtil.parseToDefFormat(1234.5));
        assertEquals("12345678.90", NumberUtil.parseToDefFormatPrecision(12345678.9, 2));
        assertEquals("10000000.000", NumberUtil.parseToDefFormat(10000000));
        assertEquals("12345678.00", NumberUtil.parseToDefFormatPrecision(12345678, 2));
    }

    @Test
    void utilidades() {
        // The result must be exactly 25 characters, all digits.
        assertTrue(Util.getRandom(25).matches("[0-9]{25}"));
        assertTrue(Util.isValidIP("192.168.1.10"));
        assertFalse(Util.isValidIP("192.168.1.256"));
        assertFalse(Util.isValidIP("192.168.1"));
        assertFalse(Util.isValidIP("192..168.1.10"));
        assertEquals("camion agil", Util.quitaAcentos("camión ágil"));
        // The string keeps limit minus three characters plus "...", so 6 gives "abc..."; with 1
        // nothing is kept and the result is "..." alone, longer than the limit.
        assertEquals("abc...", Util.truncateString("abcdefghij", 6));
        assertEquals("...", Util.truncateString("abcdefghij", 1));
    }

    /** El login de abogado y de la ACA y el numero de colegiado se prueban en CertificadosTest. */
    @Test
    void loginDePersonaJuridicaYCodigoPfi() throws Exception {
        // The number at the start of O becomes the middle part of the login.
        String o = "O=2027 / Colegio de Abogados de Pruebas / CAP,C=ES";
        GenDataCert empresa = utilGenCert.ObtenerCertificadoGenerico(CertificadosPrueba.emitir(
                "CN=EMPRESA DE PRUEBAS SL/CIF B12345678/OPERADOR,T=OPERADOR,GIVENNAME=ANA,SURNAME=LOPEZ RUIZ,"
                        + "OU=Personas Juridicas,E=ana@empresa.example,1.3.6.1.4.1.18838.1.1=87654321X," + o, BigInteger.valueOf(11)));
        // The login joins, with hyphens, the CIF from the CN, the number from O, the T value, and
        // the given name and surname with their spaces removed.
        assertEquals("B12345678-2027-OPERADOR-ANALOPEZRUIZ", Util.ObtenerLoginUsuario(empresa));
        GenDataCert abogado = utilGenCert.ObtenerCertificadoGenerico(CertificadosPrueba.emitir(
                "CN=NOMBRE GARCIA PEREZ JUAN - NIF 12345678Z,T=ABOGADO,OU=Colegiado/1234,E=a@b.example,SERIALNUMBER=12345678Z," + o,
                BigInteger.TEN));
        // The PFI code is the NIF followed by the name from the CN with its spaces removed.
        assertEquals("12345678ZGARCIAPEREZJUAN", Util.ObtenerPfiCodigo(abogado));
    }
}
