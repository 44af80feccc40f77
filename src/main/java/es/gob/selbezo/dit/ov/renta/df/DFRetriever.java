package es.gob.selbezo.dit.ov.renta.df;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.RentaException;
import es.gob.selbezo.dit.ov.renta.gui.DFDialog;
import es.gob.selbezo.dit.ov.renta.http.HttpHandler;
import es.gob.selbezo.dit.ov.renta.http.HttpResponse;
import es.gob.selbezo.dit.ov.renta.http.PIN24HAuthenticator;
import es.gob.selbezo.dit.ov.renta.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;
import es.gob.afirma.keystores.AOKeyStore;
import es.gob.afirma.keystores.AOKeyStoreManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Descarga de la Oficina Virtual el borrador (o los datos fiscales) de un contribuyente.
 */
public class DFRetriever {

	/** Servicio de descarga del borrador en el fichero de entorno. */
	private static final int SERVICIO_BORRADOR = 2;

	private DFDialog dlg;
	private Enviroment env;

	/**
	 * Crea el descargador.
	 * @param dlg Di&aacute;logo de descarga, padre de los di&aacute;logos del DNIe.
	 */
	public DFRetriever(DFDialog dlg) {
		this.dlg = dlg;
		env = Enviroment.getInstance();
	}

	/**
	 * Descarga identific&aacute;ndose con el n&uacute;mero de referencia.
	 * @param nif NIF del contribuyente.
	 * @param apeNom Apellidos y nombre.
	 * @param numRef N&uacute;mero de referencia.
	 * @param dfp Si se descargan los datos fiscales en lugar del borrador.
	 * @param dir Directorio de destino.
	 * @return Ruta del fichero descargado.
	 * @throws RentaException Si no se puede descargar.
	 */
	public String getDFbyNumRef(String nif, String apeNom, String numRef, boolean dfp, File dir) throws RentaException {
		HttpHandler hh = getHandler(2);
		hh.addPOSTParam("REF", numRef); //$NON-NLS-1$
		return descargar(hh, nif, apeNom, dfp, dir);
	}

	/**
	 * Descarga identific&aacute;ndose con certificado o con el DNIe.
	 * @param nif NIF del contribuyente.
	 * @param apeNom Apellidos y nombre.
	 * @param dfp Si se descargan los datos fiscales en lugar del borrador.
	 * @param alias Alias del certificado.
	 * @param isDNIeAut Si se identifica con el DNIe.
	 * @param reintento Si es el reintento con el certificado tras fallar el DNIe.
	 * @param dir Directorio de destino.
	 * @return Ruta del fichero descargado.
	 * @throws RentaException Si no se puede descargar; <code>ERROR_DNIE</code> si no responde el DNIe.
	 */
	public String getDFbyCert(String nif, String apeNom, boolean dfp, String alias, boolean isDNIeAut,
			boolean reintento, File dir) throws RentaException {
		HttpHandler hh = getHandler(0);
		if (isDNIeAut && !reintento) {
			try {
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(AOKeyStoreManagerFactory.getAOKeyStoreManager(AOKeyStore.DNIEJAVA, null, null, null, dlg).getKeyStore(), null);
				SSLContext ctx = SSLContext.getInstance("TLS"); //$NON-NLS-1$
				ctx.init(kmf.getKeyManagers(), null, null);
				hh.setSSLSocketFactory(ctx.getSocketFactory());
			}
			catch (Throwable e) {
				env.getLog().logp(Level.INFO, getClass().getName(), "getDFbyCert", "No responde el DNIe", e); //$NON-NLS-1$ //$NON-NLS-2$
				throw new RentaException("ERROR_DNIE"); //$NON-NLS-1$
			}
		}
		else {
			RentaKeyManager.getInstance().setAliasSSL(alias);
		}
		return descargar(hh, nif, apeNom, dfp, dir);
	}

	/**
	 * Descarga identific&aacute;ndose con Cl@ve PIN.
	 * @param id Identificaci&oacute;n Cl@ve PIN del contribuyente.
	 * @param apeNom Apellidos y nombre.
	 * @param dfp Si se descargan los datos fiscales en lugar del borrador.
	 * @param dir Directorio de destino.
	 * @return Ruta del fichero descargado.
	 * @throws RentaException Si falla la identificaci&oacute;n o la descarga.
	 */
	public String getDFbyPIN24H(PIN24HId id, String apeNom, boolean dfp, File dir) throws RentaException {
		PIN24HAuthenticator pa = new PIN24HAuthenticator();
		if (!pa.authenticate(id.getNif(), id.getClave(), id.getPin())) {
			throw new RentaException(env.getString("DFRetriever.ErrPIN"), pa.getError()); //$NON-NLS-1$
		}
		return descargar(getHandler(1), id.getNif(), apeNom, dfp, dir);
	}

	private HttpHandler getHandler(int formaPresentacion) throws RentaException {
		try {
			return new HttpHandler(env.getURL(SERVICIO_BORRADOR, formaPresentacion, 100));
		}
		catch (MalformedURLException e) {
			throw new RentaException(env.getString("DFRetriever.ErrConexion") + " (-1)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e) {
			throw new RentaException(env.getString("Enviroment.ErrFileEnt3"), e.getMessage()); //$NON-NLS-1$
		}
	}

	private String descargar(HttpHandler hh, String nif, String apeNom, boolean dfp, File dir) throws RentaException {
		hh.addPOSTParam("NIF", nif.toUpperCase()); //$NON-NLS-1$
		hh.addPOSTParam("APE", apeNom); //$NON-NLS-1$
		hh.addPOSTParam("DFP", dfp ? "S" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		HttpResponse resp;
		try {
			resp = hh.doPost();
		}
		catch (UnknownHostException e) {
			throw new RentaException(env.getString("DFRetriever.ErrProxy"), e.getMessage()); //$NON-NLS-1$
		}
		catch (IOException e) {
			env.getLog().logp(Level.SEVERE, getClass().getName(), "descargar", "Error en comunicación", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw new RentaException(env.getString("DFRetriever.ErrConexion") + " (-2)", e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (resp.getResponseCode() != 200) {
			throw new RentaException(env.getString("DFRetriever.ErrConexion"), "HTTP " + resp.getResponseCode()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!resp.getContentTypeStr().startsWith("text/plain")) { //$NON-NLS-1$
			PTHttpResponse error = new PTHttpResponse(resp);
			if (error.isError()) {
				throw new RentaException(env.getString("DFRetriever.ErrDescarga"), error.getError()); //$NON-NLS-1$
			}
			env.getLog().logp(Level.SEVERE, getClass().getName(), "descargar", resp.getContentAsText()); //$NON-NLS-1$
			throw new RentaException(env.getString("DFRetriever.ErrResp"), env.getString("DFRetriever.ErrResp2")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File fichero = new File(dir, nif.toUpperCase() + (dfp ? ".DFP" : ".DF")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			FileOutputStream out = new FileOutputStream(fichero);
			try {
				out.write(resp.getContent());
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			throw new RentaException(env.getString("DFRetriever.ErrFichero"), fichero.getPath()); //$NON-NLS-1$
		}
		return fichero.getPath();
	}
}
