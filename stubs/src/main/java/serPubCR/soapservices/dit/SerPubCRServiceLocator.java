// Stands in for the Axis client of the CRL-query service (serPubCR.soapservices.dit.SerPubCRServiceLocator).
package serPubCR.soapservices.dit;

import com.zaldevik.core.settings.SettingsSingleton;

/**
 * Localizador del servicio de consulta de CRL. Su direcci&oacute;n es la clave
 * <code>com.zaldevik.core.filter.CrlControl.url</code> de la configuraci&oacute;n.
 */
@SuppressWarnings("serial")
public class SerPubCRServiceLocator extends org.apache.axis.client.Service {

	public String getserPubCRAddress() {
		try {
			return SettingsSingleton.getInstance().getConfiguration().getProperty("com.zaldevik.core.filter.CrlControl.url");
		} catch (Exception e) {
			return null;
		}
	}
}
