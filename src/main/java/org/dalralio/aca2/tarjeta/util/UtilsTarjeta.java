/*
 * Finds smart cards through PKCS#11 modules and gathers, for each card, its slot, its remaining
 * PIN attempts and the X.509 certificates stored on it. Calls are meant to run in this order:
 * cargarModules loads and initializes the libraries named in a configuration string,
 * obtenerTarjeta turns those libraries into card descriptors, and getTokenTarjeta matches each
 * descriptor to a slot that holds a token. getTokenTarjeta then reads PIN status through
 * dameNumeroIntentosPin and certificates through getCertificados. Serial numbers become
 * zero-padded hex through obtenerNumSeriePretty, and obtenerNumSerieParaFirmar splits a hex serial
 * into byte pairs. The only instance state is the environment helper that cargarModules uses to
 * detect Windows.
 */
package org.dalralio.aca2.tarjeta.util;

import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.util.DN;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.firma.core.B64.Base64;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.LibreriaPKCS11TO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Tarjeta;
import org.dalralio.aca2.util.SO;
import org.dalralio.aca2.util.UtilCertificados;
import org.dalralio.aca2.util.UtilEntorno;

public class UtilsTarjeta {
	/**
	 * When a certificate has no policy OID, these OU values make getCertificados give it
	 * OID_ADMINISTRADOR.
	 */
	private final static String OPERADOR ="Operador";
	private final static String ADMINISTRADOR ="Administrador";

	/**
	 * Compared with the value from UtilCertificados.obtenerOIDPolitica. The LSS and REPRESENTADO
	 * variants skip subject DN parsing, and the COLEGIADO variants make getCertificados take a
	 * document number from the CN.
	 */
	private final static String OID_ADMINISTRADOR = "1.3.6.1.4.1.16533.10.1.1";
	private final static String OID_LSS = "1.3.6.1.4.1.16533.20.5.1";
	private final static String OID_COLEGIADO = "1.3.6.1.4.1.16533.10.2.1";
	private final static String OID_REPRESENTADO = "1.3.6.1.4.1.16533.10.10.1";
	private final static String OID_TSJS_LSS = "1.3.6.1.4.1.16533.20.25.1";
	private final static String OID_TSJS_COLEGIADO = "1.3.6.1.4.1.16533.10.22.1";
	private final static String OID_TSJS_REPRESENTADO = "1.3.6.1.4.1.16533.10.30.1";
	/**
	 * Read only by cargarModules, to decide whether each module entry has a second, CSP-name
	 * field.
	 */
	private UtilEntorno utilEntorno;

	public UtilsTarjeta(UtilEntorno utilEnt){
		this.utilEntorno = utilEnt;
	}


	/**
	 * Obtiene de cada tarjeta el slot, los intentos de PIN restantes y los certificados que contiene
	 */
	public List<Tarjeta> getTokenTarjeta(List<TarjetaTO> listTarjeta, final TrazasSingleton trazas,final String nombreClase,String modulesName)
	{
		// Label of an uninitialized card. Such cards are still added to the result, but without
		// certificates.
		String BLANK_TOKEN="Blank Token";
		String tokenTarjeta = "";
		String modelo = "";
		String manufactured = "";
		List<DatosCertificado>  lista_certificados=new ArrayList<DatosCertificado>();
		List<Tarjeta> datosTarjeta = new ArrayList<Tarjeta>();
		Tarjeta auxDatosTarjeta =  new Tarjeta();
		Integer iNumeroIntentosPin = 0;

		// Any Throwable from any card ends the whole scan, and the cards already collected are
		// still returned.
		try {
			for (TarjetaTO tarjeta : listTarjeta) {
				trazas.trazaInfo(nombreClase,"TRAZA getTokenTarjeta: Comprobamos si hay tarjeta");
				
				// Passing true lists only slots that hold a token, so empty readers are never
				// visited.
				Slot[] slots = tarjeta.getPkcs11Module().getSlotList(true);

				if (slots.length == 0) {
					trazas.trazaInfo(nombreClase,"*** No se encuentra la tarjeta");
					continue;
				}
				
				trazas.trazaInfo(nombreClase,"*** Numero de slot:"+slots.length);
				for(Slot slot: slots) {
					// New objects for each slot, so one slot's certificates never end up in
					// another Tarjeta.
					auxDatosTarjeta = new Tarjeta();
					lista_certificados = new ArrayList<DatosCertificado>();
					Token token = slot.getToken();
					String idSlot= new Long(token.getSlot().getSlotID()).toString();
					
					// Slot IDs are compared as decimal strings. Only the slot this descriptor was
					// built for is processed.
					if (idSlot.equals(tarjeta.getIdSlot())){
						TokenInfo tokeninfo = token.getTokenInfo();
				
						iNumeroIntentosPin = dameNumeroIntentosPin(tokeninfo);
						// The count is stored on both the descriptor and the result, so holders of
						// either see the same value.
						tarjeta.setNumIntentosRestantes(iNumeroIntentosPin);
						auxDatosTarjeta.setNumIntentosPin(iNumeroIntentosPin);
						
						tokenTarjeta = tokeninfo.getSerialNumber().trim();						
						trazas.trazaInfo(nombreClase,"token:"+tokenTarjeta);
						trazas.trazaInfo(nombreClase,"IdSlot:"+idSlot);
						// The serial read above is only logged. The descriptor's label replaces
						// it, and the blank-token check uses that label.
						tokenTarjeta = tarjeta.getLabel();						
						modelo = tarjeta.getModel();
						manufactured = tarjeta.getFabricante();
						trazas.trazaInfo(nombreClase,"Information of Token:");
						trazas.trazaInfo(nombreClase,tokenTarjeta);
						trazas.trazaInfo(nombreClase,"#"+modelo+"#");
						trazas.trazaInfo(nombreClase,manufactured);
						auxDatosTarjeta.setIdSlot(idSlot);
						
						// A blank token with an empty model is logged as empty, otherwise as
						// incorrect. Either way no certificates are read, but the entry is still
						// added with its slot and PIN count.
						if (tokenTarjeta.trim().equals(BLANK_TOKEN))
						{
							if (modelo.trim().length() == 0) {
								trazas.trazaInfo(nombreClase,"*** La tarjeta está vacía");
							} else {
								trazas.trazaInfo(nombreClase,"*** Tarjeta incorrecta");
							}
						}
						else
						{
							// Certificates come from the descriptor's token list, not from the
							// token just found in this slot.
							lista_certificados.addAll(getCertificados(tarjeta.getListaToken(),tarjeta.getLibreria().getDllName(),trazas,nombreClase,tarjeta.getIdSlot()));
							auxDatosTarjeta.setDatosCertificado(lista_certificados);	
						}
						datosTarjeta.add(auxDatosTarjeta);
					
					}
				}
			}
		} catch (Throwable e) {
			trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Fin getTokenTarjeta");
			e.printStackTrace();
		}
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Fin getTokenTarjeta");
		return datosTarjeta;
	}

	
	/**
	 * Counts the slots whose manufacturer ID does not contain "UNAVAILABLE", across every
	 * "#"-separated module name. Slots are listed with false, so readers without a card are
	 * counted too. A module that fails to load is logged and skipped. Example: "a.dll#b.dll" with
	 * 2 and 1 usable slots returns 3.
	 */
	private int getNumeroLectores(TrazasSingleton trazas,final String nombreClase,String modulesNames)
	{
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Inicio getNumeroLectores");
		
		Module pkcs11Module_=null;
		String modulesName;

		ArrayList lista = new ArrayList();

		StringTokenizer st = new StringTokenizer(modulesNames,"#");
		while (st.hasMoreElements()) {
			modulesName = st.nextToken();
			trazas.trazaInfo(nombreClase,"*** getNumeroLectores. Dll para cargar "+modulesName);
			
			try
			{
				pkcs11Module_ = Module.getInstance(modulesName);
				pkcs11Module_.initialize(null);
				
				Slot[] slots = pkcs11Module_.getSlotList(false);

				if (slots.length == 0) {
					trazas.trazaInfo(nombreClase,"*** No se encuentran los slots");
					continue;
				}
				
				for (Slot slot: slots) {
					trazas.trazaInfo(nombreClase,"*** Información slot "+slot.getSlotInfo());
					String fabricante =slot.getSlotInfo().getManufacturerID();
					if (! fabricante.contains("UNAVAILABLE")) {
						lista.add(slot);						
					}	
				}
			}
			catch (Exception ex)
			{
				trazas.trazaInfo(nombreClase,"*** Falla con modulo name: "+modulesName);
			}
		}
		
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Fin getNumeroLectores");
		return lista.size();
	}

	/**
	 * Joins, in list order, the descriptors that TarjetaTO.obtenerTarjeta builds for each library.
	 * An exception from any library leaves this method.
	 */
	public List<TarjetaTO> obtenerTarjeta(ArrayList listaLibreriasTO, TrazasSingleton trazas,final String nombreClase) throws UnsatisfiedLinkError, IOException,
			TokenException, NoHayTarjetaException, TarjetaNoSoportadaException {
		List<TarjetaTO> listTarjeta= new ArrayList<TarjetaTO>();
		for(int i=0; i<listaLibreriasTO.size();i++){

			trazas.trazaInfo(nombreClase,"*** Búsqueda de tarjetas");
			listTarjeta.addAll(TarjetaTO.obtenerTarjeta(listaLibreriasTO.get(i)));
		}
		return listTarjeta;
	}
	
	
	/**
	 * Opens a session on each token and parses every X.509 certificate object into a
	 * DatosCertificado. A certificate that fails to parse is skipped, while a session-level
	 * failure ends the search on that token. The session is closed in finally in both cases.
	 */
	@SuppressWarnings("unchecked")
	private static List<DatosCertificado> getCertificados(ArrayList tokens, String dllName,final TrazasSingleton trazas,final String nombreClase,String idSlot) throws TokenException {
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Inicio getCertificados");
		
		String numSerie="";
		String sTmp ="";
		String cn = "";
		String sPolitica = "";
		int iBuscar2=0;
		
		int numTokens = tokens.size();
		List<DatosCertificado> lCertificados = new ArrayList<DatosCertificado>();

		for (int k = 0; k < numTokens; k++) {

			Token miToken = (Token) tokens.get(k);

			// Opened outside the try, so a TokenException from openSession reaches the caller and
			// ends processing of the remaining tokens.
			Session session = miToken.openSession(true, false, null, null);
			try {
				session.getSessionInfo();

				X509PublicKeyCertificate x509publickeycertificate = new X509PublicKeyCertificate();
				session.findObjectsInit(x509publickeycertificate);
				// One object is fetched per call. The loop repeats until findObjects returns an
				// empty array, and findObjectsFinal then ends the search.
				iaik.pkcs.pkcs11.objects.PKCS11Object[] objetos = session.findObjects(1);

				while (objetos.length > 0) {
					X509PublicKeyCertificate certificadoEncontrado = (X509PublicKeyCertificate) objetos[0];
					DatosCertificado itemCertificado = new DatosCertificado();
					byte encoded[] = certificadoEncontrado.getValue().getByteArrayValue();


					//Obtenemos en base64 y demás datos gracias al object
					try{
						ByteArrayInputStream inputStr = new ByteArrayInputStream(encoded);
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						X509Certificate cert=(X509Certificate) cf.generateCertificate(inputStr);						

						trazas.trazaInfo(nombreClase,"*** getCertificados --->>>  NUMERO DE SERIE: "+obtenerNumSeriePretty(cert.getSerialNumber().toString(16),trazas) );


						byte[] derCert = cert.getEncoded();
						String sBase64 = new String(Base64.encode(derCert));

						sPolitica = UtilCertificados.obtenerOIDPolitica(cert,trazas);
						
						DN dn=null;
						// For these four policies dn stays null, so the OU-based policy fallback
						// and setOu do not apply to them.
						if (!sPolitica.equals(UtilsTarjeta.OID_LSS)&&
								!sPolitica.equals(UtilsTarjeta.OID_TSJS_LSS)&&
								!sPolitica.equals(UtilsTarjeta.OID_REPRESENTADO)&&
								!sPolitica.equals(UtilsTarjeta.OID_TSJS_REPRESENTADO)) {
							String campo_dn = cert.getSubjectDN().toString();
							campo_dn = campo_dn.replaceAll("\"", "");
							dn = new DN(campo_dn);
						}


						// Fallback: with no policy OID, an OU of Operador or Administrador maps to
						// OID_ADMINISTRADOR.
						if (sPolitica.equals("")&& dn != null){
							String tipoPolitica = dn.getOu();
							if (tipoPolitica.equals(OPERADOR)||tipoPolitica.equals(ADMINISTRADOR)){
								sPolitica=UtilsTarjeta.OID_ADMINISTRADOR;
							}
						}

						sTmp= cert.getSubjectDN().toString();
						// The CN is the text between "CN=" and the next comma. For example,
						// "CN=ANA PEREZ - NIF 12345678Z, O=X" gives "ANA PEREZ - NIF 12345678Z".
						// If no comma follows, substring throws, and the generic catch logs the
						// error and skips the certificate.
						int iBuscar=sTmp.indexOf("CN=");
						iBuscar2=sTmp.indexOf(",",iBuscar+1);
						cn = sTmp.substring(iBuscar+3, iBuscar2);
						numSerie = obtenerNumSeriePretty(cert.getSerialNumber().toString(16),trazas);
						
						//Buscar zona del colegio y numero de documento
						String codigoZona = null;
						String numDocumento = null;
						codigoZona = UtilCertificados.obtenCodigoZona(cert.getSubjectDN().toString());
						if (codigoZona != null) {
							trazas.trazaInfo(nombreClase,"Codigo de Zona del colegio del certificado " + cert.getSerialNumber() + ": "+ codigoZona);
						} else {
							trazas.trazaError(nombreClase,"No se ha podido obtener el codigo de zona del colegio del certificado "+ cert.getSerialNumber() + ".\n Subject: "+ cert.getSubjectDN().toString());
							// A missing zone code is logged as an error but stored as an empty
							// string, so the certificate is still kept.
							codigoZona = "";
						}
						
						if(sPolitica.equals(UtilsTarjeta.OID_COLEGIADO)||
								sPolitica.equals(UtilsTarjeta.OID_TSJS_COLEGIADO)){
							// The document number is the text from four characters past "NIF".
							// With the CN above this gives "12345678Z". For other policies it
							// stays null.
							iBuscar=cn.indexOf("NIF");
							numDocumento = cn.substring(iBuscar+4, cn.length());
						}
											
						itemCertificado.setCn(cn);
						itemCertificado.setNumSerie(numSerie);
						itemCertificado.setBase64(sBase64);
						itemCertificado.setFechaRenovacion(cert.getNotAfter());
						itemCertificado.setPolitica(sPolitica); 
						itemCertificado.setCert(cert);
						itemCertificado.setIdSlot(idSlot);
						itemCertificado.setSubject(sTmp);
						itemCertificado.setColegio(codigoZona);
						itemCertificado.setNumDocumento(numDocumento);
						lCertificados.add(itemCertificado);
						if (dn != null) itemCertificado.setOu(dn.getOu());
					} catch (java.security.cert.CertificateException e1) {
						trazas.trazaInfo(nombreClase,"*** Error en getCertificados1: "+e1);
						e1.printStackTrace();
					} catch (DNSinEException e) {
					}
					catch (Exception e2){
						trazas.trazaInfo(nombreClase,"*** Error en getCertificados3: "+e2);
					}

					// The next object is requested even after a parse failure, so one bad
					// certificate does not stop the search.
					objetos = session.findObjects(1);
				}
				session.findObjectsFinal();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if( session != null) {session.closeSession();}
			}
		}
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Fin getCertificados");
		return lCertificados;		
	}

	/**
	 * Pads to an even length with one "0", then adds "00" in front while the text is shorter than
	 * 32. For example, "abc" becomes "0abc" and then 28 zeros plus "0abc". Serials longer than 32
	 * digits keep their length.
	 */
	private static String obtenerNumSeriePretty(String num_serieB16,final TrazasSingleton trazas){
		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Inicio obtenerNumSeriePretty");
		
		String numSeriePretty = num_serieB16;
		if ((num_serieB16.length())%2 !=0){
			numSeriePretty= "0"+num_serieB16;
		}

		trazas.trazaInfo(UtilsTarjeta.class.toString(),"*** Fin obtenerNumSeriePretty");
		// Rellenar con ceros por delante hasta 32 digitos
		int i=0;
		while(numSeriePretty.length()<32){
			numSeriePretty="00" + numSeriePretty;
			i++;
		}
		
		return numSeriePretty;
	}
	
	/**
	 * Pads to an even length, then writes each character pair followed by a space, including a
	 * trailing space. For example, "1a2b3" becomes "01a2b3" and then "01 a2 b3 ". Empty input
	 * returns "".
	 */
	public static String obtenerNumSerieParaFirmar(String numSerie){


		String numSeriePretty = "";
		
		if ((numSerie.length())%2 !=0){
			numSerie= "0"+numSerie;
		}
		
		int longitud = numSerie.length();
		char[] cadena = numSerie.toCharArray();
		
		for(int i=0;i<longitud;i+=2){
			numSeriePretty = numSeriePretty +cadena[i] +cadena[i+1]+" ";
		}
        	
		return numSeriePretty;
	}	
	
	/**
	 * Entries are separated by ";". Each is "dll", or "dll#csp" on Windows, where a missing "#csp"
	 * makes nextToken throw. A library is added only after it loads and initializes, or when
	 * initialization reports it is already initialized. Any other IOException or TokenException
	 * drops that entry. Example: "a.dll#CSP A;b.so".
	 */
	public ArrayList cargarModules(TrazasSingleton trazas,final String nombreClase,String modulesNames) {
		ArrayList list = new ArrayList(); 
		trazas.trazaInfo(nombreClase,"*** Inicio carga de modulos!!....");
		StringTokenizer st = new StringTokenizer(modulesNames, ";");
		while (st.hasMoreElements()) {
			String unProveedor = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(unProveedor,"#");
			LibreriaPKCS11TO libreria = new LibreriaPKCS11TO();
			libreria.setDllName(st1.nextToken());
			if(utilEntorno.esSistemaOperativo(SO.WINDOWS))
				libreria.setCspName(st1.nextToken());
				try {
					trazas.trazaInfo(nombreClase,System.getProperty("java.library.path"));
					trazas.trazaInfo(nombreClase,"DLL: " + libreria.getDllName());
					libreria.setModuloPKCS11(Module.getInstance(libreria.getDllName()));
					trazas.trazaInfo(nombreClase,"DLL CARGADA");
					libreria.getModuloPKCS11().initialize(null);
					list.add(libreria);

				} catch (IOException e) {
					trazas.trazaError(nombreClase,"*** IOException: " +e.getMessage());
					e.printStackTrace();
				} catch (TokenException e) {
					// An already-initialized module is recognized by the exception text, and is
					// kept as usable.
					if (e.toString().indexOf("CKR_CRYPTOKI_ALREADY_INITIALIZED") > -1) {
						list.add(libreria);
					} else {
						trazas.trazaError(nombreClase,"*** TokenException: " +e.getMessage());
						e.printStackTrace();	
					}
			}
		}
		
		trazas.trazaInfo(nombreClase,"*** Fin carga de modulos");
		return list;
	} 
	
	/**
	 * Maps token flags to attempts: locked gives 0, neither low nor final gives 3, low only gives
	 * 2, final only gives 1. If both low and final are set, no branch matches and 0 is returned.
	 */
	public Integer dameNumeroIntentosPin(TokenInfo tokeninfo)
	{
		Integer iNumeroIntentos= 0;
		 
		if(tokeninfo.isUserPinLocked()){
			 // PUK SITUATION
			iNumeroIntentos = 0;
		 }
		 else if(!tokeninfo.isUserPinCountLow() && !tokeninfo.isUserPinFinalTry()){
			 iNumeroIntentos = 3;
		 }
		 else if(tokeninfo.isUserPinCountLow() && !tokeninfo.isUserPinFinalTry()){
			 iNumeroIntentos = 2;
		 }
		 else if(!tokeninfo.isUserPinCountLow() && tokeninfo.isUserPinFinalTry()){
			 iNumeroIntentos = 1;
		 }
		
		return iNumeroIntentos;
	}
	
	/**
	 * Finds the descriptor's slot among the slots that hold a token and returns its PIN count.
	 * Returns -1 when that slot is absent or a TokenException occurs.
	 */
	public Integer dameNumeroIntentosPin(TarjetaTO tarjeta) {
		try {
			Slot[] slots = tarjeta.getPkcs11Module().getSlotList(true);
			for(Slot slot: slots) {
				Token token = slot.getToken();
				String idSlot= new Long(token.getSlot().getSlotID()).toString();
				if (idSlot.equals(tarjeta.getIdSlot())){
					TokenInfo tokeninfo = token.getTokenInfo();
					return dameNumeroIntentosPin(tokeninfo);
				}
			}
		} catch (TokenException e) {
			return -1;
		}
		return -1;
	}
	
}
