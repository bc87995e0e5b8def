/*
 * Holds the data for one menu entry: its id, parent id, text key, description, target and image
 * URLs, a numeric window-open code, and strings for bars, resizing, order, access, profile,
 * navigation, system type and dependency. Callers build it through one of many positional
 * constructors, each filling a different subset of fields, then read or change values through
 * plain getters and setters. The only derived value is the window-open code, which some
 * constructors parse from text. Fields a constructor does not fill keep their initial values:
 * empty strings for several, null for the rest, and 0 and false for the primitives.
 */
package com.zaldevik.core.TO;

import com.zaldevik.core.transferObject.ValueObjectBase;

import org.jdom.Element;

public class MenuTO extends ValueObjectBase {
    String idMenu;
    String claveTexto;
    String descripcion;    
    String idMenuPadre;
    String urlDestino;
    String urlImagen;
    /**
     * Stays 0 unless a constructor receives it or setIdWindowOpen is called.
     */
    int idWindowOpen;
    String barraEstado;
    String barraNavegacion;
    String redimensionable;
    String orden="";
    /**
     * Unlike the empty-string fields around it, this starts null, so getSisNivel returns null
     * after any constructor that omits it, such as the seven-argument form ending in an int.
     */
    String sisNivel=null;
    String acceso="";
    /**
     * No constructor sets this, so every new instance starts false until setChecked runs.
     */
    boolean isChecked;
    String perfil="";
    String navegacion="";
    /**
     * Filled only through setNavegacionLiteral.
     */
    String navegacionLiteral="";
    String tipoSistema="";
    String dependiente="";

  /**
   * Every field keeps its initializer; values arrive later through setters.
   */
  public MenuTO() {
  }
  
  /**
   * Arguments run id, text key, description, parent id, then the two URLs, with the window code as
   * an int; orden, acceso and the other initialized strings keep their empty values.
   */
  public MenuTO(String id_Menu, String clave_texto, String desc, String id_MenuPadre,
                String url_Destino, String url_Imagen, int id_WindowOpen )
                
  {
  
        this.idMenu=id_Menu;
        this.claveTexto = clave_texto;
        this.descripcion = desc;
        this.idMenuPadre = id_MenuPadre;
        this.urlDestino = url_Destino;
        this.urlImagen= url_Imagen;
        this.idWindowOpen= id_WindowOpen;
        
    }

    /**
     * Same layout as the seven-argument int form, plus perfil.
     */
    public MenuTO(String id_Menu, String clave_texto, String descripcion, String id_MenuPadre,
               String url_Destino, String url_Imagen, int id_WindowOpen, String perfil )
               
    {
        this.idMenu=id_Menu;
        this.claveTexto = clave_texto;
        this.descripcion = descripcion;
        this.idMenuPadre = id_MenuPadre;
        this.urlDestino = url_Destino;
        this.urlImagen= url_Imagen;
        this.idWindowOpen= id_WindowOpen;
        this.perfil = perfil;
    }
    
   /**
    * Also fills the status bar, navigation bar, resize, profile and system-type strings; orden,
    * acceso, navegacion and dependiente stay empty.
    */
   public MenuTO(String id_Menu, String clave_texto, String descripcion, String id_MenuPadre,
                 String url_Destino, String url_Imagen, int id_WindowOpen, String barraEstado, String barraNavegacion, 
                 String redimensionable, String perfil,String tipoSistema )
   {
       this.idMenu=id_Menu;
       this.claveTexto = clave_texto;
       this.descripcion = descripcion;
       this.idMenuPadre = id_MenuPadre;
       this.urlDestino = url_Destino;
       this.urlImagen= url_Imagen;
       this.idWindowOpen= id_WindowOpen;
       this.barraEstado = barraEstado;
       this.barraNavegacion = barraNavegacion;
       this.redimensionable = redimensionable;
       this.perfil = perfil;
       this.tipoSistema = tipoSistema;
   }  
       
  /**
   * Java picks this over the int form above by the type of the last argument: a String here goes
   * into sisNivel, and idWindowOpen stays 0.
   */
  public MenuTO(String id_Menu, String clave_texto, String desc, String id_MenuPadre
                , String url_Destino, String url_Imagen,String sisNivel )
                
  {
  
        this.idMenu=id_Menu;
        this.claveTexto = clave_texto;
        this.descripcion = desc;
        this.idMenuPadre = id_MenuPadre;
        this.urlDestino = url_Destino;
        this.urlImagen= url_Imagen;
        this.sisNivel = sisNivel;
        
    }

  /**
   * From here on the argument order changes: parent id comes second and text key third, unlike the
   * constructors above. Since all of them are Strings, a swap still compiles. Passing null for
   * orden or acceso replaces their empty-string defaults with null.
   */
  public MenuTO(
      String id_Menu, String id_MenuPadre,String clave_texto, String desc, String url_Destino, String url_Imagen, 
      String sisNivel, String orden, String acceso, String windowOpen, String dependiente ){
      this.idMenu=id_Menu;
      this.claveTexto = clave_texto;
      this.descripcion = desc;
      this.idMenuPadre = id_MenuPadre;
      this.urlDestino = url_Destino;
      this.urlImagen= url_Imagen;
      this.sisNivel = sisNivel;
      this.orden = orden;
      this.acceso = acceso;
      // Null or empty becomes "0", so the parse yields 0. Any other text must be a plain integer:
      // "2" gives 2, while "abc" or " 2" makes Integer.parseInt throw NumberFormatException and no
      // object is built.
      if( windowOpen==null || windowOpen.equals("") ){
        windowOpen = "0";
      }  
      this.idWindowOpen = Integer.parseInt(windowOpen);
      this.dependiente = dependiente;
  
  }  
   /**
    * Nine-argument form with no window code: idWindowOpen stays 0 and dependiente stays empty.
    */
   public MenuTO(
      String id_Menu, String id_MenuPadre,String clave_texto, String desc, String url_Destino, String url_Imagen, 
      String sisNivel, String orden, String acceso ){
      this.idMenu=id_Menu;
      this.claveTexto = clave_texto;
      this.descripcion = desc;
      this.idMenuPadre = id_MenuPadre;
      this.urlDestino = url_Destino;
      this.urlImagen= url_Imagen;
      this.sisNivel = sisNivel;
      this.orden = orden;
      this.acceso = acceso;
      
  }  
  /**
   * Differs from the eleven-argument form only by navegacion, placed before the window code.
   * All-String overloads are told apart only by their argument count, so dropping one argument
   * here silently picks the eleven-argument constructor with every later value shifted.
   */
  public MenuTO(
     String id_Menu, String id_MenuPadre, String clave_texto, String desc, String url_Destino, String url_Imagen,
     String sisNivel, String orden, String acceso, String navegacion, String window_open,
     String dependiente )
   {
     this.idMenu = id_Menu;
     this.claveTexto = clave_texto;
     this.descripcion = desc;
     this.idMenuPadre = id_MenuPadre;
     this.urlDestino = url_Destino;
     this.urlImagen = url_Imagen;
     this.sisNivel = sisNivel;
     this.orden = orden;
     this.acceso = acceso;
     this.navegacion = navegacion;
     if( window_open==null || window_open.equals("") ){
        window_open = "0";
     } 
     this.idWindowOpen = Integer.parseInt(window_open);
     this.dependiente = dependiente;
    }
    
  /**
   * Takes the window code before the bar strings, in the order navigation bar then status bar,
   * which is the reverse of the twelve-argument constructor above.
   */
  public MenuTO(
      String id_Menu, String id_MenuPadre, String clave_texto, String desc, String url_Destino, String url_Imagen,
      String sisNivel, String orden, String acceso, String window_open, String barra_navegacion,
      String barra_estado, String redimensionable, String dependiente )
  {
    this.idMenu = id_Menu;
    this.claveTexto = clave_texto;
    this.descripcion = desc;
    this.idMenuPadre = id_MenuPadre;
    this.urlDestino = url_Destino;
    this.urlImagen = url_Imagen;
    this.sisNivel = sisNivel;
    this.orden = orden;
    this.acceso = acceso;
    if( window_open==null || window_open.equals("") ){
        window_open = "0";
    }    
    this.idWindowOpen = Integer.parseInt(window_open);
    this.barraNavegacion = barra_navegacion;
    this.barraEstado = barra_estado;
    this.redimensionable = redimensionable;
    this.dependiente = dependiente;
  }
  
  /**
   * Fifteen-argument form: the fourteen-argument layout with navegacion inserted before the window
   * code.
   */
  public MenuTO(
      String id_Menu, String id_MenuPadre, String clave_texto, String desc, String url_Destino, String url_Imagen,
      String sisNivel, String orden, String acceso, String navegacion, String window_open, String barra_navegacion,
      String barra_estado, String redimensionable, String dependiente )
  {
    this.idMenu = id_Menu;
    this.claveTexto = clave_texto;
    this.descripcion = desc;
    this.idMenuPadre = id_MenuPadre;
    this.urlDestino = url_Destino;
    this.urlImagen = url_Imagen;
    this.sisNivel = sisNivel;
    this.orden = orden;
    this.acceso = acceso;
    this.navegacion = navegacion;
    if( window_open==null || window_open.equals("") ){
        window_open = "0";
    }    
    this.idWindowOpen = Integer.parseInt(window_open);
    this.barraNavegacion = barra_navegacion;
    this.barraEstado = barra_estado;
    this.redimensionable = redimensionable;
    this.dependiente = dependiente;
  }
  

  /**
   * Ten arguments ending in navegacion; idWindowOpen stays 0 and dependiente stays empty.
   */
  public MenuTO(
     String id_Menu, String id_MenuPadre, String clave_texto, String desc, String url_Destino, String url_Imagen,
     String sisNivel, String orden, String acceso, String navegacion ){
     this.idMenu = id_Menu;
     this.claveTexto = clave_texto;
     this.descripcion = desc;
     this.idMenuPadre = id_MenuPadre;
     this.urlDestino = url_Destino;
     this.urlImagen = url_Imagen;
     this.sisNivel = sisNivel;
     this.orden = orden;
     this.acceso = acceso;
     this.navegacion = navegacion;
  }
         
     
     public Element toJDOM() {

        return null;
    }

    
    /**
     * Reads the same field as getClaveTexto.
     */
    public String getClave_texto() {

        return claveTexto;
    }

    public String getIdMenu() {

        return idMenu;
    }

    public String getIdMenuPadre() {

        return idMenuPadre;
    }

    public int getIdWindowOpen() {

        return idWindowOpen;
    }

    public String getUrlDestino() {

        return urlDestino;
    }

    public String getUrlImagen() {

        return urlImagen;
    }

    /**
     * Writes the same field as setClaveTexto, so either setter changes what both getters return.
     */
    public void setClave_texto( String claveTexto ) {

        this.claveTexto = claveTexto;
    }

    public void setIdMenu( String idMenu ) {

        this.idMenu = idMenu;
    }

    public void setIdMenuPadre( String idMenuPadre ) {

        this.idMenuPadre = idMenuPadre;
    }

    public void setIdWindowOpen( int idWindowOpen ) {

        this.idWindowOpen = idWindowOpen;
    }

    public void setUrlDestino( String urlDestino ) {

        this.urlDestino = urlDestino;
    }

    public void setUrlImagen( String urlImagen ) {

        this.urlImagen = urlImagen;
    }
    
    public String getClaveTexto() {

        return claveTexto;
    }

    public void setClaveTexto( String claveTexto ) {

        this.claveTexto = claveTexto;
    }

    public String getSisNivel() {

        return sisNivel;
    }

    public void setSisNivel( String sisNivel ) {

        this.sisNivel = sisNivel;
    }

    public String getAcceso() {

        return acceso;
    }

    public boolean isChecked() {

        return isChecked;
    }

    public String getOrden()
    {
        return orden;
    }
    
    public void setAcceso( String acceso ) {

        this.acceso = acceso;
    }

    public void setChecked( boolean isChecked ) {

        this.isChecked = isChecked;
    }

    public void setOrden( String orden )
    {
        this.orden = orden;
    }
    
    public String getPerfil() {

        return perfil;
    }

    public void setPerfil( String perfil ) {

        this.perfil = perfil;
    }
    
    
    public String getNavegacion()
    {
        return navegacion;
    }

    public void setNavegacion( String navegacion )
    {
        this.navegacion = navegacion;
    }
    
    public String getNavegacionLiteral()
    {
        return navegacionLiteral;
    }

    public void setNavegacionLiteral( String navegacionLiteral )
    {
        this.navegacionLiteral = navegacionLiteral;
    }

    public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion( String descripcion )
    {
        this.descripcion = descripcion;
    }

    public String getBarraEstado()
    {
        return barraEstado;
    }

    public void setBarraEstado( String barraEstado )
    {
        this.barraEstado = barraEstado;
    }

    public String getBarraNavegacion()
    {
        return barraNavegacion;
    }

    public void setBarraNavegacion( String barraNavegacion )
    {
        this.barraNavegacion = barraNavegacion;
    }

    public String getRedimensionable()
    {
        return redimensionable;
    }

    public void setRedimensionable( String redimensionable )
    {
        this.redimensionable = redimensionable;
    }

    public String getTipoSistema()
    {
        return tipoSistema;
    }

    public void setTipoSistema( String tipoSistema )
    {
        this.tipoSistema = tipoSistema;
    }

    public String getDependiente()
    {
        return dependiente;
    }

    public void setDependiente( String dependiente )
    {
        this.dependiente = dependiente;
    }
    
}
