package es.gob.selbezo.dit.ov.renta.gui;

public interface CertificateSelectionListener {

	/**
	 * Alias, NIF y descripción del certificado seleccionado en el diálogo Elegir certificado.
	 * @param aliasCert Alias del certificado
	 * @param nif NIF del certificado.
	 * @param infoCert Descripción del certificado.
	 */
	void certificateSelected(String aliasCert, String nif, String infoCert);
	
}
