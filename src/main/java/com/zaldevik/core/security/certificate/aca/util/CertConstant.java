/*
 * Shared string constants: separators and attribute prefixes such as CN=, O= or SERIALNUMBER= as
 * written in a distinguished name.
 */
package com.zaldevik.core.security.certificate.aca.util;

public interface  CertConstant
{
	final String SEPARADOR_O = "/";
	
	final String CN_TOKEN = "CN=";
	final String EMAILADDRESS_TOKEN = "EMAILADDRESS=";
	final String E_TOKEN = "E=";
	final String EMAIL_TOKEN = "EMAIL=";
	final String OU_TOKEN = "OU=";
	final String O_TOKEN = "O=";
	final String T_TOKEN = " T=";
	final String NUM_SERIE_TOKEN = "SERIALNUMBER=";
	final String SEPARADOR_DN = ",";
	 
}
