// Stands in for IAIK iSaSiLk (iaik.security.ssl.SSLClientContext), shipped beside IAIK-JCE: the program does not use the context (it opens the socket with SSLSocketFactory.getDefault()).
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SSLClientContext {

	public SSLClientContext() {
	}

	/** Sin efecto: el socket SSL del programa no toma sus credenciales de este contexto. */
	public void addClientCredentials(X509Certificate[] cadena, PrivateKey clave) {
	}
}
