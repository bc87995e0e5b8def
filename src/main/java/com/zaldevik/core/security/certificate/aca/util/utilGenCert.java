/*
 * Static helpers that turn a client certificate, given as an array, a single certificate or an
 * encoded string, into a GenDataCert. The array and string overloads pick certs[0] or decode the
 * string, then delegate to the single-certificate overload. That overload swaps in the GenDataCert
 * from a GenDataCertAdmin or GenDataCertPJ wrapper when the ACA or legal-person policy is
 * reported.
 */
package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.certificate.util.utilCert;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.cert.X509Certificate;

public class utilGenCert
{
  private static String NOMBRE_CLASE;
  private final static String COMODIN_OPERADOR = "(Op.)";
  private final static String COMODIN_ADMINISTRADOR = "(Adm.)";
  private final static String COMODIN_OID_PJ = "1.3.6.1.4.1.18838.1.1";
  private static ILog logger;
  /**
   * Only the first certificate is used; a null array is logged and thrown as a bare Exception.
   */
  public static GenDataCert ObtenerCertificadoGenerico(X509Certificate[] certs)
    throws Exception
  {
    GenDataCert datosCert = null;

    if (certs != null)
    {
       X509Certificate ClientCert = certs[0];
       datosCert = 	ObtenerCertificadoGenerico(ClientCert);
     }
     else
    {  
        logger.error("NO HAY CERTIFICADOS");
        throw new Exception();
    }
    return datosCert;
  }
  public static java.security.cert.X509Certificate ObtenerX509(
    X509Certificate[] certs)
    throws Exception
  {
    if (certs != null)
    {
      X509Certificate ClientCert = certs[0];

      if (ClientCert != null)
        return ClientCert;
      else
      {
        logger.error("NO HAY CERTIFICADO DE   USUARIO");
        throw new Exception();
      }
    }
    else
    {  
        logger.error("NO HAY CERTIFICADOS");
        throw new Exception();
    }
  }

  
  public static String obtenerNumSeriePretty(String num_serie){
 
	  return utilCert.obtenerNumSeriePretty(num_serie);
  }
  /**
   * Removes every space, e.g. "0A 1B" becomes "0A1B".
   */
  public static String obtenerNumSerieHxSinBlancos(String num_serieHxPretty) {
	  return num_serieHxPretty.replaceAll(" ","");
	 
  }
  public static GenDataCert ObtenerCertificadoGenerico(X509Certificate ClientCert)
    throws Exception
  {
    GenDataCert datosCert = null;
    if (ClientCert != null)
    {
    	String s = ClientCert.getSerialNumber().toString(16);
    	// The hex serial is left-padded to an even digit count for the log line only, e.g. 4095
    	// gives fff, then 0fff.
    	if (s.length()%2!=0)
    		s = "0"+s;
			logger.info("ObtenerCertificadoGenerico::::::>>>>>>  ###############  NUMERO DE SERIE ########: "+ClientCert.getSerialNumber() + "      HEXADECIMAL: "+s);
		   
			datosCert = new GenDataCert(ClientCert,true);
		
			// The ACA check comes first, so a certificate matching both policies gets the
			// GenDataCertAdmin handling.
			if (datosCert.esPoliticaACA())
			{
				logger.debug(" ObtenerCertificadoGenerico---->>>>    Certificado es de Operador o de Administrador. ");
				GenDataCertAdmin datosCertAdmin = new GenDataCertAdmin(datosCert);
				datosCertAdmin.traza();
				datosCert=datosCertAdmin.getGenDataCert();
				datosCert.traza();    
			}
			else if (datosCert.esPoliticaPersonaJuridica())
			{
				logger.info("Certificado es de Persona Juridica. ");
				GenDataCertPJ datosCertPJ = new GenDataCertPJ(datosCert);
				datosCertPJ.traza();
				datosCert = datosCertPJ.getGenDataCert();
				datosCert.traza();
			}
    }
    else
    {  
        logger.error("NO HAY CERTIFICADO DE   USUARIO");
        throw new Exception();
    }
    return datosCert;
  }

  public static GenDataCert ObtenerCertificadoGenerico(String pkcs7Str)
  throws Exception
{

	// The string's bytes, in the platform default charset, are parsed as an IAIK certificate,
	// which then reaches the single-certificate overload.
	iaik.x509.X509Certificate ClientCert = new iaik.x509.X509Certificate (pkcs7Str.getBytes());
  GenDataCert datosCert = ObtenerCertificadoGenerico(ClientCert);
	// Adds the IAIK SHA fingerprint to the parsed data.
	datosCert.setHuella_digital(ClientCert.getFingerprintSHA());
  return datosCert;
}

  /**
   * Runs at class initialization, so the logger exists before any helper logs.
   */
  static
  {
    NOMBRE_CLASE = utilGenCert.class.getName();
    logger = LogFactory.getCoreLog(NOMBRE_CLASE);
  }
}
