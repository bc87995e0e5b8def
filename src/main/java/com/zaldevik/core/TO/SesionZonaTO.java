/*
 * Holds one zone's data: code, description, image URL, language, type, abbreviation, literal,
 * address and contact details, tax id, and the escudo, asociado, marcaAgua, firmaDecano, sello and
 * zonPasePrision strings. The three-argument constructor fills only the code, description and
 * image URL. Every other field is set through its own setter and read back unchanged by its
 * getter. No field has an initializer, so any value not set reads as null, unlike the session user
 * object, whose strings start empty.
 */
package com.zaldevik.core.TO;

import com.zaldevik.core.transferObject.ValueObjectBase;

import org.jdom.Element;

public class SesionZonaTO extends ValueObjectBase {
    /**
     * Field names mix underscores and camelCase, and each accessor follows its field's spelling:
     * getZona_codigo beside getCodigoPostal, for example.
     */
    String zona_codigo;
    String zona_descripcion;
    String url_imagen;
    String zon_idioma;
    String zon_tipo_zona;
    /**
     * The accessors keep this exact spelling, so getZon_abrebiatura and setZon_abrebiatura are the
     * names to call.
     */
    String zon_abrebiatura;
    String zon_literal;
    String escudo;
    String direccion;
    String poblacion;
    String provincia;
    String codigoPostal;
    String web;
    String telefono;
    String fax;
    String mail;
    String cif;
    String asociado;
    String marcaAgua;
    String firmaDecano;
    String sello;
    /**
     * Set and read only through setZonPasePrision and getZonPasePrision.
     */
    String zonPasePrision;

    /**
     * Leaves all twenty-two fields null; callers fill them with setters.
     */
    public SesionZonaTO() {
    }

    /**
     * The camelCase parameters land in the underscore fields, so zonaCodigo goes to zona_codigo,
     * and so on. The other nineteen fields stay null.
     */
    public SesionZonaTO(String zonaCodigo, String zonaDescripcion, String urlImagen) {

        this.zona_codigo = zonaCodigo;
        this.zona_descripcion = zonaDescripcion;
        this.url_imagen = urlImagen;
    }


    public Element toJDOM() {

        return null;
    }

    /**
     * Getters return the stored reference as is, null included; no accessor validates or converts
     * a value.
     */
    public String getUrl_imagen() {
        return url_imagen;
    }

    public String getZona_codigo() {
        return zona_codigo;
    }

    public String getZona_descripcion() {
        return zona_descripcion;
    }

    public void setUrl_imagen(String url_imagen) {
        this.url_imagen = url_imagen;
    }

    public void setZona_codigo(String zona_codigo) {
        this.zona_codigo = zona_codigo;
    }

    public void setZona_descripcion(String zona_descripcion) {
        this.zona_descripcion = zona_descripcion;
    }

    public String getCif() {
        return cif;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getEscudo() {
        return escudo;
    }

    public String getFax() {
        return fax;
    }

    public String getMail() {
        return mail;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getWeb() {
        return web;
    }

    public String getZon_abrebiatura() {
        return zon_abrebiatura;
    }

    public String getZon_idioma() {
        return zon_idioma;
    }

    public String getZon_literal() {
        return zon_literal;
    }

    public String getZon_tipo_zona() {
        return zon_tipo_zona;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setEscudo(String escudo) {
        this.escudo = escudo;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setZon_abrebiatura(String zon_abrebiatura) {
        this.zon_abrebiatura = zon_abrebiatura;
    }

    public void setZon_idioma(String zon_idioma) {
        this.zon_idioma = zon_idioma;
    }

    public void setZon_literal(String zon_literal) {
        this.zon_literal = zon_literal;
    }

    public void setZon_tipo_zona(String zon_tipo_zona) {
        this.zon_tipo_zona = zon_tipo_zona;
    }

    /**
     * The asociado, firmaDecano, marcaAgua and sello values are never set by a constructor, only
     * by their setters below.
     */
    public String getAsociado() {

        return asociado;
    }

    public String getFirmaDecano() {

        return firmaDecano;
    }

    public String getMarcaAgua() {

        return marcaAgua;
    }

    public String getSello()
    {
        return sello;
    }

    public void setAsociado(String asociado) {

        this.asociado = asociado;
    }

    public void setFirmaDecano(String firmaDecano) {

        this.firmaDecano = firmaDecano;
    }

    public void setMarcaAgua(String marcaAgua) {

        this.marcaAgua = marcaAgua;
    }

    public void setSello( String sello )
    {
        this.sello = sello;
    }

    public String getZonPasePrision()
    {
        return zonPasePrision;
    }

    public void setZonPasePrision( String zonPasePrision )
    {
        this.zonPasePrision = zonPasePrision;
    }
    
}
