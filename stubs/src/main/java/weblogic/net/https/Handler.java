// Stand-in for WebLogic Server's https URL handler (java.protocol.handler.pkgs=weblogic.net): https URLs open a weblogic.net.http.HttpsURLConnection.
package weblogic.net.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import weblogic.net.http.HttpsURLConnection;

public class Handler extends URLStreamHandler {

	protected URLConnection openConnection(URL url) throws IOException {
		return new HttpsURLConnection(url);
	}

	protected int getDefaultPort() {
		return 443;
	}
}
