/*
 * Serializable holder for one user's account, profile, zone and certificate data, passed between
 * layers through getters and setters. DatosSesionFilter fills a fresh instance from the
 * certificate data found in the request and stores it as the request attribute "USUARIOTO". Most
 * String setters turn null into an empty string, but several store their value as given, so a
 * getter can return null or "" depending on the setter used. Nothing is validated beyond that null
 * handling and the trimming of the bar number.
 */
package com.zaldevik.core.filters.security.helper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field has package access, so code in this package can read or write it without going
 * through the setters and their null handling.
 */
public class UsuariosTO implements Serializable {

	//ATRIBUTOS UsuariosTO:
	String usu_login;
	/**
	 * These fields start as null; setZon_codigo and the other null-checking setters replace a null
	 * argument with "", while the full constructor copies nulls through unchanged.
	 */
	String zon_codigo;
	String teu_codigo;
	String pfi_codigo;
	String rol_codigo;
	String usu_password;
	String usu_caducidad;
	String usu_nombre;
	String usu_nif;
	String usu_mail;
	String usu_num_colegiado;
	String usu_departamento;
	String usu_modificacion;
	String usu_alta;
	String usu_baja;
	String usu_login_alta;
	String usu_login_baja;
	
	//Descriptor del perfil del usuario.
	String pfiNombre;
	//Descriptor de tipo usuario.
	String teuDesc;
	//Descriptor de la zona.
	String zonDesc;
	//Descriptor del tipo de perfil
	String rolDesc;
	
	//Accion a realizar con el usuario.
	String accion;
	
	//Solo lectura si presentamos en modo consulta.
	boolean readOnly;
	//Estilo que se aplica a la lista de datos.
	String stytle;
	
	
	/**
	 * Kept apart from usu_num_colegiado and usu_departamento: the filter puts a lawyer's number in
	 * usu_num_colegiado but a non-lawyer's unit in departamento, so readers must pick the matching
	 * getter.
	 */
	String numColegiado;
	String departamento;
	
	String poblacion;
	
    /**
     * Held as a String, not a number; the filter stores Integer.toString(1), which is "1".
     */
    String conCertificado; //'1' contiene certificado digital, '0' no contiene certificado
    
	public String getHuella() {
		return huella;
	}

	public void setHuella(String huella) {
		this.huella = huella;
	}

	public String getNum_serie_cert() {
		return num_serie_cert;
	}

	public void setNum_serie_cert(String num_serie_cert) {
		this.num_serie_cert = num_serie_cert;
	}


	/**
	 * Filled by the filter from the certificate serial number and the fingerprint string; their
	 * accessors sit above these declarations.
	 */
	String num_serie_cert;
	String huella;
	
	//Indica el numero de días restantes para vencer la clave del usuario
	int numDiasVencimiento;

   //Array de PerfilUsuariosTO
   ArrayList perfilesUsuario=new ArrayList();
	
    /**
     * Leaves every String null, readOnly false, numDiasVencimiento 0 and perfilesUsuario an empty
     * list.
     */
    public UsuariosTO(){        
    }
    

    /**
     * Assigns fields directly, bypassing the setters, so null arguments stay null and
     * usu_numColegiado is stored untrimmed.
     */
    public UsuariosTO(String usu_login, String zon_codigo, String teu_codigo, String pfi_codigo, String rol_codigo, String usu_password, String usu_caducidad, String usu_nombre, String usu_nif, String usu_mail, String usu_numColegiado, String usu_departamento, String usu_modificacion, String usu_alta, String usu_baja, String usu_login_alta, String usu_login_baja, String zonDesc, String numDiasVto){
       this.usu_login=usu_login;
       this.zon_codigo=zon_codigo;
       this.teu_codigo=teu_codigo;
       this.pfi_codigo=pfi_codigo;
       this.rol_codigo=rol_codigo;
       this.usu_password=usu_password;
       this.usu_caducidad=usu_caducidad;
       this.usu_nombre=usu_nombre;
       this.usu_nif=usu_nif;
       this.usu_mail=usu_mail;
       this.usu_num_colegiado=usu_numColegiado;
       this.usu_departamento=usu_departamento;
       this.usu_modificacion=usu_modificacion;
       this.usu_alta=usu_alta;
       this.usu_baja=usu_baja;
       this.usu_login_alta=usu_login_alta;
       this.usu_login_baja=usu_login_baja;
       // Overrides the field initializer, so objects built here return null from
       // getPerfilesUsuario until setPerfilesUsuario is called.
       this.perfilesUsuario=null;
       this.zonDesc = zonDesc;
       // Integer.parseInt throws NumberFormatException for null, "" or non-numeric text; "30"
       // becomes 30.
       this.numDiasVencimiento = Integer.parseInt(numDiasVto);
    }
    
    public java.lang.String getPfi_codigo(){
        return pfi_codigo;
    }
    public java.lang.String getRol_codigo(){
        return rol_codigo;
    }
    public java.lang.String getTeu_codigo(){
        return teu_codigo;
    }
    public java.lang.String getUsu_alta(){
        return usu_alta;
    }
    public java.lang.String getUsu_baja(){
        return usu_baja;
    }
    public java.lang.String getUsu_caducidad(){
        return usu_caducidad;
    }
    public java.lang.String getUsu_login(){
        return usu_login;
    }
    public java.lang.String getUsu_login_alta(){
        return usu_login_alta;
    }
    public java.lang.String getUsu_login_baja(){
        return usu_login_baja;
    }
    public java.lang.String getUsu_mail(){
        return usu_mail;
    }
    public java.lang.String getUsu_modificacion(){
        return usu_modificacion;
    }
    public java.lang.String getUsu_nombre(){
        return usu_nombre;
    }
    public java.lang.String getUsu_password(){
        return usu_password;
    }
    public java.lang.String getZon_codigo(){
        return zon_codigo;
    }
    /**
     * Null-to-empty pattern repeated by most setters below: a null argument stores "", so the
     * getter returns "" rather than null afterwards.
     */
    public void setPfi_codigo(java.lang.String valor){
        if(valor!=null){
           pfi_codigo=valor;
        }else{
           pfi_codigo="";
        }
    }
    public void setRol_codigo(java.lang.String valor){
        if(valor!=null){
           rol_codigo=valor;
        }else{
           rol_codigo="";
        }
    }
    public void setTeu_codigo(java.lang.String valor){
        if(valor!=null){
           teu_codigo=valor;
        }else{
           teu_codigo="";
        }
    }
    public void setUsu_alta(java.lang.String valor){
        if(valor!=null){
           usu_alta=valor;
        }else{
           usu_alta="";
        }
    }
    public void setUsu_baja(java.lang.String valor){
        if(valor!=null){
           usu_baja=valor;
        }else{
           usu_baja="";
        }
    }
    public void setUsu_caducidad(java.lang.String valor){
        if(valor!=null){
           usu_caducidad=valor;                            
        }else{
           usu_caducidad="";
        }
    }
    public void setUsu_login(java.lang.String valor){
        if(valor!=null){
           usu_login=valor;
        }else{
           usu_login="";
        }
    }
    public void setUsu_login_alta(java.lang.String valor){
        if(valor!=null){
           usu_login_alta=valor;
        }else{
           usu_login_alta="";
        }
    }
    public void setUsu_login_baja(java.lang.String valor){
        if(valor!=null){
           usu_login_baja=valor;
        }else{
           usu_login_baja="";
        }
    }
    public void setUsu_mail(java.lang.String valor){
        if(valor!=null){
           usu_mail=valor;
        }else{
           usu_mail="";
        }
    }
    public void setUsu_modificacion(java.lang.String valor){
        if(valor!=null){
           usu_modificacion=valor;
        }else{
           usu_modificacion="";
        }
    }
    /**
     * Unlike most setters here, stores null as given, so getUsu_nombre may return null.
     */
    public void setUsu_nombre(java.lang.String valor){        
           usu_nombre=valor;                
    }
    public void setUsu_password(java.lang.String valor){
        if(valor!=null){
           usu_password=valor;
        }else{
           usu_password="";
        }
    }
    public void setZon_codigo(java.lang.String valor){
        if(valor!=null){
           zon_codigo=valor;
        }else{
           zon_codigo="";
        }
    }
    
    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public java.util.ArrayList getPerfilesUsuario() {
       return perfilesUsuario;
    }
    /**
     * Keeps the caller's list reference, which may be null.
     */
    public void setPerfilesUsuario(java.util.ArrayList lista) {
       this.perfilesUsuario=lista;
    }
    
    public java.lang.String getPfiNombre(){
       return pfiNombre;
    }
    public java.lang.String getRolDesc(){
       return rolDesc;
    }
    public java.lang.String getTeuDesc(){
       return teuDesc;
    }
    public java.lang.String getZonDesc(){
       return zonDesc;
    }
    /**
     * The filter calls this with the certificate name inside its own try block, so a failure there
     * leaves pfiNombre unset rather than stopping the request.
     */
    public void setPfiNombre(java.lang.String valor){
        if(valor!=null){
           pfiNombre=valor;
        }else{
           pfiNombre="";
        }
    }
    /**
     * The filter passes the certificate title here and also compares it, uppercased, against the
     * lawyer role names.
     */
    public void setRolDesc(java.lang.String valor){
        if(valor!=null){
           rolDesc=valor;
        }else{
           rolDesc="";
        }
    }
    public void setTeuDesc(java.lang.String valor){
        if(valor!=null){
           teuDesc=valor;
        }else{
           teuDesc="";
        }
    }
    public void setZonDesc(java.lang.String valor){
        if(valor!=null){
           zonDesc=valor;
        }else{
           zonDesc="";
        }
    }
    public java.lang.String getAccion(){
      return accion;
    }
    /**
     * No null handling, so the action stays null until set.
     */
    public void setAccion(java.lang.String valor){
      this.accion=valor;
    }
   
    /**
     * Defaults to false when never set.
     */
    public boolean getReadOnly(){
      return readOnly;
    }
    public java.lang.String getStytle(){
      return stytle;
    }
    public void setReadOnly(boolean valor){
      this.readOnly=valor;
    }
    public void setStytle(java.lang.String valor){
      this.stytle=valor;
    }

    public java.lang.String getConCertificado(){
      return conCertificado;
    }
    /**
     * No null check; callers decide the value, "1" from the filter.
     */
    public void setConCertificado(java.lang.String valor){
      this.conCertificado=valor;
    }

    
    public java.lang.String getUsu_departamento(){
        return usu_departamento;
    }
    
 
    public java.lang.String getUsu_nif(){
        return usu_nif;
    }
    
    /**
     * Trims again on read, so a value placed in the field directly still comes back trimmed: "
     * 123 " returns "123"; null returns null.
     */
    public java.lang.String getUsu_num_colegiado(){
        if(usu_num_colegiado!=null)
            return usu_num_colegiado.trim();
        else
            return usu_num_colegiado;
    }
    
    /**
     * Stores null as given, unlike the null-to-empty setters.
     */
    public void setUsu_departamento(java.lang.String valor){       
           usu_departamento=valor;                
    }
    
    /**
     * Stores null as given; the filter passes the certificate NIF here.
     */
    public void setUsu_nif(java.lang.String valor){      
           usu_nif=valor;                
    }
    
    /**
     * Trims on write, so " 4567 " is stored as "4567"; null is kept as null rather than turned
     * into "".
     */
    public void setUsu_num_colegiado(java.lang.String valor){
        if(valor!=null)
            usu_num_colegiado=valor.trim();
        else
            usu_num_colegiado=valor;
    }
    
    /**
     * Separate from getUsu_departamento; the filter fills this field for non-lawyer roles.
     */
    public java.lang.String getDepartamento(){
        return departamento;
    }
    
    /**
     * Separate from getUsu_num_colegiado and never trimmed; the filter does not set it.
     */
    public java.lang.String getNumColegiado(){
        return numColegiado;
    }
    
    public java.lang.String getPoblacion(){
        return poblacion;
    }
    /**
     * Stores the argument as given, null included; the filter passes the certificate unit here.
     */
    public void setDepartamento(java.lang.String valor){
        departamento=valor;                
    }
    
    public void setNumColegiado(java.lang.String valor){          
           numColegiado=valor;                
    }
    
    public void setPoblacion(java.lang.String valor){       
           poblacion=valor;                
    }

	/**
	 * @return Devuelve numDiasVencimiento.
	 */
	public int getNumDiasVencimiento() {
		// Zero when the object came from the no-arg constructor and no value was set.
		return numDiasVencimiento;
	}
	/**
	 * @param numDiasVencimiento 	The numDiasVencimiento to set.
	 */
	public void setNumDiasVencimiento(int numDiasVencimiento) {
		// Accepts any int, negative included, with no range check.
		this.numDiasVencimiento = numDiasVencimiento;
	}
}
