// Stands in for IAIK-JCE (iaik.security.rsa.RSAPrivateKey): RSA private key wrapping the JDK or BouncyCastle one.
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

public class RSAPrivateKey implements RSAPrivateCrtKey {

	private final RSAPrivateCrtKey clave;

	public RSAPrivateKey(RSAPrivateCrtKey clave) {
		this.clave = clave;
	}

	public BigInteger getModulus() {
		return clave.getModulus();
	}

	public BigInteger getPrivateExponent() {
		return clave.getPrivateExponent();
	}

	public BigInteger getPublicExponent() {
		return clave.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return clave.getPrimeP();
	}

	public BigInteger getPrimeQ() {
		return clave.getPrimeQ();
	}

	public BigInteger getPrimeExponentP() {
		return clave.getPrimeExponentP();
	}

	public BigInteger getPrimeExponentQ() {
		return clave.getPrimeExponentQ();
	}

	public BigInteger getCrtCoefficient() {
		return clave.getCrtCoefficient();
	}

	public String getAlgorithm() {
		return clave.getAlgorithm();
	}

	public String getFormat() {
		return clave.getFormat();
	}

	public byte[] getEncoded() {
		return clave.getEncoded();
	}
}
