package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;

/**
 * Gesti&#243;n de los tipos de pol&#237;ticas de certificaci&#243;n de la ACA.
 * 
 */
public class TipoPoliticaACA 
{
	
	/**
     * Tipos de pol&#237;tica de la ACA (CON c&#225;mara)
     */
    public static final String POLITICA_ADM    	  		 = "1";
    public static final String POLITICA_EMPLEADO   	     = "2";
    public static final String POLITICA_COLEGIADO        = "3";
    public static final String POLITICA_PERSONAJURIDICA  = "4";
    public static final String POLITICA_PERSONAJURIDICA_SFT  = "5";
    /**
     * Pol&#237;tica PRA - Profesiones (SIN c&#225;mara)
     */
    public static final String POLITICA_PROFESIONES      = "9"; 

    /**
     * En el certificado ShowCase (entorno de pruebas SFT), 
     * en el campo T y en el campo OU el se indica "Operador"
     */
    public static final String STR_POLITICA_EMPLEADO   	 	 = "SCD-empleado";
    public static final String STR_POLITICA_PROFESIONES 	 = "SCD-profesiones";
    public static final String STR_POLITICA_COLEGIADO  	 = "SCD-colegiado";
    public static final String STR_POLITICA_PERSONAJURIDICA  = "SCD-pjuridica";
    public static final String STR_POLITICA_PERSONAJURIDICA_SFT  = "SFT-pjuridica"; // Igual al ShowCase pero SIN la camara 
 
    
    private static final String COMODIN_NOMBRE              = "NOMBRE"; // CDO (Colegio de Abogados)
    private static final String COMODIN_NIF              	= "NIF"; // CDO (Colegio de Abogados)
    private static final String COMODIN_GUION              	= "-"; // CDO (Colegio de Abogados)
    public static final String  COMODIN_OPERADOR         	= "(Op.)"; // CDO (Colegio de Abogados)
    public static final String  COMODIN_ADMINISTRADOR 		= "(Adm.)"; // certificado de ADM de Colegio
    private static final String COMODIN_OID_PJ              = "1.3.6.1.4.1.18838.1.1"; // certificado de Persona Jurídica
    
    public static final String ROL_ABOGADO_STR 				= "ABOGADO";
    public static final String ROL_ABOGADO_NO_EJERCIENTE_STR 				= "COLEGIADO NO EJERCIENTE";
    
    /**
     * Checks run in order: NOMBRE, "-" and NIF together in cn, then "(Op.)" or "(Adm.)", then a
     * non-empty OID. Failing all of them throws CNException. Never returns "5" or "9".
     */
    static public String obtenerPolitica(String cn, String t, String oid1_3_6_1_4_1_18838_1_1)
 	  														throws CNException{
    	String ret = "";
    	// The markers in cn are matched case-sensitively. t is compared ignoring case, e.g.
    	// "abogado" gives "3" and "Secretaria" gives "2". t must be non-null in this branch.
    	if (cn.indexOf(COMODIN_NOMBRE) != -1 && cn.indexOf(COMODIN_GUION) != -1 && cn.indexOf(COMODIN_NIF) != -1)
    		if (!t.toUpperCase().equals (ROL_ABOGADO_STR.toUpperCase()) && !t.toUpperCase().equals (ROL_ABOGADO_NO_EJERCIENTE_STR.toUpperCase()))
    		// el usuario es un empleado con rol administrativo 
    			ret = POLITICA_EMPLEADO;
    		else
    		// el usuario es abogado colegiado
    			ret = POLITICA_COLEGIADO;
    	else
    	if (cn.indexOf(COMODIN_OPERADOR) != -1 ||
    	    cn.toString().indexOf(COMODIN_ADMINISTRADOR) != -1)
    		ret = POLITICA_ADM;
    	else
    	if (oid1_3_6_1_4_1_18838_1_1.length() > 0)
				ret = POLITICA_PERSONAJURIDICA;
    	else
    		throw new CNException();
    	return ret;
    }
	
    public static boolean esPoliticaPRA (String politica) {
    	// A null politica throws NullPointerException, because equals is called on it here and in
    	// the other checks.
    	if (politica.equals(POLITICA_EMPLEADO) || politica.equals(POLITICA_COLEGIADO) || politica.equals(POLITICA_PROFESIONES))
    		return true;
    	else
    		return false;
    }
    
    public static boolean esPoliticaACA (String politica) {
    	if (politica.equals(POLITICA_ADM))
    		return true;
    	else
    		return false;
    }
    
    public static boolean esPoliticaPersonaJuridica (String politica) {
    	if (politica.equals(POLITICA_PERSONAJURIDICA))
    		return true;
    	else
    		return false;
    }
    /**
     * "5" is kept apart from "4", so esPoliticaPersonaJuridica returns false for it.
     */
    public static boolean esPoliticaPersonaJuridicaSFT (String politica) {
    	if (politica.equals(POLITICA_PERSONAJURIDICA_SFT))
    		return true;
    	else
    		return false;
    }
    /**
     * Only "3" counts. obtenerPolitica assigns it to both ABOGADO and COLEGIADO NO EJERCIENTE.
     */
    public static boolean esAbogado (String politica) {
    	if (politica.equals(POLITICA_COLEGIADO))
    		return true;
    	else
    		return false;
    }
}
