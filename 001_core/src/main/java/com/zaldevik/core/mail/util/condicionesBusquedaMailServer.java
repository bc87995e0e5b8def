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

public  class condicionesBusquedaMailServer {
	ArrayList condicionFecha			= new ArrayList();
	ArrayList condicionContenidoBody	= new ArrayList();
	ArrayList condicionFrom				= new ArrayList();
	ArrayList condicionRecipients		= new ArrayList();
	ArrayList condicionSubject 			= new ArrayList();

	
	public void addCondicionFecha (int operador, Date fecha) {
		condicionFecha.add(new SentDateTerm(operador, fecha)); 		
	}
	
	public void addCondicionContenidoBody (String contenidoBody) {
		condicionContenidoBody.add(new BodyTerm(contenidoBody));				
	}

	public void addCondicionFrom (String contenidoFrom) throws AddressException {
		condicionFrom.add(new FromTerm(new InternetAddress(contenidoFrom)));		
	}

	public void addCondicionTO (String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.TO, contenidoRecipients));
	}

	public void addCondicionCC (String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.CC, contenidoRecipients));
	}
	
	public void addCondicionBCC (String contenidoRecipients) {
		condicionRecipients.add(new RecipientStringTerm(Message.RecipientType.BCC, contenidoRecipients));
	}		

	public void addCondicionSubject (String contenidoSubjects) {
		condicionSubject.add(new SubjectTerm(contenidoSubjects));
	}	
	
	public  SearchTerm obtenerCondicionesY () {
		return new AndTerm(obtenerListaCondiciones());
	}

	public  SearchTerm obtenerCondicionesO () {
		return new OrTerm(obtenerListaCondiciones());
	}
	
	//Reúne todas las condiciones añadidas en un único array
	private  SearchTerm[] obtenerListaCondiciones () {
		int numeroCondiciones = this.condicionFecha.size() +  this.condicionContenidoBody.size() + this.condicionFrom.size() + this.condicionRecipients.size() + this.condicionSubject.size();
		SearchTerm condicionesY[] = new SearchTerm[numeroCondiciones];		
		
		//Lo suyo se ría usar arraycopy, pero...
		int indiceSearchTernm = 0;		
		
		for (int i = 0 ; i < this.condicionFecha.size() ; i++) {
			condicionesY[indiceSearchTernm++] = (SearchTerm)this.condicionFecha.get(i);
		}

		for (int i = 0 ; i < this.condicionContenidoBody.size() ; i++) {
			condicionesY[indiceSearchTernm++] = (SearchTerm)this.condicionContenidoBody.get(i);
		}		
		
		for (int i = 0 ; i < this.condicionFrom.size() ; i++) {
			condicionesY[indiceSearchTernm++] = (SearchTerm)this.condicionFrom.get(i);
		}				
		
		for (int i = 0 ; i < this.condicionRecipients.size() ; i++) {
			condicionesY[indiceSearchTernm++] = (SearchTerm)this.condicionRecipients.get(i);
		}						
		
		for (int i = 0 ; i < this.condicionSubject.size() ; i++) {
			condicionesY[indiceSearchTernm++] = (SearchTerm)this.condicionSubject.get(i);
		}						
		
		return condicionesY;
	}
}
