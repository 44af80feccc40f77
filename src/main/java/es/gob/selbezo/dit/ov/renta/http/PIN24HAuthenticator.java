/*
 * Authenticates a user by posting the NIF, a SHA-512 hex digest of the password, the PIN and fixed
 * form fields to the URL from Enviroment, using HttpHandler. It returns true only when
 * AuthPIN24HResponse reports OK. On every path the error field is rewritten, so getError describes
 * the latest call. Session cookies in the response are kept by HttpHandler's shared cookie table
 * for later requests.
 */
package es.gob.selbezo.dit.ov.renta.http;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.logging.Level;

public class PIN24HAuthenticator {

    /**
     * This is null after a successful call. After a failure it holds the server, resource or
     * exception message.
     */
    private String error;


    /**
     * Intenta autenticarse con el pin24h
     * @param nif
     * @param clave
     * @param pin
     * @return
     */
    public boolean authenticate (String nif, String clave, String pin) {
        Enviroment env = Enviroment.getInstance();
        boolean authenticated = false;
        try {
            // Generamos el digest de la clave
            MessageDigest md = MessageDigest.getInstance("sha-512");
            // The password bytes use the platform default charset. A null nif, clave or pin
            // throws, is caught below, and makes the call return false.
            byte[] digest = md.digest(clave.getBytes());
            String digestStr = Util.toHexString(digest);

            HttpHandler hh = new HttpHandler(env.getURL(2));
            // NIF and PIN are uppercased, so the case the user types does not matter.
            hh.addPOSTParam("NIF",      nif.toUpperCase());
            hh.addPOSTParam("APE",      "");
            hh.addPOSTParam("CLV",      digestStr);
            hh.addPOSTParam("PIN",      pin.toUpperCase());
            hh.addPOSTParam("TMV",      "");
            hh.addPOSTParam("REF",      env.getURL(0, 1, 714));
            hh.addPOSTParam("FROM",     ""); 
            hh.addPOSTParam("BFPRINT",  "141014");
            hh.addPOSTParam("STORKSP",  "");
            hh.addPOSTParam("QAA",      "2");
            // Realizamos la peticion
            HttpResponse resp = hh.doPost();

            AuthPIN24HResponse apr = new AuthPIN24HResponse(resp);
            // The checks run in order: CICS error, then error, then OK. A response matching none
            // of them is logged and reported with a generic message.
            if (apr.isCICSError()) {
                error = apr.getCICSError();		            	
            }
            else if (apr.isError()) {
                error = apr.getError();
            }
            else if (apr.isOK()) {
                error = null;
                authenticated = true;
            }
            else {
                // Se ha producido un error desconocido
                Enviroment.getInstance().getLog().logp(Level.SEVERE, getClass().getName(),
                                                       "authenticate", "Respuesta no esperada: {0}", apr.getContentAsText());
                error = env.getString("DFRetriever.ErrResp") + " (" + 
                        env.getString("DFRetriever.ErrResp2") + ")";
            }

        } catch (UnknownHostException uhe) {
            // A host lookup failure is caught before the general handler, so it gets the proxy
            // message rather than the exception text.
            error = env.getString("DFRetriever.ErrProxy");
            env.getLog().logp(Level.SEVERE, getClass().getName(),
                              "authenticate", "Error en comunicación", uhe);
        } 
        catch (Exception e) {
            error = e.getMessage();
            env.getLog().logp(Level.SEVERE, getClass().getName(),
                              "authenticate", "Error en comunicación", e);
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
