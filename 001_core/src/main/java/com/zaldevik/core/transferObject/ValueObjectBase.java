package com.zaldevik.core.transferObject;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

import org.jdom.Element;

/**
 * Base class for ValueObjects.
 */
public abstract class ValueObjectBase implements Serializable {

  /**
   * Cadena usada como tabulacion para el metodo del dibujado a XML.
   */
  private static final String IDENTATION_STRING = "    ";

  /**
   * Logger.
   */
  private static ILog logger = LogFactory.getCoreLog(ValueObjectBase.class.getName());

  /**
   * Actualiza los atributos de <code>this</code> por los del objeto que se pasa como argumento, siempre que en ese aparezcan, pudiendo
   * contener un superconjunto de todos los atributos en comun.
   * @param objetoDato con los datos validos
   */
  public void updateAttributes(ValueObjectBase objetoDato) {

    Class currentClass = getClass();
    Field field[] = currentClass.getDeclaredFields();
    Hashtable hmObjetoDato = objetoDato.toHashtable();
    if(currentClass.isInstance(objetoDato)) {
      //Recorro el field buscando el metodo que me permitira cambiar su valor para la identidad actual
      for (int i = 0; i < field.length; i++) {
        field[i].setAccessible(true);
        String fieldName = field[i].getName();

        try {
          //Search for required value in updating object data. If found, update this object data
          if (hmObjetoDato.containsKey(fieldName)) {
            field[i].set(this, hmObjetoDato.get(fieldName));
          }
        } catch (Exception e) {
          logger.warn(new StringBuffer("Mo se ha encontrado la clave ").append(fieldName).append(" para establecer el valor, exception: ").
              append(e.getMessage()).toString());
        }
      }
    } else {
      logger.error(new StringBuffer("No se ha podido cambiar la identidad de la clase ").append(currentClass.getName()).
                   append(" por la de ").append(objetoDato.getClass().getName()).append(",  YA QUE NO SON DEL MISMO TIPO").toString());
    }

  }

  /**
   * Toma el texto que se le pasa como argumento y, con el formato apropiado de etiqueta XML, devuelve texto con el texto entre menor que y
   * mayor que. Por ejemplo, para texto = field, devuelve &lt;field&gt;.<br>
   * Creado para el metodo de dibujado XML del bean.
   * @param texto a encerrar entre los signos &lt; y &gt;.
   * @return <code>String</code> etiqueta con el texto.
   */
  private String labelBeginning(String texto) {

    return new StringBuffer("<").append(texto).append(">").toString();
  }

  /**
   * Toma el texto que se le pasa como argumento y, con el formato apropiado de etiqueta XML para cerrar, devuelve texto con el texto entre
   * menor que y mayor que y barra. Por ejemplo, para texto = field, devuelve &lt;/field&gt;.<br>
   * Creado para el metodo de dibujado XML del bean.
   * @param texto a encerrar entre los signos &lt; y &gt; y la barra adicional.
   * @return <code>String</code> etiqueta con el texto.
   */
  private String labelEnding(String texto) {

    return new StringBuffer("</").append(texto).append(">").toString();
  }
  
  
  /**
   * Retorna una <code>HashTable</code> con los atributos y sus valores.
   */
  public Hashtable toHashtable() {
    
    Hashtable hs= new Hashtable();
    Class currentClass = getClass();
    Field field[] = currentClass.getDeclaredFields();
    if (field.length > 0) {
      for (int i = 0; i < field.length; i++) {
        field[i].setAccessible(true);
        String fieldName = field[i].getName();     
        field[i].getType();
        try {
          Object value = null;
          if (field[i].get(this) != null) {};
          value = field[i].get(this);          
          hs.put(fieldName, value);
        } catch (Exception e) {
        }
      }
      return hs;
    }
    return hs;
  }
  
  
  /**
   * Retorna un <code>Map</code> con los atributos y sus valores como texto; los atributos nulos se omiten.
   */
  public Map toMap() {
    
    Map hs= new Hashtable();
    Class currentClass = getClass();
    Field field[] = currentClass.getDeclaredFields();
    if (field.length > 0) {
      for (int i = 0; i < field.length; i++) {
        field[i].setAccessible(true);
        String fieldName = field[i].getName();     
        field[i].getType();
        try {
          Object value = null;
          String valueString= "";
          if (field[i].get(this) != null) {};
          value = field[i].get(this);
          valueString=value.toString();
          hs.put(fieldName, valueString);
        } catch (Exception e) {
        }
      }
      return hs;
    }
    return hs;
  }
  
  
  /**
   * Dibuja el artefacto como una cadena de caracteres con los atributos declarados en su clase.
   * Establezco como separador una coma.
   */
  public String toString (){
  StringBuffer buffer = new StringBuffer();
  
  Hashtable hs= new Hashtable();
  Class currentClass = getClass();
  Field field[] = currentClass.getDeclaredFields();
  if (field.length > 0) {
    for (int i = 0; i < field.length; i++) {
      field[i].setAccessible(true);
      String fieldName = field[i].getName();
      buffer.append(fieldName);
      buffer.append("--> ");
      field[i].getType();
      try {
        Object value = null;
        if (field[i].get(this) != null) {};
        value = field[i].get(this);          
        hs.put(fieldName, value);
        buffer.append(value.toString());
        buffer.append(", ");          
      } catch (Exception e) {
      }
    }    
  }
  return buffer.toString()   ;  
  }
  
  
  /**
   * Genera un XML con los datos contenidos por el bean. Este metodo genera un XML
   * pseudoestandar, es decir, un XML que representa los campos que se describen.
   * @return
   */
  public String toXML() {

    return toXML(getClass(), 0);
  }

  /**
   * Genera un XML con los datos contenidos por el bean, recorriendo tambien las superclases. Este metodo genera un XML
   * pseudoestandar, es decir, un XML que representa los campos que se describen. Usado en el metodo toXML().
   * @param classInstance
   * @return
   */
  private String toXML(Class classInstance, int identationLevel) {

    StringBuffer buffer = new StringBuffer();

    Field field[] = classInstance.getDeclaredFields();

    String lSep = System.getProperty("line.separator");

    String outerIdentation = "";
    String innerIdentation = "";

    for (int i = 0; i < identationLevel; i++) {
      outerIdentation = new StringBuffer(outerIdentation).append(IDENTATION_STRING).toString();
    }

    for (int i = 0; i < identationLevel + 1; i++) {
      innerIdentation = new StringBuffer(innerIdentation).append(IDENTATION_STRING).toString();
    }

    buffer.append(outerIdentation).append(labelBeginning(new StringBuffer("class name=\"").append(classInstance.getName()).append("\"").toString())).
        append(lSep);
    for (int i = 0; i < field.length; i++) {
      String fieldName = field[i].getName();
      String fieldType = field[i].getType().getName();

      buffer.append(innerIdentation).append(labelBeginning(new StringBuffer("field name=\"").append(fieldName).append("\" type=\"").
                                                          append(fieldType).append("\"").toString()));

      try {
        Object value = field[i].get(this);
        buffer.append(value != null ? value : "<null>");
      } catch (Exception e) {
        buffer.append("<exception>");
      }

      buffer.append(labelEnding("field")).append(lSep);
    }

    Class parentClass = classInstance.getSuperclass();
    if (parentClass != null) {
      buffer.append(toXML(parentClass, identationLevel + 1));
    }

    buffer.append(outerIdentation).append(labelEnding("class")).append(lSep);

    return buffer.toString();
  }

  /**
   * Generates a JDOM Element from the data in the bean. This method gives us a way to abstract in some degree the ValueObject from the data
   * within. Returns a JDOMElement
   * @return Element
   */
  public abstract Element toJDOM();

  /**
   * Gets an insertion "field" which has a text.
   * @param name The name of the field
   * @param text the value of the field
   * @return se devuelve el ElemenT
   */
  protected Element insertField(String name, String text) {

    Element field = new Element(name);
    field.setText(text);
    return field;
  }

}
