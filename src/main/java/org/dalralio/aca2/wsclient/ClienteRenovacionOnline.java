/*
 * Sends form-encoded POST requests to the renewal service and turns its XML answers into domain
 * objects. Every public operation goes through llamar, which encodes the name/value pairs, posts
 * them to the endpoint read in the constructor, rejects non-200 statuses and <error> roots, and
 * returns the root element. descargarConfiguracion walks that element with hijos, texto and
 * version to fill a Configuracion, while the renewal calls return the root's trimmed text.
 * Timeouts become TimeOutWsException and service refusals ErroresWsException.
 */
package org.dalralio.aca2.wsclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.dalralio.aca2.apprenovaciononline.erroresws.ErroresWsException;
import org.dalralio.aca2.apprenovaciononline.erroresws.TimeOutWsException;
import org.dalralio.aca2.apprenovaciononline.exceptions.DescargaConfiguracionException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCenso;
import org.dalralio.aca2.pojos.Parametro;
import org.dalralio.aca2.pojos.Parametros;
import org.dalralio.aca2.pojos.Politica;
import org.dalralio.aca2.pojos.Ra;
import org.dalralio.aca2.pojos.Ras;
import org.dalralio.aca2.pojos.TarjetaAdmitida;
import org.dalralio.aca2.pojos.Textos;
import org.dalralio.aca2.pojos.Version;
import org.dalralio.aca2.util.LoggerRenovacion;
import org.dalralio.aca2.util.UtilEntorno;
import org.dalralio.aca2.util.UtilProperties;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Cliente del servicio de renovación.
 *
 * Cada llamada es un POST HTTPS a [url.endpoint]/[operación] con los parámetros en
 * application/x-www-form-urlencoded (UTF-8). La respuesta es un documento XML; si su raíz es
 * &lt;error&gt;clave&lt;/error&gt;, el servicio rechaza la petición y la clave es la del texto que se muestra.
 */
public class ClienteRenovacionOnline {

	private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	/**
	 * Values are in milliseconds, as HttpURLConnection expects; exceeding either raises
	 * SocketTimeoutException inside llamar.
	 */
	private static final int TIEMPO_CONEXION = 15000;
	private static final int TIEMPO_LECTURA = 60000;

	/**
	 * Fixed when the client is built, so a later change to the property does not reach an existing
	 * instance.
	 */
	private String endpoint;

	public ClienteRenovacionOnline(TrazasSingleton trazas) {
		endpoint = new UtilEntorno(new UtilProperties(trazas)).getURLEndPointDescarga();
	}

	/** Descarga la configuración: respuesta &lt;configuracion&gt;. */
	public Configuracion descargarConfiguracion(TrazasSingleton trazas) throws DescargaConfiguracionException, ErroresWsException, TimeOutWsException, IOException {
		try {
			return leerConfiguracion(llamar("descargarConfiguracion", trazas));
		} catch (SAXException e) {
			throw new DescargaConfiguracionException(e.toString());
		} catch (RuntimeException e) {
			throw new DescargaConfiguracionException(e.toString());
		}
	}

	/** Datos del censo del colegiado: respuesta &lt;datosCenso&gt;; vacía (null) si no hay que comprobarlos. */
	public DatosCenso checkDatosCento(String numDocumento, String codigoColegio, String certificado, String firmaDatos, TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		Element raiz = llamar("checkDatosCento", trazas, "numDocumento", numDocumento, "codigoColegio", codigoColegio, "certificado", certificado, "firmaDatos", firmaDatos);
		// getElementsByTagName searches all descendants, so a <nombre> at any depth counts;
		// without one the method returns null, and any other missing field is null through texto.
		if (hijos(raiz, "nombre").getLength() == 0) {
			return null;
		}
		DatosCenso datosCenso = new DatosCenso();
		datosCenso.setApellido1(texto(raiz, "apellido1"));
		datosCenso.setApellido2(texto(raiz, "apellido2"));
		datosCenso.setNombre(texto(raiz, "nombre"));
		datosCenso.setNumColegiado(texto(raiz, "numColegiado"));
		return datosCenso;
	}

	/** Renueva manteniendo las claves: respuesta &lt;certificado&gt; con el certificado nuevo en PEM. */
	public String renovarCertificadoSinClaves(String certificado, String firmaDatos, TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		// The root's text is used whatever the element is named, trimmed so whitespace around the
		// PEM inside the XML is dropped.
		return llamar("renovarCertificadoSinClaves", trazas, "certificado", certificado, "firmaDatos", firmaDatos).getTextContent().trim();
	}

	/** Renueva con claves nuevas a partir del PKCS#10: respuesta &lt;certificado&gt;. */
	public String renovarCertificadoConClaves(String certificado, String pkcs10, String firmaDatos, TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		return llamar("renovarCertificadoConClaves", trazas, "certificado", certificado, "pkcs10", pkcs10, "firmaDatos", firmaDatos).getTextContent().trim();
	}

	/** Renueva manteniendo las claves con el PKCS#10: respuesta &lt;certificado&gt;. */
	public String renovarCertificadoSinClaves2(String certificado, String pkcs10, String firmaDatos, TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		return llamar("renovarCertificadoSinClaves2", trazas, "certificado", certificado, "pkcs10", pkcs10, "firmaDatos", firmaDatos).getTextContent().trim();
	}

	/** Comunica el fin de la renovación: respuesta &lt;ok/&gt;. */
	public void FinalizarRenovacion(String certificado, int estado, String firmaDatos, TrazasSingleton trazas) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		// The answer is discarded, so only exceptions from llamar report a failure; estado travels
		// as decimal text, so 3 becomes "3".
		llamar("FinalizarRenovacion", trazas, "certificado", certificado, "estado", String.valueOf(estado), "firmaDatos", firmaDatos);
	}

	/**
	 * parametros must alternate name and value; an odd count fails with
	 * ArrayIndexOutOfBoundsException when reading i + 1.
	 */
	private Element llamar(String operacion, TrazasSingleton trazas, String... parametros) throws ErroresWsException, TimeOutWsException, IOException, SAXException {
		StringBuilder cuerpo = new StringBuilder();
		for (int i = 0; i < parametros.length; i += 2) {
			if (cuerpo.length() > 0) cuerpo.append('&');
			// Names are appended raw and only values are URL-encoded; ("numDocumento", "12 A",
			// "codigoColegio", null) gives numDocumento=12+A&codigoColegio=.
			cuerpo.append(parametros[i]).append('=').append(URLEncoder.encode(parametros[i + 1] == null ? "" : parametros[i + 1], "UTF-8"));
		}
		trazas.trazaInfo(ClienteRenovacionOnline.class.getName(), "Llamada " + operacion + " a " + endpoint);
		HttpURLConnection conexion = (HttpURLConnection) new URL(endpoint + "/" + operacion).openConnection();
		try {
			conexion.setConnectTimeout(TIEMPO_CONEXION);
			conexion.setReadTimeout(TIEMPO_LECTURA);
			conexion.setDoOutput(true);
			conexion.setRequestMethod("POST");
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conexion.getOutputStream();
			out.write(cuerpo.toString().getBytes("UTF-8"));
			// The body must be written and the stream closed before getResponseCode, which
			// completes the request and reads the status.
			out.close();
			// Any status but 200, including other 2xx codes, becomes a plain IOException without
			// reading the error body.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Respuesta HTTP " + conexion.getResponseCode() + " de " + operacion);
			}
			byte[] respuesta = leer(conexion.getInputStream());
			// A malformed body reaches the caller as SAXException.
			Element raiz = parsear(respuesta);
			// The trimmed key is logged to log4j and becomes the exception message.
			if ("error".equals(raiz.getNodeName())) {
				logger.error(operacion + " rechazada: " + raiz.getTextContent().trim());
				throw new ErroresWsException(raiz.getTextContent().trim());
			}
			return raiz;
		} catch (SocketTimeoutException e) {
			trazas.trazaError(ClienteRenovacionOnline.class.getName(), "Tiempo agotado en " + operacion + ": " + e.getMessage());
			throw new TimeOutWsException(e.getMessage());
		} finally {
			// Runs on every path, including non-200 and <error> answers.
			conexion.disconnect();
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1, since read never returns 0 for a non-empty
	 * buffer; the stream is closed only when reading ends normally.
	 */
	private static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static Element parsear(byte[] xml) throws SAXException, IOException {
		try {
			DocumentBuilderFactory factoria = DocumentBuilderFactory.newInstance();
			// Any document with a DOCTYPE declaration then fails to parse with SAXException, and
			// secure processing applies the JAXP processing limits.
			factoria.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factoria.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factoria.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (ParserConfigurationException e) {
			// setFeature or newDocumentBuilder can raise ParserConfigurationException; it is
			// rewrapped so callers handle one exception type.
			throw new SAXException(e);
		}
	}

	/**
	 * Matches elements at any depth in document order, not just direct children.
	 */
	private static NodeList hijos(Element padre, String nombre) {
		return padre.getElementsByTagName(nombre);
	}

	/**
	 * Takes the first match, trimmed, or null if none; for <a><b> x </b><b>y</b></a> it gives "x".
	 */
	private static String texto(Element padre, String nombre) {
		NodeList lista = hijos(padre, nombre);
		return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
	}

	/**
	 * Only the id attribute is kept; an element without it yields an empty id, while a missing
	 * element yields null.
	 */
	private static Version version(Element raiz, String nombre) {
		NodeList lista = hijos(raiz, nombre);
		if (lista.getLength() == 0) return null;
		Version version = new Version();
		version.setId(((Element) lista.item(0)).getAttribute("id"));
		return version;
	}

	/**
	 * Lee el fichero de configuración:
	 * &lt;configuracion&gt; con &lt;versionApp id&gt;, &lt;versionComApp id&gt;, &lt;urlDownloadApp id&gt;, &lt;urlCondicionesApp id&gt; (opcional),
	 * &lt;drivers&gt;&lt;driver so dll&gt;, &lt;textos&gt;&lt;texto idioma clave&gt;texto, &lt;politicas&gt;&lt;politica nombre oid tipoRenovacion san diasRenovar dn&gt;,
	 * &lt;parametros&gt;&lt;parametro id value&gt;, &lt;ras&gt;&lt;ra id codigo descripcion abreviatura&gt; y &lt;tarjetasAdmitidas&gt;&lt;tarjeta fabricante modelo&gt;.
	 */
	private static Configuracion leerConfiguracion(Element raiz) throws DescargaConfiguracionException {
		// A well-formed answer with another root, such as <ok/>, is refused here.
		if (!"configuracion".equals(raiz.getNodeName())) {
			throw new DescargaConfiguracionException("No es un fichero de configuracion: " + raiz.getNodeName());
		}
		Configuracion configuracion = new Configuracion();
		configuracion.setVersion(version(raiz, "version"));
		configuracion.setVersionApp(version(raiz, "versionApp"));
		configuracion.setVersionComApp(version(raiz, "versionComApp"));
		configuracion.setUrlDownloadApp(version(raiz, "urlDownloadApp"));
		configuracion.setUrlCondicionesApp(version(raiz, "urlCondicionesApp"));

		NodeList lista = hijos(raiz, "driver");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			// A later driver for the same so replaces the earlier one.
			configuracion.getDrivers().getDrivers().put(e.getAttribute("so"), e.getAttribute("dll"));
		}
		// Texts are grouped by language, creating each inner map on first use; content is kept
		// untrimmed, unlike texto, and a repeated idioma and clave keeps the last value.
		Textos textos = configuracion.getTextos();
		lista = hijos(raiz, "texto");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			if (!textos.getTextos().containsKey(e.getAttribute("idioma"))) {
				textos.getTextos().put(e.getAttribute("idioma"), new HashMap<String, String>());
			}
			textos.getTextos().get(e.getAttribute("idioma")).put(e.getAttribute("clave"), e.getTextContent());
		}
		lista = hijos(raiz, "politica");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			Politica politica = new Politica();
			politica.setNombre(e.getAttribute("nombre"));
			politica.setOidPolitica(e.getAttribute("oid"));
			politica.setTipoRenovacion(e.getAttribute("tipoRenovacion"));
			// san stays null when the attribute is absent, whereas other missing attributes become
			// empty strings.
			politica.setSan(e.hasAttribute("san") ? e.getAttribute("san") : null);
			// A missing or non-numeric value throws NumberFormatException; " 30 " parses as 30.
			politica.setDiasRenovar(Integer.parseInt(e.getAttribute("diasRenovar").trim()));
			politica.setDn(e.getAttribute("dn"));
			configuracion.getPoliticas().getPoliticas().add(politica);
		}
		// Parametros and Ras are replaced by fresh containers before filling, whereas drivers,
		// texts and policies go into the containers the new Configuracion already holds.
		configuracion.setParametros(new Parametros());
		lista = hijos(raiz, "parametro");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			Parametro parametro = new Parametro();
			parametro.setId(e.getAttribute("id"));
			parametro.setValue(e.getAttribute("value"));
			configuracion.getParametros().getParametros().add(parametro);
		}
		configuracion.setRas(new Ras());
		lista = hijos(raiz, "ra");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			Ra ra = new Ra();
			ra.setId(e.getAttribute("id"));
			ra.setCodigo(e.getAttribute("codigo"));
			ra.setDescripcion(e.getAttribute("descripcion"));
			ra.setAbreviatura(e.getAttribute("abreviatura"));
			configuracion.getRas().getRas().add(ra);
		}
		lista = hijos(raiz, "tarjeta");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			TarjetaAdmitida tarjeta = new TarjetaAdmitida();
			tarjeta.setFabricante(e.getAttribute("fabricante"));
			tarjeta.setModelo(e.getAttribute("modelo"));
			configuracion.admiteTarjeta(tarjeta);
		}
		return configuracion;
	}
}
