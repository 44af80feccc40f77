package es.gob.selbezo.dit.ov.renta.http;

/**
 * Respuesta a la autenticaci&oacute;n con Cl@ve PIN. Viene en el formato de
 * {@link PTHttpResponse}: <code>RES</code> OK o ERROR, con el texto del error en <code>ERR</code>.
 */
public class AuthPIN24HResponse extends PTHttpResponse {

	/**
	 * Interpreta la respuesta recibida.
	 * @param resp Respuesta HTTP.
	 */
	public AuthPIN24HResponse(HttpResponse resp) {
		super(resp);
	}
}
