/*
 * Holds the code, name and abbreviation parsed from an organization value, taken either from a raw
 * string or from a DN's O attribute; setters allow filling them directly.
 */
package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.DN;

import java.util.StringTokenizer;

public class OAdmin  {

	String nombre;
	String abreviatura;
	String codigo; 
  public OAdmin( ) {}
  
  public OAdmin( DN dn) throws OException,DNSinOException {
  	obtenerDatosO(dn.getO());
  }

  public OAdmin( String o) throws OException,DNSinOException {
  	obtenerDatosO(o);
  }
  public String getAbreviatura() {
  		return abreviatura;
  }
  public String getCodigo() {
  		return codigo;
  }
  public String getNombre() {
  		return nombre;
  }
  
  	public void setAbreviatura(String string) {
		abreviatura = string;
	}

	public void setCodigo(String string) {
		codigo = string;
	}

	public void setNombre(String string) {
		nombre = string;
	}

	private void obtenerDatosO(String o) throws OException	{
	
		// formato esperado: codigo / nombre / abreviatura
		StringTokenizer st = new StringTokenizer(o,"/"); 
			
		// StringTokenizer drops empty tokens, so exactly three non-empty slash-separated parts are
		// required and the loop runs once, e.g. "01 / Unit / U" gives codigo 01, nombre Unit,
		// abreviatura U.
		if(st.countTokens() !=3)
			throw new OException(o);
		
		while(st.hasMoreTokens()){
			codigo = st.nextToken().trim();
			nombre = st.nextToken().trim();
			abreviatura = st.nextToken().trim();
		}
	}
}
