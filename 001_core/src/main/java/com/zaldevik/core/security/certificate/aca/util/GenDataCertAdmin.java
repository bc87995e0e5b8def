package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinCNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinNumSerieException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.exceptions.DNSinTException;
import com.zaldevik.core.security.certificate.exceptions.FechaCaducidadException;
import com.zaldevik.core.security.certificate.exceptions.OException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.cert.X509Certificate;

public class GenDataCertAdmin {

	GenDataCert genDataCert;
	CNAdmin cnDn;
	OAdmin oDn;
	
  private static String NOMBRE_CLASE;
  private static ILog logger;
  
  public GenDataCertAdmin() {}

  public GenDataCertAdmin(X509Certificate ClientCert)  throws  
  	FechaCaducidadException, CNException,DNSinCNException,
  	DNSinEException,DNSinOUException,DNSinTException,DNSinNumSerieException,DNSinOException,OException
  {
	genDataCert = new GenDataCert(ClientCert);
	
	cnDn = (CNAdmin)genDataCert.getCn_dn();
    oDn  = (OAdmin)genDataCert.getO_dn();
    
  	logger.debug("!!!!!!!!!!!!!!           fecha caducidad: "+genDataCert.getFecha_caducidad());
  }
  
public GenDataCertAdmin(GenDataCert genDataCertificado)  throws  
	FechaCaducidadException, CNException,DNSinCNException,
	DNSinEException,DNSinOUException,DNSinTException,DNSinNumSerieException,DNSinOException,OException
{
	genDataCert = genDataCertificado;
	
	cnDn = (CNAdmin)genDataCert.getCn_dn();
	oDn  = (OAdmin)genDataCert.getO_dn();
  
	logger.debug("!!!!!!!!!!!!!!           fecha caducidad: "+genDataCert.getFecha_caducidad());
}
  private String ObtenerEmail(String dn)throws DNSinEException 
  {
	return genDataCert.getE_dn();
  }
  
  
   private String Obtener_ou_dn (String dn) throws DNSinOUException 
   {
		return genDataCert.getOu_dn();	
   }

  public String getNombre() throws CNException
  {
  	return genDataCert.getNombre();
  }
  
  public String	getNif() 
  {
	return cnDn.getNif(); 
  }
  public String	getRol() 
  {
  	return cnDn.getRol();   
  }
  
  public String	getOu() 
  {
  		return genDataCert.getOu_dn();  
  }
  
  public String	getCodigoRA()
  {
  	return oDn.getCodigo();   
  }
  
  public String	getAbreviaturaRA()
  {
  	return oDn.getAbreviatura();   
  }
  
  public String getNombreRA()
  {
  	return oDn.getNombre();   
  }
  
   public void traza()
  {
  	logger.info("NUMERO DE SERIE CERTIFICADO: "+genDataCert.getNum_serie());
	logger.debug("CN: "+cnDn.getNombre()+" NIF: "+cnDn.getNif());
	logger.info("E: "+genDataCert.getE_dn());
	logger.info("OU: "+genDataCert.getOu_dn()); 
	logger.info("O "+genDataCert.getDnObject().getO());
	logger.info("ROL: "+cnDn.getRol()); 
  }
  
  public GenDataCert getGenDataCert() throws CNException
  {
	logger.debug("EN GENDATACERT: fecha caducicad   "+genDataCert.getFecha_caducidad());
  	genDataCert.setT_dn(genDataCert.getT_dn());
  	return genDataCert;
  }
  
  public String getFecha_caducidad()
  {
  		return genDataCert.getFecha_caducidad();
  }
  
  public void setFecha_caducidad(String string) {
	 genDataCert.setFecha_caducidad(string) ;
  }
	public String getNum_serieHx() {
		return genDataCert.getNum_serieHx();
	}

   static{

	   Class cachedClass = null;

	   if (cachedClass == null)
	       try {
	           cachedClass = Class.forName("com.zaldevik.core.security.certificate.aca.util.GenDataCertAdmin");
	        
	       } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    
        NOMBRE_CLASE = cachedClass.getName();
        logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    }
}
