/*
 * Drives renewal of a certificate on a PKCS#11 cryptographic card through the IAIK wrapper. It
 * finds the old certificate by serial number, generates an RSA key pair on the card and returns a
 * Base64 PKCS#10 request signed on the card, imports the issued certificate and any further
 * certificates in the same text, and deletes old or orphaned objects. Card objects are linked by
 * their CKA_ID attribute: generation gives both keys one random ID, import copies the matching
 * private key's ID onto the certificate, and deletion removes every object carrying a given ID.
 * The three-argument constructor must run before eliminarCertificadoAntiguo, because it fills the
 * selected token and certificate ID that deletion reads. Failures reach callers as exceptions or,
 * for request generation and orphan cleanup, as fixed result strings.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info;

import com.zaldevik.core.security.firma.util.Base64;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.Util;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.DHPrivateKey;
import iaik.pkcs.pkcs11.objects.DSAPrivateKey;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.KeyPair;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs9.ExtensionRequest;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.SubjectAltName;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.dalralio.aca2.apprenovaciononline.exceptions.ClavesDisasociadasException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoAborrarNoExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoYaExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayCertficadoAImportar;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TipoObjetoNoDefinidoException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.excepciones.NoHayPinException;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.AlgorithmIDAdapter;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.ObjectIDACA;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.PKCS11SignatureEngine;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.TokenPrivateKey;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util.TokenPubKey;
import org.dalralio.aca2.util.LoggerRenovacion;
import org.dalralio.aca2.util.UtilCertificados;
import org.apache.log4j.Logger;

/**
 * Clase que realiza las operaciones de renovación con la tarjeta criptográfica.
 *
 */

public class RenovacionTarjeta {

    private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("business");

    /**
     * Key under which an object's attribute table holds its CKA_CLASS attribute;
     * obtenerIdCertificate and obtenerIdObjeto read the object class through it.
     */
    public static final Long TIPO_OBJETO = new Long(PKCS11Constants.CKA_CLASS);

    /**
     * Expected printed forms of the CKA_CLASS attribute for the three object kinds handled. An
     * object whose class prints as anything else yields no ID, and the deletion passes skip it.
     */
    public static final String CERTIFICATE_STR = "Certificate";
    public static final String PUBLICKEY_STR = "Public Key";
    public static final String PRIVATEKEY_STR = "Private Key";

    /**
     * CKA_ID of the certificate matched by serial number in obtenerDatosCertificado;
     * borraObjetosConIdCertificate deletes the certificates carrying this ID. It stays null when
     * the two-argument constructor is used.
     */
    private ByteArrayAttribute id = null;


    /* Token seleccionado */
    private Token tokenSeleccionado = null;
    /**
     * Session shared by obtenerSession, eliminarCertificadoAntiguo and borraObjetosConId(String,
     * String). obtenerSession opens it and stores it here, and the caller closes it before
     * returning. The other methods use local sessions of their own.
     */
    private Session session = null;

    /* Definición del PIN */
    private String pin = null;

    /**
     * Card description that supplies the PKCS#11 module, the slot ID, the token list, the labels
     * and the key length used by the methods below.
     */
    private TarjetaTO tarjeta;

    /**
     * @throws CertificadoAborrarNoExisteException
     * @throws TokenException
     */
    public RenovacionTarjeta(String numSerie, String pin, TarjetaTO tarjeta) throws TokenException, CertificadoAborrarNoExisteException {

        // Runs before any field is set and throws CertificadoAborrarNoExisteException when no
        // certificate matches. On success tokenSeleccionado and id point at the certificate to
        // replace.
        obtenerDatosCertificado(numSerie, tarjeta.getPkcs11Module());

        this.pin = pin;
        // pin and tarjeta are set before the login that follows, and obtenerSession relies on
        // tokenSeleccionado from the search above. That login checks the PIN at construction time,
        // so a wrong or locked PIN surfaces here as a TokenException, and the session is closed
        // right after.
        this.tarjeta=tarjeta;

        /* Se obtiene la session sobre el token */
        obtenerSession(true, pin);

        /*Se cierra la session*/
        session.closeSession();
    }

    /**
     * Selects the token by the card's slot ID without looking up any certificate, so id stays
     * null. No session is opened and the PIN is not checked here.
     */
    public RenovacionTarjeta(String pin, TarjetaTO tarjeta) throws TokenException, CertificadoAborrarNoExisteException, Exception {

        Slot[] slots = tarjeta.getPkcs11Module().getSlotList(true);
        // getIdSlot() returns text that is parsed into a long, so a non-numeric value throws
        // NumberFormatException. Only slots with a token present are listed; if none has the ID,
        // tokenSeleccionado stays null, and with several matches the last one wins.
        long idSlot = new Long(tarjeta.getIdSlot());
        for (Slot slot : slots) {
            if (slot.getSlotID() == idSlot) { 
                tokenSeleccionado = slot.getToken();
            }
        }

        this.pin = pin;
        this.tarjeta=tarjeta;
    }

    /**
     * @throws TokenException
     */
    public void eliminarCertificadoAntiguo() throws TokenException {
        // Needs tokenSeleccionado and id as set by the three-argument constructor. It opens a
        // read-write session with login, deletes every certificate whose CKA_ID equals id, and
        // closes the session. Setting the field to null after the normal close keeps the finally
        // block from closing it twice; when an exception is thrown, the finally block does the
        // closing instead.
        try {

            /* Se obtiene la session sobre el token */
            obtenerSession(true, pin);

            borraObjetosConIdCertificate();

            /*Se cierra la session*/
            session.closeSession();
            session = null;

       } finally {
            
            if (session != null) {
                session.closeSession();
            }
            
        }
    }

    /**
     * Busca en todos los slots el certificado con el número de serie indicado.
     * @param numSerie: Número de serie del certificado.
     * @param pkcs11: Módulo PKCS#11 de la tarjeta.
     * @throws CertificadoAborrarNoExisteException 
     */
    private void obtenerDatosCertificado(String numSerie, Module pkcs11) throws TokenException, CertificadoAborrarNoExisteException {

        // Walks every slot that has a token present and every certificate on each token, comparing
        // serial numbers; a match sets tokenSeleccionado and id. The scan goes on into later slots
        // after a match, so when several tokens hold a matching certificate, the last one scanned
        // wins.
        ByteArrayAttribute idCert = null;
        // This local variable hides the session field. The method opens it read-only once per slot
        // and closes it in that slot's finally block.
        Session session = null;

        /* Obtenemos la lista de slots */
        Slot[] slots = pkcs11.getSlotList(true);
        X509PublicKeyCertificate x509publickeycertificate;


        /* Por cada uno de los slots buscamos los certificados */
        for (int i = 0; i < slots.length; i++) {
            // una tarjeta sin inicializar no tiene certificados y no abre sesiones (CKR_TOKEN_NOT_RECOGNIZED); SoftHSM deja siempre una
            if (!slots[i].getToken().getTokenInfo().isTokenInitialized()) continue;

            try {
                /* Se obtiene el token*/
                Token token = slots[i].getToken();

                // Obtenemos una session - READ-ONLY
                session = token.openSession(true, false, null, null);
                // A fresh certificate template carries no search values, so it matches every X.509
                // certificate object on the token. findObjects(1) then returns the certificates
                // one at a time, and an empty array ends the walk.
                x509publickeycertificate = new X509PublicKeyCertificate();

                //Comenzamos la busqueda de certificados
                session.findObjectsInit(x509publickeycertificate);
                Object[] foundPublicKeyObjects = session.findObjects(1);

                /* Por cada uno de los certificados */
                while (foundPublicKeyObjects.length > 0) {
                    X509PublicKeyCertificate certificadoEncontrado = (X509PublicKeyCertificate) foundPublicKeyObjects[0];

                    // The ID is read for every certificate but copied into the id field only when
                    // the serial matches.
                    idCert = certificadoEncontrado.getId();
                    String numeroSerieCert = certificadoEncontrado.getSerialNumber().toString();
                    int ind = 0;
                    // Both serials are left-padded with zeros to 32 characters so that forms of
                    // different length can compare equal; for example numSerie "255" becomes 29
                    // zeros followed by "255". numSerie is reassigned, so it is padded only on the
                    // first certificate. A string already 32 or more characters long is left
                    // unchanged.
                    while (numSerie.length() < 32) {
                        numSerie = "0" + numSerie;
                        ind = ind + 1;
                    }
                    int ind1 = 0;
                    while (numeroSerieCert.length() < 32) {
                        numeroSerieCert = "0" + numeroSerieCert;
                        ind1 = ind1 + 1;
                    }

                    // break leaves only the certificate loop. findObjectsFinal below still runs,
                    // and the outer loop moves on to the next slot.
                    if (numSerie.trim().equals(numeroSerieCert.trim())) {
                        tokenSeleccionado = token;
                        id = idCert;
                        break;
                    }

                    foundPublicKeyObjects = session.findObjects(1);
                }

                // Ends the search before the session is closed. It is reached both after the list
                // runs out and after a match.
                session.findObjectsFinal();

            } finally {
                //Cerramos la session despues de conocer los identificadores.
                if (session != null) {
                    // Resetting to null keeps a later slot's finally block from closing this
                    // already closed session if that slot fails before it opens its own.
                    session.closeSession();
                    session = null;
                }
            }
        }

        // Si no hemos encontrado ningún certificado lanzamos una excepcion
        if (id == null) {
            // id is not cleared on entry, so this check relies on it being null beforehand. That
            // holds because only the constructor calls this method.
            throw new CertificadoAborrarNoExisteException();
        }
    }

    /**
     * Obtenemos la session correcta para las funciones.
     * @param isUserLogin
     * @param pin
     * @throws TokenException
     */
    private void obtenerSession(boolean isUserLogin, String pin) throws TokenException {

        // Obtenemos una session READ-WRITE para poder escribir o borrar datos.
        session = tokenSeleccionado.openSession(true, true, null, null);

        // Login happens only when the token requires it. With a protected authentication path such
        // as a PIN pad, no PIN is passed; otherwise pin is converted to characters and must not be
        // null. isUserLogin picks user login (true) or security officer login (false), and every
        // caller here passes true.
        TokenInfo tokenInfo = tokenSeleccionado.getTokenInfo();
        if (tokenInfo.isLoginRequired()) {
            if (tokenInfo.isProtectedAuthenticationPath()) {
                session.login(isUserLogin, null);
            } else {
                session.login(isUserLogin, pin.toCharArray());
            }
        }
    }

    /**
     * Funcion que busca y borra los certificados del token con el identificador del certificado seleccionado.
     */
    private void borraObjetosConIdCertificate() {

        iaik.pkcs.pkcs11.objects.PKCS11Object obj = null;

        ByteArrayAttribute idObjeto = null;
        boolean seguir = true;

        // Each pass searches all objects with a null template, collects the certificates whose
        // CKA_ID prints the same as id, ends the search and then destroys them. The loop repeats
        // with a fresh search until a pass collects nothing. Objects that are not certificates
        // make obtenerIdCertificate throw and are left alone.
        try {
            do {
                //Comenzamos la busqueda de objetos
                session.findObjectsInit(null);
                iaik.pkcs.pkcs11.objects.PKCS11Object[] objects = session.findObjects(1);

                Vector objetosABorrar = new Vector();

                /* Por cada uno de los objetos */
                while (objects.length > 0) {
                    try {
                        idObjeto = obtenerIdCertificate(objects[0]);

                        // IDs are compared through the printed form of the attribute, not the raw
                        // byte values.
                        if (idObjeto.toString().equals(this.id.toString()))
                            objetosABorrar.add(objects[0]);

                    } catch (TipoObjetoNoDefinidoException e) {
                        // Si no es un certificado no lo añadimos al array.
                    }

                    objects = session.findObjects(1);
                }

                // The search is closed before any destroyObject call, so nothing is removed until
                // the full list for this pass has been built.
                session.findObjectsFinal();

                // No queda nada por borrar
                if (objetosABorrar.size() == 0) {
                    return;
                }

                //Borramos los certificados despues de conocer los identificadores.
                for (int i = 0; i < objetosABorrar.size(); i++) {

                    obj = (iaik.pkcs.pkcs11.objects.PKCS11Object) objetosABorrar.get(i);
                    try {
                        session.destroyObject(obj);
                    } catch (TokenException kk) {
                        // A TokenException whose text contains either of these two codes stops
                        // both this pass and the outer loop. Any other TokenException is rethrown,
                        // then absorbed by the enclosing catch, so this method returns normally in
                        // every case.
                        if (kk.toString().indexOf("0x00000101") >= 0) {
                            seguir = false;
                            break;
                        } 
                        if (kk.toString().indexOf("0x00000068") >= 0) {
                            seguir = false;
                            break;
                        }
                        throw kk;
                    }
                }

            } while (seguir);

        } catch (Throwable e) { 
        }
    }

    /**
     * Obtiene el identificador de los certificados para emparejarlos con las claves privadas.
     * @param objeto
     * @return
     * @throws TipoObjetoNoDefinidoException
     */
    private ByteArrayAttribute obtenerIdCertificate(iaik.pkcs.pkcs11.objects.PKCS11Object objeto) throws TipoObjetoNoDefinidoException {

        ByteArrayAttribute id = null;
        String tipoObjeto = "";

        /* Obtenemos el tipo de objeto */
        Object  clave = TIPO_OBJETO;
        // The class attribute is looked up in the attribute table through TIPO_OBJETO, and its
        // printed text is compared with CERTIFICATE_STR. For any other class, or for a certificate
        // without an ID, TipoObjetoNoDefinidoException is thrown, and the caller treats that as a
        // signal to skip the object.
        tipoObjeto = objeto.getAttributeTable().get(clave).toString();


        /* Si el objeto es un certificado */
        if (tipoObjeto.equals(CERTIFICATE_STR)) {
            X509PublicKeyCertificate pkc = (X509PublicKeyCertificate) objeto;
            id = pkc.getId();

        }


        if (id==null) throw new TipoObjetoNoDefinidoException();

        return id;
    }



    /**
     *Metodo que comprueba que el texto recibido es un certificado X.509 válido.
     * @throws NoHayCertficadoAImportar
     */
    public void comprobarSiEsValido(String certificado) throws NoHayCertficadoAImportar{
        byte[] cert;

        // The string's bytes, in the platform default charset, go to the IAIK X509Certificate
        // constructor. Only a CertificateException becomes NoHayCertficadoAImportar. The parsed
        // certificate is discarded, so a normal return only means parsing succeeded.
        cert = certificado.getBytes();
        X509Certificate x509certificate;

        try {
            x509certificate = new X509Certificate(cert);
        } catch (CertificateException e1) {
            throw new NoHayCertficadoAImportar();
        }
    }

    /**
     *Metodo que intenta importar el certificado en la tarjeta.
     * @throws ClavesDisasociadasException
     */
    public void importarCertificado(String certificado, boolean certificadoRaiz) throws NoHayCertficadoAImportar, NoSuchAlgorithmException, TokenException, PinIncorrectException, PinBloqueadoException, NoSuchProviderException, NoHayPinException, CertificateException, CertificadoYaExisteException, ClavesDisasociadasException{

        // Imports the certificates in the text into the token of the card's slot. The first one
        // must not already be on the card, judged by serial number, and unless certificadoRaiz is
        // true it must match a private key already on the card, whose CKA_ID it copies. Each
        // certificate is written as a persistent, public certificate object. The local session is
        // closed in the finally block, and an error while closing is ignored.
        String labelCertificate = null;
        Session session = null;
        Slot[] slots = null;
        Token token = null;

        logger.debug("**************INICIO IMPORTACION CERTIFICADO ***************************************");
        try{
            /* IAIK Security provider */
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    // Registers the IAIK provider so that CertificateFactory.getInstance("X.509",
                    // "IAIK") below can find it. Adding a provider that is already installed
                    // leaves the provider list unchanged.
                    Security.addProvider( new IAIK());
                    return null;
                }
            });

            /* Se reinicializa el modulo PKCS#11 */
            try{
        	}
        	catch(Throwable e) {
        		e.printStackTrace();
        	}

            // Only slots with a token present are returned.
            slots = tarjeta.getPkcs11Module().getSlotList(true);

            /* Se busca el token del slot de la tarjeta */
            try{
                 for (Slot slot : slots) {
                 	Token auxToken= slot.getToken();
                 	// Slot IDs are compared as decimal strings with tarjeta.getIdSlot(). If
                 	// several match, the last one wins; if none matches, token stays null. An
                 	// exception inside the loop is logged, and the token found so far is kept.
                 	String idSlot = new Long(auxToken.getSlot().getSlotID()).toString();
                 	if(idSlot.equals(tarjeta.getIdSlot())){
                 		TokenInfo tokeninfo = auxToken.getTokenInfo();
                 		String serialNumber = tokeninfo.getSerialNumber().trim();
                 		token = auxToken;
                 	} 
                 }
            }
            catch (Exception e) {
            	logger.error("importarCertificado Exception: "+e.getMessage());
			}

         
            /* Recogemos el label */
            labelCertificate = tarjeta.obtenerLabelCertificate();

            // Logs in with the stored PIN. A locked PIN raises PinBloqueadoException and any other
            // token error raises PinIncorrectException; both go to the caller.
            session = openAuthorizedSession(token, true, pin);


            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509", "IAIK");
            ByteArrayInputStream bainputstream = new ByteArrayInputStream(certificado.getBytes());
            // generateCertificates reads every certificate in the stream, so the text may carry a
            // chain. The first certificate returned is treated as the one tied to a key on the
            // card.
            Collection collection = certificatefactory.generateCertificates(bainputstream);

            logger.debug("Collection.size= " + collection.size());
            if(collection.size() < 1) throw new NoHayCertficadoAImportar();

            /* Recogemos el primer certificado */
            X509Certificate x509certificate = (X509Certificate)collection.iterator().next();
            // Each certificate is removed from the collection as it is taken, so collection.size()
            // later tells whether more are left to write.
            collection.remove(x509certificate);

            /* Comprobamos si existe el certificado */
            if(buscarCertificado(x509certificate.getSerialNumber(), session))
            {
                logger.debug("CERTIFICADO YA EXISTE -> buscarCertificado*");
                throw new CertificadoYaExisteException();
            }


            logger.debug("SEGUIMIENTO CLAVES DISOCIADAS ....................");
            // The certificate's public key is turned into a private-key search template that holds
            // only the public values the matching private key also carries. Searching with it
            // finds the key on the card that belongs to this certificate.
            PublicKey publickey = x509certificate.getPublicKey();
            logger.debug("Recoge publickey"+publickey.toString());
            Object obj = null;

            /* Si es RSA */
            if(publickey.getAlgorithm().equalsIgnoreCase("RSA"))
            {
                logger.debug("RSA");
                RSAPublicKey rsapublickey = (RSAPublicKey)publickey;
                logger.debug("rsapublickey"+rsapublickey.getModulus());
                RSAPrivateKey rsaprivatekey = new RSAPrivateKey();
                byte modulo[] = Util.unsignedBigIntergerToByteArray(rsapublickey.getModulus());
                try{
                    String idHex = UtilCertificados.bin2hex(modulo);
                    logger.debug("modulo[]"+idHex);
                }
                catch(Exception e1){}
                rsaprivatekey.getModulus().setByteArrayValue(modulo);
                try{
                    String idHex = UtilCertificados.bin2hex(rsaprivatekey.getId().getByteArrayValue());
                    logger.debug("rsaprivatekey"+idHex);
                }
                catch(Exception e1){}
                obj = rsaprivatekey;
            }
            else
                // Si es DSA
                if(publickey.getAlgorithm().equalsIgnoreCase("DSA"))
                {
                    logger.debug("DSA");
                    DSAPublicKey dsapublickey = (DSAPublicKey)publickey;
                    DSAParams dsaparams = dsapublickey.getParams();
                    DSAPrivateKey dsaprivatekey = new DSAPrivateKey();
                    byte base[] = Util.unsignedBigIntergerToByteArray(dsaparams.getG());
                    byte primo[] = Util.unsignedBigIntergerToByteArray(dsaparams.getP());
                    byte subprimo[] = Util.unsignedBigIntergerToByteArray(dsaparams.getQ());
                    dsaprivatekey.getBase().setByteArrayValue(base);
                    dsaprivatekey.getPrime().setByteArrayValue(primo);
                    dsaprivatekey.getSubprime().setByteArrayValue(subprimo);
                    obj = dsaprivatekey;
                }
                else
                    // Si es DH
                    if(publickey.getAlgorithm().equalsIgnoreCase("DH") || publickey.getAlgorithm().equalsIgnoreCase("DiffieHellman"))
                    {
                        // Both "DH" and "DiffieHellman" are accepted, with G and P as the
                        // template. A key of any other algorithm leaves obj null, so no private
                        // key is looked up and idClave stays null.
                        logger.debug("DH");
                        DHPublicKey dhpublickey = (DHPublicKey)publickey;
                        DHParameterSpec dhparameterspec = dhpublickey.getParams();
                        DHPrivateKey dhprivatekey = new DHPrivateKey();
                        byte base[] = Util.unsignedBigIntergerToByteArray(dhparameterspec.getG());
                        byte primo[] = Util.unsignedBigIntergerToByteArray(dhparameterspec.getP());
                        dhprivatekey.getBase().setByteArrayValue(base);
                        dhprivatekey.getPrime().setByteArrayValue(primo);
                        obj = dhprivatekey;
                    }

            // idClave ends up holding the CKA_ID of the first private key that matches the
            // template, or null when none matches.
            byte[] idClave = null;
            if(obj != null)
            {
                logger.debug("obj es distinto de null");
                session.findObjectsInit((iaik.pkcs.pkcs11.objects.PKCS11Object)obj);
                iaik.pkcs.pkcs11.objects.PKCS11Object objetos[] = session.findObjects(1);
                logger.debug("encuentra al menos un objeto "+objetos.length);
                if(objetos.length > 0)
                {
                    Key key = (Key)objetos[0];
                    try{
                        String idHex = UtilCertificados.bin2hex(key.getId().getByteArrayValue());
                        logger.debug("id key"+idHex);
                    }
                    catch(Exception e1){}
                    idClave = key.getId().getByteArrayValue();
                }
                session.findObjectsFinal();
            }
            // Each pass writes certificadoActual to the card, then takes the next remaining
            // certificate, until the collection is empty.
            X509Certificate certificadoActual = x509certificate;
            boolean terminado = false;
            while(!terminado)
            {
                X509PublicKeyCertificate x509publickeycertificate = new X509PublicKeyCertificate();
                Name subjectName = (Name)certificadoActual.getSubjectDN();
                Name issuerName = (Name)certificadoActual.getIssuerDN();
                String subjectCn = subjectName.getRDN(ObjectID.commonName);
                String issuerCn = issuerName.getRDN(ObjectID.commonName);
                // The label comes from tarjeta when it supplies one. Otherwise it is built once
                // from the first certificate's common names and reused for every later
                // certificate. For example, subject CN "A" and issuer CN "B" give "A's B
                // Certificate", and with no issuer CN the result is "A's Certificate".
                if(labelCertificate == null)
                    labelCertificate = subjectCn + "'s " + (issuerCn == null ? "" : issuerCn + " ") + CERTIFICATE_STR;
                char[] label = labelCertificate.toCharArray();
                byte[] idCertificado;
                if(idClave == null)
                    if(!certificadoRaiz)
                    {
                        // Without a matching private key, a non-root import stops here with
                        // ClavesDisasociadasException. Certificates written in earlier passes
                        // remain on the card.
                        logger.debug("Las claves se van a disociar.");
                        logger.debug("FIN SEGUIMIENTO CLAVES DISOCIADAS ....................");
                        throw new ClavesDisasociadasException();
                    }
                    else
                    {
                        // With certificadoRaiz true and no matching key, the ID is a 20-byte SHA-1
                        // digest of key material: the RSA modulus, or the DSA public value Y. When
                        // neither type applies, the certificate's SHA-1 fingerprint is used.
                        if(publickey instanceof iaik.pkcs.pkcs11.objects.RSAPublicKey)
                        {
                            idCertificado = ((iaik.pkcs.pkcs11.objects.RSAPublicKey)publickey).getModulus().getByteArrayValue();
                            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
                            idCertificado = messagedigest.digest(idCertificado);
                        } else if(publickey instanceof DSAPublicKey) {
                            // toByteArray gives the signed two's-complement form, so the digest
                            // covers an extra leading zero byte whenever the top bit of Y is set.
                            idCertificado = ((DSAPublicKey)publickey).getY().toByteArray();
                            MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
                            idCertificado = messagedigest.digest(idCertificado);
                        } else {
                            idCertificado = certificadoActual.getFingerprint("SHA-1");
                        }
                    }
                else
                {
                    try{
                        String idHex = UtilCertificados.bin2hex(idClave);
                        logger.debug("idClave NO ES NULL:"+idHex);
                    }
                    catch(Exception e1){}
                    // The certificate takes the private key's CKA_ID, and that shared value is
                    // what links the two on the card.
                    idCertificado = idClave;
                    logger.debug("FIN2 SEGUIMIENTO CLAVES DISOCIADAS ....................");
                }
                byte[] subjectEncoded = ((Name)certificadoActual.getSubjectDN()).getEncoded();
                byte[] issuerEncoded = ((Name)certificadoActual.getIssuerDN()).getEncoded();
                // toByteArray gives minimal two's-complement bytes, so a serial of 128 is stored
                // as the two bytes 00 80.
                byte numeroSerieBytes[] = certificadoActual.getSerialNumber().toByteArray();
                // CKA_TOKEN true keeps the object on the card after the session closes, and
                // CKA_PRIVATE false lets it be read without login.
                x509publickeycertificate.getToken().setBooleanValue(Boolean.TRUE);//true
                x509publickeycertificate.getPrivate().setBooleanValue(Boolean.FALSE);//false
                x509publickeycertificate.getLabel().setCharArrayValue(label);
                x509publickeycertificate.getId().setByteArrayValue(idCertificado);
                x509publickeycertificate.getSubject().setByteArrayValue(subjectEncoded);
                x509publickeycertificate.getIssuer().setByteArrayValue(issuerEncoded);
                x509publickeycertificate.getSerialNumber().setByteArrayValue(numeroSerieBytes);
                x509publickeycertificate.getValue().setByteArrayValue(certificadoActual.getEncoded());
                logger.debug("CREATEOBJECT");
                session.createObject(x509publickeycertificate);

                if(collection.size() > 0)
                {
                    logger.debug("BORRAR");
                    // idClave is reset for every later certificate. With certificadoRaiz false,
                    // the next pass therefore throws ClavesDisasociadasException after the first
                    // certificate has been written; with certificadoRaiz true, later certificates
                    // get digest-based IDs.
                    certificadoActual = (X509Certificate)collection.iterator().next();
                    collection.remove(certificadoActual);
                    idClave = null;
                } else
                {
                    terminado = true;
                }
            }
        }
        finally{
            //Cerramos la session.
            if (session != null) {
                try{
                    session.closeSession();
                }catch(TokenException e){
                    //si salta exception es por que la sesion ya esta cerrada.
                }
            }
        }

    }


    /**
     * Metodo que busca un certificado en la tarjeta.
     * @param numSerie número de serie el certificado a buscar.
     * @return
     */
    public static boolean buscarCertificado(BigInteger numSerie, Session session) {

        // Converts the serial to hexadecimal, pads it to an even number of digits and looks for it
        // between '#' separators in the list from getCertificados, ignoring case. For example,
        // serial 2748 becomes "abc", then "0abc", and is searched as "#0ABC#". A TokenException is
        // printed and reported as not found.
        boolean encontrado = false;
        String numeroSerie = obtenerNumSeriePretty(numSerie.toString(16));

        String lista_certificados;
        try {
            lista_certificados = getCertificados(session);
            if (lista_certificados.toUpperCase().indexOf("#"+numeroSerie.toUpperCase().trim()+"#") != -1)
            {
                encontrado=true;
            }
        } catch (TokenException e) {
            e.printStackTrace();
        }

        return encontrado;
    }

    /**
     * Prefixes a single zero to odd-length hex text so that it spells whole bytes: "abc" becomes
     * "0abc", while "1f" is returned unchanged.
     */
    public static String obtenerNumSeriePretty(String num_serieB16) {
        String numSeriePretty = num_serieB16;
        if (num_serieB16.length() % 2 != 0) {
            numSeriePretty = "0"+num_serieB16;
        }
        return numSeriePretty;
    }

    /**
     *
     * @return Devuelve una lista de certificados con el formato #Numserie1#Numserie2#Numserie3#.
     */
    public static String getCertificados(Session session) throws TokenException {

        // Starts with "#" and appends each certificate's padded hex serial followed by "#", giving
        // for example "#0abc#1f#", with the lowercase digits that toString(16) produces. With no
        // certificates the result is "#".
        String lista_certificados = "#";

        try {

            // The returned information is not used. An exception here or anywhere in the search is
            // printed, and the list built so far is returned.
            session.getSessionInfo();
            X509PublicKeyCertificate x509publickeycertificate = new X509PublicKeyCertificate();

            //Comenzamos la busqueda de certificados
            session.findObjectsInit(x509publickeycertificate);

            Object[] foundPublicKeyObjects = session.findObjects(1);

            /* Por cada uno de los certificados */
            while (foundPublicKeyObjects.length > 0) {

                X509PublicKeyCertificate certificadoEncontrado = (X509PublicKeyCertificate) foundPublicKeyObjects[0];

                // Each certificate is decoded from its CKA_VALUE with the default X.509
                // CertificateFactory. A value that fails to parse is printed and left out of the
                // list, and the walk goes on.
                byte[] encoded = certificadoEncontrado.getValue().getByteArrayValue();

                try {
                    ByteArrayInputStream inputStr =
                            new ByteArrayInputStream(encoded);

                    CertificateFactory cf =
                            CertificateFactory.getInstance("X.509");

                    java.security.cert.X509Certificate cert =
                            (java.security.cert.X509Certificate) cf.generateCertificate(inputStr);
                    

                    lista_certificados = lista_certificados +obtenerNumSeriePretty(cert.getSerialNumber().toString(16)) + "#";

                } catch (CertificateException e1) {
                    e1.printStackTrace();
                }

                // Buscamos cada vez el siguiente certificado
                foundPublicKeyObjects = session.findObjects(1);

            }
            
            session.findObjectsFinal();

        } catch(Exception e) {
            e.printStackTrace();
        }
        return lista_certificados;
    }


    /**
     * Abre una session sobre el token, cerrando antes las existentes, y hace login con el PIN si es necesario.
     * @param token
     * @param rwSession
     * @param userPINString
     * @return
     */
    private Session openAuthorizedSession(Token token, boolean rwSession, String userPINString) throws PinIncorrectException, PinBloqueadoException {

        Session session = null;

        try{
         } catch(Exception e){ }

        // Opens a session, read-write when rwSession is true, and logs in as user only when the
        // token requires it, with no PIN when there is a protected authentication path. Failures
        // are told apart by the text of the TokenException: already logged in leads to a new
        // session without login, a locked PIN leads to PinBloqueadoException, and every other
        // failure leads to PinIncorrectException, including failures that have nothing to do with
        // the PIN.
        try {
            /* Obtenemos la session */
            session = token.openSession(true, rwSession, null, null);

            /* Comprobamos si está autenticado */
            TokenInfo tokenInfo = token.getTokenInfo();
            if (tokenInfo.isLoginRequired()) {
                if (tokenInfo.isProtectedAuthenticationPath()) {
                    session.login(true, null);
                } else {
                    // userPINString must not be null on this path.
                    session.login(true, userPINString.toCharArray());
                }
            }
            return session;
        } catch (TokenException ee) {
            if (ee.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN") >= 0) {
                // Passes true for read-write whatever rwSession was. Every caller in this class
                // asks for read-write anyway.
                session = openAuthorizedSession(token, true);
                return session;
            }
            if (ee.toString().indexOf("CKR_PIN_LOCKED") >= 0) {
                throw new PinBloqueadoException();
            } else {
                throw new PinIncorrectException();
            }

        }
    }


    /**
     * Abre una session sobre el token sin hacer login.
     * @param token: El token correspondiente a la tarjeta criptográfica.
     * @param rwSession: Indica si la session será de Escritura = True.
     * @return: La Session criptográfica sobre el token.
     * @throws PinIncorrectException
     * @throws PinBloqueadoException
     */
    private Session openAuthorizedSession(Token token, boolean rwSession) throws PinIncorrectException, PinBloqueadoException {

        // No login is attempted. A failure to open is mapped to the same two exceptions as in the
        // overload above.
        try {
            Session session = token.openSession(true, rwSession, null, null);
            TokenInfo tokenInfo = token.getTokenInfo();
            return session;
        } catch (TokenException e) {
            e.printStackTrace();
            if(e.toString().indexOf("CKR_PIN_LOCKED") >= 0)
                throw new PinBloqueadoException();
            else
                throw new PinIncorrectException(); 
        }
    }


    public String generarPKCS10_Old(String subject, String san){


        CertificateRequest certificateRequest;
        String pkcs10b64Str = null;

        // el tamaño de la clave ser de 1024
        int longitudClave = 1024;
        // The defaults of 1024 bits and no label are replaced by the card's settings. If reading
        // them fails, the error is printed and generation goes on with whatever values were set
        // before the failure.
        String labelKey = "";
        try{
            longitudClave = tarjeta.obtenerLongClave();
            labelKey = tarjeta.obtenerLabelKey();
        }
        catch(Exception e1){
            e1.printStackTrace();
        }

        Session session = null;

        try{
            // Always uses the first token in the card's token list, not tokenSeleccionado or the
            // slot ID.
            Token token = (Token) this.tarjeta.getListaToken().get(0);

            session = openAuthorizedSession(token , true, pin.trim());
            HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
            Mechanism keyPairGenerationMechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN);
            iaik.pkcs.pkcs11.objects.RSAPublicKey rsaPublicKeyTemplate = new iaik.pkcs.pkcs11.objects.RSAPublicKey();
            RSAPrivateKey rsaPrivateKeyTemplate = new RSAPrivateKey();
            // Public exponent as big-endian bytes, the form CKA_PUBLIC_EXPONENT takes.
            byte publicExponentBytes[] = {
                0x01, 0x00, 0x01
            };
            // A random 20-byte CKA_ID goes on both templates so the generated public and private
            // keys share it. Import later finds the private key by its public values and copies
            // this ID onto the certificate, and orphan cleanup compares public-key IDs with
            // certificate IDs.
            byte[] id = new byte[20];
            Random random = new Random();
            random.nextBytes(id);

//          seguimiento CLAVES DISOCIADAS
            rsaPublicKeyTemplate.getId().setByteArrayValue(id);
            logger.debug("INICIO SEGUIMIENTO CLAVES DISOCIADAS EN GENERACION CLAVES");

            // CKA_MODULUS_BITS on the public template sets the size of the generated key.
            rsaPublicKeyTemplate.getModulusBits().setLongValue((long) longitudClave);
            rsaPublicKeyTemplate.getPrivate().setBooleanValue(Boolean.FALSE);
            rsaPublicKeyTemplate.getPublicExponent().setByteArrayValue(publicExponentBytes);
            rsaPublicKeyTemplate.getEncrypt().setBooleanValue(Boolean.TRUE);//true
            rsaPublicKeyTemplate.getVerify().setBooleanValue(Boolean.TRUE);//true
            rsaPublicKeyTemplate.getWrap().setBooleanValue(Boolean.FALSE);//false
            rsaPublicKeyTemplate.getDerive().setBooleanValue(Boolean.FALSE);//false
            // CKA_TOKEN true makes the key persistent on the card instead of lasting only for the
            // session.
            rsaPublicKeyTemplate.getToken().setBooleanValue(Boolean.TRUE);

            rsaPublicKeyTemplate.getId().setByteArrayValue(id);
            if(!labelKey.equals(""))
                rsaPublicKeyTemplate.getLabel().setCharArrayValue(labelKey.toCharArray());

            // The private key needs a login to be used (private), cannot be read out (sensitive),
            // and may sign and decrypt but not unwrap or derive.
            rsaPrivateKeyTemplate.getPrivate().setBooleanValue(Boolean.TRUE);
            rsaPrivateKeyTemplate.getSensitive().setBooleanValue(Boolean.TRUE);//true
            rsaPrivateKeyTemplate.getDecrypt().setBooleanValue(Boolean.TRUE);
            rsaPrivateKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
            rsaPrivateKeyTemplate.getUnwrap().setBooleanValue(Boolean.FALSE);//false
            rsaPrivateKeyTemplate.getDerive().setBooleanValue(Boolean.FALSE);//false
            rsaPrivateKeyTemplate.getToken().setBooleanValue(Boolean.TRUE);

            rsaPrivateKeyTemplate.getId().setByteArrayValue(id);
            if(!labelKey.equals(""))
                rsaPrivateKeyTemplate.getLabel().setCharArrayValue(labelKey.toCharArray());
            logger.debug("FIN INICIO SEGUIMIENTO CLAVES DISOCIADAS EN GENERACION CLAVES");
//          *************************************************************

            // generate the keypair on the token
            KeyPair generatedKeyPair = session.generateKeyPair(keyPairGenerationMechanism, rsaPublicKeyTemplate, rsaPrivateKeyTemplate);
            iaik.pkcs.pkcs11.objects.RSAPublicKey generatedRSAPublicKey = (iaik.pkcs.pkcs11.objects.RSAPublicKey) generatedKeyPair.getPublicKey();
            RSAPrivateKey generatedRSAPrivateKey = (RSAPrivateKey) generatedKeyPair.getPrivateKey();

            // Create the certification request
            Name Subject_name = ObjectIDACA.obtenerSubjectName(subject.replaceAll("\"",""));
            // The generated public key reaches CertificateRequest through TokenPubKey as a
            // java.security.PublicKey, next to the subject name built from the subject text with
            // its double quotes removed.
            PublicKey tokPubKey = new TokenPubKey(generatedRSAPublicKey);
            certificateRequest = new CertificateRequest(tokPubKey, Subject_name);
            // With "SI", the subject is split at commas and then at '='. A component named
            // EMAILADDRESS, E or EMAIL replaces san with its value; for example, "CN=A,E=x" sets
            // san to "x". If several such components appear, the last one wins.
            if(san.equals("SI")){
                StringTokenizer st = new StringTokenizer(subject,",");
                StringTokenizer st2;
                String email;
                while(st.hasMoreTokens()){
                    st2=new  StringTokenizer(st.nextToken(),"=");
                    email = st2.nextToken();
                    if(email.equals("EMAILADDRESS") || email.equals("E") || email.equals("EMAIL"))
                        san = st2.nextToken();
                }

                // The address becomes a SubjectAltName extension inside a PKCS#9 extension request
                // attribute, the form a PKCS#10 request uses to ask for extensions. If building it
                // fails, the error is printed and the request is signed without the attribute.
                Attribute[] attributes = new Attribute[1];
                GeneralNames generalNames=new GeneralNames();
                generalNames.addName(new GeneralName(GeneralName.rfc822Name, san));
                SubjectAltName subAltName=new SubjectAltName(generalNames);
                ExtensionRequest extensionRequest = new ExtensionRequest();
                try {
                    extensionRequest.addExtension(subAltName);
                    attributes[0] = new Attribute(extensionRequest);
                    certificateRequest.setAttributes(attributes);
                } catch (X509ExtensionException e1) {
                    e1.printStackTrace();
                } catch (CodingException e1) {
                    e1.printStackTrace();
                }
            }

            // The signature engine runs CKM_RSA_PKCS on the open session with SHA-1 as the digest
            // algorithm. The adapter hands that engine to CertificateRequest.sign in place of a
            // provider signature, and TokenPrivateKey carries the generated private key into the
            // call.
            Signature tokenSignatureEngine =
                new PKCS11SignatureEngine("SHA1withRSA", session,
                    Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), AlgorithmID.sha1);
            AlgorithmIDAdapter pkcs11Sha1RSASignatureAlgorithmID =
                new AlgorithmIDAdapter(AlgorithmID.sha1WithRSAEncryption);

            pkcs11Sha1RSASignatureAlgorithmID.setSignatureInstance(tokenSignatureEngine);
            PrivateKey tokenSignatureKey = new TokenPrivateKey(generatedRSAPrivateKey);
            // sign the certificate
            certificateRequest.sign(pkcs11Sha1RSASignatureAlgorithmID, tokenSignatureKey);

            // The DER encoding of the signed request is Base64-encoded and returned as text.
            byte[] pkcs10b64 = Base64.encode(certificateRequest.toByteArray());
            pkcs10b64Str = new String(pkcs10b64);

            // new String never returns null, so TOKEN_KO here comes only from an empty encoding.
            if(pkcs10b64Str != null && !pkcs10b64Str.equals("")){
                return pkcs10b64Str;
            }else{
                return "TOKEN_KO";
            }

        } catch (TokenException e) {
            e.printStackTrace();
            // A TokenException whose text names CKR_DEVICE_MEMORY, the PKCS#11 code for a token
            // out of memory, is reported as a full card. Other token errors give TOKEN_KO.
            if(e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0){
                return "TARJETA_LLENA";
            }

            return "TOKEN_KO";
        }catch (PinIncorrectException e) {
            e.printStackTrace();
            return "PIN_TARJETA_INCORRECTA";
        }catch (PinBloqueadoException e) {
            e.printStackTrace();
            return "PIN_TARJETA_BLOQUEADA";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "GEN_PKCS10_KO";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "GEN_PKCS10_KO";
        } catch (SignatureException e) {
            e.printStackTrace();
            return "GEN_PKCS10_KO";
        } finally {

            // Closes the session on every path, including after the key pair is already stored on
            // the card. A close error is printed and does not change the returned string.
            if (session != null) {
                try {
                    session.closeSession();
                } catch(TokenException e){
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     *
     * @param subject
     * @param san
     * @return
     */
    public String generarPKCS10(String subject, String san){

        logger.info("----------------------Inicio generarPKCS10 ---------------------");
        logger.info(": SUBJECT --> "+subject);
        logger.info(": san --> "+san);

        CertificateRequest certificateRequest;
        String pkcs10b64Str = null;
        // pin must not be null. A PIN that is empty after trimming selects a session without login
        // below.
        String pinTarjeta = pin.trim();

        // el tamaño de la clave ser de 2048
        int longitudClave = 2048;
        // Unlike generarPKCS10_Old, a failure to read the card's key length or label aborts at
        // once with TOKEN_KO.
        String labelKey = "";
        try{
            longitudClave = tarjeta.obtenerLongClave();
            labelKey = tarjeta.obtenerLabelKey();
        }
        catch(Exception e1){
            e1.printStackTrace();
            return "TOKEN_KO";
        }


            Session session = null;
            try{

                // Always the first token in the card's token list, whatever slot tokenSeleccionado
                // points to.
                Token token = (Token) this.tarjeta.getListaToken().get(0);
                logger.info("generarPKCS10: DATOS TOKEN "+token.getTokenInfo().getLabel());

                // With no PIN no login is attempted. With a PIN, login failures come back as the
                // PIN result strings through the catch blocks below.
                if(pinTarjeta.isEmpty()){
                    logger.info(san);
                    session = openAuthorizedSession(token , true);
                }else{
                    session = openAuthorizedSession(token , true, pinTarjeta.trim());
                }

                logger.info("################################################################################");
                logger.info("Generating new "+longitudClave+" bit RSA key-pair... ");
                // Picks the first RSA mechanism the token lists, in the order CKM_RSA_PKCS,
                // CKM_RSA_X_509, CKM_RSA_9796, CKM_RSA_PKCS_OAEP. Its capability flags then decide
                // which usages the new keys allow.
                HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
                MechanismInfo signatureMechanismInfo;
                // Mecanismos RSA por orden de preferencia
                if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS))) {
                    // we prefer CKM_RSA_PKCS
                    signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS));
                }
                else if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_X_509))) {
                    signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_X_509));
                }
                else if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_9796))) {
                    signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_9796));
                }
                else if (supportedMechanisms.contains(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_OAEP))) {
                    signatureMechanismInfo = token.getMechanismInfo(Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_OAEP));
                }
                else {
                    // When none of them is listed, the fallback below enables signing, decryption,
                    // verification and encryption, and the modulus size is left off the template.
                    signatureMechanismInfo = null;
                }
                // CKM_RSA_PKCS_KEY_PAIR_GEN
                Mechanism keyPairGenerationMechanism = Mechanism.get(PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN);
                iaik.pkcs.pkcs11.objects.RSAPublicKey rsaPublicKeyTemplate = new iaik.pkcs.pkcs11.objects.RSAPublicKey();
                RSAPrivateKey rsaPrivateKeyTemplate = new RSAPrivateKey();
                byte publicExponentBytes[] = {
                    0x01, 0x00, 0x01
                };
                // A random 20-byte CKA_ID shared by both keys, linking them to each other and
                // later to the imported certificate.
                byte[] id = new byte[20];
                Random random = new Random();
                random.nextBytes(id);


                rsaPublicKeyTemplate.getId().setByteArrayValue(id);
                // Each usage attribute copies the matching flag of the chosen mechanism, so the
                // keys allow only what the token reports for that mechanism. CKA_MODULUS_BITS is
                // set only on this path.
                if (signatureMechanismInfo != null) {
                    rsaPublicKeyTemplate.getModulusBits().setLongValue((long) longitudClave);
                    rsaPublicKeyTemplate.getVerify().setBooleanValue(new Boolean(signatureMechanismInfo.isVerify()));
                    rsaPublicKeyTemplate.getVerifyRecover().setBooleanValue(new Boolean(signatureMechanismInfo.isVerifyRecover()));
                    rsaPublicKeyTemplate.getEncrypt().setBooleanValue(new Boolean(signatureMechanismInfo.isEncrypt()));
                    rsaPublicKeyTemplate.getDerive().setBooleanValue(new Boolean(signatureMechanismInfo.isDerive()));
                    rsaPublicKeyTemplate.getWrap().setBooleanValue(new Boolean(signatureMechanismInfo.isWrap()));

                    // This value goes into the key type attribute, which is marked absent below,
                    // so it does not reach the token.
                    rsaPrivateKeyTemplate.getKeyType().setLongValue((long) longitudClave);
                    rsaPrivateKeyTemplate.getSign().setBooleanValue(new Boolean(signatureMechanismInfo.isSign()));
                    rsaPrivateKeyTemplate.getSignRecover().setBooleanValue(new Boolean(signatureMechanismInfo.isSignRecover()));
                    rsaPrivateKeyTemplate.getDecrypt().setBooleanValue(new Boolean(signatureMechanismInfo.isDecrypt()));
                    rsaPrivateKeyTemplate.getDerive().setBooleanValue(new Boolean(signatureMechanismInfo.isDerive()));
                    rsaPrivateKeyTemplate.getUnwrap().setBooleanValue(new Boolean(signatureMechanismInfo.isUnwrap()));
                }
                else {
                    rsaPrivateKeyTemplate.getSign().setBooleanValue(Boolean.TRUE);
                    rsaPrivateKeyTemplate.getDecrypt().setBooleanValue(Boolean.TRUE);
                    rsaPublicKeyTemplate.getVerify().setBooleanValue(Boolean.TRUE);
                    rsaPublicKeyTemplate.getEncrypt().setBooleanValue(Boolean.TRUE);
                }

//                seguimiento CLAVES DISOCIADAS

                rsaPublicKeyTemplate.getKeyType().setPresent(false);
                // Key type and object class are marked absent on both templates, so
                // generateKeyPair sends neither attribute and the key pair mechanism decides them.
                rsaPublicKeyTemplate.getObjectClass().setPresent(false);
                rsaPrivateKeyTemplate.getKeyType().setPresent(false);
                rsaPrivateKeyTemplate.getObjectClass().setPresent(false);

                // Same ID as the public template.
                rsaPrivateKeyTemplate.getId().setByteArrayValue(id);
                // las claves en la tarjeta (CKA_TOKEN), como en generarPKCS10_Old: las de la sesión se pierden al cerrarla
                rsaPublicKeyTemplate.getToken().setBooleanValue(Boolean.TRUE);
                rsaPrivateKeyTemplate.getToken().setBooleanValue(Boolean.TRUE);
                // Only the private key gets the label here; the public key stays unlabelled,
                // unlike in generarPKCS10_Old.
                if(!labelKey.equals(""))
                    rsaPrivateKeyTemplate.getLabel().setCharArrayValue(labelKey.toCharArray());

                //*************************************************************

                // generate the keypair on the card
                long time0 = System.currentTimeMillis();

                logger.info("generarPKCS10 10");
                KeyPair generatedKeyPair = session.generateKeyPair(keyPairGenerationMechanism, rsaPublicKeyTemplate, rsaPrivateKeyTemplate);
                logger.info("generarPKCS10 20");
                // The milliseconds between the two timestamps around generateKeyPair are logged
                // below.
                long time1 = System.currentTimeMillis();


                iaik.pkcs.pkcs11.objects.RSAPublicKey generatedRSAPublicKey = (iaik.pkcs.pkcs11.objects.RSAPublicKey) generatedKeyPair.getPublicKey();
                RSAPrivateKey generatedRSAPrivateKey = (RSAPrivateKey) generatedKeyPair.getPrivateKey();

                logger.info("Success [took "+(time1 - time0)+" milliseconds]");
                logger.info("The public key is");
                logger.info("_______________________________________________________________________________");
                logger.info(generatedRSAPublicKey.toString());
                logger.info("_______________________________________________________________________________");

                logger.info("generarPKCS10 30");

                // Create the certification request
                Name Subject_name = ObjectIDACA.obtenerSubjectName(subject.replaceAll("\"",""));
                logger.info("generarPKCS10 40");
                logger.info("DN-->"+Subject_name.toString());


                PublicKey tokPubKey = new TokenPubKey(generatedRSAPublicKey);
                certificateRequest = new CertificateRequest(tokPubKey, Subject_name);
                logger.info("%%%%%%%%%%%%%%%%%%  SAN:" + san);

                // Any value other than "NO" is used as-is as the rfc822 alternative name. Unlike
                // generarPKCS10_Old, the subject is not searched for an e-mail component.
                if(!san.equals("NO")){
                    Attribute[] attributes = new Attribute[1];
                    GeneralNames generalNames=new GeneralNames();
                    generalNames.addName(new GeneralName(GeneralName.rfc822Name, san));
                    SubjectAltName subAltName=new SubjectAltName(generalNames);
                    ExtensionRequest extensionRequest = new ExtensionRequest();
                    try {
                        extensionRequest.addExtension(subAltName);
                        attributes[0] = new Attribute(extensionRequest);
                        certificateRequest.setAttributes(attributes);
                    } catch (X509ExtensionException e1) {
                        logger.info("%%%%%%%%%%%%%%%%%%  SAN: X509ExtensionException"+ e1.getMessage());
                        e1.printStackTrace();
                    } catch (CodingException e1) {
                        logger.info("%%%%%%%%%%%%%%%%%%  SAN: CodingException"+ e1.getMessage());
                        e1.printStackTrace();
                    }
                }
                // Same on-card SHA-1 with RSA signing as in generarPKCS10_Old, always with
                // CKM_RSA_PKCS, whatever mechanism was chosen above for the key flags.
                Signature tokenSignatureEngine =
                    new PKCS11SignatureEngine("SHA1withRSA", session,
                        Mechanism.get(PKCS11Constants.CKM_RSA_PKCS), AlgorithmID.sha1);
                AlgorithmIDAdapter pkcs11Sha1RSASignatureAlgorithmID =
                    new AlgorithmIDAdapter(AlgorithmID.sha1WithRSAEncryption);

                pkcs11Sha1RSASignatureAlgorithmID.setSignatureInstance(tokenSignatureEngine);
                PrivateKey tokenSignatureKey = new TokenPrivateKey(generatedRSAPrivateKey);
                // sign the certificate
                logger.info("signing certificate request... ");
                certificateRequest.sign(pkcs11Sha1RSASignatureAlgorithmID, tokenSignatureKey);
                // Logs the DER bytes decoded as a String in the default charset, followed by the
                // request's subject name.
                logger.info("finished \n\n"+new String(certificateRequest.toByteArray())+"\n\n"+certificateRequest.getSubject().getName());


                byte[] pkcs10b64 = Base64.encode(certificateRequest.toByteArray());
                pkcs10b64Str = new String(pkcs10b64);
                logger.info("PKCS10: \n"+pkcs10b64Str);

                // new String never returns null, so TOKEN_KO here comes only from an empty
                // encoding.
                if(pkcs10b64Str != null && !pkcs10b64Str.equals("")){
                    return pkcs10b64Str;
                }else{
                    return "TOKEN_KO";
                }

            } catch (TokenException e) {
                e.printStackTrace();
                logger.info("e.toString(): \n"+e.toString());
                // CKR_DEVICE_MEMORY is the PKCS#11 code for a token out of memory and maps to
                // TARJETA_LLENA. Any other token error maps to TOKEN_KO.
                if(e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0){
                    logger.error("TARJETA LLENA");
                    return "TARJETA_LLENA";
                }

                return "TOKEN_KO";
            }catch (PinIncorrectException e) {
                logger.error("Pin incorrecto");
            	return "PIN_TARJETA_INCORRECTA";
            }catch (PinBloqueadoException e) {
                logger.error("Tarjeta bloqueada");
            	return "PIN_TARJETA_BLOQUEADA";
            } catch (InvalidKeyException e) {
            	logger.info("Error InvalidKeyException");
                e.printStackTrace();
                return "GEN_PKCS10_KO";
            } catch (NoSuchAlgorithmException e) {
                logger.info("Error NoSuchAlgorithmException");
                e.printStackTrace();
                return "GEN_PKCS10_KO";
            } catch (SignatureException e) {
            	logger.info("Error SignatureException");
                e.printStackTrace();
                return "GEN_PKCS10_KO";
            } finally {

                // Closes the session on every path. A close error is printed and does not change
                // the returned string.
                if (session != null) {
                    try {
                        session.closeSession();
                    } catch(TokenException e){
                        e.printStackTrace();
                    }
                }

            }


    }


    public String eliminarClavesHuerfanas(Module pkcs11, String id_Slot){
        // Returns "" on success and "DEL_CERT_KO" when listing or deleting fails with a token or
        // PIN error.
        String resultado = "";
        ByteArrayAttribute id = null;

        Vector certificados = new Vector();
        Vector claves = new Vector();
        // id_Slot must be numeric; otherwise this parse throws NumberFormatException, which is not
        // caught here.
        long idSlot = new Long(id_Slot);

        try{

            // When the slot holds no certificate, nothing is deleted, so a card with keys but no
            // certificates keeps all of its keys.
            certificados=obtenerIdsCertificados(pkcs11, idSlot);
            if(certificados.size()>0){

                claves=obtenerIdsClavesPublicas(pkcs11, pin, idSlot);
                int numClaves = claves.size();
                // A public key whose CKA_ID string is absent from the certificate IDs counts as
                // orphaned, and every certificate, public key and private key carrying that ID is
                // deleted. Deletion opens its session on tokenSeleccionado from the constructor,
                // not on the slot given here.
                for(int i=0;i<numClaves;i++) {
                    if(!certificados.contains(claves.get(i))){
                        borraObjetosConId((String) claves.get(i),pin);
                    }
                }
            }


        }catch(TokenException e1){
            return resultado = "DEL_CERT_KO";
        } catch (PinBloqueadoException e) {
            return resultado = "DEL_CERT_KO";
        } catch (PinIncorrectException e) {
            return resultado = "DEL_CERT_KO";
        }
        return resultado;
    }


    private Vector obtenerIdsCertificados(Module pkcs11, long idSlot) throws TokenException {

        // Lists the CKA_ID strings of all certificates on the token in slot idSlot, through a
        // read-only session without login. Any failure, including no slot with that ID, is
        // rethrown as TokenException, and the session is closed in the finally block.
        Vector listaCertificados =new Vector();


        Session session = null;
        try {

            /* Obtenemos la lista de slots */
            Slot[] slots = pkcs11.getSlotList(true);

            X509PublicKeyCertificate x509publickeycertificate;
            Token token = null;
            TokenInfo tokeninfo = null;

            for(int j=0; j< slots.length;j++)
            {
                // If several slots match, the last one wins.
                if (slots[j].getSlotID() == (idSlot)) {

                    token = slots[j].getToken();
                    tokeninfo = token.getTokenInfo();

                }
            }

            // Obtenemos una session - READ-ONLY
            session = token.openSession(true, false, null, null);

            session.getSessionInfo();
            x509publickeycertificate = new X509PublicKeyCertificate();

            //Comenzamos la busqueda de certificados
            session.findObjectsInit(x509publickeycertificate);

            Object[] foundPublicKeyObjects = session.findObjects(1);

            /* Por cada uno de los certificados */
            while (foundPublicKeyObjects.length > 0) {

                X509PublicKeyCertificate certificadoEncontrado = (X509PublicKeyCertificate) foundPublicKeyObjects[0];

                ByteArrayAttribute id = certificadoEncontrado.getId();


                // Stored as strings so they can be compared with the public-key IDs from
                // obtenerIdsClavesPublicas through Vector.contains.
                listaCertificados.add(id.toString());

                // Buscamos cada vez el siguiente certificado
                foundPublicKeyObjects = session.findObjects(1);

            }

            session.findObjectsFinal();
        }
        catch(Exception e)
        {
            System.out.println("error"+e.getMessage());
            throw new TokenException(e);
        }
        finally{
            if (session != null) {
            	session.closeSession();
            	session = null;
            }
        }

        return listaCertificados;
    }

    private Vector obtenerIdsClavesPublicas(Module pkcs11,String pin, long idSlot) throws TokenException {

        // Same walk as obtenerIdsCertificados, but over public-key objects and after logging in
        // when required. Without a protected path and with an empty PIN no login is tried, so only
        // the public keys visible without login are listed. Unlike the certificate listing, errors
        // are printed and swallowed, and whatever was collected is returned.
        Vector listaClaves =new Vector();
        Session session = null;
        try{
            /* Obtenemos la lista de slots */
            Slot[] slots = pkcs11.getSlotList(true);

            Token token = null;
            TokenInfo tokeninfo = null;

            for(int j=0; j< slots.length;j++)
            {
                if (slots[j].getSlotID() == (idSlot)) {

                    token = slots[j].getToken();
                    tokeninfo = token.getTokenInfo();

                }
            }
            // Obtenemos una session - READ-ONLY
            session = token.openSession(true, false, null, null);



            if (tokeninfo.isLoginRequired()) {
                // Concedemos permisos de usuario sobre el token
                if (tokeninfo.isProtectedAuthenticationPath()) {
                    session.login(true, null);
                } else if (pin.length() > 0) {
                    session.login(true, pin.toCharArray());
                }
            }


            session.getSessionInfo();

            // A fresh PublicKey template sets no key type, so it matches public keys of every
            // type.
            iaik.pkcs.pkcs11.objects.PublicKey publicKeyTemplate = new iaik.pkcs.pkcs11.objects.PublicKey();
            // Comenzamos la busqueda de claves publicas
            session.findObjectsInit(publicKeyTemplate);

            Object[] foundPublicKeyObjects = session.findObjects(1);

            /* Por cada una de las claves publicas */
            while (foundPublicKeyObjects.length > 0) {

                iaik.pkcs.pkcs11.objects.PublicKey clavePublica = (iaik.pkcs.pkcs11.objects.PublicKey) foundPublicKeyObjects[0];
                ByteArrayAttribute id = clavePublica.getId();

                // Stored as a string, in the same printed form used for the certificate IDs.
                listaClaves.add(id.toString());

                foundPublicKeyObjects = session.findObjects(1);

            }

            session.findObjectsFinal();
        }
        catch (Exception e)
        {
            System.out.println("Error "+e.getMessage());
        }
        finally{
            if (session != null) {
            	session.closeSession();
            	session = null;
            }
        }
        return listaClaves;
    }

    /**
     * Funcion que busca y borra las claves y certificados del token.
     */
    private void borraObjetosConId(String id, String pin) throws TokenException, PinBloqueadoException, PinIncorrectException {

        // Works like eliminarCertificadoAntiguo, but deletes every certificate, public key and
        // private key with the given ID string, on tokenSeleccionado, through the shared session
        // field.
        try {

            /* Se obtiene la session sobre el token */
            obtenerSession(true, pin);

            borraObjetosConId(id, session);

            /*Se cierra la session*/
            session.closeSession();
            session = null;

      } finally {

          if (session != null) {
              session.closeSession();
          }
      }
    }

    /**
     * Funcion que busca y borra las claves y certificados del token.
     */
    private ByteArrayAttribute borraObjetosConId(String id, Session session ) {

        // Runs the same repeated collect-then-destroy passes as borraObjetosConIdCertificate, but
        // obtenerIdObjeto also accepts public and private keys. The returned attribute is the ID
        // of the last object inspected, which need not equal id, or null when no object had an ID;
        // the one caller ignores it.
        iaik.pkcs.pkcs11.objects.PKCS11Object obj = null;

        ByteArrayAttribute idObjeto = null;
        boolean seguir = true;

        try {
            do {
                //Comenzamos la busqueda de objetos
                session.findObjectsInit(null);
                iaik.pkcs.pkcs11.objects.PKCS11Object[] objects = session.findObjects(1);

                Vector objetosABorrar = new Vector();

                /* Por cada uno de los objetos */
                while (objects.length > 0) {
                    try {
                        idObjeto = obtenerIdObjeto(objects[0]);

                        // The comparison uses the printed form of the object's ID attribute
                        // against the given string.
                        if (idObjeto.toString().equals(id.toString()))
                            objetosABorrar.add(objects[0]);

                    } catch (TipoObjetoNoDefinidoException e) {
                        // Si no es un tipo de objeto conocido no lo añadimos al array.
                    }

                    objects = session.findObjects(1);
                }

                session.findObjectsFinal();

                // No queda nada por borrar
                if (objetosABorrar.size() == 0) {
                    return idObjeto;
                }

                //Borramos los objetos despues de conocer los identificadores.
                for (int i = 0; i < objetosABorrar.size(); i++) {

                    obj = (iaik.pkcs.pkcs11.objects.PKCS11Object) objetosABorrar.get(i);
                    try {
                        session.destroyObject(obj);
                    } catch (TokenException kk) {
                        // Either of these two codes in the error text ends deletion. Any other
                        // TokenException is rethrown and then absorbed by the enclosing catch.
                        if (kk.toString().indexOf("0x00000101") >= 0) {
                            seguir = false;
                            break;
                        } 
                        if (kk.toString().indexOf("0x00000068") >= 0) {
                            seguir = false;
                            break;
                        }
                        throw kk;
                    }
                }

            } while (seguir);

        } catch (Throwable e) {
        }
        return idObjeto;
    }

    /**
     * Obtiene el identificador de certificados, claves publicas y claves privadas.
     * @param objeto
     * @return
     * @throws TipoObjetoNoDefinidoException
     */
    private ByteArrayAttribute obtenerIdObjeto(iaik.pkcs.pkcs11.objects.PKCS11Object objeto) throws TipoObjetoNoDefinidoException {

        ByteArrayAttribute id = null;
        String tipoObjeto = "";

        /* Obtenemos el tipo de objeto */
        Object  clave = TIPO_OBJETO;
        // Branches on the printed form of the class attribute. Any class other than certificate,
        // public key or private key leaves id null and causes TipoObjetoNoDefinidoException, which
        // callers use to skip the object.
        tipoObjeto = objeto.getAttributeTable().get(clave).toString();


        /* Si el objeto es un certificado */
        if (tipoObjeto.equals(CERTIFICATE_STR)) {
            X509PublicKeyCertificate pkc = (X509PublicKeyCertificate) objeto;
            id = pkc.getId();

        } else {
            if (tipoObjeto.equals(PUBLICKEY_STR)) {
                iaik.pkcs.pkcs11.objects.PublicKey pk = (iaik.pkcs.pkcs11.objects.PublicKey) objeto;
                id = pk.getId();

            } else {
                if (tipoObjeto.equals(PRIVATEKEY_STR)) {
                    iaik.pkcs.pkcs11.objects.PrivateKey pvk = (iaik.pkcs.pkcs11.objects.PrivateKey) objeto;
                    id = pvk.getId();
                }
            }
        }

        if (id == null) throw new TipoObjetoNoDefinidoException();

        return id;
    }

}
