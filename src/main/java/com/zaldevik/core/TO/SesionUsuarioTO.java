/*
 * Holds one user's session data: login, name, mail, category, tax id, certificate expiry text,
 * role, plus later-filled values such as the colegio codes, locale, serial number, a day count and
 * a system login and password pair. The constructors fill growing subsets of the first few fields,
 * and everything else comes only from setters. Every String field starts as an empty string, so an
 * unset value reads as "" rather than null; the locale is the exception.
 */
package com.zaldevik.core.TO;

import com.zaldevik.core.transferObject.ValueObjectBase;

import java.util.Locale;

import org.jdom.Element;

public class SesionUsuarioTO extends ValueObjectBase {
    String nombre="";
    String mail="";
    String categoria="";
    String usuLogin="";
    String nif = "";
    /**
     * Kept as raw text; nothing here parses or checks it as a date.
     */
    String fechaCadCertificado="";
    String colegiado=""; // numero de colegiado
    String colegio="";
    String desColegio="";
    /**
     * The only field that starts null, so getLocaleUsuario returns null until setLocaleUsuario
     * runs.
     */
    Locale localeUsuario=null;
    String rol="";
    String numeroSerie="";
    /**
     * No constructor fills this; it reads 0 until setNumDiasVto is called.
     */
    int numDiasVto=0;
    /**
     * This and usuPwdSistema are filled only by their setters.
     */
    String usuLoginSistema="";
    String usuPwdSistema="";

    public int getNumDiasVto()
    {
        return numDiasVto;
    }

    public void setNumDiasVto( int numDiasVto )
    {
        this.numDiasVto = numDiasVto;
    }

    /**
     * There is no no-argument constructor, so every instance needs at least login, mail and
     * category.
     */
    public SesionUsuarioTO( String usuLogin, String mail, String categoria ){
      
      this.usuLogin = usuLogin;
      this.mail = mail;
      this.categoria = categoria;
    }
    /**
     * Here nombre comes second, before mail, so positions shift compared with the three-argument
     * form.
     */
    public SesionUsuarioTO( String usuLogin, String nombre, String mail, String categoria ){
      
      this.usuLogin = usuLogin;
      this.mail = mail;
      this.categoria = categoria;
      this.nombre = nombre;
    }

    /**
     * The sixth argument is stored in fechaCadCertificado; the colegio fields, rol and later
     * fields keep their empty or zero values.
     */
    public SesionUsuarioTO( String usuLogin, String nombre, String mail, String categoria, 
                            String nif, String fechaCaducidad ) {
      this.usuLogin = usuLogin;
      this.mail = mail;
      this.categoria = categoria;
      this.nombre = nombre;
      this.nif = nif;
      this.fechaCadCertificado = fechaCaducidad;
      
    }

    /**
     * Same as the six-argument form, plus rol.
     */
    public SesionUsuarioTO(String usuLogin, String nombre, String mail,
                           String categoria, String nif, String fechaCaducidad, String rol )
    {
        this.usuLogin = usuLogin;
        this.mail = mail;
        this.categoria = categoria;
        this.nombre = nombre;
        this.nif = nif;
        this.fechaCadCertificado = fechaCaducidad;
        this.rol = rol;

    }

    public String getCategoria() {

        return categoria;
    }

    public String getMail() {

        return mail;
    }

    public String getNombre() {

        return nombre;
    }

    public void setCategoria(String categoria) {

        this.categoria = categoria;
    }

    public void setMail(String mail) {

        this.mail = mail;
    }

    public void setNombre(String nombre) {

        this.nombre = nombre;
    }

    public Element toJDOM() {

        return null;
    }

    public String getUsuLogin() {

        return usuLogin;
    }

    public void setUsuLogin(String usuLogin) {

        this.usuLogin = usuLogin;
    }
    
    public String getFechaCadCertificado() {

        return fechaCadCertificado;
    }

    public String getNif() {

        return nif;
    }

    public void setFechaCadCertificado(String fechaCadCertificado) {

        this.fechaCadCertificado = fechaCadCertificado;
    }

    public void setNif(String nif) {

        this.nif = nif;
    }

    public String getColegiado() {

        return colegiado;
    }

    public String getColegio() {

        return colegio;
    }

    public String getDesColegio() {

        return desColegio;
    }

    public void setColegiado(String colegiado) {

        this.colegiado = colegiado;
    }

    public void setColegio(String colegio) {

        this.colegio = colegio;
    }

    public void setDesColegio(String desColegio) {

        this.desColegio = desColegio;
    }

    public Locale getLocaleUsuario()
    {
        return localeUsuario;
    }

    public void setLocaleUsuario( Locale localeUsuario )
    {
        this.localeUsuario = localeUsuario;
    }

    public String getRol()
    {
            return rol;
    }

    public void setRol( String rol )
    {
            this.rol = rol;
    }

    public String getNumeroSerie()
    {
        return numeroSerie;
    }

    public void setNumeroSerie( String numeroSerie )
    {
        this.numeroSerie = numeroSerie;
    }
    
    
    public String getUsuLoginSistema()
    {
        return usuLoginSistema;
    }

    public void setUsuLoginSistema( String usuLoginSistema )
    {
        this.usuLoginSistema = usuLoginSistema;
    }

    public String getUsuPwdSistema()
    {
        return usuPwdSistema;
    }

    public void setUsuPwdSistema( String usuPwdSistema )
    {
        this.usuPwdSistema = usuPwdSistema;
    }
    
}
