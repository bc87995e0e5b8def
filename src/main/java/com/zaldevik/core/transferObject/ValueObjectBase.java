/*
 * Gives serializable value objects reflective helpers over the fields declared by their own
 * runtime class. toHashtable reads those fields into a name-to-value table, and updateAttributes
 * copies another instance's fields through that table. toMap and toString render the fields as
 * text, while toXML also walks every superclass. toJDOM is left to each subclass, which can build
 * its elements with insertField. Fields inherited from a parent class are seen only by toXML.
 */
package com.zaldevik.core.transferObject;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

import org.jdom.Element;

public abstract class ValueObjectBase implements Serializable {
	private static final String	IDENTATION_STRING	= "    ";
	private static ILog logger = LogFactory.getCoreLog(ValueObjectBase.class.getName());
    private static final long serialVersionUID = 2438016704357929863L;

	/**
	 * Copia en este objeto los valores de los campos declarados de objetoDato, si es del mismo tipo.
	 */
	public void updateAttributes (ValueObjectBase objetoDato) {		
		Class clase = this.getClass();
		Field[] campos = clase.getDeclaredFields();
		// The table is built before the type check, so a null argument throws a
		// NullPointerException here instead of reaching the error log.
		Hashtable hmObjetoDato = objetoDato.toHashtable();
		
		// isInstance accepts objetoDato when it is this class or a subclass of it; only the fields
		// declared on this object's class are copied.
		if (clase.isInstance(objetoDato)) {
			for (int i = 0; i < campos.length; i++) { 			
				Field campo = campos[i]; 
				campo.setAccessible(true);
				String nombre = campo.getName();
				try{						
					if (hmObjetoDato.containsKey(nombre)) {
						campo.set(this, hmObjetoDato.get(nombre));
					} else {
						// un campo nulo no esta en la tabla: se copia el nulo
						campo.set(this, null);
					}
				}catch (Exception e) {
					// A field that cannot be set, for example a primitive given null, is logged as
					// a warning and the loop goes on with the next field.
					logger.warn("Mo se ha encontrado la clave " + nombre + " para establecer el valor, exception: " + e.getMessage());
				}
			}
		} else {
			logger.error("No se ha podido cambiar la identidad de la clase " + clase.getName() +
			             " por la de " + objetoDato.getClass().getName() + ",  YA QUE NO SON DEL MISMO TIPO");
		}
	}

	private String labelBeginning(String texto) {
		return new StringBuilder().append("<").append(texto).append(">").toString(); 
	}

	private String labelEnding(String texto) {
		return new StringBuilder().append("</").append(texto).append(">").toString(); 
	}

	public Hashtable toHashtable(){
		
		Hashtable hs = new Hashtable();
		Object valor = null;
		
		Class clase = this.getClass();
		Field[] campos = clase.getDeclaredFields();
		
		if (campos.length > 0) {
			for (int i = 0; i < campos.length; i++) { 			
				Field campo = campos[i]; 
				campo.setAccessible(true);
				String nombre = campo.getName();
				Class tipo = campo.getType();
				try{
					valor = null;
						//cargo el valor directamente
					if (campo.get(this) != null) {
						
					}
					valor = campo.get(this);
					// Hashtable rejects null values, so a null field throws here and the empty
					// catch skips it. The returned table therefore holds only non-null fields,
					// which updateAttributes relies on to tell null fields apart.
					hs.put(nombre, valor);
				}
				catch (Exception e) {
					
				}

			} 
			
		}
		return hs;
	}
	
	/**
	 * Devuelve los campos declarados con su valor convertido a String; los campos
	 * con valor nulo no se incluyen.
	 * @return
	 */
	public Map toMap(){
		
		Map hs = new Hashtable();
		Object valor = null;

		
		Class clase = this.getClass();
		Field[] campos = clase.getDeclaredFields();
		
		if (campos.length > 0) {
			for (int i = 0; i < campos.length; i++) { 			
				Field campo = campos[i]; 
				campo.setAccessible(true);
				String nombre = campo.getName();
				Class tipo = campo.getType();
				try{
					valor = null;
					String valorText = "";
						//cargo el valor directamente
					if (campo.get(this) != null) {
						
					}
					valor = campo.get(this);
					valorText = valor.toString();
					// For a null field valor.toString() throws and the catch skips the entry, so
					// toMap also holds only non-null fields, each stored as its string form.
					hs.put(nombre, valorText);
				}
				catch (Exception e) {
					
				}

			} 
			
		}
		return hs;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Object valor = null;
		Hashtable hs = new Hashtable();
		Class clase = this.getClass();
		Field[] campos = clase.getDeclaredFields();
		if (campos.length > 0) {
			for (int i = 0; i < campos.length; i++) { 			
				Field campo = campos[i]; 
				campo.setAccessible(true);

				// ponemos el nombre del campo
				String nombre = campo.getName();
				buffer.append(nombre);

				buffer.append("--> ");
				Class tipo = campo.getType();
				try{
					valor = null;
					//cargo el valor directamente
					if (campo.get(this) != null) {}
					// When the value is null, valor.toString() throws after the name and arrow
					// were written, so that field shows as "name--> " with no trailing comma.
					valor = campo.get(this);
					hs.put(nombre, valor);

					//Ponemos su contenido
					buffer.append(valor.toString());
					buffer.append(", ");
				} catch (Exception e) { }

			} 

		}
		return buffer.toString();
	}

	abstract public Element toJDOM();

	public String toXML() { return toXML(this.getClass(), 0); }

	/**
	 * Emits a class element for classInstance and one field element per declared field, reading
	 * each value from this object. It then recurses into the superclass one level deeper, stopping
	 * when getSuperclass returns null after Object.
	 */
	private String toXML(Class classInstance, int identationLevel) {
		StringBuffer buffer = new StringBuffer();
		Field[] field = classInstance.getDeclaredFields();
		String lSep = System.getProperty("line.separator");
		String outerIdentation = "", innerIdentation = "";

		// Indentation is four spaces per level. At level 0 the class tag has none and its fields
		// get four; the parent class at level 1 gets four and its fields get eight.
		for (int i = 0; i < identationLevel; i++)
			outerIdentation = new StringBuilder().append(outerIdentation).append(IDENTATION_STRING).toString();

		for (int i = 0; i < identationLevel + 1; i++)
			innerIdentation = new StringBuilder().append(innerIdentation).append(IDENTATION_STRING).toString();

		buffer.append(outerIdentation)
		.append(labelBeginning(new StringBuilder().append("class name=\"").append(classInstance.getName()).append("\"").toString()))
		.append(lSep);

		for (int i = 0; i < field.length; i++) {
			String fieldName = field[i].getName();
			String fieldType = field[i].getType().getName();

			buffer.append(innerIdentation)
			.append(labelBeginning(
					new StringBuilder().append("field name=\"").append(fieldName)
					.append("\" type=\"").append(fieldType).append("\"")
					.toString()
			));
			field[i].setAccessible(true);
			try {
				Object value = field[i].get(this);
				// Values are written as their toString text; a null value is written as the
				// literal <null>, and a field that cannot be read as <exception>.
				buffer.append(value != null ? value : "<null>");
			} catch (Exception e) {
				buffer.append("<exception>");
			}

			buffer.append(labelEnding("field"))
			.append(lSep);
		}

		Class parentClass = classInstance.getSuperclass();
		if (parentClass != null)
			buffer.append(toXML(parentClass, (identationLevel + 1)));

		buffer.append(outerIdentation)
		.append(labelEnding("class"))
		.append(lSep);

		return buffer.toString();
	}

	/**
	 * Builds a leaf JDOM element named name whose text is text, for subclasses to use when
	 * implementing toJDOM.
	 */
	protected Element insertField(String name, String text) {
		Element field = new Element(name);
		field.setText(text);
		return field;
	}
}
