// Stands in for IAIK-JCE (iaik.pkcs.pkcs7.IssuerAndSerialNumber): names the signer by its certificate.
package iaik.pkcs.pkcs7;

import java.security.cert.X509Certificate;

public class IssuerAndSerialNumber {

	final X509Certificate certificado;

	public IssuerAndSerialNumber(X509Certificate certificado) {
		this.certificado = certificado;
	}
}
