package com.zaldevik.core.security.certificate.util;

import com.zaldevik.core.security.certificate.exceptions.OException;

import java.util.StringTokenizer;

/**
 * Campo O de un certificado PRA o de persona jur&iacute;dica: "codigo / nombre / abreviatura".
 */
public class O {

	String codigo;
	String nombre;
	String abreviatura;

	public O(String o) throws OException {
		StringTokenizer st = new StringTokenizer(o, "/");
		if (st.countTokens() != 3)
			throw new OException(o);
		codigo = st.nextToken().trim();
		nombre = st.nextToken().trim();
		abreviatura = st.nextToken().trim();
	}

	public String getCodigo() {
		return codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getAbreviatura() {
		return abreviatura;
	}
}
