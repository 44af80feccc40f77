package es.gob.selbezo.dit.ov.renta.gui.pt;

/**
 * Referencia de los recursos de los di&aacute;logos de aviso: FirmaBasicaDialog carga
 * sus iconos a trav&eacute;s de esta clase.
 */
public class AvisoDialog {

	private AvisoDialog() {
		// Sin instancias
	}
}
