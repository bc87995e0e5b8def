/*
 * Manual check of the administrator certificate parsers: it passes one sample subject DN string to
 * CNAdmin and OAdmin, then prints the name, NIF, registry code and role they extract, or the stack
 * trace if parsing throws.
 */
package com.zaldevik.core.security.certificate.aca.util;

import com.zaldevik.core.security.certificate.exceptions.CNException;
import com.zaldevik.core.security.certificate.exceptions.DNSinOException;
import com.zaldevik.core.security.certificate.exceptions.OException;

public class TestCert {

	public static void main(String[] args) {
		String miDN = "DN   : EMAILADDRESS=usuario-demo@colegio.example, CN=NOMBRE NOMBRE APELLIDO COLEGIADO PRUEBA / 12345678Z (Op.), OU=Operador, O= 2027 / Corporacion Ejemplo Norte  / CEN , C=ES,SERIALNUMBER=12345678Z";
		// indexOf gives -1 when the text is absent; the sample contains "(Op.)" but not "(Opd.)",
		// so this prints -1.
		System.out.println(miDN.indexOf("(Opd.)"));
		try {
			CNAdmin mi_cn = new CNAdmin(miDN);
			OAdmin ou = new OAdmin(miDN);
			
			System.out.println("NOMBRE: "+mi_cn.getNombre());
			System.out.println("NIF: "+mi_cn.getNif());
			System.out.println("codigo: "+ou.getCodigo());
			System.out.println("codigo: "+mi_cn.getRol());
		} catch (CNException e) {
			e.printStackTrace();
		} catch (OException e) {
			e.printStackTrace();
		} catch (DNSinOException e1) {
			e1.printStackTrace();
		}
	}

}
