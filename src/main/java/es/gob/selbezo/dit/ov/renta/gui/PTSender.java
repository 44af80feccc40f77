package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.RentaException;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTErrorDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTLevesDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;
import es.gob.selbezo.dit.ov.renta.pt.RentaSender;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

/**
 * 
 * Clase que implementa el envío de la declaración la AEAT.
 */
public class PTSender extends SwingWorker<JDialog,String> {

	public static final String CONJUNTA = "conjunta";
	
	private PTDialog dlg;
	private RentaDialog result;
	private Declaracion decla;
	private String dir;
	private PIN24HId pinId;
	private String aliasCertIntranet;
	
	private boolean firmaBasica;
	private String firNif;
	private String firNombre;
	

	/**
	 * Contructor del tramitador.
	 * 
	 * @param dlg Dialogo contenedor.
	 * @param aliasCertIntranet Alias del certificado digital de intranet.
	 */
	public PTSender (PTDialog dlg, String aliasCertIntranet) {
		this.dlg = dlg;
		this.decla = null;
		this.dir = null;
		this.pinId = null;
		this.aliasCertIntranet = aliasCertIntranet;
	}

	/**
	 * Inicializa los datos antes de enviar la declaración.
	 * @param decla Declaración a enviar.
	 * @param dir Directorio de salida del PDF.
	 * @param pinId Identificación PIN24H.
	 * @param firmaBasica Indicador de firma básica.
	 * @param firNif NIF del firmante.
	 * @param firNombre Nombre del firmante.
	 */
	public void setData (Declaracion decla, String dir, PIN24HId pinId,
			boolean firmaBasica, String firNif, String firNombre) {
		this.decla = decla;
		this.dir = dir;
		this.pinId = pinId;
		this.firmaBasica = firmaBasica;
		this.firNif = firNif;
		this.firNombre = firNombre;
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected JDialog doInBackground() throws Exception {
		RentaSender rs = new RentaSender();
		PTErrorDialog errDiag = new PTErrorDialog(dlg);
		PTLevesDialog levesDiag = new PTLevesDialog(dlg);
		if (this.decla.isConjunta()) {
			publish(new String[]{CONJUNTA});								
		} else {
			publish(new String[]{this.decla.getNifDeclarante()});
		}
		try {
			if (this.decla.getSignatureType()==2) {
				rs.sendRentaByRef(dlg, this.decla);
			} else if (this.decla.getSignatureType()==0) {
				rs.sendRentaByCert(dlg, this.decla, this.aliasCertIntranet, this.firmaBasica, this.firNif, this.firNombre);
			} else if (this.decla.getSignatureType()==1) {
				rs.sendRentaByPIN24H(dlg, this.decla, this.pinId, this.firmaBasica, this.firNif, this.firNombre);
			}
			PTOkDialog okDiag = new PTOkDialog(dlg, this.decla.getSignatureType());
			File pathPdf = null;
			if (!rs.getResponse().isYaPresentada()) {
				pathPdf = this.downloadPdf(rs, this.decla.getNifDeclarante());
			} 
			okDiag.setResponse(rs.getResponse(), pathPdf);
			if (Enviroment.getInstance().isIntranet()) {
				Util.callAteneo(rs.getResponse().getVariable("REG"));
			}
			result = okDiag;
		} catch (RentaException re) {
			if (rs.getErrores()!=null) {
				if (rs.getResponse()!=null && rs.getResponse().isErrorLeve()) {
					levesDiag.setDeclarante(this.decla.getNifDeclarante(), this.decla.getApeNomDeclarante());
					levesDiag.setErrores(rs.getErrores());
					result = levesDiag;
				} else {
					errDiag.setErrores(rs.getErrores());
					result = errDiag;				
				}
			} else {
				String[] errores = new String[1];
				errores[0] = re.toString();
				errDiag.setErrores(errores);
				result = errDiag;				
			}
		} catch (Throwable e) {
			e.printStackTrace();
			String[] errores = new String[1];
			errores[0] = e.getMessage();
			errDiag.setErrores(errores);
			result = errDiag;
		} 
		return result; 
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#process(java.util.List)
	 */
	@Override
	protected void process(List<String> nifs) {
		for (String nif : nifs) {
			dlg.updateProgress(nif);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	protected void done() {
		dlg.setResultDialog(result);
	}

	/**
	 * Descarga el PDF de la declaración.
	 * @param rs Cliente de envío de la declaración.
	 * @param nif NIF del declarante.
	 * @return Fichero PDF de la declaración en el directorio de salida.
	 */
	private File downloadPdf(RentaSender rs, String nif) {
		String csv;
		File dest;
		csv = rs.getCsv();
		if (csv != null) {
			csv = csv.trim();
		}
		// Si no hay CSV, o está vacío, no se descarga el PDF.
		if (csv!=null && csv.length()>0) {
			dest = new File (this.dir+"/"+nif+"_"+csv+".pdf");
			try {
				rs.downloadPdfWithToken(dest);
				return dest;
			} catch (RentaException e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
