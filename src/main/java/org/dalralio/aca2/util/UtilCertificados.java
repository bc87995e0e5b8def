package org.dalralio.aca2.util;

import com.zaldevik.core.security.certificate.exceptions.OIDKOException;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Politica;
import org.dalralio.aca2.pojos.Tarjeta;
import org.apache.log4j.Logger;

public class UtilCertificados {
	/**
	 * Certificate policies extension.
	 */
	private static String OID_ID_EXTENSION_POLITICA_CERTIFICADOS = "2.5.29.32";
	// Ruta para acceder al dato del zona
	private static String OID_CODIGO_ZONA = "1.3.6.1.4.1.16533.30.3";

    private static final Logger logger = LoggerRenovacion.getLoggerRenovacion(UtilCertificados.class.getSimpleName());

	public static List<DatosCertificado> validarCertificados (List<Tarjeta> listDatosTarjeta, Configuracion configuracion,TrazasSingleton trazas) throws Exception{

		List<DatosCertificado> lCertificadosFiltrados = new ArrayList<DatosCertificado>();

		boolean bCertificadoParaRenovar = false;
		List<Politica> listPoliticas = null;
		String tipoRenovacion = null;
		Date fechaRenovacionCertificado = null;

		//*** Control de renovacion extraordinaria
		String sFechaRenovacionExtraordinaria = UtilConfiguracion.getParametro (configuracion.getParametros(), "MINIMA_FECHA_RENOVACION_EXTRAORDINARIA");
		Date fechaRenvExtraordinaria = dameFechaMinParaRenovacionExtraordinaria(sFechaRenovacionExtraordinaria);
		if (fechaRenvExtraordinaria == null)
		{
			logger.debug("Renovacion oridinaria");	
		}
		else
		{
			logger.debug("Renovacion extraoridinaria despues de la fecha: " + fechaRenvExtraordinaria);	
		}

		for (Tarjeta datosTarjeta : listDatosTarjeta){

			List<DatosCertificado> lCertificadosRecibidos = datosTarjeta.getDatosCertificado();

			for (DatosCertificado datosCertificado : lCertificadosRecibidos){

				// This is the same object as in the input list, so the setters modify the caller's
				// certificates.
				DatosCertificado itemCertificado = datosCertificado;
				itemCertificado.setIdSlot(datosCertificado.getIdSlot());

				// The flag lives outside the loop, so it must be reset for each certificate or a
				// previous match would carry over.
				bCertificadoParaRenovar = false;

				//***Buscar la politica correspondiente y obtener los datos que nos interesan: Tipo de Renovacion, Ventana de dias para renovar y SAN
				//***Si el tipo de renovacion es C o S -> Validar ventana de dias para renovar
				listPoliticas = configuracion.getPoliticas().getPoliticas();
				for (Politica itemPolitica : listPoliticas){

					// Only policies with renewal type S or C are considered. Type and SAN are
					// written onto the certificate even when it is not selected.
					if (itemCertificado.getPolitica().equals(itemPolitica.getOidPolitica())){

						tipoRenovacion = itemPolitica.getTipoRenovacion().toUpperCase();

						if (tipoRenovacion.equals("S") || tipoRenovacion.equals("C")){

							fechaRenovacionCertificado = itemCertificado.getFechaRenovacion();

							itemCertificado.setTipoRenovacion(tipoRenovacion);
							itemCertificado.setSan(itemPolitica.getSan());

							// Se rellena el objeto que indica si hay que renovar o no
							bCertificadoParaRenovar = renovarCertificado (fechaRenovacionCertificado, itemPolitica.getDiasRenovar(), fechaRenvExtraordinaria );

							// Stop at the first matching policy that allows renewal. Otherwise a
							// later policy with the same OID overwrites the type and SAN.
							if (bCertificadoParaRenovar){
								break;
							}
						}
					}
				}

				if (bCertificadoParaRenovar){//*** Si se debe renovar, los elementos se afegiran a la lista que se devolvera
					lCertificadosFiltrados.add(itemCertificado);//*** La lista devuelta contiene el certificado + el tipo de renovacion.
				}
			}
		}
		return lCertificadosFiltrados;
	}


	//Metodo para pruebas en entorno. Solo renueva el certificado cuyo CN contiene el identificador indicado
	public static List<DatosCertificado> validarCertificados_DEBUG (List<Tarjeta> listDatosTarjeta, Configuracion configuracion,TrazasSingleton trazas) throws Exception{

		// This shows a modal dialog and blocks until it is dismissed.
		JOptionPane.showMessageDialog(null, "ALERTA. CODIGO SOLO PARA DEPURACION EN EJECUCION");


		List<DatosCertificado> lCertificadosFiltrados = new ArrayList<DatosCertificado>();

		boolean bCertificadoParaRenovar = false;

		//*** Control de renovacion extraordinaria
		String sFechaRenovacionExtraordinaria = UtilConfiguracion.getParametro (configuracion.getParametros(), "MINIMA_FECHA_RENOVACION_EXTRAORDINARIA");
		Date fechaRenvExtraordinaria = dameFechaMinParaRenovacionExtraordinaria(sFechaRenovacionExtraordinaria);
		if (fechaRenvExtraordinaria == null)
		{
			logger.debug("Renovacion oridinaria");	
		}
		else
		{
			logger.debug("Renovacion extraoridinaria despues de la fecha: " + fechaRenvExtraordinaria);
		}

		for (Tarjeta datosTarjeta : listDatosTarjeta){

			List<DatosCertificado> lCertificadosRecibidos = datosTarjeta.getDatosCertificado();

			for (DatosCertificado datosCertificado : lCertificadosRecibidos){

				DatosCertificado itemCertificado = datosCertificado;
				itemCertificado.setIdSlot(datosCertificado.getIdSlot());

				bCertificadoParaRenovar = false;
				String CN =datosCertificado.getCn();

				// Selection depends only on the CN, and each match is marked as type S whatever
				// its policy or dates.
				if(CN.contains("12345678Z")){bCertificadoParaRenovar=true;itemCertificado.setTipoRenovacion("S");}

				if (bCertificadoParaRenovar){lCertificadosFiltrados.add(itemCertificado);}
			}
		}
		return lCertificadosFiltrados;
	}

	private static Date dameFechaMinParaRenovacionExtraordinaria(String sFechaRenovacionExtraordinaria)
	{
		Date minFechaRenvExt = null;
		if (sFechaRenovacionExtraordinaria != null)
		{
			//*** Limpiar espacios del principio y final de la cadena
			sFechaRenovacionExtraordinaria = sFechaRenovacionExtraordinaria.trim();
			// A null value, "0" or an unparseable value all mean ordinary renewal only.
			if (!"0".equals(sFechaRenovacionExtraordinaria))
			{
				try
				{
					// SimpleDateFormat is lenient by default, so out-of-range day or month values
					// roll over instead of failing.
					minFechaRenvExt = new SimpleDateFormat("dd/MM/yyyy").parse(sFechaRenovacionExtraordinaria);
				}
				catch (ParseException e)
				{
					logger.debug("Formato de fecha incorrecto en MINIMA_FECHA_RENOVACION_EXTRAORDINARIA: " +  sFechaRenovacionExtraordinaria +  ". No se contempla renovacion extraordinaria");	
				}
			}
		}
		return minFechaRenvExt;
	}

	private static boolean renovarCertificado(Date fechaCaducidadCertificado, int diasRenovacion, Date fechaRenvExtraordinaria)
	{
		boolean bRenovarCertificado = false;
		Date hoy = new Date();

		if (hoy.before(fechaCaducidadCertificado))
		{
			Date fechaInicioVentana = new Date();
			// The day count is widened to long before multiplying, because days as milliseconds
			// overflow an int beyond about 24 days. For example, 30 days gives 2,592,000,000 ms,
			// which is above Integer.MAX_VALUE. The window runs from that many days before expiry
			// up to the expiry instant.
			fechaInicioVentana.setTime(fechaCaducidadCertificado.getTime() - (diasRenovacion * 24L * 3600000L));

			//*** Se permite renovar el mismo dia que cae en la ventana
			if (((hoy.equals(fechaInicioVentana)) || (hoy.after(fechaInicioVentana))) && ((hoy.equals(fechaCaducidadCertificado)) || (hoy.before(fechaCaducidadCertificado))))
			{
				bRenovarCertificado = true;
			}
		}
		//*** Se permite renovacion despues de la fecha de caducidad cuando se ha establecido renovacion extraordinaria
		else if (fechaRenvExtraordinaria != null)
		{
			//*** La fecha de caducidad es igual o posterior a la fecha establecida en el fichero de configuracion
			if (fechaCaducidadCertificado.equals(fechaRenvExtraordinaria) || fechaCaducidadCertificado.after(fechaRenvExtraordinaria))
			{
				bRenovarCertificado = true;
			}
		}
		return bRenovarCertificado;
	}

	public static String  obtenerOIDPolitica (X509Certificate certificado, TrazasSingleton trazas) throws  OIDKOException , CertificateException{

		trazas.trazaInfo(UtilCertificados.class.toString(),"*** Inicio obtenerOIDPolitica");

		X509Certificate[] certArray = new X509Certificate[1];
		certArray[0] = certificado;

		//*** Se convierte el certificado recibido para poder usar la funcion iaik
		iaik.x509.X509Certificate[] certChain = iaik.utils.Util.convertCertificateChain(certArray);
		iaik.x509.X509Certificate iaikcert = certChain[0];

		ObjectID object = new ObjectID(OID_ID_EXTENSION_POLITICA_CERTIFICADOS);

		try{

			V3Extension extension = iaikcert.getExtension(object);

			if (extension == null){

				trazas.trazaInfo(UtilCertificados.class.toString(), "obtenerOIDPolitica. El certificado no contiene el dato con la directiva que indica el tipo de certificado, puede tratarse de un certificado de administrador de aca o de operador de aca, se obtendrá la política con otros datos del certificado");
				trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
				// An absent extension returns an empty string rather than throwing, so callers can
				// fall back to other certificate data.
				return "";

			}

			int tama = extension.toASN1Object().countComponents();

			if ((tama > 0)){
				trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
				// This takes the identifier of the first policy in the certificate policies
				// extension. Any further policies are ignored.
				return extension.toASN1Object().getComponentAt(0).getComponentAt(0).getValue().toString();
			}
			else{
				trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
				OIDKOException be = new OIDKOException();
				throw (be);
			}

		}catch (X509ExtensionInitException e1){

			e1.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");
			OIDKOException be = new OIDKOException();
			throw (be);

		}catch (OIDKOException e2) {

			e2.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(), "*** Fin obtenerOIDPolitica");
			OIDKOException be = new OIDKOException();
			throw (be);

		}catch (Exception e_final) {

			e_final.printStackTrace();
			trazas.trazaInfo(UtilCertificados.class.toString(),"*** Fin obtenerOIDPolitica");

			throw new OIDKOException();
		}
	}


	/**
	 * Obtener codigo de zona del emisor de un certificado
	 */
	public static String obtenCodigoZona(String subject){
		String codigoZona = null;
		// The zone OID attribute is tried first, and the organisation attribute is the fallback.
		// When neither appears, null is returned.
		int posCampoZona = subject.indexOf(OID_CODIGO_ZONA);
		if(posCampoZona<0){
			posCampoZona = subject.indexOf("O=");
		}

		if(posCampoZona>-1){
			posCampoZona = subject.indexOf("=", posCampoZona);
			// Si existe campo zona, posCampoZona es el inicio del codigo
			posCampoZona++;
			// Se toma el dato de la zona desde el signo '=' hasta la siguiente coma (o el final)
			int finCampoZona = subject.indexOf(",", posCampoZona+1);
			String campoZona = subject.substring(posCampoZona, finCampoZona < 0 ? subject.length() : finCampoZona);
			// Los datos de zona se separan por '/'
			String[] datosZona = campoZona.split("/");
			if(datosZona.length>0){
				// Se recorren los datos hasta encontrar el codigo numerico
				boolean zonaEncontrada = false;
				int i=0;
				// When no piece is numeric, the loop ends with codigoZona holding the last trimmed
				// piece, not null. Signed values such as "-5" also count as numeric.
				while(i<datosZona.length && !zonaEncontrada){
					codigoZona = datosZona[i].trim();
					try{
						// Como el codigo es numerico, parseandolo se para
						// por si hay otros datos de zona como el literal
						// del nombre de la wilaya
						@SuppressWarnings("unused")
						int num = Integer.parseInt(codigoZona);
						zonaEncontrada = true;
					}catch(NumberFormatException e){
						i++;
						continue;
					}
				}
			}
		}

		return codigoZona;
	}


	public static String bin2hex(byte[] arr)
	{
		StringBuffer sb = new StringBuffer();
		// Rellenamos con los hexadecimales.
		for (int i = 0; i < arr.length; i++)
		{
			// A negative byte is sign-extended, so -128 gives "ffffff80" and only the last two
			// digits are kept. Small values such as 10 give "a" and are zero-padded to "0a".
			String str = Integer.toHexString(arr[i]);
			// Completamos a dos cifras
			if (str.length() == 2)
			{
				sb.append(str);
			}

			if (str.length() < 2)
			{
				sb.append("0");
				sb.append(str);
			}
			if (str.length() > 2){
				sb.append(str.substring(str.length()-2));
			}
		}
		return sb.toString();
	}

}
