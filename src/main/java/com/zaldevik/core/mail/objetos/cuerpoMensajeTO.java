/*
 * Holds a mail body filled through its setters: the text plus an attachment kept as a name and an
 * open InputStream, not as its bytes.
 */
package com.zaldevik.core.mail.objetos;

import java.io.InputStream;

/**
 * Cuerpo de un correo: el texto y un fichero adjunto.
 */
public class cuerpoMensajeTO {

	private String texto;
	private String nombreFileAttach;
	private InputStream isFileAttache;

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getNombreFileAttach() {
		return nombreFileAttach;
	}

	public void setNombreFileAttach(String nombreFileAttach) {
		this.nombreFileAttach = nombreFileAttach;
	}

	public InputStream getIsFileAttache() {
		return isFileAttache;
	}

	public void setIsFileAttache(InputStream isFileAttache) {
		this.isFileAttache = isFileAttache;
	}

	/**
	 * Leaves the stream out, so printing never reads the attachment.
	 */
	public String toString() {
		return "cuerpoMensajeTO[texto=" + texto + ", nombreFileAttach=" + nombreFileAttach + "]";
	}
}
