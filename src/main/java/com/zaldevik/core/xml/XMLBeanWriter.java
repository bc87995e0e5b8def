/*
 * Turns any JavaBean into XML by reflection and writes it as a JDOM document, a file, a Writer or
 * a byte stream. The first getAsDOM overload makes an element for the bean and walks its
 * properties. Array items are handled inline, and each other property goes to the second overload.
 * That overload picks the first source that yields content, falling back to recursion into the
 * value as a bean. The elementos list is shared by the recursion and holds the names already
 * written, so one serialization should run at a time per instance. Every writeXMLBean goes through
 * writeXMLBeanDoc, which resets that list, converts the DOM to JDOM and, when elementoSignature is
 * set, rebuilds the XML-DSig Signature and moves it to the end of its parent chain.
 */
package com.zaldevik.core.xml;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.message.MessageElement;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLBeanWriter
{
  private ArrayList elementos = new ArrayList();
  /**
   * Local names that go into the XML-DSig namespace with the "ds" prefix when elementoSignature is
   * true; every other name gets a plain element. The match is exact and case-sensitive.
   */
  private String[] elementosSignature = new String[]{"Signature", "KeyInfo", "CanonicalizationMethod", "SignatureMethod", 
    "SignedInfo", "Reference", "Transform", "DigestMethod", "DigestValue", 
    "SignatureValue", "X509Data", "X509Certificate", "RSAKeyValue", 
    "Modulus", "Exponent" };

  /**
   * Linear scan of elementosSignature with no early exit; the result is the same either way.
   */
  private boolean isElementoSignature(String elemento)
  {
    boolean encontrado = false;
    for (int i = 0; i < this.elementosSignature.length; i++) {
      if (elemento.equals(this.elementosSignature[i])) {
        encontrado = true;
      }
    }

    return encontrado;
  }

  /**
   * Builds a fragment whose single element stands for the bean, or returns null for a null bean.
   * When isArray is true the element takes its name from nombreElementoArray; otherwise it takes
   * the simple class name. elementoSignature is passed down unchanged through every recursive
   * call.
   */
  public DocumentFragment getAsDOM(Document doc, Object bean, boolean elementoSignature, boolean isArray, String nombreElementoArray)
    throws IntrospectionException, InstantiationException, IllegalAccessException
  {
    DocumentFragment dfResult = null;

    if (bean == null) {
      return null;
    }

    Class classOfBean = bean.getClass();
    try
    {
      // A bean that exposes a public getAsDOM(Document) serializes itself. Any failure, such as a
      // missing method or a wrong return type, is ignored and leaves dfResult null, so
      // introspection runs instead.
      Method mgetAsDOM = classOfBean.getMethod("getAsDOM", new Class[] { Document.class });

      dfResult = (DocumentFragment)mgetAsDOM.invoke(bean, new Object[] { doc });
    }
    catch (Exception e)
    {
    }

    if (dfResult == null)
    {
      dfResult = doc.createDocumentFragment();

      BeanInfo bi = Introspector.getBeanInfo(classOfBean);
      PropertyDescriptor[] pds = bi.getPropertyDescriptors();
      String nombre = "";
      // Subtracting ' ' (32) turns an ASCII lowercase first letter into uppercase, e.g. "item"
      // becomes "Item". Other characters stay as they are.
      if (isArray) {
        StringBuffer sPropname = new StringBuffer(nombreElementoArray);
        char c = sPropname.charAt(0);
        if ((c >= 'a') && (c <= 'z')) {
          c = (char)(c - ' ');
        }
        sPropname.setCharAt(0, c);
        nombre = sPropname.toString();
      } else {
        // Keeps the text after the last dot, e.g. "a.b.Factura" gives "Factura".
        nombre = classOfBean.getName().substring(classOfBean.getName().lastIndexOf(".") + 1, classOfBean.getName().length());
      }

      Element eBean = null;
      if (elementoSignature)
      {
        if (isElementoSignature(nombre))
        {
          // The element is created in the namespace, and the prefix is then set so that it
          // serializes as ds:Name.
          eBean = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", nombre);
          eBean.setPrefix("ds");
        } else {
          eBean = doc.createElement(nombre);
        }
      }
      else {
        eBean = doc.createElement(nombre);
      }

      dfResult.appendChild(eBean);
      if (!isArray) {
        this.elementos.add(nombre);
      }
      for (int i = 0; i < pds.length; i++) {
        PropertyDescriptor pd = pds[i];

        Class clase = pd.getPropertyType();
        // The Introspector gives no property type for indexed-only properties. In that case the
        // whole method returns null and discards the fragment built so far.
        if (clase == null) {
          return null;
        }
        if (clase.isArray())
        {
          // The display name defaults to the property name and becomes the element name for each
          // item.
          String nea = pd.getDisplayName();
          Object oPropertyValue = null;
          Object[] argsNone = new Object[0];
          try {
            Method getter = pd.getReadMethod();
            if (getter != null)
              oPropertyValue = getter.invoke(bean, argsNone);
          }
          catch (InvocationTargetException e) {
          }
          // A null array, or a property with no read method, writes nothing. A getter that throws
          // InvocationTargetException is treated the same way.
          if (oPropertyValue == null) continue;
          int len = Array.getLength(oPropertyValue);

          for (int h = 0; h < len; h++) {
            Object beanA = Array.get(oPropertyValue, h);
            BeanInfo bia = Introspector.getBeanInfo(beanA.getClass());
            PropertyDescriptor[] pdsa = bia.getPropertyDescriptors();
            // An item counts as primitive when every typed property other than getClass has a
            // primitive type. For example, Integer has only the class property, so it is written
            // as <nea>5</nea> using toString.
            boolean primitivo = true;
            boolean messageElement = false;

            if (!(beanA instanceof MessageElement))
            {
              for (int j = 0; j < pdsa.length; j++) {
                PropertyDescriptor pda = pdsa[j];
                Class classOfProperty = pda.getPropertyType();
                if ((classOfProperty != null) && ((!pda.getName().equals("class")) || (!classOfProperty.equals(Class.class))))
                {
                  if (!classOfProperty.isPrimitive()) {
                    primitivo = false;
                  }
                }
                // String and Calendar are always written as text, whatever their bean properties
                // are.
                if ((beanA instanceof String)) primitivo = true;
                if ((beanA instanceof Calendar)) primitivo = true;
              }

              if (primitivo)
              {
                Element elPrimitivo = doc.createElement(nea);
                Text tn = doc.createTextNode(beanA.toString());
                elPrimitivo.appendChild(tn);
                eBean.appendChild(elPrimitivo);
              }
              else {
                DocumentFragment dfa = getAsDOM(doc, beanA, elementoSignature, true, nea);
                eBean.appendChild(dfa);
              }
            } else {
              // An Axis MessageElement becomes a DOM Element in a different Document. It must be
              // rebuilt in doc by addElement, because DOM rejects appending nodes owned by another
              // document. If that fails, the error is printed and the item is skipped.
              MessageElement me = (MessageElement)beanA;
              try {
                eBean.appendChild(addElement(me.getAsDOM(), doc));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
        else
        {
          // A null result means the property adds nothing, as with the class property or a value
          // that gives no content.
          DocumentFragment df = getAsDOM(doc, bean, pd, elementoSignature, isArray, nombreElementoArray);

          if (df != null)
          {
            StringBuffer sPropname = new StringBuffer(pd.getName());

            char c = sPropname.charAt(0);

            if ((c >= 'a') && (c <= 'z'))
              c = (char)(c - ' ');
            sPropname.setCharAt(0, c);

            // When Axis has a TypeDesc registered for the bean class, a FieldDesc whose name
            // equals the property's display name decides the form. An AttributeDesc means the
            // property is written as an attribute; any other FieldDesc means an element. If
            // several fields share the name, the last one wins.
            boolean atributo = false;
            try
            {
              TypeDesc tiposDescripcion = TypeDesc.getTypeDescForClass(classOfBean);
              if (tiposDescripcion != null)
              {
                FieldDesc[] aFields = tiposDescripcion.getFields();

                for (int r = 0; r < aFields.length; r++) {
                  FieldDesc fDesc = aFields[r];
                  if (pd.getDisplayName().equals(fDesc.getFieldName())) {
                    if ((aFields[r] instanceof AttributeDesc)) {
                      atributo = true;
                    }
                    else {
                      atributo = false;
                    }
                  }
                }
              }
            }
            catch (SecurityException e)
            {
              e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
              e.printStackTrace();
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
            }
            // The attribute path ignores df and calls the getter again. Failures of that call are
            // printed, and the attribute is left out.
            if (atributo) {
              try {
                Object[] argsNone = new Object[0];
                StringBuffer attrName = new StringBuffer(pd.getName());

                char ch = attrName.charAt(0);

                if ((ch >= 'a') && (ch <= 'z')) {
                  ch = (char)(ch - ' ');
                }
                // Attribute names are capitalized the same way as element names.
                attrName.setCharAt(0, ch);
                eBean.setAttribute(attrName.toString(), Objects.toString(pd.getReadMethod().invoke(bean, argsNone), null));
              }
              catch (DOMException e)
              {
                e.printStackTrace();
              }
              catch (IllegalArgumentException e)
              {
                e.printStackTrace();
              }
              catch (IllegalAccessException e)
              {
                e.printStackTrace();
              }
              catch (InvocationTargetException e)
              {
                e.printStackTrace();
              }
            } else {
              // Avoids doubled wrappers. For a property "address" of bean type Address, the nested
              // call has already recorded "Address" and returned a fragment starting with
              // <Address>. A match here therefore appends the fragment as it is instead of
              // producing <Address><Address>. Any earlier recorded name equal to the capitalized
              // property name also matches.
              boolean encontrado = false;
              if (this.elementos.size() > 0) {
                for (int j = 0; j < this.elementos.size(); j++) {
                  String e = (String)this.elementos.get(j);

                  if (sPropname.toString().equals(e) && df.getFirstChild() instanceof Element) {
                    encontrado = true;
                  }
                }
              }
              if (encontrado) {
                eBean.appendChild(df);
              } else {
                Element eProperty = null;
                if (elementoSignature)
                {
                  if (isElementoSignature(sPropname.toString()))
                  {
                    eProperty = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", sPropname.toString());
                    eProperty.setPrefix("ds");
                  } else {
                    eProperty = doc.createElement(sPropname.toString());
                  }
                }
                else eProperty = doc.createElement(sPropname.toString());

                if (!isArray) {
                  this.elementos.add(sPropname.toString());
                }

                // The wrapper is attached first and then receives the value fragment; a text value
                // becomes <Name>text</Name>.
                eBean.appendChild(eProperty);
                eProperty.appendChild(df);
              }
            }
          }
        }
      }
    }

    return dfResult;
  }

  /**
   * Produces the content of one property, without its wrapper element, by trying sources in a
   * fixed order. First comes the bean's get<Name>AsXML(Document), then the value's
   * getAsDOM(Document), then a property editor's text. The last resort is recursion into the value
   * as a bean.
   */
  public DocumentFragment getAsDOM(Document doc, Object bean, PropertyDescriptor pd, boolean elementoSignature, boolean isArray, String nombreElementoArray) throws IntrospectionException, InstantiationException, IllegalAccessException
  {
    Class classOfBean = bean.getClass();
    Class classOfProperty = pd.getPropertyType();
    DocumentFragment dfResult = null;

    String sValueAsText = null;

    Class[] paramsNone = new Class[0];

    Object[] argsNone = new Object[0];

    // Skips getClass, which every bean has, so no Class element is written.
    if ((pd.getName().equals("class")) && (classOfProperty.equals(Class.class))) {
      return null;
    }
    StringBuffer sPropname = new StringBuffer(pd.getName());

    char c = sPropname.charAt(0);

    if ((c >= 'a') && (c <= 'z')) {
      c = (char)(c - ' ');
    }
    sPropname.setCharAt(0, c);

    // For a property "total" this looks for getTotalAsXML(Document) on the bean.
    String sXMLGetterName = new StringBuilder()
      .append("get").append(sPropname).append("AsXML")
      .toString();
    try
    {
      Class[] params = { Document.class };

      Method mXMLGetter = classOfBean.getMethod(sXMLGetterName, params);

      Object[] args = { doc };

      dfResult = (DocumentFragment)mXMLGetter.invoke(bean, args);
    }
    catch (Exception e)
    {
    }

    Object oPropertyValue = null;
    try {
      Method getter = pd.getReadMethod();
      if (getter != null)
        oPropertyValue = getter.invoke(bean, argsNone);
    }
    catch (InvocationTargetException e)
    {
    }

    if (dfResult == null) try
      {
        Class[] params = { Document.class };

        // The method is looked up on the declared property type but invoked on the runtime value.
        // A null value or a missing method throws and is ignored.
        Method mXMLGetter = classOfProperty.getMethod("getAsDOM", params);

        Object[] args = { doc };

        dfResult = (DocumentFragment)mXMLGetter.invoke(oPropertyValue, args);
      }
      catch (Exception e)
      {
      }

    if (dfResult == null) {
      // An editor class set on the descriptor is instantiated, and its construction errors
      // propagate. Otherwise PropertyEditorManager supplies a default editor, for example for int
      // or String.
      Class pedClass = pd.getPropertyEditorClass();

      PropertyEditor propEditor = null;

      if (pedClass != null) {
        propEditor = (PropertyEditor)pedClass.newInstance();
      }
      else {
        propEditor = PropertyEditorManager.findEditor(classOfProperty);
      }
      if (propEditor != null) {
        propEditor.setValue(oPropertyValue);

        sValueAsText = propEditor.getAsText();
      }

      // Text equal to "null" is treated as no value, so the property does not become a text node.
      if ((sValueAsText != null) && (!sValueAsText.equals("null"))) {
        dfResult = doc.createDocumentFragment();

        Text textValue = doc.createTextNode(sValueAsText);

        dfResult.appendChild(textValue);
      }
    }

    if (dfResult == null) {
      // A null value returns null here, so the property is omitted. A non-null value becomes a
      // nested bean element whose name is recorded.
      dfResult = getAsDOM(doc, oPropertyValue, elementoSignature, false, null);
    }

    return dfResult;
  }

  public void writeXMLBean(Object bean, File file, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    // The file is always written in UTF-8, and try-with-resources closes it even when
    // serialization throws.
    try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
      writeXMLBean(bean, fileWriter, elementoSignature);
    }
  }

  public org.jdom.Document writeXMLBean(Object bean, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    return writeXMLBeanDoc(bean, elementoSignature);
  }

  private org.jdom.Document writeXMLBeanDoc(Object bean, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    // Resets the shared name list so that names from an earlier call cannot cause direct appends
    // in this one.
    this.elementos = new ArrayList();

    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = null;
    // Namespace awareness lets the createElementNS and setPrefix calls keep the ds namespace
    // through the JDOM conversion.
    docFactory.setNamespaceAware(true);
    try {
      docBuilder = docFactory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e2) {
      e2.printStackTrace();
    }
    Document doc = docBuilder.newDocument();

    DocumentFragment df = getAsDOM(doc, bean, elementoSignature, false, null);
    if (df != null) {
      doc.appendChild(df);
    }
    // Merges adjacent text nodes before the DOM is converted to JDOM.
    doc.normalize();

    DOMBuilder db = new DOMBuilder();
    org.jdom.Document jdoc = db.build(doc);

    // The Signature rewrite is done on the JDOM tree, after the whole bean has been serialized.
    if (elementoSignature) {
      jdoc = obtenerDocumentSignatureNormalizado(jdoc);
    }

    return jdoc;
  }

  public void writeXMLBean(Object bean, Writer writer, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    XMLOutputter outputter = new XMLOutputter();

    // The compact format is set before writing, so this path produces output without indentation.
    Format format = Format.getCompactFormat();

    outputter.setFormat(format);
    org.jdom.Document jdoc = writeXMLBeanDoc(bean, elementoSignature);
    outputter.output(jdoc, writer);
  }

  /**
   * Writes the document into baos, or into a new stream when baos is null, and returns that
   * stream. An IOException while writing is printed, not thrown.
   */
  public ByteArrayOutputStream writeXMLBean(Object bean, ByteArrayOutputStream baos, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    org.jdom.Document jdoc = writeXMLBeanDoc(bean, elementoSignature);
    if (baos == null)
      baos = new ByteArrayOutputStream();
    XMLOutputter outputter = new XMLOutputter();

    try {
      outputter.output(jdoc, baos);
    } catch (IOException e) {
      e.printStackTrace();
    }
    Format format = Format.getCompactFormat();

    outputter.setFormat(format);

    return baos;
  }

  public void writeXMLBean(Object bean, String sFilename, boolean elementoSignature)
    throws IOException, IntrospectionException, InstantiationException, IllegalAccessException
  {
    try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(sFilename), "UTF-8")) {
      writeXMLBean(bean, fileWriter, elementoSignature);
    }
  }

  /**
   * When the rewrite finds a Signature, the element it returns is set as the root; otherwise the
   * document is returned unchanged.
   */
  private org.jdom.Document obtenerDocumentSignatureNormalizado(org.jdom.Document documento) {
    org.jdom.Element elementoSignature = obtenerElementoSignatureNormalizado(documento.getRootElement());
    if (elementoSignature != null)
      documento.setRootElement(elementoSignature);
    return documento;
  }

  // Searches the tree for the Signature element, rebuilds it and moves it to the end of its parent
  private org.jdom.Element obtenerElementoSignatureNormalizado(org.jdom.Element elemento) {
    org.jdom.Element elementoSignature = null;

    // The match uses the local name only, whatever the namespace.
    if (elemento.getName().equals("Signature")) {
      elementoSignature = transformarElementoSignature(elemento);
      return elementoSignature;
    }

    // A leaf that is not a Signature returns null, which tells the caller this branch holds no
    // signature.
    if ((elemento.getChildren() == null) || (elemento.getChildren().size() < 1)) return elementoSignature;

    List elementos = elemento.getChildren();
    for (int x = 0; x < elementos.size(); x++) {
      org.jdom.Element hijo = (org.jdom.Element)elementos.get(x);

      // The recursion stops at the first child whose subtree holds a Signature; later children are
      // not searched.
      elementoSignature = obtenerElementoSignatureNormalizado(hijo);

      if (elementoSignature != null) {
        // When the child is the Signature itself, the old ds:Signature is removed and the rebuilt
        // one is added. Otherwise the first child with the child's name and no namespace is
        // removed and the rearranged child added back. Either way it ends up as the last child.
        if (elementoSignature.getName().equals("Signature"))
          elemento.removeChild("Signature", 
            Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
        else {
          elemento.removeChild(hijo.getName());
        }
        elemento.addContent(elementoSignature);
        // Returning this element makes every ancestor on the path to the Signature move to the end
        // of its own parent as the recursion unwinds.
        elementoSignature = elemento;

        return elementoSignature;
      }
    }
    return elementoSignature;
  }

  /**
   * Builds a new ds:Signature that copies only these values from the old one: the
   * canonicalization, signature and digest algorithms, the Reference URI, DigestValue,
   * SignatureValue and the first X509Certificate. Any other children, such as Transforms or other
   * KeyInfo content, are dropped. Each chained getChild expects its child to exist in the ds
   * namespace.
   */
  private org.jdom.Element transformarElementoSignature(org.jdom.Element elementoFirma)
  {
    Namespace namespace = Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");

    org.jdom.Element signature = new org.jdom.Element("Signature");
    signature.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));

    org.jdom.Element signedInfo = new org.jdom.Element("SignedInfo");
    signedInfo.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));

    org.jdom.Element canonicalizationMethod = new org.jdom.Element("CanonicalizationMethod");
    canonicalizationMethod
      .setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    canonicalizationMethod.setAttribute("Algorithm", 
      elementoFirma.getChild("SignedInfo", namespace)
      .getChild("CanonicalizationMethod", namespace)
      .getAttributeValue("Algorithm"));

    org.jdom.Element signatureMethod = new org.jdom.Element("SignatureMethod");
    signatureMethod.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    signatureMethod.setAttribute("Algorithm", 
      elementoFirma.getChild("SignedInfo", namespace)
      .getChild("SignatureMethod", namespace)
      .getAttributeValue("Algorithm"));

    org.jdom.Element reference = new org.jdom.Element("Reference");
    reference.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    reference.setAttribute("URI", 
      elementoFirma.getChild("SignedInfo", namespace)
      .getChild("Reference", namespace)
      .getAttributeValue("URI"));

    org.jdom.Element digestMethod = new org.jdom.Element("DigestMethod");
    digestMethod
      .setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    digestMethod.setAttribute("Algorithm", 
      elementoFirma.getChild("SignedInfo", namespace)
      .getChild("Reference", namespace)
      .getChild("DigestMethod", namespace)
      .getAttributeValue("Algorithm"));

    org.jdom.Element digestValue = new org.jdom.Element("DigestValue");
    digestValue.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    digestValue.setText(elementoFirma.getChild("SignedInfo", namespace)
      .getChild("Reference", namespace)
      .getChildText("DigestValue", namespace));

    org.jdom.Element signatureValue = new org.jdom.Element("SignatureValue");
    signatureValue.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    signatureValue.setText(elementoFirma.getChildText("SignatureValue", namespace));

    org.jdom.Element keyInfo = new org.jdom.Element("KeyInfo");
    keyInfo.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));

    org.jdom.Element X509Data = new org.jdom.Element("X509Data");
    X509Data.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));

    org.jdom.Element X509Certificate = new org.jdom.Element("X509Certificate");
    X509Certificate.setNamespace(Namespace.getNamespace("ds", "http://www.w3.org/2000/09/xmldsig#"));
    X509Certificate.setText(elementoFirma.getChild("KeyInfo", namespace)
      .getChild("X509Data", namespace)
      .getChildText("X509Certificate", namespace));

    // The "\n" text nodes put each child on its own line in the output.
    reference.addContent("\n");
    reference.addContent(digestMethod);
    reference.addContent("\n");
    reference.addContent(digestValue);
    reference.addContent("\n");

    signedInfo.addContent("\n");
    signedInfo.addContent(canonicalizationMethod);
    signedInfo.addContent("\n");
    signedInfo.addContent(signatureMethod);
    signedInfo.addContent("\n");
    signedInfo.addContent(reference);
    signedInfo.addContent("\n");

    X509Data.addContent("\n");
    X509Data.addContent(X509Certificate);
    X509Data.addContent("\n");

    keyInfo.addContent("\n");
    keyInfo.addContent(X509Data);
    keyInfo.addContent("\n");

    signature.addContent("\n");
    signature.addContent(signedInfo);
    signature.addContent("\n");
    signature.addContent(signatureValue);
    signature.addContent("\n");
    signature.addContent(keyInfo);
    signature.addContent("\n");

    return signature;
  }

  /**
   * Deep-copies a DOM element into doc, preserving attributes, child elements, text and CDATA
   * content. CDATA is copied as plain text, and comments and processing instructions are not
   * copied. Names, prefix included, are copied as they are, but createElement and createAttribute
   * make them without namespace URIs.
   */
  private Element addElement(Element element, Document doc)
  {
    Element elementToAdd = doc.createElement(element.getNodeName());
    if (element.hasAttributes()) {
      NamedNodeMap nNM = element.getAttributes();
      for (int j = 0; j < nNM.getLength(); j++) {
        Attr att = (Attr)nNM.item(j);
        Attr attAdd = doc.createAttribute(att.getNodeName());
        attAdd.setValue(att.getNodeValue());
        elementToAdd.setAttributeNode(attAdd);
      }
    }
    if (element.hasChildNodes()) {
      NodeList nodeList = element.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // Child elements are copied by recursion, so nesting of any depth is kept in the same
        // order.
        if (node.getNodeType() == Node.ELEMENT_NODE)
          elementToAdd.appendChild(addElement((Element)node, doc));
        else if ((node.getNodeType() == Node.TEXT_NODE) || (node.getNodeType() == Node.CDATA_SECTION_NODE)) {
          Text texto = doc.createTextNode(node.getNodeValue());
          elementToAdd.appendChild(texto);
        }
      }
    }
    return elementToAdd;
  }
}
