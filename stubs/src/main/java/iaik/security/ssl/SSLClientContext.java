// Sustituye a IAIK iSaSiLk (iaik.security.ssl.SSLClientContext), que viaja con IAIK-JCE: el programa no usa el contexto (abre el socket con SSLSocketFactory.getDefault()).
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
