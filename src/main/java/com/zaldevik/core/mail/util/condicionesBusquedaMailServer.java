package com.zaldevik.core.mail.util;

import java.util.ArrayList;
import java.util.Date;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;
import javax.mail.search.SubjectTerm;

/**
 * Objeto empleado para realizar la busqueda de los patrones sobre el buzon del servidor de correo 
 */
public class condicionesBusquedaMailServer {
	/** lista de periodos de fecha para filtrar resultados */
	ArrayList condicionFecha=new ArrayList();
	/** lista de condiciones sobre el Body del mensaje */
	ArrayList condicionContenidoBody=new ArrayList();
	/** lista de condiciones sobre el Remitente */
	ArrayList condicionFrom=new ArrayList();
	/** lista de condiciones sobre los diferentes tipos de destinatarios */
	ArrayList condicionRecipients=new ArrayList();
	/** lista de condiciones sobre el Subjects de los mensajes */
	ArrayList condicionSubject=new ArrayList();
	
	/**
	 * operador is a ComparisonTerm constant such as ComparisonTerm.GE, applied to the sent date.
	 * Several date terms can bound a period from both sides.
	 */
	public void addCondicionFecha(int operador,Date fecha) {
		condicionFecha.add(new SentDateTerm(operador,fecha));
	}
	
	public void addCondicionContenidoBody(String contenidoBody) {
		condicionContenidoBody.add(new BodyTerm(contenidoBody));
	}
	
	/**
	 * InternetAddress throws AddressException on a malformed address, so nothing is added to the
	 * list in that case.
	 */
	public void addCondicionFrom(String contenidoFrom) throws AddressException {
		condicionFrom.add(new FromTerm(new InternetAddress(contenidoFrom)));
	}
	
	/**
	 * TO, CC and BCC terms share one list, so they are joined with each other and with the other
	 * criteria by the same AND or OR.
	 */
	public void addCondicionTO(String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.TO,contenidoRecipients));
	}
	
	public void addCondicionCC(String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.CC,contenidoRecipients));
	}
	
	public void addCondicionBCC(String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.BCC,contenidoRecipients));
	}
	
	public void addCondicionSubject(String contenidoSubjects) {
		condicionSubject.add(new SubjectTerm(contenidoSubjects));
	}
	
	/**
	 * Solicita una condiccion para realizar la busqueda UNIENDO todos los criterios establecidos
	 * @return condicion AND con todos los criterios
	 */
	public SearchTerm obtenerCondicionesY() {
		//uniendo con AND
		return new AndTerm(obtenerListaCondiciones());
	}
	
	/**
	 * Same array as obtenerCondicionesY, but a message matches when any one criterion holds.
	 */
	public SearchTerm obtenerCondicionesO() {
		//uniendo con OR
		return new OrTerm(obtenerListaCondiciones());
	}
	
	/**
	 * Order of the result is date, body, from, recipients, subject. With no criteria added the
	 * array has length zero.
	 */
	private SearchTerm[] obtenerListaCondiciones () {
		int indiceSearchTernm=0;
		// The array is sized to the sum of the five lists and each loop fills the next slots. A
		// new list needs both a term here and its own loop, or the array is too short.
		int numeroCondiciones=condicionFecha.size()+condicionContenidoBody.size()+condicionFrom.size()+condicionRecipients.size()+condicionSubject.size();
		SearchTerm[] condicionesY=new SearchTerm[numeroCondiciones];
		//Condiciones de fecha
		for (int i=0;i<condicionFecha.size();i++) {
			condicionesY[indiceSearchTernm++]=(SearchTerm) condicionFecha.get(i);
		}
		//Condiciones Body
		for (int i=0;i<condicionContenidoBody.size();i++) {
			condicionesY[indiceSearchTernm++]=(SearchTerm) condicionContenidoBody.get(i);
		}
		//Condiciones FROM
		for (int i=0;i<condicionFrom.size();i++) {
			condicionesY[indiceSearchTernm++]=(SearchTerm) condicionFrom.get(i);
		}
		//Condiciones Recipients
		for (int i=0;i<condicionRecipients.size();i++) {
			condicionesY[indiceSearchTernm++]=(SearchTerm) condicionRecipients.get(i);
		}
		//Condiciones Subjects
		for (int i=0;i<condicionSubject.size();i++) {
			condicionesY[indiceSearchTernm++]=(SearchTerm) condicionSubject.get(i);
		}
		return condicionesY;
	}
}
