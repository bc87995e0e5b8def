/*
 * Splits a certificate common name of the form name / nif (role) into three string fields, read
 * either from a raw string or from a DN's CN; the no-argument constructor leaves all three empty
 * for the setters to fill.
 */
package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.util.DN;

import java.util.StringTokenizer;

public class CNAdmin  {

  String nif="";
  String nombre="";
  String rol="";

  public CNAdmin() { 
  } 

 public CNAdmin(String cn) throws CNException
  {		
  	obtenerDatosCN(cn);
  }
  public CNAdmin(DN dn) throws DNSinCNException,CNException {

	String cn = dn.getCn();
	obtenerDatosCN(cn);
  }
  public String getNif() {
  		return nif;
  }
  public String getNombre() {
  		return nombre;
  }
  public String getRol() {
  		return rol;
  }
  
	public void setNif(String string) {
		nif = string;
	}

	public void setNombre(String string) {
		nombre = string;
	}

	public void setRol(String string) {
		rol = string;
	}

	private static String SEPARADOR_CN = "/";
	private static String SEPARADOR_DN = ",";

	/**
	 * A CN with no slash is rejected; otherwise the name is the text before the first slash
	 * without quotes, the nif is the second token up to its first parenthesis, and the role is the
	 * rest, so "A B / 123X (Adm.)" gives "A B", "123X" and "(Adm.)".
	 */
	private void obtenerDatosCN(String cn) throws CNException
	{
		if( cn.indexOf(SEPARADOR_CN)==-1)
			throw new CNException(cn);    

		StringTokenizer stcn = new StringTokenizer(cn,SEPARADOR_CN); 
		nombre = stcn.nextToken().trim();
		// por si han incluido un nombre que lleve comillas
		nombre = nombre.replaceAll("\"","");
		String NIF_nif = stcn.nextToken();
		int indice_nif = NIF_nif.indexOf("(");
		nif = NIF_nif.substring(0,indice_nif).trim();
		rol = NIF_nif.substring(indice_nif,NIF_nif.length());
		rol = rol.replaceAll("\"","");
	}
}
