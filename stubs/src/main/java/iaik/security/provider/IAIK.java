// Stands in for IAIK-JCE (iaik.security.provider.IAIK): "IAIK" provider with an X.509 CertificateFactory that returns iaik certificates.
package iaik.security.provider;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IAIK extends Provider {

	public IAIK() {
		super("IAIK", 1.0, "Sustituto de IAIK-JCE: CertificateFactory X.509 con certificados iaik.x509");
		putService(new Service(this, "CertificateFactory", "X.509", IAIK.class.getName(), null, null) {
			public Object newInstance(Object parametro) {
				return new Fabrica();
			}
		});
	}

	/** Registra el proveedor (una sola vez), el primero o el último. */
	public static void addAsProvider(boolean primero) {
		if (Security.getProvider("IAIK") == null) {
			if (primero)
				Security.insertProviderAt(new IAIK(), 1);
			else
				Security.addProvider(new IAIK());
		}
	}

	/** Registra el proveedor (una sola vez) detrás del primero, como IAIK en el JDK 1.4. */
	public static void addAsJDK14Provider() {
		if (Security.getProvider("IAIK") == null)
			Security.insertProviderAt(new IAIK(), 2);
	}

	/** Lee con la fábrica del proveedor SUN y envuelve cada certificado. */
	private static class Fabrica extends CertificateFactorySpi {

		private static CertificateFactory sun() throws CertificateException {
			try {
				return CertificateFactory.getInstance("X.509", "SUN");
			} catch (NoSuchProviderException e) {
				throw new CertificateException(e.toString());
			}
		}

		public Certificate engineGenerateCertificate(InputStream is) throws CertificateException {
			return new iaik.x509.X509Certificate(sun().generateCertificate(is).getEncoded());
		}

		public Collection<? extends Certificate> engineGenerateCertificates(InputStream is) throws CertificateException {
			List<Certificate> certificados = new ArrayList<Certificate>();
			for (Certificate c : sun().generateCertificates(is))
				certificados.add(new iaik.x509.X509Certificate(c.getEncoded()));
			return certificados;
		}

		public CRL engineGenerateCRL(InputStream is) throws CRLException {
			try {
				return sun().generateCRL(is);
			} catch (CertificateException e) {
				throw new CRLException(e.toString());
			}
		}

		public Collection<? extends CRL> engineGenerateCRLs(InputStream is) throws CRLException {
			try {
				return sun().generateCRLs(is);
			} catch (CertificateException e) {
				throw new CRLException(e.toString());
			}
		}
	}
}
