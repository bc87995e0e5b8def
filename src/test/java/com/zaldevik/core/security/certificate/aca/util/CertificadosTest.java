/*
 * Feeds certificates from CertificadosPrueba through utilGenCert.ObtenerCertificadoGenerico and
 * checks what is extracted from each subject layout: the administrator, ABOGADO and legal-entity
 * forms. It also checks the codes TipoPoliticaACA gives for CN shapes and the exceptions for
 * subjects lacking E or OU.
 */
package com.zaldevik.core.security.certificate.aca.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.security.CertificadosPrueba;
import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinEException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOUException;
import com.zaldevik.core.security.certificate.util.GenDataCert;
import com.zaldevik.core.security.certificate.util.O;
import com.zaldevik.core.util.Util;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

class CertificadosTest {

	/**
	 * O is built as code / name / abbreviation, which the tests expect split into codigoRA,
	 * nombreRA and abreviaturaRA.
	 */
	private static final String O_COLEGIO = "O=2027 / Colegio de Abogados de Pruebas / CAP,C=ES";

	@Test
	void certificadoACA() throws Exception {
		// A CN of the form 'name / NIF (role)' is expected to give all three fields, and the role
		// also appears as getT_dn.
		X509Certificate cert = CertificadosPrueba.emitir("CN=GARCIA PEREZ JUAN / 10999888L (Adm.),"
				+ "E=juan@colegio.example,OU=Administrador," + O_COLEGIO, new BigInteger("abcde", 16));
		GenDataCert datos = utilGenCert.ObtenerCertificadoGenerico(cert);
		assertTrue(datos.esPoliticaACA());
		GenDataCertAdmin admin = new GenDataCertAdmin(datos);
		assertEquals("GARCIA PEREZ JUAN", admin.getNombre());
		assertEquals("10999888L", admin.getNif());
		assertEquals("(Adm.)", admin.getRol());
		assertEquals("2027", admin.getCodigoRA());
		assertEquals("Colegio de Abogados de Pruebas", admin.getNombreRA());
		assertEquals("CAP", admin.getAbreviaturaRA());
		// Serial 0xabcde has five hex digits, but the expected text has six: the whole bytes 0a bc
		// de.
		assertEquals("0abcde", admin.getNum_serieHx());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(cert.getNotAfter()), admin.getFecha_caducidad());
		assertEquals("(Adm.)", datos.getT_dn());
		assertEquals("10999888L-2027-(Adm.)", Util.ObtenerLoginUsuario(datos));
	}

	@Test
	void certificadoAbogado() throws Exception {
		// Name and NIF come from the 'NOMBRE ... - NIF ...' CN. The collegiate number is the part
		// of OU after '/'. The login role comes from T.
		GenDataCert datos = utilGenCert.ObtenerCertificadoGenerico(CertificadosPrueba.emitir(
				"CN=NOMBRE GARCIA PEREZ JUAN - NIF 12345678Z,T=ABOGADO,OU=Colegiado/1234,E=a@b.example,"
						+ "SERIALNUMBER=12345678Z," + O_COLEGIO, BigInteger.TEN));
		assertTrue(datos.esPoliticaPRA());
		assertEquals("GARCIA PEREZ JUAN", datos.getNombre());
		assertEquals("12345678Z", datos.getNIF());
		assertEquals("Colegio de Abogados de Pruebas", ((O) datos.getO_dn()).getNombre());
		assertEquals("1234", Util.ObtenerNumColegiado(datos));
		assertEquals("12345678Z-2027-ABOGADO", Util.ObtenerLoginUsuario(datos));
	}

	@Test
	void certificadoPersonaJuridica() throws Exception {
		// The CN holds company, CIF and role separated by '/'. The responsible person's name is
		// expected from GIVENNAME plus SURNAME, and the NIF from the numeric-OID attribute.
		GenDataCert datos = utilGenCert.ObtenerCertificadoGenerico(CertificadosPrueba.emitir(
				"CN=EMPRESA DE PRUEBAS SL/CIF B12345678/OPERADOR,T=OPERADOR,GIVENNAME=ANA,SURNAME=LOPEZ RUIZ,"
						+ "OU=Personas Juridicas,E=ana@empresa.example,1.3.6.1.4.1.18838.1.1=87654321X," + O_COLEGIO,
				BigInteger.valueOf(11)));
		assertTrue(datos.esPoliticaPersonaJuridica());
		GenDataCertPJ pj = new GenDataCertPJ(datos);
		assertEquals("EMPRESA DE PRUEBAS SL", pj.getNombreEmpresa());
		assertEquals("B12345678", pj.getCIF());
		assertEquals("OPERADOR", pj.getRol());
		assertEquals("2027", pj.getCodigoRA());
		assertEquals("ANA LOPEZ RUIZ", pj.obtenerNombreCompletoResponsable());
		assertEquals("87654321X", pj.obtenerNifResponsable());
	}

	@Test
	void subjectSinCampo() {
		String cn = "CN=NOMBRE GARCIA PEREZ JUAN - NIF 12345678Z,T=ABOGADO,SERIALNUMBER=12345678Z," + O_COLEGIO;
		// Each subject drops exactly one of E and OU, and the missing field decides the exception.
		assertThrows(DNSinEException.class, () -> utilGenCert.ObtenerCertificadoGenerico(
				CertificadosPrueba.emitir(cn + ",OU=Colegiado/1234", BigInteger.ONE)));
		assertThrows(DNSinOUException.class, () -> utilGenCert.ObtenerCertificadoGenerico(
				CertificadosPrueba.emitir(cn + ",E=a@b.example", BigInteger.ONE)));
	}

	@Test
	void politica() throws Exception {
		// Expected codes: the slash form gives 1. The 'NOMBRE - NIF' form gives 2 with
		// ADMINISTRATIVO and 3 with Abogado. The company form with a third argument gives 4. A
		// bare name is rejected.
		assertEquals("1", TipoPoliticaACA.obtenerPolitica("GARCIA PEREZ JUAN / 10999888L (Adm.)", "", ""));
		assertEquals("2", TipoPoliticaACA.obtenerPolitica("NOMBRE GARCIA JUAN - NIF 1Z", "ADMINISTRATIVO", ""));
		assertEquals("3", TipoPoliticaACA.obtenerPolitica("NOMBRE GARCIA JUAN - NIF 1Z", "Abogado", ""));
		assertEquals("4", TipoPoliticaACA.obtenerPolitica("EMPRESA SL/CIF B1/OPERADOR", "OPERADOR", "1Z"));
		assertThrows(CNException.class, () -> TipoPoliticaACA.obtenerPolitica("JUAN GARCIA", "", ""));
	}
}
