package com.zaldevik.core.security.firma.iaik;

import com.zaldevik.core.security.firma.iaik.exceptions.ErrorAlFirmarException;
import com.zaldevik.core.security.firma.iaik.exceptions.ErrorFirmaException;
import com.zaldevik.core.security.firma.iaik.exceptions.FirmarDatosKOException;
import com.zaldevik.core.settings.ISettings;
import com.zaldevik.core.settings.SettingsSingleton;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.pkcs.PKCSException;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.pkcs.pkcs7.ContentInfo;
import iaik.pkcs.pkcs7.ContentInfoStream;
import iaik.pkcs.pkcs7.IssuerAndSerialNumber;
import iaik.pkcs.pkcs7.SignedData;
import iaik.pkcs.pkcs7.SignedDataStream;
import iaik.pkcs.pkcs7.SignerInfo;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;

/**
 * Clase FirmaDatos: Realiza las operaciones PKCS7 necesarias para la gestión de
 * los datos firmados.
 */
public class FirmaDatos {

    /**
     * Shared settings source; the constructor reads the keystore path and password from it.
     */
    private static ISettings is = SettingsSingleton.getInstance();

    private static ILog logger = LogFactory.getBackEndLog("com.zaldevik.core.mail.MailImpl");

    // The certificate chain for the private key
    private X509Certificate[] certificates;

    /**
     * Lazily created by getInstance(). It stays null if construction throws, so the next call
     * tries again.
     */
    private static FirmaDatos instance_firma_datos = null;

    /**
     * Clave de configuración con la contraseña del almacén.
     */
    final static String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirmaDatos";

    /**
     * Clave de configuración con el path al almacén de claves.
     */
    final static String DEFAULT_STORE_FIRMA = "config.smtp.storefirmaDatos";

    private String storepass;

    // The private key
    private PrivateKey privateKey;

    // The certificate:
    private X509Certificate cert;

    private String keystore;

    /**
     * Constructor. El almacén PKCS12 y su contraseña se leen de la
     * configuración.
     */
    public FirmaDatos() throws FirmarDatosKOException {

        // Removing a provider that is not registered does nothing, so this line is harmless when
        // "BC" is absent.
        Security.removeProvider("BC");

        // the IAIK provider is added as first provider
        IAIK.addAsProvider(true);

        Security.removeProvider("BC");

        try {
            // A missing property leaves this null. The following toCharArray() or FileInputStream
            // call then throws, and the catch below reports it as FirmarDatosKOException.
            this.storepass = is.getConfiguration().getProperty(
                    DEFAULT_STORE_FIRMA_PWD);
            this.keystore = is.getConfiguration().getProperty(
                    DEFAULT_STORE_FIRMA);

            // Read the PKCS12:
            PKCS12 pkcs12 = new PKCS12(new FileInputStream(this.keystore));

            // Decrypt all keys with the key protection algorithm
            // using the supplied password:
            pkcs12.decrypt(storepass.toCharArray());

            // Read the private key:
            privateKey = pkcs12.getKeyBag().getPrivateKey();

            // Read all certificates in this file:
            certificates = CertificateBag.getCertificates(pkcs12
                    .getCertificateBags());

            // Get the user certificate (the first one):
            cert = certificates[0];

        } catch (Exception e) {
            e.printStackTrace();
            // Every setup failure ends here with the cause's text: missing settings, a wrong
            // password, or a file with no certificates, where certificates[0] is out of bounds.
            throw new FirmarDatosKOException(e.toString());
        }

    }

    public static FirmaDatos getInstance() throws FirmarDatosKOException {
        if (instance_firma_datos == null) {
            instance_firma_datos = new FirmaDatos();
        }
        return instance_firma_datos;
    }

    /**
     * Firmar datos utilizando el certificado indicado en el constructor.
     * 
     * @param datos
     *            para firmar
     * @return La firma en Base 64
     */
    public byte[] firmar(String datos) throws ErrorAlFirmarException {

        // Firma en Base 64.
        byte[] firma = null;

        // getBytes() uses the platform default charset. The detached verificar must run with the
        // same charset, or the digests will not match.
        SignedData signedData = new SignedData(datos.getBytes(), 2);
        // addSigner appends cert, which is certificates[0], after this chain. A chain of 3
        // therefore ends with 4 entries, and the signer sits at indexes 0 and 3.
        signedData.setCertificates(certificates);

        try {
            addSigner(signedData, 1024);
            ContentInfo ci = new ContentInfo(signedData);
            // This is the DER encoding of the ContentInfo. It becomes Base64 with no line breaks.
            byte[] encoded = ci.toByteArray();

            // Resultado en Base64
            firma = com.zaldevik.core.security.firma.util.Base64
                    .normalABase64(encoded);

        }

        catch (NoSuchAlgorithmException e) {
            // Only these two checked exceptions are wrapped. Runtime exceptions reach the caller
            // unchanged.
            throw new ErrorAlFirmarException(e.toString());
        } catch (PKCSException e) {
            throw new ErrorAlFirmarException(e.toString());
        }

        return firma;
    }

    private void addSigner(SignedData signedData, int size)
            throws NoSuchAlgorithmException {
        // add signerinfo to data
        // get the certificates:
        X509Certificate[] certs = signedData.getCertificates();
        X509Certificate[] newCerts = new X509Certificate[certs.length + 1];
        System.arraycopy(certs, 0, newCerts, 0, certs.length);
        newCerts[certs.length] = cert;
        signedData.setCertificates(newCerts);

        // The signer is identified by issuer and serial number only. A verifier finds its
        // certificate among those attached to the SignedData.
        SignerInfo signerInfo = new SignerInfo(new IssuerAndSerialNumber(cert),
                AlgorithmID.sha256, privateKey);

        // Once signed attributes are present, the signature covers these attributes instead of the
        // raw content.
        Attribute[] attributes = new Attribute[2];

        // ContentType is always required when there are signed attributes:
        attributes[0] = new Attribute(ObjectID.contentType, new ASN1Object[] { ObjectID.pkcs7_data });
        attributes[1] = new Attribute(ObjectID.signingTime, new ASN1Object[] { new ChoiceOfTime().toASN1Object() });
        signerInfo.setAuthenticatedAttributes(attributes);

        signedData.addSignerInfo(signerInfo);

    }

    /**
     * Accepts Base64 with or without line breaks. It passes only when every signer verifies to
     * exactly this instance's cert. With zero SignerInfos the loop does not run and the method
     * returns normally.
     */
    public void verificar(byte[] textoFirmado) throws ErrorFirmaException {

        try {

            // Pasar de Base64 a normal
            byte[] textoFirmadoB64 = com.zaldevik.core.security.firma.util.Base64
                    .base64ANormal(textoFirmado);
            // This local variable hides the static settings field of the same name.
            ByteArrayInputStream is = new ByteArrayInputStream(textoFirmadoB64);

            // Create a SignedData object from the signed data
            SignedData signedData = new SignedData(is);
            // Get the content if any (will be null for detached signatures;
            // the signature is only over the detached data)
            byte[] content = signedData.getContent();
            if (content != null) {
                System.out.println("Certificates included:");
            }

            SignerInfo[] signerInfos;

            X509Certificate[] certs = signedData.getCertificates();
            for (int i = 0; i < certs.length; i++) {
                System.out.println(certs[i]);
            }
            // Get the signer infos:
            signerInfos = signedData.getSignerInfos();
            for (int i = 0; i < signerInfos.length; i++) {

                // Verify the signature of the i-th signer
                if (!cert.equals(signedData.verify(i)))
                    throw new ErrorFirmaException();
                // if no exception, signature is verified ok
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including bad Base64 or a malformed structure, becomes a message-less
            // ErrorFirmaException.
            throw new ErrorFirmaException();
        }

    }

    /**
     * Detached check: the signed content is supplied separately as textoSinFirmar, encoded with
     * the platform default charset.
     */
    public void verificar(byte[] textoFirmado, String textoSinFirmar)
            throws ErrorFirmaException {

        try {

            // Pasar de Base64 a normal
            byte[] textoFirmadoB64 = com.zaldevik.core.security.firma.util.Base64
                    .base64ANormal(textoFirmado);

            ByteArrayInputStream bais = new ByteArrayInputStream(textoFirmadoB64);
            ContentInfoStream cis = new ContentInfoStream(bais);

            // Digests are prepared only for these algorithms. A signer using any other digest
            // cannot be verified here.
            AlgorithmID[] algIDs = { AlgorithmID.md5, AlgorithmID.sha, AlgorithmID.sha256 };
            // The content stream has to be given before decode(), so its digests can be computed
            // alongside the signature data.
            SignedDataStream signed_data = new SignedDataStream(
                    new ByteArrayInputStream(textoSinFirmar.getBytes()), algIDs);

            signed_data.decode(cis.getContentInputStream());
            ASN1Object obj3 = signed_data.toASN1Object();
            for (int i = 0; i < obj3.countComponents(); i++) {
                System.out.println(obj3.getComponentAt(i).toString());
            }

            SignerInfo[] signerInfos;

            // Get the signer infos:
            signerInfos = signed_data.getSignerInfos();
            // As in the one-argument form, an empty signer list returns without error.
            for (int i = 0; i < signerInfos.length; i++) {

                // Verify the signature of the i-th signer
                if (!cert.equals(signed_data.verify(i)))
                    throw new ErrorFirmaException();
                // if no exception, signature is verified ok
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new ErrorFirmaException();
        }

    }
}
