package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.http.PTHttpResponse;

import java.io.File;

/**
 * Panel con el resultado de una presentaci&oacute;n realizada.
 */
public interface RealizadaPanelIF {

	/**
	 * Establece los datos de la respuesta recibida.
	 * @param response Respuesta de la presentaci&oacute;n.
	 * @param pathPdf Ruta del PDF del justificante, o <code>null</code> si no se obtuvo.
	 */
	void setResponse(PTHttpResponse response, File pathPdf);

	/**
	 * Obtiene la fecha de presentaci&oacute;n.
	 * @return Fecha de presentaci&oacute;n textual.
	 */
	String getDateText();
}
