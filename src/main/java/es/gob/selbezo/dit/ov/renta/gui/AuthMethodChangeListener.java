package es.gob.selbezo.dit.ov.renta.gui;

public interface AuthMethodChangeListener {

	/**
	 * Forma de presentaci&oacute;n elegida por el usuario.
	 * @param formaPresentacion 0 certificado, 1 Cl@ve PIN, 2 n&uacute;mero de referencia.
	 */
	void authMethodChanged(int formaPresentacion);

}
