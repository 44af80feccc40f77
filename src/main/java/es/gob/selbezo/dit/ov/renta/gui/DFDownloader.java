package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.df.DFRetriever;

import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Clase que implementa la descarga del borrador conjunto.
 */
public class DFDownloader extends SwingWorker<String[][],String> {

	private DFDialog dlg;
	private String[] nif;
	private String[] apeNom;
	private String[] numRef;
	private String[] clave;
	private String[] pin;
	private String[] dfp;
	private String[] aliasCert;
	private String directorio;
	private int[] tipo;	
	private boolean[] isDNIeAut;

	/**
	 * Constructor del descargador del borrador.
	 * 
	 * @param dlg Diálogo contenedor.
	 */
	public DFDownloader (DFDialog dlg) {
		this.dlg = dlg;
		this.nif = null;
		this.apeNom = null;
		this.tipo = null;
	    this.dfp = null;
		this.aliasCert = null;
	    this.numRef = null;
	    this.clave = null;
	    this.pin = null;
	    this.isDNIeAut=null;
		this.directorio = "./";
	}
	
	/**
	 * Inicializa los datos antes de descargar los borradores.
	 * @param nifs Array de NIF de los declarantes.
	 * @param apeNoms Array de apellidos y nombre de los declarantes.
	 * @param tipo Array de tipos de autenticación de los declarantes.
	 * @param dfp Array de tipos de borrador de los declarantes.
	 * @param aliasCert Array de alias de certificados a utilizar en la operación.
	 * @param isDNIeAut Array que indica si la autenticación de cada declarante es con DNIe.
	 * @param numRef Array de ref. de borrador de los declarantes.
	 * @param clave Array de claves de acceso de los declarantes.
	 * @param pin Array de PIN de los declarantes.
	 * @param dir Directorio de salida de los borradores.
	 */
	public void setData(String[] nifs, String[] apeNoms, int[] tipo, String[] dfp, 
			String[] aliasCert, boolean[] isDNIeAut, String[] numRef, String[] clave, String[] pin, String dir) {		
		this.nif = nifs;
		this.apeNom = apeNoms;
		this.tipo = tipo;
	    this.dfp = dfp;
		this.aliasCert = aliasCert;
	    this.numRef = numRef;
	    this.clave = clave;
	    this.pin = pin;
	    this.isDNIeAut = isDNIeAut;
	    directorio = dir;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected String[][] doInBackground() throws Exception {
		DFRetriever dfr = new DFRetriever(dlg);
		String[][] result = new String[this.nif.length][2];
		for (int i=0; i<this.nif.length; i++) {
			result[i][0]=this.nif[i]; 
			publish(new String[]{this.nif[i]});
			try {
				String filename = "--";
				if (this.tipo[i]==2) {
					filename = dfr.getDFbyNumRef(this.nif[i], this.apeNom[i], this.numRef[i], 
							this.dfp[i].equals("DFP"), new File(directorio));
				} else if (this.tipo[i]==0) {
					filename = dfr.getDFbyCert(this.nif[i], this.apeNom[i], this.dfp[i].equals("DFP"),
							this.aliasCert[i], this.isDNIeAut[i], false, new File(directorio));
				} else if (this.tipo[i]==1) {
					filename = dfr.getDFbyPIN24H(new PIN24HId(this.nif[i], this.clave[i], this.pin[i]), 
							this.apeNom[i], this.dfp[i].equals("DFP"), new File(directorio));
				}				
				result[i][1]="00:"+filename;
			} catch (Throwable e) {
				// Si se produce error se graba y se sigue con el siguiente NIF
				result[i][1]="02:"+e;
			} 
		}
		// Caso especial: con DNIe y error de DNIe se reintenta la descarga por certificado
		for (int i=0; i<this.nif.length; i++) {
			String filename = "--";
			try {
				if (this.tipo[i]==0) {
					if (isDNIeAut[i] && result[i][1].equals("02:ERROR_DNIE")) {
						publish(new String[]{this.nif[i]});
						filename = dfr.getDFbyCert(this.nif[i], this.apeNom[i], this.dfp[i].equals("DFP"),
								this.aliasCert[i], this.isDNIeAut[i], true, new File(directorio));
						result[i][1]="00:"+filename;					
					}
				}
			} catch (Throwable e) {
				// Si se produce error se graba y se sigue con el siguiente NIF
				result[i][1]="02:"+e;
			} 			
		}
		dlg.setResult(result);
		return result; 
	}

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#done()
	 */
	@Override
	protected void done() {
		dlg.exitForm();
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
	
}
