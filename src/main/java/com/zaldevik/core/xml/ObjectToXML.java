/*
 * Turns a Hashtable of string keys and values into compact XML text and reads such text back into
 * a Hashtable. Writing goes getXMLString → getXMLElement → getElementCampo, so each entry becomes
 * a campo element under the informacionServicio root. Reading goes getHashtableString →
 * getElementString: the declaration is prepended, the text is parsed with JAXP DOM and converted
 * to JDOM, and each child's id and text become an entry. The static element names are shared by
 * both directions.
 */
package com.zaldevik.core.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

public class ObjectToXML
{
    private static String nombreElementoNumeroElementos = "numeroElementos";
    private static String nombreElementoRaiz = "informacionServicio";
    private static String nombreElementoCampo = "campo";
    /**
     * getXMLString omits the declaration, so getHashtableString prepends this one; its encoding
     * matches the ISO-8859-1 bytes that getElementString parses.
     */
    private final static String CABECERA_XML = "<?xml version='1.0' encoding='iso-8859-1'?>";

    public ObjectToXML()
    {
    }

    /**
     * For {"a"="1"} this returns <informacionServicio><campo
     * id="a">1</campo></informacionServicio>, with no declaration and no added whitespace.
     */
    public String getXMLString(Hashtable objHashtable)
    {
        XMLOutputter outputter = new XMLOutputter();
        Format format = Format.getCompactFormat();
        format.setOmitDeclaration(true);
        format.setEncoding("ISO-8859-1");
        outputter.setFormat(format);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try 
        {
            outputter.output(this.getXMLElement(objHashtable), baos);
        } catch (IOException e) 
        {
            e.printStackTrace();
        }
        ByteArrayInputStream origen = new ByteArrayInputStream(baos.toByteArray());
        StringBuffer cadenaXML=new StringBuffer();
        int caracter;
        // Each ISO-8859-1 byte maps directly to one char
        for(caracter=origen.read();caracter!=-1;caracter=origen.read())
        {
            cadenaXML.append((char)caracter);
        }
        return cadenaXML.toString();
    }

    /**
     * Every key and value must be a String, or the casts throw ClassCastException. Children follow
     * the Hashtable's enumeration order, not insertion order.
     */
    public Document getXMLElement(Hashtable objHashtable)
    {
        Element eRoot = new Element(nombreElementoRaiz);
        Enumeration claves = objHashtable.keys();
        while (claves.hasMoreElements())
        {
            String clave = (String) claves.nextElement();
            String valor = (String) objHashtable.get(clave);
            eRoot.addContent(this.getElementCampo(clave, valor));
        }
        Document documento = new Document(eRoot);
        return documento;
    }

    public Element getElementCampo(String clave, String valor)
    {
        Element elementoCampo = new Element (nombreElementoCampo);
        // The key goes in the id attribute, which getHashtableString reads back as the key.
        elementoCampo.setAttribute("id", clave);
        elementoCampo.setText(valor);
        return elementoCampo;
    }

    /**
     * Builds <numeroElementos>text</numeroElementos>; getXMLElement does not add it.
     */
    public Element getElementNumeroCampos(String numeroCampos)
    {
        Element elementoCampo = new Element (nombreElementoNumeroElementos).setText(numeroCampos);
        return elementoCampo;
    }

    /**
     * The input should have no declaration of its own, since one is always prepended. Every child
     * of the root is read whatever its name; a duplicate id overwrites the earlier value, and a
     * child without id gives a null key, which Hashtable.put rejects with NullPointerException.
     */
    public Hashtable getHashtableString(String estructuraXML)
    {
    		estructuraXML=new StringBuffer(CABECERA_XML).append(estructuraXML).toString();
        	Element eRoot = this.getElementString(estructuraXML);
        	Hashtable info = new Hashtable();
        	List elementos = eRoot.getChildren();
        	for (int i = 0; i < elementos.size(); i++) 
        	{
        	    Element elemento = (Element) elementos.get(i);
        	    String clave = elemento.getAttributeValue("id");
        	    String valor = elemento.getText();
        	    info.put(clave, valor);
        	}
        return info;
    }

    /**
     * If parsing fails, the exception is printed and doc stays null, so getRootElement then throws
     * NullPointerException.
     */
    public Element getElementString(String structuraXML)
    {
    org.w3c.dom.Document document=null;
    DOMBuilder domBuilder = new DOMBuilder();		
    DocumentBuilderFactory docFactory=DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder=null;
    docFactory.setNamespaceAware(true);
    Document doc=null;
    try 
    {
        // String.getBytes turns characters outside ISO-8859-1 into '?', matching the encoding
        // named in the prepended declaration.
        ByteArrayInputStream is=new ByteArrayInputStream(structuraXML.getBytes("ISO-8859-1"));
        // Reject DOCTYPE declarations to prevent external entity resolution
        docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The builder is made after the feature is set so that it applies. A parser that does not
        // support the feature throws ParserConfigurationException, which is caught below.
        docBuilder = docFactory.newDocumentBuilder();
        document = docBuilder.parse(is);
        doc = domBuilder.build(document);
        is.close();
    } catch (IOException e) 
    {
        e.printStackTrace();
    } catch (ParserConfigurationException e) 
    {
        e.printStackTrace();
    } catch (SAXException e) 
    {
        e.printStackTrace();
    }
    Element eRoot = doc.getRootElement();
    List elementos = eRoot.getChildren();
    Element element;
    for (int i = 0; i < elementos.size(); i++) 
    {
        element = (Element) elementos.get(i);
    }
    return eRoot;
}

}
