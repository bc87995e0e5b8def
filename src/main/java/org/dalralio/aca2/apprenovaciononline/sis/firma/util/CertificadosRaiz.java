/*
 * Loads every X.509 certificate from a JKS keystore file into a list and keeps one shared
 * instance. getInstance reuses that instance while the same path is requested and rebuilds it when
 * the path changes, so callers using different paths replace each other's instance.
 */
package org.dalralio.aca2.apprenovaciononline.sis.firma.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Certificados raíz de confianza del almacén indicado (JKS, clave "changeit").
 */
public class CertificadosRaiz {

	private static CertificadosRaiz instancia = null;

	private String keystorePath;
	private List<X509Certificate> certificados = new ArrayList<X509Certificate>();

	private CertificadosRaiz(String keystorePath) {
		this.keystorePath = keystorePath;
		InputStream in = null;
		try {
			in = new FileInputStream(keystorePath);
			KeyStore almacen = KeyStore.getInstance("JKS");
			almacen.load(in, "changeit".toCharArray());
			for (Enumeration<String> alias = almacen.aliases(); alias.hasMoreElements();) {
				Certificate certificado = almacen.getCertificate(alias.nextElement());
				if (certificado instanceof X509Certificate) {
					certificados.add((X509Certificate) certificado);
				}
			}
		} catch (Exception e) {
			System.out.println("No se pueden leer los certificados raiz de " + keystorePath + ": " + e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}

	public static synchronized CertificadosRaiz getInstance(String keystorePath) {
		if (instancia == null || !keystorePath.equals(instancia.keystorePath)) {
			instancia = new CertificadosRaiz(keystorePath);
		}
		return instancia;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<X509Certificate> getCertificados() {
		return certificados;
	}
}
