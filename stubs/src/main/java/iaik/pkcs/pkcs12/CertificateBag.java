// Stands in for IAIK-JCE (iaik.pkcs.pkcs12.CertificateBag): one certificate of a PKCS#12 file.
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

public class CertificateBag {

	private final X509Certificate certificado;

	CertificateBag(X509Certificate certificado) {
		this.certificado = certificado;
	}

	public static X509Certificate[] getCertificates(CertificateBag[] bolsas) {
		X509Certificate[] certificados = new X509Certificate[bolsas.length];
		for (int i = 0; i < bolsas.length; i++)
			certificados[i] = bolsas[i].certificado;
		return certificados;
	}
}
