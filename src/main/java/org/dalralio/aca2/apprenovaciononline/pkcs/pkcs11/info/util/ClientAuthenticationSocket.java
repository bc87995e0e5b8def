package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.security.ssl.SSLClientContext;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.dalralio.aca2.apprenovaciononline.sis.firma.util.PrivateKeyAndChain;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoAutorizadoException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.CertificadoNoEncontradoExcpetion;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ProblemasAccesoAlmacenClavesException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.accesoHttpsKO;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.keyStoreKOException;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.urlFormatoKOException;

/**
 * Creacion de conexion SSL con autenticacion de cliente mediante tarjeta.
 * 
 */
public class ClientAuthenticationSocket {
	
	/**
	 * This is the port used when an https URL names none.
	 */
	private final int DEFAULT_PORT_SSL = 443;
	private static final String HTTPS = "HTTPS://";
	private static final String HTTP = "HTTP://";
	private static final String PWD_TRUSTED_STORE_DEFAULT="changeit";
	private static final String TRUSTED_STORE_DEFAULT="myACA.keystore";

	/**
	 * Almacén de claves del token. Se recoge al realizar la autenticación.
	 */
	protected KeyStore pkcs11ClientKeystore_ = null;
	
	/**
	 * HostName del servidor que solicita la autenticación de cliente.
	 */
	protected String hostName_ = "";
	
	/**
	 * Fichero pedido en la petición al servidor.
	 */
	protected String file_ = "";
	
	/** 
	 * Puerto de acceso seguro al servidor remoto */
	protected int port_ = 0;
	
	/**
	 * Truststore path set by the constructor and passed to PrivateKeyAndChain together with the
	 * token keystore.
	 */
	String keystorePath = "";
	
	/**
	 * Socket SSL.
	 */
	protected SSLSocket sslSocket_;
	/**
	 * Constructor. Incluye las propiedades de la url a la que se desea acceder.
	 * 
	 * @param hostName
	 * @param port
	 * @param file
	 */
	public ClientAuthenticationSocket(String hostName, int port, String file){
		// The values are used unparsed. file_ goes straight into the request line, for example
		// "/path".
		hostName_=hostName;
		port_=port;
		file_=file;
		// Every new instance resets the JVM-wide truststore properties.
		this.keystorePath = establecerCertificadosConfianza(); 
	}
	
	/**
	 * Constructor. Incluye las propiedades de la url a la que se desea acceder.
	 * 
	 * @param url
	 * @throws urlFormatoKOException 
	 */
	public ClientAuthenticationSocket(String url) throws urlFormatoKOException{
		// Trimming keeps surrounding spaces out of the prefix check and out of the host and file.
		parseUrl(url.trim());
		System.out.println("HOST:" + this.hostName_ + "    PUERTO: " + this.port_ + "   FICHERO: " + this.file_);
		this.keystorePath = establecerCertificadosConfianza(); 
	}
	
	
	/**
	 * Indica si se trata de una Url https.
	 * 
	 * @param urlFichero
	 * @return
	 * @throws urlFormatoKOException 
	 */
	public static boolean esUrlSegura(String urlFichero) throws urlFormatoKOException{
		// The prefix check ignores case. Any scheme other than http or https throws
		// urlFormatoKOException.
		if (urlFichero.toUpperCase().startsWith(HTTPS))
			return true;
		if (urlFichero.toUpperCase().startsWith(HTTP))
			return false;
		
		throw new urlFormatoKOException();
	}
	
	/**
	 * Obtiene la url sin el protocolo
	 * @param url
	 * @throws urlFormatoKOException
	 */
	private void parseUrl(String url) throws NumberFormatException, urlFormatoKOException{
		// Plain http URLs are rejected here, even though esUrlSegura accepts them.
		if (esUrlSegura(url)){
		
			String aux=url.substring(HTTPS.length());
			StringTokenizer st = new StringTokenizer(aux, ":");
			/*si no tiene puerto*/
			if (st.countTokens()==1){
				this.port_=DEFAULT_PORT_SSL;	
				st = new StringTokenizer(aux, "/");
				this.hostName_=st.nextToken();
				this.file_=aux.substring(this.hostName_.length());
			}
			else{
				this.hostName_=st.nextToken();
				aux=st.nextToken();
				st = new StringTokenizer(aux, "/");
				this.port_ = Integer.parseInt(st.nextToken());
				this.file_=aux.substring(Integer.toString(this.port_).length());
			}
		}
		else	
			throw new urlFormatoKOException();
	}
	
	
	/**
	 * Realiza la autenticación (usando el certificado del almacén hardware del usuario) y obtiene el contenido solicitado.
	 * Usa la url pasada como parámetro en el constructor.
	 * 
	 * @param numeroSerieCert Numero de serie del certificado usado en la autenticación.
	 * @param pinTarjeta Pin de la tarjeta
	 * 
	 * @return contenido del objeto solicitado por la url pasada al constructor.
	 * @throws accesoHttpsKO
	 */
	public byte[] obtenerContenidoHttps(String numeroSerieCert, String pinTarjeta) throws 
				accesoHttpsKO, ProblemasAccesoAlmacenClavesException, PinIncorrectException, PinBloqueadoException, CertificadoNoAutorizadoException 
	{	   
		PrivateKeyAndChain x509CertificateChainAnKey = null;
		
		try {
			// Key-store, I/O and certificate lookup failures all become
			// ProblemasAccesoAlmacenClavesException. The PIN and authorisation exceptions pass
			// through unchanged.
			x509CertificateChainAnKey = obtenerCertificadoCliente(numeroSerieCert,pinTarjeta);
		} catch (GeneralSecurityException e) 
		{
			e.printStackTrace();
			throw new ProblemasAccesoAlmacenClavesException();
		} catch (IOException e) 
		{
			e.printStackTrace();
			throw new ProblemasAccesoAlmacenClavesException();
		} catch (keyStoreKOException e) 
		{
			e.printStackTrace();
			throw new ProblemasAccesoAlmacenClavesException();
		} catch (CertificadoNoEncontradoExcpetion e) 
		{
			e.printStackTrace();
			throw new ProblemasAccesoAlmacenClavesException();
		}
		
		try 
		{
			// Socket and handshake failures are wrapped in accesoHttpsKO with the cause's text.
			createSocket(x509CertificateChainAnKey);
			return connectAndGet();
		} catch (GeneralSecurityException e) 
		{
			e.printStackTrace();
			throw new accesoHttpsKO(e.toString());
		}catch (IOException e) 
		{
			e.printStackTrace();
			throw new accesoHttpsKO(e.toString());
		}
	}
	
	public byte[] obtenerContenidoHttps(PrivateKeyAndChain x509CertificateChainAnKey) throws 
		accesoHttpsKO, ProblemasAccesoAlmacenClavesException, PinIncorrectException, PinBloqueadoException, CertificadoNoAutorizadoException 
	{	   
		try 
		{
			// The chain may be null. createSocket then adds no client credentials.
			createSocket(x509CertificateChainAnKey);
			return connectAndGet();
		} catch (GeneralSecurityException e) 
		{
			e.printStackTrace();
			throw new accesoHttpsKO(e.toString());
		}catch (IOException e) 
		{
			e.printStackTrace();
			throw new accesoHttpsKO(e.toString());
		}
	}
	
	private PrivateKeyAndChain obtenerCertificadoCliente(String numeroSerieCert, String pinTarjeta) throws GeneralSecurityException, 
		IOException, keyStoreKOException, CertificadoNoEncontradoExcpetion, ProblemasAccesoAlmacenClavesException, PinIncorrectException, PinBloqueadoException, CertificadoNoAutorizadoException 
	{
		
		
		/*Abrir almacén de claves*/
		try 
		{
			getKeyStore(pinTarjeta);
		} catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println(e.toString());
			// The PIN errors are recognised only by text in the exception, so they depend on the
			// provider's message wording. PIN_INCORRECT is checked first, and any other failure
			// becomes ProblemasAccesoAlmacenClavesException.
			if(e.toString().indexOf("PIN_INCORRECT")>=0)
				throw new PinIncorrectException();
			else if(e.toString().indexOf("PIN_LOCKED")>=0)
				throw new PinBloqueadoException();
			else
				throw new ProblemasAccesoAlmacenClavesException();
		}
		
		
		/*obtencion clave y cadena de certificación*/
		PrivateKeyAndChain privateKeyAndChain = new PrivateKeyAndChain(this.pkcs11ClientKeystore_, this.keystorePath);
		// This must run after the token keystore is loaded, because PrivateKeyAndChain reads
		// pkcs11ClientKeystore_.
		privateKeyAndChain.obtenerKeyAndChain(numeroSerieCert);
		return privateKeyAndChain;
	}
	

	/**
	 * Abre la TarjetaAlmacen y devuelve el objeto KeyStore del almacén de la tarjeta.
	 * 
	 * @param pin
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws keyStoreKOException
	 */
	public void getKeyStore(String pin) throws GeneralSecurityException, IOException, keyStoreKOException {
		   
		// obtain an instance of the pkcs#11 keystore.
        KeyStore tokenKeyStore = KeyStore.getInstance("PKCS11KeyStore");
		
		if (tokenKeyStore == null){
			System.out.println("Error de acceso al almacen. Asegurese de que el proveedor est\ufffd correctamente instalado y configurado");
			throw new keyStoreKOException();
		}
		
		
		// load the keystore with the pin
		tokenKeyStore.load(null, pin.toCharArray());
        
		// This is assigned only after load succeeds, so a failed load keeps the previous value.
		pkcs11ClientKeystore_ = tokenKeyStore;
    }
	
	
	
	/***
	 * Crea el socket SSL.
	 * 
	 * Añade al contexto SSL las credenciales de cliente, si se indican,
	 * y usa hostName_ y port_ para la conexion.
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	public void createSocket(PrivateKeyAndChain certificateChainAnKey) throws GeneralSecurityException, IOException	{
		
		SSLClientContext context = new iaik.security.ssl.SSLClientContext(); // sslContext instance

        // With null credentials, the context is left without client credentials.
        if (certificateChainAnKey!=null)
        	context.addClientCredentials(certificateChainAnKey.getCadena(), certificateChainAnKey.getClavePrivada());
        

        // create the socket factory
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        // create an SSL socket connected to the server
        sslSocket_= (SSLSocket) factory.createSocket(hostName_, port_);
	}

	public static byte[] obtenerBytes(InputStream responseBodyStream) throws IOException
	{
		
		InputStream in = new BufferedInputStream(responseBodyStream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[8192];
		int bytesLeidos=0;
	    try
		{
	    // read returns -1 only at end of stream. Each chunk of up to 8192 bytes is appended in
	    // order.
	    while ((bytesLeidos=in.read(buffer,0, buffer.length)) != -1)			
		{
	    	baos.write(buffer, 0, bytesLeidos);
	    }
		} 
	    catch (java.io.EOFException e) 
	    {
			// An EOFException also ends the read, and the bytes gathered so far are still
			// returned.
			System.out.println("FICHERO LEIDO");
			
		}catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	    
		baos.flush();
		baos.close();
		return baos.toByteArray();
	}
	
	public byte[] connectAndGet() throws GeneralSecurityException, IOException{
		
        // start handshake
        System.out.println("##########  doing handshake...  ");
        // createSocket must run first, or sslSocket_ is null.
        sslSocket_.startHandshake();
        System.out.println("startHandshake doing");
		
		// file_ is sent as-is after "GET ", with no HTTP version. The two CRLFs end the request
		// line and add the blank line that closes the request.
		String request = "GET " + file_;

		System.out.println("sending request \"");
		System.out.println(request);
		
		PrintWriter out =new PrintWriter(new BufferedWriter(new OutputStreamWriter(sslSocket_.getOutputStream())));

		char[] CRLF = {'\r', '\n'};
		out.print(request);
		out.print(CRLF);
		out.print(CRLF);
		out.flush();
		System.out.println("finished");
	    
	    if (out.checkError())	        
			System.out.println("SSLSocketClient: java.io.PrintWriter error");
	     
		System.out.println("reading response");                       
		System.out.println("______________Obtenemos el string del BufferedReader  ____________________________________________________");
	     InputStream responseBodyStream = sslSocket_.getInputStream();	

	     // The response is read until the server closes the stream, so the returned bytes are
	     // everything the server sent.
	     byte[] contenidoHttps = obtenerBytes(responseBodyStream);

		
		out.close();
		responseBodyStream.close();
		// The socket is closed here, so each createSocket call supports only one connectAndGet.
		sslSocket_.close();
		return contenidoHttps;
	}
	
	/**
	 * Devuelve el nombre del Host
	 * @return the hostName_
	 */
	public String getHostName_() {
		return hostName_;
	}

	/**
	 * Metodo auxiliar para el establecimiento del servidor al
	 * que conectar.
	 * @param hostName_ the hostName_ to set
	 */
	public void setHostName_(String hostName_) {
		this.hostName_ = hostName_;
	}

	/**
	 * Devuelve el puerto
	 * @return the port_
	 */
	public int getPort_() {
		return port_;
	}

	/**
	 * Metodo auxiliar para el establecimiento del puerto
	 * al que conectar.
	 * @param port_ the port_ to set
	 */
	public void setPort_(int port_) {
		this.port_ = port_;
	}

	/**
	 * Devuelve el fichero
	 * @return the file_
	 */
	public String getFile_() {
		return file_;
	}

	/**
	 * Metodo auxiliar para el establecimiento
	 * del fichero al que pedir a un repositorio.
	 * @param file_ the file_ to set
	 */
	public void setFile_(String file_) {
		this.file_ = file_;
	}
	
    /**
     * Establecer el truststore a partir del ubicado en java_home/lib/ext/myACA.keystore
     */
	public static String establecerCertificadosConfianza(){
		
		String javaHomeDirectory = System.getProperty("java.home");
		String fileSeparator = System.getProperty("file.separator");
		String keystoreDirectorio=javaHomeDirectory + fileSeparator + "lib" + fileSeparator + "ext" + fileSeparator + TRUSTED_STORE_DEFAULT;
		System.out.println("KEYSTOREDIRECTORIO: " + keystoreDirectorio);
		// These are JVM-wide system properties, so they affect every later SSL connection in the
		// process. They also switch on SSL debug output. Example: java.home "/opt/jre" gives
		// "/opt/jre/lib/ext/myACA.keystore".
		System.setProperty ("javax.net.ssl.trustStore", keystoreDirectorio);
		System.setProperty ("javax.net.ssl.trustStorePassword", PWD_TRUSTED_STORE_DEFAULT);
		System.setProperty("javax.net.debug","ssl");

		return keystoreDirectorio;
    }
	
	public static String establecerCertificadosConfianza(String almacen, String pwd){
		
		String javaHomeDirectory = System.getProperty("java.home");
		String fileSeparator = System.getProperty("file.separator");
		// The store name is resolved under java.home/lib/ext, as in the no-argument version.
		String keystoreDirectorio=javaHomeDirectory + fileSeparator + "lib" + fileSeparator + "ext" + fileSeparator + almacen;
		System.setProperty ("javax.net.ssl.trustStore", keystoreDirectorio);
		System.setProperty ("javax.net.ssl.trustStorePassword", pwd);
		System.setProperty("javax.net.debug","ssl");

		return keystoreDirectorio;
    }
	
	/**
	 * Codifica char[] a byte[] (good enough)
	 * 
	 * @param chars
	 * @return
	 */
	private byte[] getBytes(char[] chars) {
		Charset cs = Charset.forName("UTF-8");
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();
		ByteBuffer bb = cs.encode(cb);

		return bb.array();

	}

	/**
	 * Decodifica byte[] a char[] (good enough)
	 * 
	 * @param bytes
	 * @return
	 */
	private char[] getChars(byte[] bytes) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();
		CharBuffer cb = cs.decode(bb);

		return cb.array();

	}

	
	
}
