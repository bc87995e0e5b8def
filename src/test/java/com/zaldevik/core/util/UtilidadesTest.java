package com.zaldevik.core.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
