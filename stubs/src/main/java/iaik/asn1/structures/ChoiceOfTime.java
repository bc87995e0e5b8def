// Stands in for IAIK-JCE (iaik.asn1.structures.ChoiceOfTime): the current time as UTCTime/GeneralizedTime (BouncyCastle Time).
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

import java.util.Date;

import org.bouncycastle.asn1.cms.Time;

public class ChoiceOfTime {

	private final Date fecha = new Date();

	public ChoiceOfTime() {
	}

	public ASN1Object toASN1Object() {
		return new ASN1Object(new Time(fecha));
	}
}
