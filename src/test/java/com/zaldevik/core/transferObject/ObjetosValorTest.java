/*
 * Checks the transfer objects' conversions: toXML lists each field with its name, type and value,
 * toMap and toHashtable leave out null fields, and updateAttributes copies every field, nulls
 * included. A small ObjectTreeTO subclass checks the XStream helpers in compact and indented form.
 */
package com.zaldevik.core.transferObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thoughtworks.xstream.XStream;
import com.zaldevik.core.TO.MenuTO;
import com.zaldevik.core.TO.SesionUsuarioTO;
import com.zaldevik.core.TO.SesionZonaTO;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ObjetosValorTest {

    @Test
    void camposDeLosTO() {
        // Nine string arguments; the assertions show that idMenu is first, urlDestino fifth, orden
        // eighth and acceso last.
        MenuTO menu = new MenuTO("7", "3", "menu.gestion", "Gestion", "/gestion.do", "gestion.gif", "1", "2", "W");
        String xml = menu.toXML();
        assertTrue(xml.contains("<field name=\"idMenu\" type=\"java.lang.String\">7</field>"), xml);
        assertTrue(xml.contains("<field name=\"acceso\" type=\"java.lang.String\">W</field>"), xml);
        assertFalse(xml.contains("<exception>"), xml);
        assertEquals("/gestion.do", menu.toHashtable().get("urlDestino"));
        Map mapa = menu.toMap();
        assertEquals("2", mapa.get("orden"));
        // This constructor does not set barraEstado, so it stays null and is left out of the map.
        assertFalse(mapa.containsKey("barraEstado"), "los campos nulos no se incluyen");
        menu.updateAttributes(new MenuTO());
        // After copying from an empty MenuTO, urlDestino is null, so the hashtable no longer holds
        // it.
        assertFalse(menu.toHashtable().containsKey("urlDestino"), "un campo nulo tambien se copia");

        SesionUsuarioTO usuario = new SesionUsuarioTO("12345678Z-28-A", "Ana", "ana@example.com", "A");
        assertTrue(usuario.toXML().contains("<field name=\"nombre\" type=\"java.lang.String\">Ana</field>"));
        assertEquals("Madrid", new SesionZonaTO("28", "Madrid", "escudo.gif").toMap().get("zona_descripcion"));
    }

    public static class Nodo extends ObjectTreeTO {
        /**
         * Every new Nodo starts as "raiz", so only the child needs its name changed.
         */
        String nombre = "raiz";
        Nodo hijo;

        public String toXStream() {
            return toXML(new XStream(), this);
        }
    }

    @Test
    void arbolConXStream() {
        Nodo nodo = new Nodo();
        nodo.hijo = new Nodo();
        nodo.hijo.nombre = "hoja";
        XStream xstream = new XStream();
        // Without the alias the root element would carry the class name instead of "nodo".
        xstream.alias("nodo", Nodo.class);
        // The inner node's null hijo produces no element. The compact form has no whitespace,
        // while the pretty form uses "\n" and two-space indentation.
        assertEquals("<nodo><nombre>raiz</nombre><hijo><nombre>hoja</nombre></hijo></nodo>", nodo.toXML(xstream, nodo));
        assertEquals("<nodo>\n  <nombre>raiz</nombre>\n  <hijo>\n    <nombre>hoja</nombre>\n  </hijo>\n</nodo>",
                nodo.toXMLPretty(xstream, nodo));
    }
}
