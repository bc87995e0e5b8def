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

public class FirmaDatos {

	private static ISettings is = SettingsSingleton.getInstance();
	private static ILog logger;

	private X509Certificate[] certificates;

	/**
	 * singleton instance
	 */
	private static FirmaDatos instance_firma_datos = null;
	
	/**
	 * pwd de acceso al store de firma de datos correo
	 */
	static final String DEFAULT_STORE_FIRMA_PWD = "config.smtp.pwdstorefirmaDatos";
	/**
	 * default path del store de firma de datos correo
	 */
	static final String DEFAULT_STORE_FIRMA = "config.smtp.storefirmaDatos";
	/**
	 * password del keystore
	 */
	private String storepass;
	
	/**
	 * path de keystore
	 */
	private String keystore;
	/**
	 * clave privada del keystore
	 */
	private PrivateKey privateKey;
	/**
	 * certificado del keystore
	 */
	private X509Certificate cert;

	 static Class logClass;
	    static {
	        Class tempClass = logClass;
	        if (tempClass == null) {
	            try {
	                tempClass = Class.forName("com.zaldevik.core.mail.MailImpl");
	            } catch (ClassNotFoundException e) {
	                throw new NoClassDefFoundError(e.getMessage());
	            }
	            logClass = tempClass;
	        }
	        String categoryName = tempClass.getName();

	        logger = LogFactory.getBackEndLog(categoryName);
	    }
	
	public FirmaDatos() throws FirmarDatosKOException {
		
		Security.removeProvider("BC");
		IAIK.addAsProvider( true );
		Security.removeProvider("BC");
		
		try{
		//cargo las propiedades del keystore
		this.storepass = is.getConfiguration().getProperty(	DEFAULT_STORE_FIRMA_PWD);
		this.keystore = is.getConfiguration().getProperty(DEFAULT_STORE_FIRMA);
		
		// create a PKCS#12 object from a stored file
		PKCS12 p12 = new PKCS12(new FileInputStream(keystore));
		// decrypt the contents of the PKCS#12 object
		p12.decrypt(storepass.toCharArray());
		
		privateKey = p12.getKeyBag().getPrivateKey();
		
		certificates = CertificateBag.getCertificates(p12.getCertificateBags());

		cert = certificates[0];
		
		} catch (Exception e){
			e.printStackTrace();
			throw new FirmarDatosKOException(e.toString());
		}
		
		
	}

	/**
	 * 
	 * @return FirmaDatos
	 * @throws FirmarDatosKOException
	 */
	public static FirmaDatos getInstance() throws FirmarDatosKOException {
		if (instance_firma_datos == null) {
			instance_firma_datos = new FirmaDatos();
		}
		return instance_firma_datos;
	}

	/**
	 * firma virtual de datos
	 * 
	 * @param datos
	 * @return byte[]
	 * @throws ErrorAlFirmarException
	 */
	public byte[] firmar(String datos) throws ErrorAlFirmarException {
		byte[] firma = (byte[])null;
		//genero el objeto
		SignedData signedData = new SignedData( datos.getBytes(), 2 );
	    signedData.setCertificates( certificates );
	    try{
		    this.addSigner(signedData, 1024);
		    
		    //Create the signed data
		    ContentInfo ci = new ContentInfo( signedData );
		    //Getting the signed data in normal encoding
		    byte[] encoded = ci.toByteArray();
		    
		    firma = com.zaldevik.core.security.firma.util.Base64.normalABase64(encoded);
	    } catch (NoSuchAlgorithmException nsae){
	    	throw new ErrorAlFirmarException(nsae.toString());
	    } catch (PKCSException pe) {
	    	throw new ErrorAlFirmarException(pe.toString());
	    }
	    
		return firma;
	}

    private void addSigner(  SignedData signedData, int size )
    throws NoSuchAlgorithmException
    {
        X509Certificate[] certs = signedData.getCertificates();
        X509Certificate[] newCerts = new X509Certificate[ certs.length+1 ];
        System.arraycopy( certs, 0, newCerts, 0, certs.length );
        newCerts[ certs.length ] = cert;
        signedData.setCertificates( newCerts );
        
        // create a SignerInfo object
        SignerInfo signerInfo = new SignerInfo(
            new IssuerAndSerialNumber(cert),
            AlgorithmID.md5,
            privateKey );
        
        // create two attributes for the SignerInfo object: the contentType and the signingTime attribute
        Attribute[] attributes = { new Attribute(
            ObjectID.contentType,
            new ASN1Object[] { ObjectID.pkcs7_data } ),
            new Attribute(
                ObjectID.signingTime,
                new ASN1Object[] { new ChoiceOfTime().toASN1Object() } ) };
        
        // set the authenticated attributes for the SignerInfo object with the attributes created above
        signerInfo.setAuthenticatedAttributes( attributes );
        
        // add the SignerInfo object to the SignedData object
        signedData.addSignerInfo( signerInfo );
    }

    public void verificar(byte[]textoFirmado) throws ErrorFirmaException {
    	try{
    		byte[] textoFirmadoB64 = com.zaldevik.core.security.firma.util.Base64.base64ANormal(textoFirmado);
    	    
    		ByteArrayInputStream is = new ByteArrayInputStream(textoFirmadoB64);
    	    
        SignedData signedData = new SignedData( is );
        //read content
        byte[] content = signedData.getContent();
        //show all included certificates

        if( content != null ){
        	System.out.println("Certificates included:");
        }

        X509Certificate[] certs = signedData.getCertificates();
        for( int i=0; i<certs.length; i++ ){

        	System.out.println(certs[i]);
        }
        //get all signer informations
        SignerInfo[] signerInfos = signedData.getSignerInfos();
        //verify the signatures
        for( int i=0; i<signerInfos.length; i++ ){
            signedData.verify(i);
        }
    	} catch (Exception e){
    		e.printStackTrace();
    		throw new ErrorFirmaException();
    	}
    }

	public void verificar(byte[] textoFirmado, String textoSinFirmar) throws ErrorFirmaException
    {
        try
        {
        	byte[] textoFirmadoB64 = com.zaldevik.core.security.firma.util.Base64.base64ANormal(textoFirmado);
        	
        	ByteArrayInputStream bais = new ByteArrayInputStream(textoFirmadoB64);
            // create a ContentInfoStream object from the input stream
            ContentInfoStream cis = new ContentInfoStream( bais );


            // allocate the algorithm IDs of the digest algorithms used
            AlgorithmID[] algIDs = { AlgorithmID.md5, AlgorithmID.sha};

            // create the SignedDataStream over the unsigned content
            SignedDataStream signed_data = new SignedDataStream( 
            new ByteArrayInputStream(textoSinFirmar.getBytes()),algIDs);

            signed_data.decode( cis.getContentInputStream());
            
            ASN1Object obj3 = signed_data.toASN1Object();
            for (int i = 0; i < obj3.countComponents(); i++) {
            	System.out.println(obj3.getComponentAt(i).toString());
			}
            
            // get all signer informations
            SignerInfo[] signer_infos = signed_data.getSignerInfos();

            // verify the signatures
            for(int i=0; i < signer_infos.length; ++i){ 
                signed_data.verify(i);
            }
        }catch (Exception e){
        	e.printStackTrace();
        	throw new ErrorFirmaException();
        }
    }
	
}
