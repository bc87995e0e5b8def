package com.zaldevik.core.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class XmlTest {

    @Test
    void documentoEscritoYLeido() throws Exception {
        Tabla tabla = new Tabla("expediente");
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
        assertEquals(3, leida.sizeElementos());
        assertEquals("Peña", leida.getValorElemento(0));
        assertEquals("12345678Z", leida.getElemento(0).getAtributo("nif").getValor());
        Elemento dom = leida.getElemento("domicilio");
        assertEquals("fiscal", dom.getValorAtributo(0));
        assertEquals("Mayor", dom.getElemento("calle").getValor());
        assertEquals("5", dom.getElemento("numero").getValor());
        assertEquals("abierto", leida.getValorElemento(2));
    }

    @Test
    void hashtableEnXmlYVuelta() {
        Hashtable datos = new Hashtable();
        datos.put("nombre", "Peña");
        datos.put("colegio", "28");
        ObjectToXML conversor = new ObjectToXML();
        String xml = conversor.getXMLString(datos);
        assertTrue(xml.startsWith("<informacionServicio><campo id="), xml);
        assertEquals(datos, conversor.getHashtableString(xml));
    }

    @Test
    void beanEnXml() throws Exception {
        StringWriter xml = new StringWriter();
        new XMLBeanWriter().writeXMLBean(new Persona(), xml, false);
        assertTrue(xml.toString().endsWith(
                "<Persona><Direccion><Calle>Mayor</Calle></Direccion><Edad>30</Edad><Nombre>Ana</Nombre></Persona>\r\n"),
                xml.toString());
    }
}

class Direccion {
    public String getCalle() { return "Mayor"; }
}

class Persona {
    public String getNombre() { return "Ana"; }
    public int getEdad() { return 30; }
    public Direccion getDireccion() { return new Direccion(); }
}
