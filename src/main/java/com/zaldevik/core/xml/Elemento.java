/*
 * A mutable tree node with a name, a text value, child Elemento nodes and Atributo entries, kept
 * in two raw lists and cast back on read. Children and attributes are found by position or by
 * case-insensitive name. The index lookups return null instead of throwing when out of range.
 * ManejarJDOM maps this tree to and from JDOM elements.
 */
package com.zaldevik.core.xml;

import java.util.ArrayList;

public class Elemento 
{
	private String nombre;
	private String valor;
	/**
	 * Both lists start empty. Constructors and setters store the caller's list object itself, and
	 * a null list makes every add, delete and size call throw.
	 */
	private ArrayList elementos = new ArrayList(1);
	private ArrayList atributos = new ArrayList(1);
	
	public Elemento()
	{
	}
	public Elemento(String nombre)
	{
		this.nombre = nombre;
	}
	public Elemento(String nombre, String valor)
	{
		this.nombre = nombre;
		this.valor = valor;
	}
	public Elemento(String nombre, ArrayList elementos)
	{
		this.nombre = nombre;
		this.elementos = elementos;
	}
	public Elemento(String nombre, String valor, ArrayList atributos)
	{
		this.nombre = nombre;
		this.valor = valor;
		this.atributos = atributos;
	}
	public Elemento(String nombre, ArrayList elementos, ArrayList atributos)
	{
		this.nombre = nombre;
		this.elementos = elementos;
		this.atributos = atributos;
	}
	public ArrayList getAtributos() {
		return atributos;
	}
	public void setAtributos(ArrayList atributos) {
		this.atributos = atributos;
	}
	public ArrayList getElementos() {
		return elementos;
	}
	public void setElementos(ArrayList elementos) {
		this.elementos = elementos;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public void addElemento(Elemento elemento)
	{
		elementos.add(elemento);
	}
	/**
	 * Inserting shifts later children right; index must lie between 0 and size, or ArrayList
	 * throws.
	 */
	public void addElemento(int index, Elemento elemento)
	{
		elementos.add(index, elemento);
	}
	public void setElemento(int index, Elemento elemento)
	{
		elementos.set(index, elemento);
	}
	public void delElemento(int index)
	{
		elementos.remove(index);
	}
	public void delElemento(Elemento elemento)
	{
		// Elemento inherits equals from Object, so only the same instance is removed.
		elementos.remove(elemento);
	}
	public Elemento getElemento(int index)
	{
		if(index >= 0 && index < elementos.size())
			return (Elemento)elementos.get(index);
		return null;
	}
	/**
	 * Returns the first child whose name matches ignoring case, or null. Every child must have a
	 * non-null name, or the comparison throws.
	 */
	public Elemento getElemento(String nombre)
	{
		if(nombre != null)
		{
			for(int x = 0; x < elementos.size(); x++)
			{
				if(((Elemento)elementos.get(x)).getNombre().equalsIgnoreCase(nombre))
					return getElemento(x);
			}
		}
		else
			return null;
		return null;
	}
	/**
	 * Searches from index onward, so passing one past a previous match walks repeated names: with
	 * children a, b, a, ('a', 1) returns the third child. An index outside the list gives null.
	 */
	public Elemento getElemento(String nombre, int index)
	{
		if(nombre != null && index >= 0 && index < elementos.size())
		{
			for(int x = index; x < elementos.size(); x++)
			{
				if(((Elemento)elementos.get(x)).getNombre().equalsIgnoreCase(nombre))
					return getElemento(x);
			}
		}
		else
			return null;
		return null;
	}
	public void addAtributo(Atributo atributo)
	{
		atributos.add(atributo);
	}
	public void addAtributo(int index, Atributo atributo)
	{
		atributos.add(index, atributo);
	}
	public void setAtributo(int index, Atributo atributo)
	{
		atributos.set(index, atributo);
	}
	public void delAtributo(int index)
	{
		atributos.remove(index);
	}
	public void delAtributo(Atributo atributo)
	{
		atributos.remove(atributo);
	}
	public Atributo getAtributo(int index)
	{
		if(index >= 0 && index < atributos.size())
			return (Atributo)atributos.get(index);
		return null;
	}
	public Atributo getAtributo(String nombre)
	{
		if(nombre != null)
		{
			for(int x = 0; x < atributos.size(); x++)
			{
				if(((Atributo)atributos.get(x)).getNombre().equalsIgnoreCase(nombre))
					return getAtributo(x);
			}
		}
		else
			return null;
		return null;
	}
	public Atributo getAtributo(String nombre, int index)
	{
		if(nombre != null && index >= 0 && index < atributos.size())
		{
			for(int x = index; x < atributos.size(); x++)
			{
				if(((Atributo)atributos.get(x)).getNombre().equalsIgnoreCase(nombre))
					return getAtributo(x);
			}
		}
		else
			return null;
		return null;
	}
	/**
	 * Null means either no child at that index or a child whose value is null.
	 */
	public String getValorElemento(int index)
	{
		Elemento obj = getElemento(index);
		if(obj != null)
			return obj.getValor();
		return null;
	}
	public String getNombreElemento(int index)
	{
		Elemento obj = getElemento(index);
		if(obj != null)
			return obj.getNombre();
		return null;
	}
	public String getValorAtributo(int index)
	{
		Atributo obj = getAtributo(index);
		if(obj != null)
			return obj.getValor();
		return null;
	}
	public String getNombreAtributo(int index)
	{
		Atributo obj = getAtributo(index);
		if(obj != null)
			return obj.getNombre();
		return null;
	}
	public int sizeElementos()
	{
		return elementos.size();
	}
	public int sizeAtributos()
	{
		return atributos.size();
	}
	/**
	 * Clearing before replacing also empties any list the caller passed in or got from a getter,
	 * since those share the same object.
	 */
	public void limpiar()
	{
		this.nombre = null;
		this.valor = null;
		elementos.clear();
		elementos = new ArrayList(1);
		atributos.clear();
		atributos = new ArrayList(1);
	}
}
