// Stands in for the Axis client of the CRL-query service (serPubCR.soapservices.dit.SerPubCRSoapBindingStub): does the query locally.
package serPubCR.soapservices.dit;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org.apache.axis.AxisFault;

/**
 * Consulta de CRL: descarga cada CRL y busca en ella el n&uacute;mero de serie.
 */
public class SerPubCRSoapBindingStub extends org.apache.axis.client.Stub {

	private static final int TIEMPO_ESPERA = 10000;

	public SerPubCRSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	/**
	 * @param numSerieHex n&uacute;mero de serie del certificado en hexadecimal
	 * @param urlsCrl URL de las CRL (las de fichero sin el sufijo "?&lt;milisegundos&gt;")
	 * @return true si el n&uacute;mero no est&aacute; en ninguna de las CRL
	 * @throws RemoteException si una CRL no se puede descargar o leer
	 */
	public boolean consultaCRL(String numSerieHex, String[] urlsCrl) throws RemoteException {
		BigInteger numSerie = new BigInteger(numSerieHex.replace(" ", ""), 16);
		for (int i = 0; i < urlsCrl.length; i++) {
			String url = urlsCrl[i];
			if (url.startsWith("file:") && url.indexOf('?') != -1) url = url.substring(0, url.indexOf('?'));
			try {
				URLConnection con = new URL(url).openConnection();
				con.setConnectTimeout(TIEMPO_ESPERA);
				con.setReadTimeout(TIEMPO_ESPERA);
				InputStream in = con.getInputStream();
				try {
					X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
					if (crl.getRevokedCertificate(numSerie) != null) return false;
				} finally {
					in.close();
				}
			} catch (Exception e) {
				throw AxisFault.makeFault(e);
			}
		}
		return true;
	}
}
