package com.zaldevik.core.transferObject;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Clase superClass para los objetos TO.
 */
public abstract class ObjectTreeTO implements Serializable {

  /**
   * Devuelve el objeto en formato de un string.
   */
  public abstract String toXStream();

  /**
   * Serializa el objeto a XML compacto con el XStream indicado.
   */
  public String toXML(XStream xstream, Object objecto) {

    // A StringWriter holds the output in memory, so nothing needs closing.
    Writer writer = new StringWriter();

    // CompactWriter writes without indentation or line breaks, unlike toXMLPretty.
    HierarchicalStreamWriter xmlWriter = new CompactWriter(writer);
    xstream.marshal(objecto, xmlWriter);
    return writer.toString();

  }

  /**
   * Serializa el objeto a XML con formato legible con el XStream indicado.
   */
  public String toXMLPretty(XStream xstream, Object objecto) {

    // XStream's default toXML output is indented across several lines.
    return xstream.toXML(objecto);
  }

}
