package es.gob.selbezo.dit.ov.renta.http;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;

import java.util.logging.Level;

import javax.swing.JDialog;

public class IntranetAuthenticator {

	public static final int MAX_LENGTH_MOTIVO = 20;

	public static final String COOKIE_MOTIVO = "MOTIVO";
	public static final String COOKIE_ID = "idSesionDomino";

	private String error;

	/**
	 * Intenta autenticarse con la intranet
	 * @param alias
	 * @param owner
	 * @return
	 */
	public boolean authenticate(String alias, JDialog owner) {
		Enviroment env = Enviroment.getInstance();
		boolean authenticated = false;
		try {
			if (alias != null) {
				// Asociamos el alias
				RentaKeyManager.getInstance().setAliasSSL(alias);
			}

			// Solicitamos el motivo si no lo hubiera
			if (env.getMotivo() == null) {
				MotivoDialog md = new MotivoDialog(owner);
				md.showDialog();
				env.setMotivo(md.getMotivo());
			}

			String motivoStr = env.getMotivo();
			if (motivoStr.length() > MAX_LENGTH_MOTIVO) {
				motivoStr = motivoStr.substring(0, MAX_LENGTH_MOTIVO).trim();
			}

			HttpHandler hh = new HttpHandler(env.getURL(11));
			String motivoEncoded = hh.addPOSTParam("motiv", motivoStr);
			hh.addPOSTParam("ShortName", "&CAMPO3;");

			// Hacemos un log de la llamada
			Enviroment.getInstance().getLog().logp(Level.INFO, getClass().getName(),
					"authenticate", hh.toString());

			// Realizamos la peticion
			HttpResponse resp = hh.doPost();

			AuthIntranetResponse air = new AuthIntranetResponse(resp);
			String cookie = air.getCookieIntranet();
			if (cookie == null) {
				// Indicamos al HttpHandler la respuesta vacia
				hh.setCookieIntranet(null);
				// Se ha producido un error desconocido
				Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(),
						"authenticate", "Respuesta no esperada:\n" + resp.getContentAsText());
				error = env.getString("DFRetriever.ErrResp") + " (" + 
						env.getString("DFRetriever.ErrResp3") + ")";
				authenticated = false;
			}
			else {
				cookie = COOKIE_MOTIVO + "=" + motivoEncoded + "; " + 
				         COOKIE_ID + "=" + cookie;
				Enviroment.getInstance().getLog().logp(Level.INFO, getClass().getName(),
						"authenticate", "Cookie de intranet obtenida");
				// Indicamos al HttpHandler la cookie de autenticacion de intranet
				hh.setCookieIntranet(cookie);
				authenticated = true;
			}


		} catch (Exception e) {
			error = e.getMessage();
			Enviroment.getInstance().getLog().logp(Level.SEVERE,
					getClass().getName(), "authenticate", "Error en comunicación", e);
		}
		return authenticated;
	}


	/**
	 * Devuelve informacion sobre el error.
	 * @return
	 */
	public String getError() {
		return error;
	}


}
