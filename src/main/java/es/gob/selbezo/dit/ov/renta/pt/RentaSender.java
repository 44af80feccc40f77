package es.gob.selbezo.dit.ov.renta.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.RentaException;
import es.gob.selbezo.dit.ov.renta.http.HttpHandler;
import es.gob.selbezo.dit.ov.renta.http.HttpResponse;
import es.gob.selbezo.dit.ov.renta.http.IntranetAuthenticator;
import es.gob.selbezo.dit.ov.renta.http.PIN24HAuthenticator;
import es.gob.selbezo.dit.ov.renta.http.PTHttpResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.logging.Level;

import javax.swing.JDialog;

/**
 * Clase encargada de enviar una declaraci&oacute;n de Renta a la Oficina 
 * Virtual de la AEAT. 
 */
public class RentaSender {

	private static final String LINK_INI = "<script>window.location.replace('";
	private static final String LINK_FIN = "')</script>";

	/** Enlace a la plataforma de intranet o internet. */
	private Enviroment env;
	
	/** CSV de la declaraci&oacute;n, si se recibe  */
	private String csv;
	
	/** Listado con los errores recibidos. */
	private String[] errores;
	
	/** Respuesta recibida tras realizar el env&iacute;o. */
	private PTHttpResponse response;
	
	/** Enlace para la descarga del PDF. */
	private String linkToken = null;
	
	/** Crea un nuevo objeto que se encarga de enviar las declaraciones de Renta
	 * a la Oficina Virtual. */
	public RentaSender() {
		csv = null;
		errores = null;
		env = Enviroment.getInstance();
	}
	
	/** Env&iacute;a por internet los F01 por PIN de 24 horas obtenidos de la accion PT.
	 * @param owner Padre para los cuadros de di&aacute;logo.
	 * @param renta Declaraci&oacute;n Electr&oacute;nica de Renta.
	 * @param pinId Identificador de la solicitud de PIN 24H.
	 * @param firmaBasica cierto si se debe insertar la firma b&aacute;sica
	 * @param firNif si firma basica el nif del firmante
	 * @param firNombre si firma basica el nombre del firmante
	 * @throws RentaException	Cuando falla el env&iacute;o al servidor. */
	public void sendRentaByPIN24H(Object owner, Declaracion renta, PIN24HId pinId, boolean firmaBasica,
			String firNif, String firNombre) throws RentaException {
		PIN24HAuthenticator pa = new PIN24HAuthenticator();
		// PIN authentication runs before the URL lookup, so a bad PIN fails without touching the
		// environment configuration.
		if (!pa.authenticate(pinId.getNif(), pinId.getClave(), pinId.getPin())) {
			throw new RentaException("PIN24H: " + pa.getError());
		}
		
		String url;
		try {
			url = env.getURL(1, 1, renta.getModelo());
		}
		catch (FileNotFoundException fnfe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt1"));
		}
		catch (IOException ioe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt2"), ioe.getMessage());
		}
		catch (Exception e) {
			// Any other lookup failure is tagged "PT_PIN". The certificate and reference paths use
			// "PT_CER".
			throw new RentaException(env.getString("Enviroment.ErrFileEnt3"), "PT_PIN");
		}
		
		sendRentaWithSignature(owner, renta, url, null, firmaBasica, firNif, firNombre);
	}
	
	/** Env&iacute;a por internet/intranet de la AEAT los F01 firmados con
	 * certificados.
	 * @param owner Padre para los cuadros de di&aacute;logo.
	 * @param renta Declaraci&oacute;n Electr&oacute;nica de Renta.
	 * @param aliasCertIntranet	Alias para identificar el certificado a emplear para autenticarse
	 * en la intranet (si se ejecuta en intranet).
	 * @param firmaBasica cierto si se debe insertar la firma b&aacute;sica
	 * @param firNif si firma basica el nif del firmante
	 * @param firNombre si firma basica el nombre del firmante
	 * @throws RentaException	Cuando falla el env&iacute;o al servidor.	*/
	public void sendRentaByCert(Object owner, Declaracion renta,
			String aliasCertIntranet, boolean firmaBasica, String firNif, String firNombre) throws RentaException {
		String url;
		try {
			// The second argument differs by path: 1 for PIN, 3 on intranet or 0 otherwise for
			// certificates, and 2 for references.
			url = env.getURL(1, env.isIntranet() ? 3 : 0, renta.getModelo());
		}
		catch (FileNotFoundException fnfe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt1"));
		}
		catch (IOException ioe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt2"), ioe.getMessage());
		}
		catch (Exception e) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt3"), "PT_CER");
		}
		
		if (firmaBasica) {
			// This is a regex replace, but "www2" has no special characters, so every literal
			// occurrence in the URL becomes "www1".
			url = url.replaceAll("www2", "www1");
		}
		
		sendRentaWithSignature(owner, renta, url, aliasCertIntranet, firmaBasica, firNif, firNombre);
	}
	
	/** Env&iacute;a por internet/intranet la Declaraci&oacute;n Electr&oacute;nica con la 
	 * firma electr&oacute;nica.
	 * @param owner Padre para los cuadros de di&aacute;logo.
	 * @param renta Declaraci&oacute;n Electr&oacute;nica de Renta.
	 * @param url URL del env&iacute;o.
	 * @param aliasCertIntranet	Alias para identificar el certificado a emplear para autenticarse
	 * (si se ejecuta en intranet).
	 * @param firmaBasica Si se incluyen firmas b&aacute;sicas en el F01 y F02.
	 * @param firNif El NIF del funcionario que aplica la firma b&aacute;sica.
	 * @param firNom El Nombre del funcionario que aplica la firma b&aacute;sica. 
	 * @throws RentaException	Cuando falla el env&iacute;o al servidor. */
	private void sendRentaWithSignature(Object owner, Declaracion renta,
			String url, String aliasCertIntranet, boolean firmaBasica,
			String firNif, String firNom) throws RentaException {
		
		if (!isSet(renta.getDeclaracion())) {
			throw new RentaException(env.getString("RentaSender.ErrFicVacio"));
		}
		// Outside the intranet the declarant signature must exist even with firmaBasica, because
		// the spouse check further down reads its NIF.
		if (!env.isIntranet() && renta.getSignatureD() == null) {
			throw new RentaException(env.getString("RentaSender.ErrNumFir"));
		}
		if (renta.getTIA() == '-') {
			throw new RentaException(env.getString("RentaSender.ErrTIA"));
		}
		
		if (env.isIntranet()) {
			IntranetAuthenticator ia = new IntranetAuthenticator();
			// The owner is used as the dialog parent only if it is a JDialog. Otherwise null is
			// passed.
			if (!ia.authenticate(aliasCertIntranet, owner instanceof JDialog ? (JDialog) owner : null)) {
				throw new RentaException("Intranet: " + ia.getError());
			}
		}
		
		try {
			HttpHandler hh = new HttpHandler(url);
			
			String hid = renta.getHID(env.isIntranet());
			hh.addPOSTParam("HID", hid);
			if (firmaBasica) {
				hh.addPOSTParam("FIRNIF", firNif);
				hh.addPOSTParam("FIRNOMBRE", firNom);
			}
			hh.addPOSTParam("CMN", "");
			hh.addPOSTParam("LOT", "0");
			hh.addPOSTParam("IDI", env.getIdioma().toUpperCase());
			// The flag changes only the first of the twelve digits.
			hh.addPOSTParam("LEV", renta.isErroresLeves() ? "100000000000" : "000000000000");
			hh.addPOSTParam("F01", renta.getDeclaracion());
			hh.addPOSTParam("PUN", "00000000");
			hh.addPOSTParam("RFD", "");
			if (renta.getModelo() == 100) {
				hh.addPOSTParam("RFC", "");
			}
			
			if (env.isIntranet()) {
				// Si el envío se realiza por intranet de la agencia no se incluyen firmas
				hh.addPOSTParam("TXT", "");
				hh.addPOSTParam("FD1", "");
				hh.addPOSTParam("FD2", "");
			}
			else {
				hh.addPOSTParam("TXT", firmaBasica ? "" : renta.getSignatureD().getTxtB64());
				hh.addPOSTParam("FD1", firmaBasica ? "FirmaBasica" : renta.getSignatureD().getSignature());
				
				// FD2 is only added for modelo 100 here, while the intranet branch always sends an
				// empty FD2.
				if (renta.getModelo() == 100) {
					if (renta.getSignatureC() != null) {
						String nifCertD = renta.getSignatureD().getNif();
						String nifCertC = renta.getSignatureC().getNif();
						
						// El c&oacute;nyuge solo firma si su certificado no es el del declarante
						if (nifCertC == null || !nifCertC.equals(nifCertD)) {
							hh.addPOSTParam("FD2", 
									firmaBasica ? "" : renta.getSignatureC().getSignature());
						}
						else {
							// El c&oacute;nyuge no firma porque el certificado pertenece al declarante
							hh.addPOSTParam("FD2", "");
						}
					}
					else {
						// El c&oacute;nyuge no firma ni autoriza firma de otro
						hh.addPOSTParam("FD2", "");
					}
				}
			}
			
			hh.addPOSTParam("NRC", renta.getNRC());
			// Concatenating with "" turns the value into its text form for the POST parameter.
			hh.addPOSTParam("TIA", renta.getTIA() + "");
			hh.addPOSTParam("ING", renta.getING() + "");
			hh.addPOSTParam("ICO", renta.getICO() + "");
			hh.addPOSTParam("ENT", "GRABA");
			hh.addPOSTParam("FIN", "");
			
			env.getLog().logp(Level.INFO, getClass().getName(), "sendRentaWithSignature", hh.toString());
			
			HttpResponse resp = hh.doPost();
			processResponse(new PTHttpResponse(resp));
		}
		catch (MalformedURLException mue) {
		    throw new RentaException(
		    		env.getString("DFRetriever.ErrConexion") + " (-1)");
		}
		catch (UnknownHostException uhe) {
			env.getLog().logp(Level.SEVERE, getClass().getName(),
					"sendRentaWithSignature", "Error en comunicación", uhe); //$NON-NLS-1$ //$NON-NLS-2$
		    throw new RentaException(
		    		env.getString("DFRetriever.ErrProxy"), uhe.getMessage());
		}
		catch (IOException ioe) {
			env.getLog().logp(Level.SEVERE, getClass().getName(),
					"sendRentaWithSignature", "Error en comunicación", ioe); //$NON-NLS-1$ //$NON-NLS-2$
		    throw new RentaException(env.getString("DFRetriever.ErrConexion") + " (-2)", ioe.getMessage());
		}
	}
	
	/** Env&iacute;a a la Oficina Virtual los ficheros F01 y F02
	 * referenciados.
	 * @param owner 		Padre para los cuadros de di&aacute;logo.
	 * @param renta			Renta a tratar dentro del conjunto de rentas
	 * @throws RentaException	Cuando falla el env&iacute;o al servidor.
	 */
	public void sendRentaByRef(Object owner, Declaracion renta) throws RentaException {
		if (!isSet(renta.getDeclaracion())) {
			throw new RentaException(env.getString("RentaSender.ErrFicVacio"));
		}
		if (renta.getNumRefD() == null) {
			throw new RentaException(env.getString("RentaSender.ErrNumRefs"));
		}
		if (renta.getTIA() == '-') {
			throw new RentaException(env.getString("RentaSender.ErrTIA"));
		}
		
		String url;
		try {
			url = env.getURL(1, 2, renta.getModelo());
		}
		catch (FileNotFoundException fnfe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt1"));
		}
		catch (IOException ioe) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt2"), ioe.getMessage());
		}
		catch (Exception e) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt3"), "PT_CER");
		}
		
	    try {
	    	HttpHandler hh = new HttpHandler(url);
	    	
	  		// The HID is built from the model, for example modelo 100 gives "IE41000A".
	  		hh.addPOSTParam("HID", "IE4" + renta.getModelo() + "0A");
	  		hh.addPOSTParam("CMN", "");
	  		hh.addPOSTParam("LOT", "0");
	  		hh.addPOSTParam("IDI", env.getIdioma().toUpperCase());
	  		hh.addPOSTParam("LEV", renta.isErroresLeves() ? "100000000000" : "000000000000");
	  		hh.addPOSTParam("F01", renta.getDeclaracion());
	  		hh.addPOSTParam("PUN", "00000000");
	  		hh.addPOSTParam("RFD", renta.getNumRefD() == null ? "" : renta.getNumRefD());
			if (renta.getModelo() == 100) {
				hh.addPOSTParam("RFC", renta.getNumRefC() == null ? "" : renta.getNumRefC());
			}
			
			hh.addPOSTParam("TXT", "");
			hh.addPOSTParam("FD1", "");
			if (renta.getModelo() == 100) {
				hh.addPOSTParam("FD2", "");
			}
			
			hh.addPOSTParam("NRC", renta.getNRC());
			hh.addPOSTParam("TIA", renta.getTIA() + "");
			hh.addPOSTParam("ING", renta.getING() + "");
			hh.addPOSTParam("ICO", renta.getICO() + "");
			hh.addPOSTParam("ENT", "GRABA");
			hh.addPOSTParam("FIN", "");
			
			HttpResponse resp = hh.doPost();
			// The request is logged only after doPost returns, so a post that throws leaves only
			// the SEVERE entry below.
			env.getLog().logp(Level.INFO, getClass().getName(), "sendRentaByRef", hh.toString());
	    	processResponse(new PTHttpResponse(resp));
	    }
	    catch (MalformedURLException mue) {
		    throw new RentaException(
		    		env.getString("DFRetriever.ErrConexion") + " (-1)");
	    }
	    catch (UnknownHostException uhe) {
			env.getLog().logp(Level.SEVERE, getClass().getName(),
					"sendRentaByRef", "Error en comunicación", uhe); //$NON-NLS-1$ //$NON-NLS-2$
		    throw new RentaException(
		    		env.getString("DFRetriever.ErrProxy"), uhe.getMessage());
		}
	    catch (IOException e) {
			env.getLog().logp(Level.SEVERE, getClass().getName(),
					"sendRentaByRef", "Error en comunicación", e); //$NON-NLS-1$ //$NON-NLS-2$
	    	throw new RentaException(env.getString("DFRetriever.ErrConexion") + " (-2)", e.getMessage());
	    }
	}
	
	/**
	 * Indica si el par&aacute;metro se ha especificado.
	 * @param param Par&aacute;metro presente o no.
	 * @return Un booleano que es verdadero solo si el par&aacute;metro se ha especificado.
	 */
	private boolean isSet(String param) {
		// A value made only of whitespace counts as not set.
		if (param != null && param.trim().length() > 0) {
			return true;
		}
		return false;
	}
	
	/** Analiza la respuesta recibida al enviar la Renta.
	 * @param resp	Respuesta recibida.
	 * @throws RentaException 	Si hay error de conexi&oacute;n, error del servidor
	 * o error en el contenido del HTML. */
	private void processResponse(PTHttpResponse resp) throws RentaException {
		// Results are cleared before anything is checked, so a rejected response never leaves the
		// CSV, link or errors of an earlier send. The response itself is kept even when this
		// method throws, so getResponse can still show what the server returned.
		csv = null;
		linkToken = null;
		errores = null;
		response = resp;
		
		// Any status other than 200 throws without reading the body, so the errors stay null.
		if (resp.getResponseCode() != 200) {
			throw new RentaException(
					env.getString("DFRetriever.ErrConexion"),
					"HTTP " + resp.getResponseCode());
		}
		
		// The order matters: a CICS error wins over any flagged error, and a light error is tested
		// before a general one. Errors are stored before throwing so that callers can read
		// getErrores after catching.
		if (resp.isCICSError()) {
    		throw new RentaException(
    				env.getString("DFRetriever.ErrResp"),
    				"Error CICS: " + resp.getCICSError());
		}
		else if (resp.isErrorLeve()) {
			errores = resp.getErrores();
			throw new RentaException(resp.getError(), env.getString("RentaSender.ErrLeve"));
		}
		else if (resp.isError()) {
			errores = resp.getErrores();
			throw new RentaException(resp.getError());
		}
		else if (resp.isOK()) {
			csv = resp.getCSV();
			linkToken = resp.getLinkToken();
			return;
		}
		else {
    		env.getLog().logp(Level.SEVERE, getClass().getName(), "processResponse", resp.getContentAsText());
			throw new RentaException(
					env.getString("DFRetriever.ErrResp"),
					env.getString("DFRetriever.ErrResp2"));
		}
	}

	/** Descarga desde el enlace obtenido el PDF.
	 * @param dest Fichero destino donde se almacenar&aacute; el PDF final. */
	public void downloadPdfWithToken(File dest) throws RentaException {
		// When there is no link token, the method returns without writing the file. That happens
		// before any send, and after a send whose response was not OK.
		if (linkToken != null) {
	    	try {
				HttpHandler hh = new HttpHandler(linkToken);
		    	HttpResponse response = hh.doGet();
		    	
		    	// The content type is matched by prefix, so a value with parameters after
		    	// "application/pdf" is accepted. A non-PDF reply never creates or changes dest.
		    	if (!response.getContentTypeStr().startsWith("application/pdf")) {
		    		env.getLog().logp(Level.SEVERE, getClass().getName(),
		    				"downloadPdfWithToken",
		    				response.getContentAsText());
		    		throw new RentaException("No se pudo descargar el pdf",
		    					       		 "Respuesta no es pdf");
		    	}
		    	
		    	// The file is created or overwritten and is closed even if the write fails.
		    	try (FileOutputStream out = new FileOutputStream(dest)) {
					out.write(response.getContent());
				}
			}
			catch (MalformedURLException mue) {
				env.getLog().logp(Level.SEVERE, getClass().getName(),
						"downloadPdfWithToken", "Url mal formada", mue);
				throw new RentaException("No se pudo descargar el pdf", mue.getMessage());
			}
			catch (IOException e) {
				env.getLog().logp(Level.SEVERE, getClass().getName(),
						"downloadPdfWithToken", "IO exception", e);
				throw new RentaException("No se pudo descargar el pdf", e.getMessage());
			}
		}
	}
	
	/**
	 * The CSV is non-null only after a response that was OK. If a later send fails before a
	 * response arrives, the earlier value stays.
	 */
	public String getCsv() {
		return csv;
	}

	/**
	 * This is set only by a light or general error from the last processed response.
	 */
	public String[] getErrores() {
		return errores;
	}

	/**
	 * This is the last response passed to processResponse, including rejected ones. It is null
	 * until the first response arrives.
	 */
	public PTHttpResponse getResponse() {
		return response;
	}
}
