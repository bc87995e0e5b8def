package com.zaldevik.core.security.certificate.util;

import com.zaldevik.core.security.certificate.aca.util.OAdmin;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.OException;

/**
 * Campo O de un certificado: "codigo / nombre / abreviatura", el mismo formato que OAdmin.
 * Hereda de OAdmin para que GenDataCert.getO_dn() sirva a quien lo trata como O (filtros,
 * persona jur&iacute;dica) y a quien lo trata como OAdmin (certificados de la ACA).
 */
public class O extends OAdmin {

	public O(String o) throws OException, DNSinOException {
		// All parsing and both exceptions come from OAdmin; this class adds no state.
		super(o);
	}
}
