// Stands in for IAIK-JCE (iaik.utils.Util): certificate chain conversion and ordering.
package iaik.utils;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import iaik.x509.X509Certificate;

public class Util {

	public static X509Certificate[] convertCertificateChain(Certificate[] certificados) throws CertificateException {
		X509Certificate[] iaik = new X509Certificate[certificados.length];
		for (int i = 0; i < certificados.length; i++)
			iaik[i] = certificados[i] instanceof X509Certificate ? (X509Certificate) certificados[i]
					: new X509Certificate(certificados[i].getEncoded());
		return iaik;
	}

	/** Ordena la cadena desde el certificado del usuario hasta la raíz (al revés si reverse). */
	public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certificados, boolean reverse) {
		X509Certificate actual = null;
		for (X509Certificate c : certificados) {
			boolean emisor = false;
			for (X509Certificate otro : certificados)
				emisor |= otro != c && otro.getIssuerX500Principal().equals(c.getSubjectX500Principal());
			if (!emisor)
				actual = c;
		}
		List<X509Certificate> cadena = new ArrayList<X509Certificate>();
		while (actual != null && !cadena.contains(actual)) {
			cadena.add(actual);
			X509Certificate siguiente = null;
			for (X509Certificate c : certificados)
				if (c != actual && c.getSubjectX500Principal().equals(actual.getIssuerX500Principal()))
					siguiente = c;
			actual = siguiente;
		}
		if (reverse)
			Collections.reverse(cadena);
		return cadena.toArray(new X509Certificate[cadena.size()]);
	}
}
