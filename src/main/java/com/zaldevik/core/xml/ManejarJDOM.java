/*
 * Converts between the Documento tree and JDOM documents in both directions. Writing starts at
 * crearRoot, which names the root after the Tabla and maps each Elemento to an Element, recursing
 * through mostrarHijos and pintar. A node with children gets no text, while a leaf gets its value.
 * Reading parses with SAXBuilder, external entities disabled, and cargarRoot with the
 * Element-taking overloads maps elements back. leerXML returns a new Cabecera that holds nothing
 * from the XML, while writing reads the encoding from the document's Cabecera, which must not be
 * null.
 */
package com.zaldevik.core.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ManejarJDOM 
{
	/**
	 * Compact format strips surrounding whitespace and adds no indentation. The header's encoding
	 * is written in the XML declaration and used for the bytes.
	 */
	public ByteArrayOutputStream getXML(Documento documento) throws IOException
	{
		Document doc = new Document(crearRoot(documento));
		XMLOutputter out = new XMLOutputter();
		Format format = Format.getCompactFormat();
		format.setEncoding(documento.getCabecera().getEncoding());
		out.setFormat(format);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		out.output(doc, baos);
		return baos;
	}
	
	/**
	 * Builds the same tree as getXML without serialising it, so no encoding is applied.
	 */
	public Document getDocument(Documento documento) throws IOException
	{
		return new Document(crearRoot(documento));
	}
	
	public void escribirXML(Documento documento, String fichero) throws IOException, JDOMException
	{
		Document doc = new Document(crearRoot(documento));
		XMLOutputter out = new XMLOutputter();
		Format format = Format.getCompactFormat();
		format.setEncoding(documento.getCabecera().getEncoding());
		out.setFormat(format);
		// The file is created or truncated here, before any output; the finally block closes it
		// even when writing fails.
		FileOutputStream file = new FileOutputStream(fichero);
		try {
			out.output(doc,file);
			file.flush();
		} finally {
			file.close();
		}
	}
	
	/**
	 * Parses the file and wraps the mapped root; the Cabecera is newly built and holds nothing
	 * read from the file.
	 */
	public Documento leerXML(String fichero, boolean validar) throws IOException, JDOMException
	{
		Document doc = crearDocumento(fichero, validar);
		Tabla root = cargarRoot(doc);
		Cabecera cabecera = new Cabecera();
		Documento documento = new Documento(cabecera, root);
		return documento;
	}

	/**
	 * Same mapping as the file variant, reading from the given stream.
	 */
	public Documento leerXML(InputStream is, boolean validar) throws IOException, JDOMException
	{
		Document doc = crearDocumento(is, validar);
		Tabla root = cargarRoot(doc);
		Cabecera cabecera = new Cabecera();
		Documento documento = new Documento(cabecera, root);
		return documento;
	}
	
	private Element crearRoot(Documento documento)
	{
		Tabla tabla = documento.getTabla();
		Element root = new Element(tabla.getNombre());
		ArrayList lista = tabla.getElementos();
		for(int x = 0; x < lista.size(); x++)
		{
			Elemento hijo = (Elemento)lista.get(x);
			// A null or empty child list marks a leaf. Only leaves get text, so a value set on a
			// node that has children is not written.
			if(hijo.getElementos() != null && hijo.getElementos().size() >= 1)
			{
				Element e = new Element(hijo.getNombre());
				if(hijo.getAtributos() != null && hijo.getAtributos().size() >= 1)
				{
					for(int i=0; i<hijo.getAtributos().size(); i++)
						e.setAttribute(hijo.getNombreAtributo(i), hijo.getValorAtributo(i));
				}
				root.addContent(e);
				// Recursion continues through the child's own list, one call per nesting level.
				mostrarHijos(hijo, e);
			}
			else
			{
				Element e = new Element(hijo.getNombre());
				e.setText(hijo.getValor());	
				if(hijo.getAtributos() != null && hijo.getAtributos().size() >= 1)
				{
					for(int i=0; i<hijo.getAtributos().size(); i++)
						e.setAttribute(hijo.getNombreAtributo(i), hijo.getValorAtributo(i));
				}
				root.addContent(e);
			}
		}
		return root;
	}
	
	/**
	 * Overloaded with the Element-to-Elemento version below; the parameter types choose the
	 * direction.
	 */
	private void mostrarHijos(Elemento hijo, Element e)
	{
		for(int x=0; x<hijo.getElementos().size(); x++)
			pintar(hijo.getElemento(x), e);
	}
	
	/**
	 * Applies the same leaf-versus-branch rule as crearRoot below the root level, recursing back
	 * through mostrarHijos.
	 */
	private void pintar(Elemento hijo, Element e)
	{
		Element ele;
		if(hijo.getElementos() != null && hijo.getElementos().size() >= 1)
		{
			ele = new Element(hijo.getNombre());
			if(hijo.getAtributos() != null && hijo.getAtributos().size() >= 1)
			{
				for(int i=0; i<hijo.getAtributos().size(); i++)
					ele.setAttribute(hijo.getNombreAtributo(i), hijo.getValorAtributo(i));
			}
			e.addContent(ele);
			mostrarHijos(hijo, ele);
		}
		else
		{
			ele = new Element(hijo.getNombre());
			ele.setText(hijo.getValor());
			if(hijo.getAtributos() != null && hijo.getAtributos().size() >= 1)
			{
				for(int i=0; i<hijo.getAtributos().size(); i++)
					ele.setAttribute(hijo.getNombreAtributo(i), hijo.getValorAtributo(i));
			}
			e.addContent(ele);
		}
	}
	
	private Document crearDocumento(String ruta, boolean validar) throws IOException, JDOMException
	{
		// With validar true the parser validates against the document's DTD, and a failure raises
		// JDOMException.
		SAXBuilder builder = new SAXBuilder(validar);
		// no se resuelven entidades externas
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(new File(ruta)); 
		return doc;
	}

	private Document crearDocumento(InputStream is, boolean validar) throws IOException, JDOMException
	{
		SAXBuilder builder = new SAXBuilder(validar);
		// no se resuelven entidades externas
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(is); 
		return doc;
	}
	
	private Tabla cargarRoot(Document doc)
	{
		Element elemento = doc.getRootElement();
		// getChildren lists only element children, so text and comments directly under the root
		// are not carried over.
		List elementos = elemento.getChildren();
		Tabla root = new Tabla(elemento.getName());
		for(int x = 0; x < elementos.size(); x++)
		{
			Element hijo = (Element)elementos.get(x);
			// An element with child elements keeps its name and attributes but not its text, so
			// mixed content loses its text on reading.
			if(hijo.getChildren() != null && hijo.getChildren().size() >= 1)
			{
				Elemento e = new Elemento(hijo.getName());
				if(hijo.getAttributes() != null && hijo.getAttributes().size() >= 1)
				{
					for(int i=0; i<hijo.getAttributes().size(); i++)
					{
						Attribute att = (Attribute)hijo.getAttributes().get(i);
						e.addAtributo(new Atributo(att.getName(), att.getValue()));
					}
				}
				root.addElemento(e);
				mostrarHijos(hijo, e);
			}
			else
			{
				// getText returns the text untrimmed, so whitespace in a leaf reaches the Elemento
				// value as written.
				Elemento e = new Elemento(hijo.getName(), hijo.getText());
				if(hijo.getAttributes() != null && hijo.getAttributes().size() >= 1)
				{
					for(int i=0; i<hijo.getAttributes().size(); i++)
					{
						Attribute att = (Attribute)hijo.getAttributes().get(i);
						e.addAtributo(new Atributo(att.getName(), att.getValue()));
					}
				}
				root.addElemento(e);
			}
		}
		return root;
	}
	
	private void mostrarHijos(Element hijo, Elemento e)
	{
		for(int x=0; x<hijo.getChildren().size(); x++)
			pintar((Element)hijo.getChildren().get(x), e);
	}
	
	private void pintar(Element hijo, Elemento e)
	{
		Elemento ele;
		if(hijo.getChildren() != null && hijo.getChildren().size() >= 1)
		{
			ele = new Elemento(hijo.getName());
			if(hijo.getAttributes() != null && hijo.getAttributes().size() >= 1)
			{
				for(int i=0; i<hijo.getAttributes().size(); i++)
				{
					Attribute att = (Attribute)hijo.getAttributes().get(i);
					ele.addAtributo(new Atributo(att.getName(), att.getValue()));
				}
			}
			e.addElemento(ele);
			mostrarHijos(hijo, ele);
		}
		else
		{
			ele = new Elemento(hijo.getName(), hijo.getText());
			if(hijo.getAttributes() != null && hijo.getAttributes().size() >= 1)
			{
				for(int i=0; i<hijo.getAttributes().size(); i++)
				{
					Attribute att = (Attribute)hijo.getAttributes().get(i);
					ele.addAtributo(new Atributo(att.getName(), att.getValue()));
				}
			}
			e.addElemento(ele);
		}
	}
}
