package com.zaldevik.core.xml;

/**
 * Cabecera de un Documento XML: la codificacion con la que se escribe.
 */
public class Cabecera
{
	/**
	 * No setter exists, so every document built here uses UTF-8.
	 */
	private String encoding = "UTF-8";

	public Cabecera()
	{
	}

	public String getEncoding() {
		return encoding;
	}
}
