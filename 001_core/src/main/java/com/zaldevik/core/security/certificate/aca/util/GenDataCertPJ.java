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
import com.zaldevik.core.security.certificate.util.O;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.security.cert.X509Certificate;

public class GenDataCertPJ {

	O oDn;
	GenDataCert genDataCert;
	
  private static String NOMBRE_CLASE;
  private static ILog logger;
  

  public GenDataCertPJ() {}

  public GenDataCertPJ(X509Certificate ClientCert)  throws  
  	FechaCaducidadException, CNException,DNSinCNException,
  	DNSinEException,DNSinOUException,DNSinTException,DNSinNumSerieException,DNSinOException,OException
  {
	genDataCert = new GenDataCert(ClientCert);
    oDn  = (O)genDataCert.getO_dn();
  }
  
  public GenDataCertPJ(GenDataCert genDataCertificado)  throws  
	FechaCaducidadException, CNException,DNSinCNException,
	DNSinEException,DNSinOUException,DNSinTException,DNSinNumSerieException,DNSinOException,OException
  {
	genDataCert = genDataCertificado;
	oDn  = (O)genDataCert.getO_dn();
  }
  

  public String getNombreEmpresa() throws CNException
  {
  	return genDataCert.getNombre();
  }
  
  public String	getCIF() throws CNException
  {
	return genDataCert.getCIF(); 
  }
  public String	getRol() throws CNException
  {
  	return genDataCert.getT_dn();   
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
  
   public void traza() throws CNException
  {
  	logger.info("NUMERO DE SERIE CERTIFICADO: "+genDataCert.getNum_serie());
	logger.debug("CN: "+getNombreEmpresa()+" CIF: "+getCIF());
	logger.info("E: "+genDataCert.getE_dn());
	logger.info("OU: "+genDataCert.getOu_dn());
	logger.info("O "+genDataCert.getDnObject().getO());
	logger.info("ROL: "+genDataCert.getT_dn()); 
  }
  
  public GenDataCert getGenDataCert() 
  {
	logger.debug("EN GENDATACERT: fecha caducicad   "+genDataCert.getFecha_caducidad());
  	return genDataCert;
  }
  
public O getODn() {
	return oDn;
}

public void setODn(O dn) {
	oDn = dn;
}
public String obtenerNombreCompletoResponsable(){
	String nombre = "";
	nombre = ""+getGenDataCert().getGivenName() + " "+ getGenDataCert().getSn();
	return nombre;
}
public String obtenerNifResponsable() {
	return getGenDataCert().getOid1361411883811();
}

  static{

	  Class cachedClass = null;

	   if (cachedClass == null)
	       try {
	           cachedClass = Class.forName("com.zaldevik.core.security.certificate.aca.util.GenDataCertPJ");
	        
	       } catch (ClassNotFoundException e) {
              throw new NoClassDefFoundError(e.getMessage());
          }
    
       NOMBRE_CLASE = cachedClass.getName();
       logger = LogFactory.getCoreLog(NOMBRE_CLASE);
    }
}
