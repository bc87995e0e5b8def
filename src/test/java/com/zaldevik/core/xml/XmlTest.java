/*
 * Builds a Tabla of nested Elemento and Atributo objects, writes it with ManejarJDOM and reads it
 * back, checking names, values and attributes by index and by name, and that a comment before the
 * root is skipped. It also sends a Hashtable through ObjectToXML and back. The last test checks
 * that XMLBeanWriter turns each getter of the small beans at the end into a nested element, both
 * into a Writer and into an OutputStream.
 */
package com.zaldevik.core.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class XmlTest {

    @Test
    void documentoEscritoYLeido() throws Exception {
        Tabla tabla = new Tabla("expediente");
        // The non-ASCII value checks that the text survives writing and reading with its encoding
        // intact.
        Elemento titular = new Elemento("titular", "Peña");
        titular.addAtributo(new Atributo("nif", "12345678Z"));
        Elemento domicilio = new Elemento("domicilio");
        domicilio.addAtributo(new Atributo("tipo", "fiscal"));
        domicilio.addElemento(new Elemento("calle", "Mayor"));
        domicilio.addElemento(new Elemento("numero", "5"));
        tabla.addElemento(titular);
        tabla.addElemento(domicilio);
        tabla.addElemento(new Elemento("estado", "abierto"));

        ManejarJDOM jdom = new ManejarJDOM();
        byte[] xml = jdom.getXML(new Documento(new Cabecera(), tabla)).toByteArray();
        Tabla leida = jdom.leerXML(new ByteArrayInputStream(xml), false).getTabla();

        assertEquals("expediente", leida.getNombre());
        // Only the three direct children are counted; the children of domicilio are not.
        assertEquals(3, leida.sizeElementos());
        // Index 0 is titular because addElemento keeps insertion order, so index 2 is estado.
        assertEquals("Peña", leida.getValorElemento(0));
        assertEquals("12345678Z", leida.getElemento(0).getAtributo("nif").getValor());
        Elemento dom = leida.getElemento("domicilio");
        // getValorAtributo(0) returns the value of the element's first attribute.
        assertEquals("fiscal", dom.getValorAtributo(0));
        assertEquals("Mayor", dom.getElemento("calle").getValor());
        assertEquals("5", dom.getElemento("numero").getValor());
        assertEquals("abierto", leida.getValorElemento(2));

        String conComentario = "<?xml version=\"1.0\"?><!-- antes de la raiz --><expediente><estado>abierto</estado></expediente>";
        assertEquals("expediente", jdom.leerXML(new ByteArrayInputStream(conComentario.getBytes("UTF-8")), false).getTabla().getNombre());
    }

    @Test
    void hashtableEnXmlYVuelta() {
        Hashtable datos = new Hashtable();
        datos.put("nombre", "Peña");
        datos.put("colegio", "28");
        ObjectToXML conversor = new ObjectToXML();
        String xml = conversor.getXMLString(datos);
        assertTrue(xml.startsWith("<informacionServicio><campo id="), xml);
        // Hashtable order is not fixed, so the result is compared as a map rather than by
        // position.
        assertEquals(datos, conversor.getHashtableString(xml));
        // Newlines and indentation between the campo elements must not change the parsed result.
        assertEquals(datos, conversor.getHashtableString(xml.replace("<campo", "\n  <campo")));
    }

    @Test
    void beanEnXml() throws Exception {
        StringWriter xml = new StringWriter();
        new XMLBeanWriter().writeXMLBean(new Persona(), xml, false);
        // Children appear sorted by property name, Direccion, Edad and Nombre, and within
        // Direccion, Calle before Nombre; getClass adds no element.
        String persona = "<Persona><Direccion><Calle>Mayor</Calle><Nombre>Centro</Nombre></Direccion><Edad>30</Edad><Nombre>Ana</Nombre></Persona>";
        // The output ends with a CRLF after the root element.
        assertTrue(xml.toString().endsWith(persona + "\r\n"), xml.toString());
        // sin elemento Signature, la firma no cambia nada
        StringWriter firmado = new StringWriter();
        new XMLBeanWriter().writeXMLBean(new Persona(), firmado, true);
        assertEquals(xml.toString(), firmado.toString());
        // en el flujo del llamador
        ByteArrayOutputStream flujo = new ByteArrayOutputStream();
        new XMLBeanWriter().writeXMLBean(new Persona(), flujo, false);
        assertTrue(flujo.toString("UTF-8").contains(persona), flujo.toString("UTF-8"));
        // el bean dentro de un elemento de un array lleva el nombre de su clase
        StringWriter familia = new StringWriter();
        new XMLBeanWriter().writeXMLBean(new Familia(), familia, false);
        assertTrue(familia.toString().contains("<Miembros><Direccion><Calle>Mayor</Calle>"), familia.toString());
    }
}

/**
 * Fixed-value beans for XMLBeanWriter, so the expected XML is known in advance.
 */
class Direccion {
    public String getCalle() { return "Mayor"; }
    public String getNombre() { return "Centro"; }
}

class Familia {
    public Persona[] getMiembros() { return new Persona[] { new Persona() }; }
}

/**
 * getDireccion yields a nested element, and the int from getEdad is written as the text 30.
 */
class Persona {
    public String getNombre() { return "Ana"; }
    public int getEdad() { return 30; }
    public Direccion getDireccion() { return new Direccion(); }
}
