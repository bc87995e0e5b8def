package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;

public class TipoPoliticaACA {

	public static final String POLITICA_ADM = "1";
	public static final String POLITICA_EMPLEADO = "2";
	public static final String POLITICA_COLEGIADO = "3";
	public static final String POLITICA_PERSONAJURIDICA = "4";
	public static final String POLITICA_PERSONAJURIDICA_SFT = "5";

	public static final String STR_POLITICA_EMPLEADO = "SCD-empleado";
	public static final String STR_POLITICA_COLEGIADO = "SCD-colegiado";
	public static final String STR_POLITICA_PERSONAJURIDICA = "SCD-pjuridica";
	public static final String STR_POLITICA_PERSONAJURIDICA_SFT = "SFT-pjuridica";
	  
	  
	 //Se distingue entre mayúsculas y minúsculas (case sensitive)
	private static final String COMODIN_NOMBRE = "NOMBRE";
	private static final String COMODIN_NIF = "NIF";
	private static final String COMODIN_GUION = "-";

	public static final String COMODIN_OPERADOR = "(Op.)";
	public static final String COMODIN_ADMINISTRADOR = "(Adm.)";
	
	private static final String COMODIN_OID_PJ = "1.3.6.1.4.1.18838.1.1";
  
	public static final String ROL_ABOGADO_STR = "ABOGADO";	
	public static final String ROL_ABOGADO_NO_EJERCIENTE_STR = "COLEGIADO NO EJERCIENTE";	
  
	/**
	 * Obtiene el tipo de Política que pertenece un certificado
	 * 
	 * 1 - Administrador
	 * 2 - Empleado
	 * 3 - Colegiado
	 * 4 - Persona Jurídica
	 */
	public static String obtenerPolitica (String cn,String t,String oid1_3_6_1_4_1_18838_1_1)	throws CNException{
	 	//-- Colegiado/NOMBRE APELLIDO1 APELLIDO2-NIF / NIF
	  if ( (cn.indexOf(COMODIN_NOMBRE) != -1) && (cn.indexOf(COMODIN_GUION) != -1) && (cn.indexOf(COMODIN_NIF) != -1) ){
	   		/* Tipo de Certificado ABOGADO
	   		   T = ABOGADO o 
		   	   T = COLEGIADO NO EJERCIENTE
		   	   */
			if ( (t.toUpperCase().equals(ROL_ABOGADO_STR)) || (t.toUpperCase().equals(ROL_ABOGADO_NO_EJERCIENTE_STR)) )
	  			return POLITICA_COLEGIADO;
		  	else
		  		return POLITICA_EMPLEADO;
	  }
	  else if(cn.indexOf(COMODIN_OPERADOR) != -1 || cn.toString().indexOf(COMODIN_ADMINISTRADOR)!= -1 ){
			return POLITICA_ADM;
	  }
	  else 
		 if (oid1_3_6_1_4_1_18838_1_1.length()>0)
		  		return POLITICA_PERSONAJURIDICA;
		  	else
		  		throw new CNException();
	}
   
   /**
    * Checkea si una Política pertenece a PRA (Empleado / Colegiado)
    */
   public static boolean esPoliticaPRA(String politica){
 	   if ( (politica.equals(POLITICA_EMPLEADO)) || (politica.equals(POLITICA_COLEGIADO)) )
 	 	   return true;
  	   return false;
   }

   /**
    * Checkea si una Política pertenece a Operadores / Administradores
    */
   public static boolean esPoliticaACA(String politica){
 	   if (politica.equals(POLITICA_ADM))
 	 	   return true;
  	   return false;
   }

   /**
    * Checkea si una Política pertenece Personas Jurídicas
    */
   public static boolean esPoliticaPersonaJuridica(String politica){
  	   if (politica.equals(POLITICA_PERSONAJURIDICA))
  	 	   return true;
   	   return false;
   }

   /**
    * Checkea si una Política pertenece Personas Jurídicas SFT
    */
   public static boolean esPoliticaPersonaJuridicaSFT(String politica){
  	   if (politica.equals(POLITICA_PERSONAJURIDICA_SFT))
  	 	   return true;
   	   return false;
   }
   
  /**
   * Checkea si una Política es Abogado/Colegiado.
   */
  public static boolean esAbogado(String politica){
	   if (politica.equals(POLITICA_COLEGIADO))
		   return true;
  	   return false;

  }
}
