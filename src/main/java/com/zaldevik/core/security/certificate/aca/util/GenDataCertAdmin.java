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

/**
 * Clase responsable de cargar los datos para un certificado de Administrador (ROL = ADMINISTRADOR O RESPONSABLE).
 * La estructura de certificado es
 *
 * ADMINISTRADOR o RESPONSABLE:
 * CN=NOMBRE APELLIDO1 APELLIDO2/NIF NUM_DOCUMENTO/ROL (Adm.)
 * S=TITULO
 * EMAILADDRESS=nombre.apellido1@dominio
 *
 */
public class GenDataCertAdmin {


	GenDataCert genDataCert;
	CNAdmin cnDn;
    OAdmin oDn;


	private static String NOMBRE_CLASE = GenDataCertAdmin.class.getName();
	private static ILog logger	= LogFactory.getCoreLog(NOMBRE_CLASE);

	/**
	 * Leaves genDataCert, cnDn and oDn null, so any getter called on this object throws
	 * NullPointerException.
	 */
	public GenDataCertAdmin(){
	}

	/**
	 *
	 * @param ClientCert
	 * @throws FechaCaducidadException
	 * @throws CNException
	 * @throws DNSinCNException
	 * @throws DNSinEException
	 * @throws DNSinOUException
	 * @throws DNSinTException
	 * @throws DNSinNumSerieException
	 * @throws DNSinOException
	 * @throws OException
	 */
	public GenDataCertAdmin(X509Certificate ClientCert) throws FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException{

		// Any of the declared exceptions from parsing the certificate propagates, and no object is
		// built.
		genDataCert = new GenDataCert(ClientCert);
		// The casts require GenDataCert to have parsed CN and O as CNAdmin and OAdmin. Any other
		// kind fails here with ClassCastException.
		cnDn = (CNAdmin) genDataCert.getCn_dn();
		oDn = (OAdmin) genDataCert.getO_dn();

		logger.debug("!!!!!!!!!!!!!!           fecha caducidad: " + genDataCert.getFecha_caducidad());
	}

	/**
	 * Wraps an already parsed GenDataCert instead of parsing the certificate again. The same casts
	 * apply.
	 */
	public GenDataCertAdmin(GenDataCert genDataCertificado) throws FechaCaducidadException, CNException, DNSinCNException, DNSinEException, DNSinOUException, DNSinTException, DNSinNumSerieException, DNSinOException, OException{
		genDataCert = genDataCertificado;
		cnDn = (CNAdmin) genDataCert.getCn_dn();
		oDn = (OAdmin) genDataCert.getO_dn();

		logger.debug("!!!!!!!!!!!!!!           fecha caducidad: " + genDataCert.getFecha_caducidad());

	}

	/**
	 * Obtiene el email del certificado
	 * @param dn
	 * @return
	 * @throws DNSinEException
	 */
	private String ObtenerEmail(String dn) throws DNSinEException{
		return genDataCert.getE_dn();
	}

	/**
	 * Obtiene los datos del campo OU del certificado
	 * @param dn
	 * @return
	 * @throws DNSinOUException
	 */
	private String Obtener_ou_dn(String dn) throws DNSinOUException{
		return genDataCert.getOu_dn();
	}

	/**
	 * Obtiene el nombre del suscriptor del certificado
	 * @return
	 * @throws CNException
	 */

	public String getNombre() throws CNException{
		return genDataCert.getNombre();
	}

	/**
	 * Obtiene El NIF del usuario Administrador o Responsable
	 *
	 * @return
	 */
	public String getNif(){
		return cnDn.getNif();
	}

	/**
	 * Obtiene el ROL del usuario Administrador o Responsable
	 * @return Rol
	 */
	public String getRol(){
            // The role is read from the CN, not from the T field as in the legal person
            // certificate.
            return cnDn.getRol();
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
	 * CN and NIF go out at debug level. The other lines are at info level.
	 */
	public void traza() {
		logger.info("NUMERO DE SERIE CERTIFICADO: "+ genDataCert.getNum_serie());
		logger.debug("CN: "+ cnDn.getNombre() + " NIF: " +  cnDn.getNif());
		logger.info("E: "+ genDataCert.getE_dn());
		logger.info("OU: "+ genDataCert.getOu_dn());

		logger.info("O "+ genDataCert.getDnObject().getO());
		logger.info("ROL: "+ cnDn.getRol());
	}
	
	/**
	 * Returns the wrapped instance itself, so changes made through it are seen by this object.
	 */
	public GenDataCert getGenDataCert() throws CNException {
		logger.debug("EN GENDATACERT: fecha caducicad   "+genDataCert.getFecha_caducidad());
		genDataCert.setT_dn(genDataCert.getT_dn());
		return genDataCert;
	}

	public String getFecha_caducidad(){
		return genDataCert.getFecha_caducidad();
	}
	/**
	 * Writes through to the shared GenDataCert, so every holder of that instance sees the new
	 * date.
	 */
	public void setFecha_caducidad(String string){
		genDataCert.setFecha_caducidad(string);
	}
	public String getNum_serieHx() {
		return genDataCert.getNum_serieHx();
	}


}
