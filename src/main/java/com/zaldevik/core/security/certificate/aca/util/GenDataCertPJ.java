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

/**
 * Clase que gestiona todos los datos de certificados de persona jurídica de la ACA.
 * En este caso, debemos realizar las funciones de crear una instancia de GenDataCert y
 * actualizar el campo O con los datos de Nombre, Abreviatura y Código, tal cual se
 * encuentra en el metodo constructor.
 *
 * La estructura de certificado es:
 *
 * CN=Nombre empresa/CIF X/Rol
 * O=[Código]Entidad Cuya abreviatura es: [Abreviatura] y su nombre es: [Nombre Entidad]
 * OU=Personas Jur&#237;dicas
 * OID= 1.3.6.1.4.1.18838.1.1 = NumObjetos-CIF R-Rol//NumObjetos-CIF R-Rol
 *
 */
public class GenDataCertPJ {

	O oDn;
	GenDataCert genDataCert;

	private static String NOMBRE_CLASE = GenDataCertPJ.class.getName();
	private static ILog logger	= LogFactory.getCoreLog(NOMBRE_CLASE);

	public GenDataCertPJ(){
	}


	/**
	 * Any of the declared exceptions from parsing propagates, and no object is built.
	 */
	public GenDataCertPJ(X509Certificate ClientCert) throws FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException{
		genDataCert = new GenDataCert(ClientCert);
		// Throws ClassCastException if GenDataCert did not produce an O for this certificate.
		oDn = (O) genDataCert.getO_dn();
	}

	/**
	 * Shares the given instance. Later changes to it are visible through this object.
	 */
	public GenDataCertPJ(GenDataCert genDataCertificado) throws FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException{
		genDataCert = genDataCertificado;
		oDn = (O) genDataCert.getO_dn();
	}

	/**
	 * Obtiene el nombre del suscriptor del certificado "CN" del certificado de persona jurídica
	 * @return
	 * @throws CNException
	 */
	public String getNombreEmpresa() throws CNException{
		return genDataCert.getNombre();
	}

	/**
	 * Obtiene el CIF del suscriptor del certificado del suscriptor de PJ
	 * @return
	 * @throws CNException
	 */
	public String getCIF() throws CNException{
		return genDataCert.getCIF();
	}

	/**
	 * Obtiene el rol del operador del certificado de persona jur&iacute;dica. Habitualmente es "OPERADOR"
	 * @return
	 * @throws CNException
	 */
	public String getRol() throws CNException{
		// The role comes from the T field of the DN, unlike the administrator certificate, which
		// reads it from the CN.
		return genDataCert.getT_dn();
	}

	/**
	 * Obtiene los datos del campo OU
	 *
	 * @return
	 */
	public String getOu(){
		return genDataCert.getOu_dn();
	}

	/**
	 * Obtiene el c&#243;digo de la Oficina de Registro
	 * @return
	 */
	public String getCodigoRA(){
		return oDn.getCodigo();
	}

	/**
	 * Obtiene la abreviatura de la Oficina de Registro
	 * @return
	 */
	public String getAbreviaturaRA(){
		return oDn.getAbreviatura();
	}

	/**
	 * Obtiene el nombre de la Oficina de Registro
	 * @return
	 */
	public String getNombreRA(){
		return oDn.getNombre();
	}

	/**
	 * If getNombreEmpresa or getCIF throws CNException, the remaining lines are not logged.
	 */
	public void traza() throws CNException{
		logger.info("NUMERO DE SERIE CERTIFICADO: "+ genDataCert.getNum_serie());
		logger.debug("CN: "+ getNombreEmpresa() + " CIF: " +  getCIF());
		logger.info("E: "+ genDataCert.getE_dn());
		logger.info("OU: "+ genDataCert.getOu_dn());

		logger.info("O "+ genDataCert.getDnObject().getO());
		logger.info("ROL: "+ genDataCert.getT_dn());
	}

	public GenDataCert getGenDataCert() {
		logger.debug("EN GENDATACERT: fecha caducicad   "+genDataCert.getFecha_caducidad());
		return genDataCert;
	}


	public O getODn() {
		return oDn;
	}

	/**
	 * Replaces only the O data used by the RA getters. The O inside genDataCert is left as it was.
	 */
	public void setODn(O dn) {
		oDn = dn;
	}
	
	/**
	 * Se obtiene el nombre completo de la persona responsable de la entidad jurídica<br>
	 * El campo contiene el nombre y apellidos del responsable de la persona jurídica
	 * @return
	 */
	public String obtenerNombreCompletoResponsable(){
		// Each getGenDataCert call writes a debug line, so this logs twice. A null given name or
		// surname appears as the text "null".
		return getGenDataCert().getGivenName() + " " + getGenDataCert().getSn();
	}
	
	/**
	 * Se obtiene el NIF de la persona responsable de la entidad jurídica
	 * @return
	 */
	public String obtenerNifResponsable(){
		return getGenDataCert().getOid1361411883811();
	}
}
