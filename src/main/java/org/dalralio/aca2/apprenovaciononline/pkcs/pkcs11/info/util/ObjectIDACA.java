/*
 * Turns a textual certificate subject such as "CN=..., O=..." into an IAIK Name, resolving each
 * attribute key to an ObjectID. obtenerSubjectName splits the subject into fields, asks
 * obtenerObjectID for each key, and adds one RDN per recognised key in input order; unrecognised
 * keys are logged and dropped. obtenerObjectID maps standard short names and numeric OIDs to the
 * library's predefined constants and builds a new ObjectID for the custom OIDs held in the string
 * constants. A second obtenerSubjectName overload returns a fixed subject built through the same
 * lookup. Every step logs through the shared TrazasSingleton.
 */
package org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.util;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.util.StringTokenizer;

import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;

/**
 * Añadidos nuevos OID para algunos campos que no disponía la API.
 * 
 * Incluye OIDs que no proporciona la API:
 * - CIF
 * - Num colegiado
 * 
 * Incluye método para obtener el Name (subject) a partir del subject del certificado.
 *
 */
public class ObjectIDACA {

	//OID CIF organizaciones.
	private final static String oidStrCIF="1.3.6.1.4.1.4710.1.3.2";

	/**
	 * Same numeric value as oidStrNifAutor; because obtenerObjectID tests this constant first, a
	 * bare "1.3.6.1.4.1.16533.30.2" key resolves to the CIF name, not the NifAutor one.
	 */
	private final static String oidStrCIF_new="1.3.6.1.4.1.16533.30.2";
	
	private final static String nameCIF="oidCIF";
	private final static String shortNameCIF_new="1.3.6.1.4.1.16533.30.2";
	private final static String shortNameCIF="1.3.6.1.4.1.4710.1.3.2";
	
	//Primer Apellido
	private final static String StrApellido1="1.3.6.1.4.1.16533.30.1";	
	private final static String nameApellido1="oidPrimerApellido";	
	private final static String shortApellido1="1.3.6.1.4.1.16533.30.12";
	
	/**
	 * Prefixed form of the first-surname key; obtenerObjectID maps it to the numeric OID in
	 * StrApellido1, without the "OID." prefix.
	 */
	private final static String oidStrApellido1="OID.1.3.6.1.4.1.16533.30.1";
	private final static String oidnameApellido1="oidPrimerApellido";
	private final static String oidshortApellido1="1.3.6.1.4.1.16533.30.1";
	
	// RA Colegiado
	private final static String oidStrRaCol="1.3.6.1.4.1.16533.30.3";
	
	private final static String nameRaCol="oidRaCol";
	private final static String shortRaCol="1.3.6.1.4.1.16533.30.3";
	/**
	 * Prefixed form accepted by obtenerObjectID as an alternative key for oidStrRaCol.
	 */
	private final static String shortRaCol_OID="OID.1.3.6.1.4.1.16533.30.3";
	
	private final static ObjectID oidCIF=null;

	// Segundo Apellido
	private final ObjectID oidSurName=null;
	
	// NifResponsable
	private final static ObjectID oidNifResponsable=null;
	private final static String oidStrNifResponsable="1.3.6.1.4.1.18838.1.1";
	private final static String nameNifResponsable="oidNifResponsable";
	private final static String shortNifResponsable="1.3.6.1.4.1.18838.1.1";
	
	// NifAutor
	private final static String oidStrNifAutor="1.3.6.1.4.1.16533.30.2";
	private final static String oidStrNifAutor_OID="OID.1.3.6.1.4.1.16533.30.2";
	
	private final static String nameNifAutor="oidNifAutor";
	private final static String shortNifAutor="1.3.6.1.4.1.16533.30.2";
	
	//oid "2.5.4.97" asociado a  organizationIndentifier
	private final static String oidStrNifVates="2.5.4.97";
	private final static String nameNifVates="oidNifVates";
	private final static String shortNifVates="2.5.4.97";
	
	
	/**
	 * Fields are split only at commas followed by optional whitespace, a key of word characters or
	 * dots, and "=", so commas inside a value stay put: "CN=Perez, Juan,O=X" gives "CN=Perez,
	 * Juan" and "O=X", since " Juan," has no "=" after the word.
	 */
	public static Name obtenerSubjectName(String subject) {
		TrazasSingleton trazas= TrazasSingleton.getInstance();
		trazas.trazaInfo(ObjectIDACA.class.getName(),"INI obtenerSubjectName");
		trazas.trazaInfo(ObjectIDACA.class.getName(),"Name ObtenerSubjectNAme_: "+ subject);
		
		Name Subject_name = new Name();
		ObjectID oid;
		//hace falta un tratar de subject porque las comas no se interpretarán bien.
		//extraer cn y a partir de ahi analizar en dos subto = e intoducir en la lsta de RDNs
		// solo separa las comas que empiezan otro campo (NOMBRE=): las de un valor se quedan en el valor
		String[] campos = subject.split(",(?=\\s*[\\w.]+=)");
		String oidStr;
		for (String campo : campos) {
			StringTokenizer st2 = new StringTokenizer(campo, "=");
			// The first token, trimmed, is the attribute key, and the tokenizer skips any leading
			// "=". An empty subject yields one empty field, and nextToken then throws
			// NoSuchElementException.
			oidStr = st2.nextToken().trim();
			trazas.trazaInfo(ObjectIDACA.class.getName(),"OID: " + oidStr);
			oid=obtenerObjectID(oidStr);
			if (oid != null) {
				if (st2.hasMoreTokens()){
					// el valor es todo lo que sigue al primer '='
					String valor=st2.nextToken("").substring(1);
					trazas.trazaInfo(ObjectIDACA.class.getName(),"VALOR: " + valor);
					Subject_name.addRDN(oid, valor);
				}
				else
				{
						
					// A key with nothing after it, such as "CN" or "CN=", still adds an RDN, with
					// an empty value.
					Subject_name.addRDN(oid, "");
					
				}
			}
			else{
				// Unknown keys add nothing, so the returned Name can hold fewer RDNs than the
				// subject had fields.
				trazas.trazaError(ObjectIDACA.class.getName(),"No se ha encontrado OID para " + oidStr);
			}

		}
		trazas.trazaInfo(ObjectIDACA.class.getName(),"___________________fin TRATAR SUBJECT");
		trazas.trazaInfo(ObjectIDACA.class.getName(),"Subject_name: " + Subject_name);
		trazas.trazaInfo(ObjectIDACA.class.getName(),"FIN obtenerSubjectName");
		return Subject_name;

	}

	
	/**
	 * Builds a fixed subject with six RDNs in the order CN, OU, O, L, S, C; "S" resolves to
	 * stateOrProvince just as "ST" does.
	 */
	public static Name obtenerSubjectName() {
		TrazasSingleton trazas= TrazasSingleton.getInstance();
		
		Name Subject_name = new Name();
		ObjectID oid;

		oid=obtenerObjectID("CN");
		Subject_name.addRDN(oid, "www.entidad-certificadora.example");
		oid=obtenerObjectID("OU");
		Subject_name.addRDN(oid, "Departamento Sistemas");
		oid=obtenerObjectID("O");
		Subject_name.addRDN(oid, "Entidad Certificadora Ejemplo");
		oid=obtenerObjectID("L");
		Subject_name.addRDN(oid, "Madrid");
		oid=obtenerObjectID("S");
		Subject_name.addRDN(oid, "Madrid");
		oid=obtenerObjectID("C");
		Subject_name.addRDN(oid, "ES");
		
		return Subject_name;

	}
	

	/**
	 * Resolves one attribute key by exact, case-sensitive comparison; only "EMAILADDRESS" is
	 * matched ignoring case. Keys not listed give null, and a null key throws NullPointerException
	 * at the first equals. Branch order decides between keys that share a value.
	 */
	public static ObjectID obtenerObjectID(String oidStr) {

		TrazasSingleton trazas= TrazasSingleton.getInstance();
		
		trazas.trazaInfo(ObjectIDACA.class.getName(),"OIDSTR: " + oidStr);
		if (oidStr.equals("C") )
			return ObjectID.country;
		else if (oidStr.equals("O") )
			return ObjectID.organization;
		else if (oidStr.equals("OU") )
			return ObjectID.organizationalUnit;
		else if (oidStr.equals("E") )
			return ObjectID.emailAddress;
		else if (oidStr.equals("ST") )
			return ObjectID.stateOrProvince;
		else if (oidStr.equals("S") )
			return ObjectID.stateOrProvince;
		else if (oidStr.equals("L") )
			return ObjectID.locality;
		else if (oidStr.equals("TITLE") )
			return ObjectID.title;
		else if (oidStr.equals("2.5.4.12") )
			return ObjectID.title;
		else if (oidStr.equals("T") )
			return ObjectID.title;
		else if (oidStr.equals("G") )
			return ObjectID.givenName;
		else if (oidStr.equals("GIVENNAME") )
			return ObjectID.givenName;
		else if (oidStr.equals("2.5.4.42") )
			return ObjectID.givenName;
		else if (oidStr.equals("SN") )
			return ObjectID.surName;
		else if (oidStr.equals("SURNAME") )
			return ObjectID.surName;
		else if (oidStr.equals("2.5.4.4") )
			return ObjectID.surName;
		else if (oidStr.equals("CN") )
			return ObjectID.commonName;
		else if (oidStr.equals("2.5.4.5") )
			return ObjectID.serialNumber;
		else if (oidStr.equals("SERIALNUMBER") )
			return ObjectID.serialNumber;
		else if (oidStr.equals(oidStrCIF) )
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"CIF" );
			// Custom OIDs are built anew on each call from the numeric string, a name and a short
			// name, so each caller gets a fresh ObjectID rather than a shared constant.
			ObjectID oidCIF = new ObjectID(oidStrCIF, nameCIF, shortNameCIF);
			return oidCIF;
		}
		else if (oidStr.equals(oidStrCIF_new) )
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"CIF" );
			ObjectID oidCIF = new ObjectID(oidStrCIF_new, nameCIF, shortNameCIF_new);
			return oidCIF;
		}
		else if (oidStr.equals(StrApellido1))
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"APELLIDO");
			ObjectID oidCIF = new ObjectID(StrApellido1, nameApellido1, shortApellido1);
			
			trazas.trazaInfo(ObjectIDACA.class.getName(),"RETURN APELLIDO");
			return oidCIF;
		}
		else if (oidStr.equals(oidStrApellido1))
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"APELLIDO");
			// Se devuelve el OID numerico sin el prefijo "OID."
			ObjectID oidCIF = new ObjectID(StrApellido1, oidnameApellido1, oidshortApellido1);
			
			
			trazas.trazaInfo(ObjectIDACA.class.getName(),"RETURN APELLIDO");
			return oidCIF;
		}
		else if (oidStr.equals(oidStrNifResponsable) )
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifResponsable" );
			ObjectID oidCIF = new ObjectID(oidStrNifResponsable, nameNifResponsable, shortNifResponsable);
			return oidCIF;
		}
		else if (oidStr.equals(oidStrNifAutor) || oidStrNifAutor_OID.equals(oidStr))
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifAutor" );
			// Reached only for the "OID."-prefixed key; the bare numeric key has already matched
			// the CIF branch above.
			ObjectID oidCIF = new ObjectID(oidStrNifAutor, nameNifAutor, shortNifAutor);
			return oidCIF;
		}
		else if (oidStr.equals(oidStrNifVates) )
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"NifVates" );
			ObjectID oidCIF = new ObjectID(oidStrNifVates, nameNifVates, shortNifVates);
			return oidCIF;
		}
		else if (oidStr.equals(oidStrRaCol) || shortRaCol_OID.equals(oidStr))
		{
			trazas.trazaInfo(ObjectIDACA.class.getName(),"oidStrRaCol" );
			ObjectID oidCIF = new ObjectID(oidStrRaCol, nameRaCol, shortRaCol);
			return oidCIF;
		}
		else if (oidStr.equals("DESCRIPTION") )
			return ObjectID.description;
		else if (oidStr.equals("2.5.4.13") )
			return ObjectID.description;
		else if ("EMAILADDRESS".equalsIgnoreCase(oidStr))
			return ObjectID.emailAddress;
	
			
		return null;
	}

}
