/*
 * Holds a name and an ordered list of Elemento objects. Elements can be added, replaced and
 * removed by position, and looked up by position or by case-insensitive name. Lookups return null,
 * rather than throwing, when the name is null or the index is out of range.
 */
package com.zaldevik.core.xml;

import java.util.ArrayList;

public class Tabla
{  
  private String nombre;  
  /**
   * Holds only Elemento objects; the casts in the getters rely on this.
   */
  private ArrayList elementos = new ArrayList(1);  

  public Tabla()
  {
  }  

  public Tabla(String nombre)
  {
    this.nombre = nombre;
  }  

  /**
   * The given list is kept, not copied, so later changes through either reference affect both.
   */
  public Tabla(String nombre, ArrayList elementos)
  {
    this.nombre = nombre;
    this.elementos = elementos;
  }  

  public ArrayList getElementos()
  {
    return this.elementos;
  }  

  public void setElementos(ArrayList elementos)
  {
    this.elementos = elementos;
  }  

  public String getNombre()
  {
    return this.nombre;
  }  

  public void setNombre(String nombre)
  {
    this.nombre = nombre;
  }  

  public void addElemento(Elemento elemento)
  {
    this.elementos.add(elemento);
  }  

  public void addElemento(int index, Elemento elemento)
  {
    this.elementos.add(index, elemento);
  }  

  public void setElemento(int index, Elemento elemento)
  {
    this.elementos.set(index, elemento);
  }  

  public void delElemento(int index)
  {
    this.elementos.remove(index);
  }  

  /**
   * Removes only the first element equal to the argument.
   */
  public void delElemento(Elemento elemento)
  {
    this.elementos.remove(elemento);
  }

  public Elemento getElemento(int index)
  {
   if((index>=0)&&(index<this.elementos.size()))
      return (Elemento)this.elementos.get(index); 
   else
      return null;
  }
  
  /**
   * Returns the first case-insensitive match. An element whose name is null makes equalsIgnoreCase
   * throw NullPointerException.
   */
  public Elemento getElemento(String nombre)
  {
    if(nombre!=null){
      for(int x=0;x<this.elementos.size();x++){
        if(((Elemento)this.elementos.get(x)).getNombre().equalsIgnoreCase(nombre))
          return getElemento(x);
      }
      return null;
    }
    else
      return null;
   
   
  }  

  /**
   * Searches from index onward: with names A, B, A, getElemento("a", 1) returns the third element.
   */
  public Elemento getElemento(String nombre, int index)
  {
    if((nombre!=null)&&(index>=0)&&(index<this.elementos.size())){
      for(int x=index;x<this.elementos.size();x++){
        if(((Elemento)this.elementos.get(x)).getNombre().equalsIgnoreCase(nombre))
          return getElemento(x);
      }
      return null;
    }
    else
      return null;
  }
    
  public String getValorElemento(int index){
		Elemento obj=getElemento(index);
		if (obj!=null)
			return obj.getValor();
		else
			return null;
  }

  public String getNombreElemento(int index){
		Elemento obj=getElemento(index);
		if (obj!=null)
			return obj.getNombre();	
		else
			return null;
  }
  
  public int sizeElementos(){
    return this.elementos.size();
  }

  /**
   * clear() also empties a list that the caller passed in before a fresh list replaces it.
   */
  public void limpiar(){
	nombre=null;
	this.elementos.clear();
	this.elementos=new ArrayList(1);
  }
  
}
