/*
 * Builds a renewed certificate subject (DN) from a user's previous subject. getNewSubject splits
 * the old subject on commas and reads attribute values through getValueElement. It takes the DN
 * template that Politicas holds for the requested policy and replaces its bracketed markers with
 * those values. It then works out the RA code, description and abbreviation from the RA attributes
 * or from O, looks the RA up in Ras by id or by description, and fills the RA markers from the
 * match or from the parsed parts. modificaSubject and obtenerSubjectName rebuild a subject as an
 * ordered name-to-value map, replace O with the description of the RA whose id heads the RA
 * attribute, and report whether O changed.
 */
package org.dalralio.aca2.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.ErrorRasKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.Politicas;
import org.dalralio.aca2.pojos.Ra;
import org.dalralio.aca2.pojos.Ras;
import org.apache.log4j.Logger;

/**
 * Clase de utilidad para el parseo de DN y creación del nuevo subject
 */
public class Util {
	/**
	 * Shared by every static method; validarRas writes each comparison to it at both debug and
	 * info level.
	 */
	private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	/**
	 * Created once when the class loads, under the directory given by the user.home system
	 * property plus a Windows-style subfolder; validarRas is the only method here that writes to
	 * it.
	 */
	static TrazasSingleton trazas = TrazasSingleton.getInstance(System
			.getProperty("user.home")
			+ "\\AppData\\Local", "ACA2RENOVACIONONLINE", null, 0,1);
	Configuracion configuracion;

	/**
	 * Crea un nuevo Subject a partir de los datos obtenidos en la petición
	 * realizada por el usuario.
	 *
	 * @param subject: Subject antiguo del usuario
	 * @param oidPolitica: Política a la cual habrá que ajustar su subject.
	 * @param politicas: Objeto donde se guardan las políticas parseadas del xml.
	 * @param ras: Objeto donde se guarda el contenido del xml de ras
	 * @return Devuelve el nuevo subject (incluyendo CN).
	 */

	public static String getNewSubject(String subject, String oidPolitica,
			Politicas politicas, Ras ras) throws ErrorRasKOException {

		// sustituir oids
		String dn = "";

		// Every value starts as an empty string, so markers whose value a branch never reads are
		// replaced by nothing rather than receiving null.
		String email = "";
		String cn = "";

		String o = "";

		String ou = "";
		String ralcol = "";

		String c = "";
		String t = "";
		String oid13614116533301 = "";
		String surname = "";
		String givenName = "";
		String serialNumber = "";



		String title = "";
		String st = "";
		String oid1361414710132 = "";
		String oid13614116533302 = "";
		String oid25497 = "";

		String oid25413 = "";
		String descriRa = "";
		String codColegio = "";
		String abreviaRa = "";
		String codRa = "";


		String oid13614116533303 = "";
		String numColeg="";
		// inicializamos variables locales.
		String cEMAIL = "EMAILADDRESS";
		String cCN = "CN";
		String cOU = "OU";
		String cO = "O";
		// Same number as cOid13614116533303 but without the OID. prefix; its value goes to ralcol,
		// which is used after the policy branches only when codRa is still empty.
		String cRACOL = "1.3.6.1.4.1.16533.30.3";
		String cC = "C";

		String cOid13614116533301 = "OID.1.3.6.1.4.1.16533.30.1";
		String cOid1361414710132 = "OID.1.3.6.1.4.1.4710.1.3.2";
		String cOid13614116533302 = "OID.1.3.6.1.4.1.16533.30.2";
		String cOid13614116533303 = "OID.1.3.6.1.4.1.16533.30.3";
		String cOid25497 = "OID.2.5.4.97";
		String cSurname = "SURNAME";
		String cGivenName = "GIVENNAME";
		// Fallback name tried in every branch except the administration one when GIVENNAME gives
		// no value.
		String cGivenName2 = "G";
		String cSerialNumber = "SERIALNUMBER";
		// getValueElement trims both names before comparing, so this still matches an attribute
		// written as T.
		String cT = " T"; // con espacio inicial
		String cST = "ST";
		String coid25413 = "OID.2.5.4.13";
		// Prefix-free form tried only in the representative branch, when the OID.-prefixed
		// description is absent.
		String coid25413_bis = "2.5.4.13";

	
		// Each piece keeps its leading space, for example " O=X" in "CN=A, O=X"; getValueElement
		// trims only the attribute name. A value that contains a comma is cut at that comma.
		String[] aSubject = subject.split(",");

		// Exactly one branch runs, chosen by comparing oidPolitica with the policy OIDs held by
		// Politicas. When none matches, dn stays empty and the RA steps below run without changing
		// it.
		if (oidPolitica.equals(politicas.getOID_ADMINISTRACION())) {

			email = getValueElement(aSubject, cEMAIL);
			cn = getValueElement(aSubject, cCN);
			ou = getValueElement(aSubject, cOU);
			o = getValueElement(aSubject, cO);
			c = getValueElement(aSubject, cC);

			dn = politicas.getDN(oidPolitica);
			// toUpperCase leaves these literals unchanged, so the template must hold the markers
			// in exactly this upper-case form; String.replace is literal and replaces every
			// occurrence, and each trim strips spaces left at the ends of dn.
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn.replace("[NOMBRE] [APELLIDO1] [APELLIDO2] / [NIF] ([ABR])"
					.toUpperCase(), cn).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), ou).trim();
			// The old O value replaces the whole combined RA phrase here, so the later RA
			// replacements affect only markers placed elsewhere in the template.
			dn = dn.replace("[CODCOLEGIO] / [DESRIPCIONRA] / [LITERALRA]"
					.toUpperCase(), o).trim();

			dn = dn.replace("[C]".toUpperCase(), c).trim();

		} else if (oidPolitica.equals(politicas.getOID_SCD_COLEGIADO())
				|| oidPolitica.equals(politicas.getOID_TSJS_COLEGIADO())) {

			// In this branch the OID.1.3.6.1.4.1.16533.30.1 value fills [APPELLIDO2] below,
			// SURNAME fills [APELLIDO1] and SERIALNUMBER fills [NIF].
			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			title = getValueElement(aSubject, cT);
			st = getValueElement(aSubject, cST);
			c = getValueElement(aSubject, cC);
			ou = getValueElement(aSubject, cOU);
			o = getValueElement(aSubject, cO);
			ralcol = getValueElement(aSubject, cRACOL);
			oid13614116533303 = getValueElement(aSubject, cOid13614116533303);


			// The RA attribute is split on '/': for "12 / 345" codRa becomes "12" and codColegio
			// "345". A value with no '/' sets only codRa.
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}
			cn = getValueElement(aSubject, cCN);
			email = getValueElement(aSubject, cEMAIL);

			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			// The full CN phrase must be replaced before the single markers; otherwise [NOMBRE],
			// [APELLIDO1] and the rest inside it would be filled one by one instead of taking the
			// old CN.
			dn = dn.replace(
					"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]"
							.toUpperCase(), cn).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301)
					.trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[S]".toUpperCase(), st).trim();
			// The whole OU value replaces the combined phrase without being split.
			dn = dn.replace("[CP] / [NUMCOLEGIADO]".toUpperCase(), ou).trim();

		} else if (oidPolitica.equals(politicas.getOID_SCD_EMPLEADO())
				|| oidPolitica.equals(politicas.getOID_TSJS_EMPLEADO())) {


			email = getValueElement(aSubject, cEMAIL);
			cn = getValueElement(aSubject, cCN);
			ou = getValueElement(aSubject, cOU);
			o = getValueElement(aSubject, cO);
			c = getValueElement(aSubject, cC);
			st = getValueElement(aSubject, cST);
			title = getValueElement(aSubject, cT);

			// Here oid13614116533302 is read with cOid1361414710132 and, further down,
			// oid1361414710132 with cOid13614116533302, so in this branch [CIFRA] prefers the
			// OID.1.3.6.1.4.1.16533.30.2 value.
			oid13614116533302 = getValueElement(aSubject, cOid1361414710132);

			serialNumber = getValueElement(aSubject, cSerialNumber);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			surname = getValueElement(aSubject, cSurname);
			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			oid1361414710132 = getValueElement(aSubject, cOid13614116533302);
			oid13614116533303= getValueElement(aSubject, cOid13614116533303);
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}

			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn.replace(
					"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]"
							.toUpperCase(), cn).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301)
					.trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[S]".toUpperCase(), st).trim();
			dn = dn.replace("[DEPARTAMENTO]".toUpperCase(), ou).trim();
			// getValueElement returns its literal empty string when an attribute is absent, and
			// Java literals are shared instances, so an absent first value sends [CIFRA] to the
			// fallback value.
			if (oid1361414710132 != null && oid1361414710132 != "") {

				dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132)
						.trim();

			} else {
				dn = dn.replace("[CIFRA]".toUpperCase(), oid13614116533302)
						.trim();
			}

		} else if (oidPolitica.equals(politicas.getOID_SCD_LSS())
				|| oidPolitica.equals(politicas.getOID_TSJS_LSS())) {


			c = getValueElement(aSubject, cC);
			title = getValueElement(aSubject, cT);
			ou = getValueElement(aSubject, cOU);
			o = getValueElement(aSubject, cO);
			email = getValueElement(aSubject, cEMAIL);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			cn = getValueElement(aSubject, cCN);

			dn = politicas.getDN(oidPolitica);

			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			// The combined "[NOMBRE] [APELLIDO1]" phrase takes the old CN before the single
			// markers get the given name and surname.
			dn = dn.replace("[NOMBRE] [APELLIDO1]".toUpperCase(), cn).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();

		}else if (oidPolitica.equals(politicas.getOID_SCD_COLEUROPEO())
				|| oidPolitica.equals(politicas.getOID_TSJS_COLEUROPEO())) {

			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
			givenName = getValueElement(aSubject, cGivenName2);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			oid1361414710132 = getValueElement(aSubject, cOid1361414710132);
			oid13614116533302 = getValueElement(aSubject, cOid13614116533302);
			title = getValueElement(aSubject, cT);
			st = getValueElement(aSubject, cST);
			c = getValueElement(aSubject, cC);
			o = getValueElement(aSubject, cO);

			ralcol = getValueElement(aSubject, cRACOL);
			oid13614116533303 = getValueElement(aSubject, cOid13614116533303);
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}
			ou = getValueElement(aSubject, cOU);
			// Only the part after the first '/' becomes numColeg: "COL / 1234" gives "1234". An OU
			// with no '/' yields a one-element array and numColeg stays empty.
			String[] arrSubElem = ou.split("/");
			if (arrSubElem != null) {
				if (arrSubElem.length > 1) {
					numColeg = arrSubElem[1].trim();
				}
			}else{
				numColeg=ou;
			}
			cn = getValueElement(aSubject, cCN);
			email = getValueElement(aSubject, cEMAIL);


			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn.replace(
					"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]"
							.toUpperCase(), cn).trim();
			dn = dn.replace("[NUMCOLEGIADO]".toUpperCase(), numColeg).trim();

			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[S]".toUpperCase(), st).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			// Unlike the employee branch, oid1361414710132 holds the OID.1.3.6.1.4.1.4710.1.3.2
			// value here, so [CIFRA] prefers it and falls back to the 16533.30.2 value.
			if (oid1361414710132 != null && oid1361414710132 != "") {

				dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132)
						.trim();

			} else {
				dn = dn.replace("[CIFRA]".toUpperCase(), oid13614116533302)
						.trim();
			}
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();

			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301)
					.trim();
		} else if (oidPolitica.equals(politicas.getOID_SCD_PROFESIONES())
				|| oidPolitica.equals(politicas.getOID_TSJS_PROFESIONES())) {

			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			oid1361414710132 = getValueElement(aSubject, cOid1361414710132);
			oid13614116533302 = getValueElement(aSubject, cOid13614116533302);
			title = getValueElement(aSubject, cT);
			st = getValueElement(aSubject, cST);
			c = getValueElement(aSubject, cC);

			o = getValueElement(aSubject, cO);

			ralcol = getValueElement(aSubject, cRACOL);
			oid13614116533303 = getValueElement(aSubject, cOid13614116533303);
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}
			ou = getValueElement(aSubject, cOU);

			cn = getValueElement(aSubject, cCN);
			email = getValueElement(aSubject, cEMAIL);


			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn.replace(
					"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]"
							.toUpperCase(), cn).trim();

			// In this branch OU fills [DEPARTAMENTO] instead of a college number.
			dn = dn.replace("[DEPARTAMENTO]".toUpperCase(), ou).trim();

			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[S]".toUpperCase(), st).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			if (oid1361414710132 != null && oid1361414710132 != "") {

				dn = dn.replace("[CIFRA]".toUpperCase(), oid1361414710132)
						.trim();

			} else {
				dn = dn.replace("[CIFRA]".toUpperCase(), oid13614116533302)
						.trim();
			}
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301)
					.trim();

		} else if (oidPolitica.equals(politicas.getOID_SCD_AUTORIZADO())
				|| oidPolitica.equals(politicas.getOID_TSJS_AUTORIZADO())) {


			oid13614116533302 = getValueElement(aSubject, cOid13614116533302);
			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			title = getValueElement(aSubject, cT);
			st = getValueElement(aSubject, cST);
			c = getValueElement(aSubject, cC);

			o = getValueElement(aSubject, cO);

			ralcol = getValueElement(aSubject, cRACOL);
			oid13614116533303 = getValueElement(aSubject, cOid13614116533303);
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}
			ou = getValueElement(aSubject, cOU);

			cn = getValueElement(aSubject, cCN);
			email = getValueElement(aSubject, cEMAIL);


			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn.replace(
					"NOMBRE [APELLIDO1] [APELLIDO2] [NOMBRE] - NIF [NIF]"
							.toUpperCase(), cn).trim();
			// OU fills [NOMBREAUTOR], and the OID.1.3.6.1.4.1.16533.30.2 value fills [NIFAUTOR]
			// below.
			dn = dn.replace("[NOMBREAUTOR]".toUpperCase(), ou).trim();
			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[S]".toUpperCase(), st).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			dn = dn.replace("[NIFAUTOR]".toUpperCase(), oid13614116533302)
					.trim();
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[NOMBRE]".toUpperCase(), givenName).trim();
			dn = dn.replace("[APELLIDO1]".toUpperCase(), surname).trim();
			dn = dn.replace("[APELLIDO2]".toUpperCase(), oid13614116533301)
					.trim();

		} else if (oidPolitica.equals(politicas.getOID_SCD_REPRESENTANTE())
				|| oidPolitica.equals(politicas.getOID_TSJS_REPRESENTANTE())) {

			// The description is tried first with the OID. prefix and then without it.
			oid25413 = getValueElement(aSubject, coid25413);
			if ((oid25413 == null) || (oid25413.equals(""))) {
				oid25413 = getValueElement(aSubject, coid25413_bis);
			}

			oid13614116533301 = getValueElement(aSubject, cOid13614116533301);
			surname = getValueElement(aSubject, cSurname);
			givenName = getValueElement(aSubject, cGivenName);
			if (givenName == null || givenName.equals(""))
				givenName = getValueElement(aSubject, cGivenName2);
			serialNumber = getValueElement(aSubject, cSerialNumber);
			title = getValueElement(aSubject, cT);
			c = getValueElement(aSubject, cC);
			o = getValueElement(aSubject, cO);
			ralcol = getValueElement(aSubject, cRACOL);
			oid13614116533303 = getValueElement(aSubject, cOid13614116533303);
			if (oid13614116533303 != null
					&& !oid13614116533303.equals("")) {
				String[] arrSubElem = oid13614116533303.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
			}
			oid25497 = getValueElement(aSubject, cOid25497);
			cn = getValueElement(aSubject, cCN);
			email = getValueElement(aSubject, cEMAIL);

			dn = politicas.getDN(oidPolitica);
			dn = dn.replace("[EMAIL]".toUpperCase(), email).trim();
			dn = dn
					.replace(
							"[NIF] [NOMBREREPRESENTANTE] [APELLIDO1REPRESENTANTE] (R:[OID_1_3_6_1_4_1_18838_1_1])"
									.toUpperCase(), cn).trim();
			// The whole phrase, including its literal leading text, is replaced by the
			// OID.2.5.4.97 value.
			dn = dn.replace("VATES-[OID_1_3_6_1_4_1_18838_1_1]".toUpperCase(),
					oid25497).trim();
			// Here [NOMBRE] takes the O value, not the given name. It cannot alter
			// [NOMBREREPRESENTANTE], because the closing bracket must follow NOMBRE directly.
			dn = dn.replace("[NOMBRE]".toUpperCase(), o).trim();

			dn = dn.replace("[C]".toUpperCase(), c).trim();
			dn = dn.replace("[TITLE]".toUpperCase(), title).trim();
			dn = dn.replace("[NIF]".toUpperCase(), serialNumber).trim();
			dn = dn.replace("[NOMBREREPRESENTANTE]".toUpperCase(), givenName)
					.trim();
			dn = dn.replace("[APELLIDO1REPRESENTANTE]".toUpperCase(), surname)
					.trim();
			dn = dn.replace("[APELLIDO2REPRESENTANTE]".toUpperCase(),
					oid13614116533301).trim();
			dn = dn.replace("[GIVENNAME]".toUpperCase(), givenName).trim();
			dn = dn.replace("[DESCRIPTION]".toUpperCase(), oid25413).trim();

			// La RA no se obtiene del campo O
			o = null;

		}

		// This runs only when no code came from the OID.-prefixed RA attribute. The prefix-free
		// form is split the same way; branches that never read ralcol leave it empty, so there
		// codRa can come only from O.
		if ((codRa == null || codRa.equals("")) && ralcol != null && !ralcol.equals("")) {
				String[] arrSubElem = ralcol.split("/");
				if (arrSubElem != null) {
					if (arrSubElem.length > 0) {
						codRa = arrSubElem[0].trim();
					}
					if (arrSubElem.length > 1) {
						codColegio = arrSubElem[1].trim();
					}
				}
		}

		// O is parsed only when it holds a '/' after its first character. A number in the first
		// part means code/description/abbreviation; otherwise the order is
		// description/abbreviation/code. For example, "12/Colegio X/CX" gives codRa "12", descriRa
		// "Colegio X", and "CX" for both abreviaRa and codColegio. A code found in O overwrites
		// one taken from the RA attributes.
		if (o != null && !o.equals("")) {
			if (o.indexOf("/") > 0) {
				String[] arrSubElem = o.split("/");

				if (arrSubElem != null && arrSubElem.length > 0) {

					// si tiene el estrucuctura, COD/DESCRIPCION/ABREVIATURA
					// estamos en el caso en el que viene el codigo en primer
					// lugar
					if (isNumero(arrSubElem[0].trim())) {

						codRa = arrSubElem[0].trim();
						if (arrSubElem.length > 2)
							codColegio = arrSubElem[2].trim();
						if (arrSubElem.length > 1)
							descriRa = arrSubElem[1].trim();
						if (arrSubElem.length > 2)
							abreviaRa = arrSubElem[2].trim();

					} else {
						descriRa = arrSubElem[0].trim();
						if (arrSubElem.length > 1)
							abreviaRa = arrSubElem[1].trim();
						if (arrSubElem.length > 2)
							codRa = arrSubElem[2].trim();

					}
				}

			} else {
				// An O with no '/' after its first character is taken whole as the description.
				descriRa = o;
			}
		}
		// [OAUTOR] is filled before the RA lookup, so it always gets the description parsed from
		// the subject, not the one stored in Ras.
		dn = dn.replace("[OAUTOR]".toUpperCase(), descriRa).trim();

		Ra raNew = null;

		// Lookup by code takes priority. A code that matches no RA gives null without trying the
		// description, and the parsed parts are then used.
		if (codRa != null && !codRa.equals("")) {
			raNew = buscarCodigoRa(codRa, ras);

		}else {
			if (descriRa != null && !descriRa.equals(""))
				raNew = buscarXDescripcionRa(descriRa, ras);
		}

		if (raNew != null) {
			// When the match came from buscarXDescripcionRa, getCodigo returns the RA id, because
			// that method copies the id into codigo.
			dn = dn.replace("[DESRIPCIONRA]".toUpperCase(),
					raNew.getDescripcion()).trim();
			dn = dn.replace("[CODCOLEGIO]".toUpperCase(),
					raNew.getCodigo()).trim();
			dn = dn.replace("[LITERALRA]".toUpperCase(),
					raNew.getAbreviatura()).trim();
			dn = dn.replace("[CODRA]".toUpperCase(),
					raNew.getId()).trim();
		} else {
			// Without a match the parsed parts are used, and any part still empty simply removes
			// its marker.
			dn = dn.replace("[DESRIPCIONRA]".toUpperCase(),
					descriRa).trim();
			dn = dn.replace("[CODCOLEGIO]".toUpperCase(),
					codColegio).trim();
			dn = dn.replace("[LITERALRA]".toUpperCase(),
					abreviaRa).trim();
			dn = dn.replace("[CODRA]".toUpperCase(), codRa).trim();
		}

		return dn;

	}

	/**
	 * Compara el valo de la RA de la BBDD y el subject del certificado
	 *
	 * @param descripcionNew Valo de la BBDD
	 * @param descripcion Valor en el peticion.
	 * @return Devuelve TRUE si coinciden
	 */
	public static boolean validarRas(String descripcionNew, String descripcion) {

		logger.debug("COMPARACION: (BBDD):" + descripcionNew + "-(CERTIFICADO):"	+ descripcion);
		logger.info("COMPARACION: (BBDD):" + descripcionNew + "-(CERTIFICADO):"	+ descripcion);
		trazas.trazaError(Util.class.getName(), "COMPARACION: (BBDD):" + descripcionNew + "-(CERTIFICADO):"	+ descripcion);

		// Surrounding spaces and letter case are ignored: " Colegio A " and "colegio a" compare
		// equal.
		if (descripcionNew.trim().equalsIgnoreCase(descripcion.trim())) {
			return true;
		}else
			return false;


	}

	/**
	 * Returns everything after the first occurrence of cadena: for "CN=Ana, C=ES" and "C=" the
	 * first match is at index 8, giving "ES".
	 */
	private static String getStringFinal(String subject, String cadena) {

		int indice1 = subject.indexOf(cadena);
		String c = subject.substring((indice1 + cadena.length()), subject
				.length());

		return c;

	}

	/**
	 * Returns the text between cadena and the next comma: for "CN=Ana, O=X, C=ES" and "O=" it
	 * gives "X", so the attribute must be followed by a comma.
	 */
	private static String getStringIntermedio(String subject, String cadena) {

		int indice1 = subject.indexOf(cadena);
		int indice2 = subject.indexOf(",", indice1);
		String c = subject.substring((indice1 + cadena.length()), indice2);

		return c;

	}

	/**
	 * Returns the raw value of the first piece whose trimmed name equals the trimmed elemento, or
	 * an empty string. Pieces with more than one '=' are skipped, and "OID.x" and "x" are
	 * different names. Setting ind to the array length ends the loop at the first match.
	 */
	private static String getValueElement(String[] subject, String elemento) {
		String value = "";
		if (subject.length > 0) {

			for (int ind = 0; ind < subject.length; ind++) {
				String[] subElemen = subject[ind].split("=");
				if (subElemen.length == 2 && subElemen[0].trim().equals(elemento.trim())) {
					// si existe el elemento asiganamos su valor
					value = subElemen[1];
					ind = subject.length;
				}

			}
		}
		return value;

	}

	/**
	 * Called with codRa; compares it exactly with each RA id and returns a new Ra copied from the
	 * first match, or null when nothing matches or the list is null.
	 */
	private static Ra buscarCodigoRa(String codColegio, Ras ras) {

		Ra resultRa = null;
		if (ras.getRas() != null) {
			for (int ind = 0; ind < ras.getRas().size(); ind++) {
				Ra ra = ras.getRas().get(ind);
				if (ra.getId().equals(codColegio)) {
					resultRa = new Ra();
					resultRa.setAbreviatura(ra.getAbreviatura());
					resultRa.setCodigo(ra.getCodigo());
					resultRa.setDescripcion(ra.getDescripcion());
					resultRa.setId(ra.getId());

					ind = ras.getRas().size();
				}

			}
		}

		return resultRa;

	}

	/**
	 * Matches descriptions after trimming and ignoring case. The copy takes its codigo from the RA
	 * id, not from the stored codigo.
	 */
	private static Ra buscarXDescripcionRa(String descripcion, Ras ras) {

		Ra resultRa = null;

		if (ras.getRas() != null) {
			for (int ind = 0; ind < ras.getRas().size(); ind++) {
				Ra ra = ras.getRas().get(ind);
				if (ra.getDescripcion().trim().equalsIgnoreCase(descripcion.trim())) {
					resultRa = new Ra();
					resultRa.setAbreviatura(ra.getAbreviatura());
					resultRa.setCodigo(ra.getId());
					resultRa.setDescripcion(ra.getDescripcion());
					resultRa.setId(ra.getId());

					ind = ras.getRas().size();
				}

			}
		}

		return resultRa;

	}

	/**
	 * Accepts anything Integer.parseInt accepts: "12" and "-3" give true, while "12a" and values
	 * outside the int range give false.
	 */
	private static boolean isNumero(String numero) {
		try {
			Integer.parseInt(numero);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}catch (Exception e) {
			return false;
		}
	}

	/**
	 * Appends "name=value, " for each map entry to the caller's builder, then removes the final ",
	 * ", so "CN=A, O=B" comes back as "CN=A, O=B" with O possibly replaced.
	 */
	public static boolean modificaSubject(String subject, List<Ra> ras, StringBuilder subjectModificado) {

		boolean bSubjetModificado = false;
		// LinkedHashMap keeps the subject's attribute order; a repeated name keeps its first
		// position but takes its last value.
		Map<String, String> sn = new LinkedHashMap<String, String>();
		bSubjetModificado = obtenerSubjectName(subject, ras, sn);

		for (String nombreCampo : sn.keySet()) {
			subjectModificado.append(nombreCampo).append("=")
				.append(sn.get(nombreCampo)).append(", ");
		}

		// Elimino la ultima coma del subject
		if (subjectModificado.length() >= 2)
			subjectModificado.delete(subjectModificado.length() - 2,
					subjectModificado.length());

		return bSubjetModificado;
	}

	public static boolean obtenerSubjectName(String dn, List<Ra> ras,
			Map<String, String> subjectName) {
		String OID_RA = "OID.1.3.6.1.4.1.16533.30.3";
		boolean difiereO = false;

		// A part without '=' is stored with an empty value, and for "A=b=c" only "b" is kept.
		String[] parts = dn.split(",");
		for (String campo : parts) {
			String[] nombreValor = campo.split("=");

			if (nombreValor != null && nombreValor[0] != null) {
				if (nombreValor.length > 1 && nombreValor[1] != null)
					subjectName.put(nombreValor[0].trim(), nombreValor[1].trim());
				else
					subjectName.put(nombreValor[0].trim(), "");
			}
		}

		// Obtenemos el id de la RA y lo buscamos las RAs para obtener la
		// descripcion
		String idRa = subjectName.get(OID_RA);
		// Only the OID.-prefixed RA name is looked up, and only its part before the first '/' is
		// compared with RA ids. When an id matches, the subject is expected to contain an O
		// attribute.
		if (idRa != null) {
			String idColegio = idRa.split("/")[0].trim();

			// Buscamos el nombre de la RA en la lista de RAs
			if (!idColegio.isEmpty()) {
				boolean raEncontrada = false;
				for (int i = 0; i < ras.size() && !raEncontrada; i++) {
					// The search stops at the first RA whose id matches. O is replaced, and the
					// result set to true, only when its value differs exactly from that RA's
					// description.
					if (idColegio.equals(ras.get(i).getId())) {
						raEncontrada = true;

						// Cambiamos la RA por el nombre encontrado
						if (!subjectName.get("O").equals(ras.get(i).getDescripcion())){
							subjectName.put("O", ras.get(i).getDescripcion());
							difiereO = true;
						}
					}
				}
			}
		}
		return difiereO;
	}
}
