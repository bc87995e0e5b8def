// Stands in for the node path of SATEC's MIME reader (es.satec.commons.mime.lectura): "/0/1" is child 1 of child 0.
package es.satec.commons.mime.lectura;

public class RutaMime {

	private final String ruta;

	public RutaMime(String ruta) {
		this.ruta = ruta;
	}

	/** Último tramo de la ruta ("1" en "/0/1"); "" en la raíz. */
	public String getRutaRelativa() {
		return ruta.substring(ruta.lastIndexOf('/') + 1);
	}

	public String toString() {
		return ruta;
	}
}
