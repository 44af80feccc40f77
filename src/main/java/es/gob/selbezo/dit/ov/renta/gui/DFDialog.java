package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.pt.HelpButton;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialogo que permite descargar los ficheros del Borrador online.
 */
public class DFDialog extends JDialog implements ActionListener, CertificateSelectionListener {

	/** Resultado por defecto, en caso de que el usuario cancele la operación. */
	public static final String CANCELADO_STR = "01:Cancelado";
	
	/** Comando de botón Cancelar. */
	private static final String CANCEL_CMD = "cancel";
	/** Comando de botón descargar. */
	private static final String DESCARGAR_CMD = "descargar";

	private static final long serialVersionUID = -9065903090376916487L;

	/** componentes GUI. */
	private ContriPanel[] jPNifs;
	private JButton jButCancel;
	private JButton jButDescarga;
	private JPanel botonera;
	private JLabel progress;
	private HelpButton btnHelp;
	/** Número de contribuyentes a representar. */
	private int dimension;
	/** Resultado de las descargas por NIF. */
	private String[][] result;
	/** Tipos de borrador a descargar por NIF. */
	private String[] dfp;
	/** Directorio de destino de los ficheros descargados. */
	private String directorio;
	/** Tipo Dialogo Padre */
	private int tipoPadre;
	
	/**
	 * Constructor del diálogo sin atribuir componente padre.
	 * 
	 * @param dim Número de NIF.
	 * @param tipoPadre Tipo invocante.
	 */
	public DFDialog (int dim, int tipoPadre) {
		super();
		init(dim, tipoPadre);
	}

	/**
	 * Constructor del diálogo con componente padre.
	 * 
	 * @param ventana componente padre.
	 * @param dim Número de NIF.
	 * @param tipoPadre Tipo invocante.
	 */
	public DFDialog (Frame ventana, int dim, int tipoPadre) {
		super(ventana);
		init(dim, tipoPadre);
	}

	/**
	 * Constructor del diálogo con componente padre.
	 * 
	 * @param ventana componente padre.
	 * @param dim Número de NIF.
	 * @param tipoPadre Tipo invocante.
	 */
	public DFDialog (Dialog ventana, int dim, int tipoPadre) {
		super(ventana);
		init(dim, tipoPadre);
	}

	/**
	 * Constructor del diálogo con componente padre.
	 * 
	 * @param ventana componente padre.
	 * @param dim Número de NIF.
	 * @param tipoPadre Tipo invocante.
	 */
	public DFDialog(Window ventana, int dim, int tipoPadre) {
		super(ventana);
		init(dim, tipoPadre);
	}

	/**
	 * Inicialización del diálogo
	 * 
	 * @param dim número de NIF
	 * @param tipoPadre Tipo invocante.
	 */
	private void init(int dim, int tipoPadre) {
		// tipoPadre, dimension and the arrays must be set before the panels are built and before
		// initComponents, which iterates over jPNifs.
		this.tipoPadre = tipoPadre;
		this.dimension = dim;
		this.jPNifs = new ContriPanel[this.dimension];
		// Each row holds the NIF in column 0, filled by setData, and the outcome in column 1,
		// filled by cancelOperation or setResult. Until then both entries are null.
		this.result = new String[this.dimension][2];
		this.dfp = new String[this.dimension];
		directorio = "./";
		for (int i=0; i < this.dimension; i++) {
			this.jPNifs[i] = new ContriPanel(this, tipoPadre);
			this.jPNifs[i].setBackground(Enviroment.COLOR_LIGHT);
			// When tipoPadre is 3, only the first panel reports certificate choices. The others
			// have their certificate button disabled and receive panel 0's choice through
			// certificateSelected.
			if (tipoPadre == 3) {
				if (i==0) {
					this.jPNifs[i].addCertificateSelectionListener(this);
				} else {
					this.jPNifs[i].disableCertButon();
				}
			}
		}
		initComponents();
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		
		// Closing the window from the title bar marks every NIF as cancelled. DISPOSE_ON_CLOSE
		// then disposes the dialog, so callers always find a value in column 1 after a close.
		this.addWindowListener(new WindowAdapter () {
			public void windowClosing(WindowEvent ev) {
				cancelOperation();
			}			
		});

	}

	/**
	 * Obtiene el resultado de las descargas.
	 * @return un array de [N][2] valores donde N es el número de NIF introducidos y cada
	 * una de las entradas representa:
	 * <ul>
	 * <li>[0] NIF enviado
	 * <li>[1] Resultado de la operación.
	 * <ul>
	 * <li>00:Ruta+fichero. Si el fichero pudo descargarse se devuelven con el prefijo '00:' la
	 * ruta y el nombre del archivo descargado.
	 * <li>01:Cancelado. Si se canceló la operación (no se introdujo NIF o se canceló el proceso).
	 * <li>02:mensaje de error. En caso de error de comunicación o en el acceso al fichero en 
	 * disco se devolverá el mensaje de error con el prefijo '02:'
	 * </ul> 
	 * </ul>
	 */
	public String[][] getResult() { return this.result; }

	/**
	 * @param result the result to set
	 */
	public void setResult(String[][] result) {
		// En el caso de que se trate del diálogo Renta Web,
		// si al menos ha descargado uno de los borradores,
		// se considera que es el certificado utilizado
		// como válido, y se carga en el manejador de claves.
		if (tipoPadre == 3) {
			// Only the argument is inspected, before it replaces the stored result. A single entry
			// starting with "00:" is enough to register panel 0's certificate as the default, even
			// if every other download failed.
			boolean ok=false;			
			for (int i=0; i<result.length; i++) {
				if (result[i][1].startsWith("00:")) {
					ok=true;
					break;
				}
			}
			if (ok) {
				RentaKeyManager rkm=RentaKeyManager.getInstance();			
				rkm.setDefaultCert(this.jPNifs[0].getAliasCert(), this.jPNifs[0].getInfoCert());
			}
		}			
		this.result = result;
	}

	/**
	 * Cierra el formulario
	 */
	public void exitForm() {
		// Restores the normal cursor, which the download step switches to WAIT_CURSOR.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setVisible (false);
		dispose ();
	}

	private void disableAll() {
		jButCancel.setEnabled(false);
		jButDescarga.setEnabled(false);
		for (int i=0; i<this.dimension; i++) {
			this.jPNifs[i].disableAll();
		}
	}
	/**
	 * Incializa los componentes del formulario
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;
		ImageIcon imgCancel;
		ImageIcon imgDescarga;
		JLabel jLBlabel0;
		String urlDist;
		Enviroment env = Enviroment.getInstance();
		
		// Imagen para el diálogo
		setIconImage(Toolkit.getDefaultToolkit().getImage(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/aeatlogo.png"))); 
		setName("PinDlg@DFDialog");
    	setTitle(env.getString("DFDialog.title"));
        setModal(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        
		// Etiqueta inicial del diálogo.
        jLBlabel0 = new JLabel();
        jLBlabel0.setName("label0"); // NOI18N
        jLBlabel0.setText(env.getString("DFDialog.jLBlabel0")); // NOI18N
        jLBlabel0.setFocusCycleRoot(false);
        jLBlabel0.setFocusable(false);
        jLBlabel0.setRequestFocusEnabled(false);
        jLBlabel0.setOpaque(false);
        jLBlabel0.setVerifyInputWhenFocusTarget(false);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets.bottom = 10;
		gridBagConstraints.insets.left = 10;
		gridBagConstraints.insets.right = 10;
		gridBagConstraints.insets.top = 10;
        getContentPane().add(jLBlabel0, gridBagConstraints);
        
        // Paneles NIF
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets.bottom = 10;
		gridBagConstraints.insets.left = 10;
		gridBagConstraints.insets.right = 10;
		gridBagConstraints.insets.top = 0;
      for (int i=0; i<this.dimension; i++) {
    	  	// Panel i goes in grid row i+1, since row 0 holds the heading. The button panel takes
    	  	// row dimension+1, and showProgress reuses that same row, so these indexes must change
    	  	// together.
    	  	gridBagConstraints.gridy=i+1;
	        getContentPane().add(jPNifs[i], gridBagConstraints);
      }
	        
		// Panel con los botones Cancelar y Descargar
		this.botonera = new JPanel ();
		this.botonera.setOpaque(false);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridy = this.dimension+1;
		getContentPane().add(botonera, gridBagConstraints);

		GridBagLayout gbl_panelBotonera = new GridBagLayout();
		gbl_panelBotonera.columnWidths = new int[4];
		gbl_panelBotonera.rowHeights = new int[2];
		// The third column takes all spare width. Descargar, anchored EAST there, is pushed to the
		// right edge while Cancelar and help stay on the left.
		gbl_panelBotonera.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0};
		gbl_panelBotonera.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		this.botonera.setLayout(gbl_panelBotonera);

		imgCancel = new ImageIcon(getClass().getResource("/es/gob/selbezo/dit/ov/renta/resources/cancel.png"));
		this.jButCancel = new JButton(env.getString("DFDialog.jButCancelar"), imgCancel);
		this.jButCancel.setActionCommand(CANCEL_CMD);
		this.jButCancel.addActionListener(this);
		this.jButCancel.setMnemonic('C');
		this.jButCancel.setDisplayedMnemonicIndex(0);
		this.jButCancel.setBackground(Enviroment.COLOR_BASE);
		
		imgDescarga = new ImageIcon(getClass().getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"));
		this.jButDescarga = new JButton(env.getString("DFDialog.jButDescarga"), imgDescarga);
		this.jButDescarga.setActionCommand(DESCARGAR_CMD);
		this.jButDescarga.addActionListener(this);
		this.jButDescarga.setMnemonic('D');
		this.jButDescarga.setDisplayedMnemonicIndex(0);
		this.jButDescarga.setBackground(Enviroment.COLOR_BASE);
		
		urlDist = "";
		// If the URL cannot be obtained, the exception message is put into the help text in place
		// of the URL.
		try {
			urlDist = env.getURLDistribuidor();
		}catch (Exception e) {
			urlDist = e.getMessage();
		}
		
		String msg = env.getString("Ayuda.DF");
		msg = msg.replaceAll("&amp;URL;", urlDist);
	    this.btnHelp = new HelpButton(this, msg, env.getString("Ayuda.TipDF"), true);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets.right = 0;
		gridBagConstraints.insets.bottom = 0;
		gridBagConstraints.insets.left = 0;
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.botonera.add(jButCancel, gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets.left = 5;
		this.botonera.add(this.btnHelp, gridBagConstraints);		

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		this.botonera.add(this.jButDescarga, gridBagConstraints);		


		/* Texto para progreso en la descarga de los borradores */
		this.progress = new JLabel ();
		// This initial text has no NIF. updateProgress builds the same text with the NIF inserted:
		// progress1 + " " + nif + ". " + progress2.
		msg = env.getString("DFDialog.progress1");
		msg += ". ";
		msg += env.getString("DFDialog.progress2");
		this.progress.setText(msg);
		this.progress.setFont(new Font (null, Font.PLAIN, 12));
		
    }

	/**
	 * Muestra el diálogo centrado y preparado para empezar a recibir datos.
	 */
	public void showDialog() {
		setResizable(false);
		// pack must run before getBounds so the centring uses the final size. The dialog is modal,
		// so setVisible(true) returns only once it is closed, and getResult is meaningful after
		// that.
		pack();
		this.jButCancel.requestFocusInWindow();
		
		Dimension dim = getToolkit().getScreenSize();
		Rectangle abounds = getBounds();
		setLocation((dim.width - abounds.width) / 2,
				    (dim.height - abounds.height) / 2);
		setVisible(true);		
	}
	
	/**
	 * Rellena los campos del diálogo con los datos de los contribuyentes.
	 * @param nifs Array de NIF de contribuyentes.
	 * @param apellidos Array de apellidos y nombre de contribuyentes.
	 * @param desc Array de descripciones de los contribuyentes.
	 * @param dfp Array de tipos de borrador a descargar, "DFP" o "DF".
	 * @param dir Directorio de descarga de los archivos.
	 */
	public void setData(String[] nifs, String[] apellidos, String[] desc, String[] dfp, String dir) {
		for (int i=0; i<this.dimension; i++) {
			// Arrays shorter than the panel count leave the remaining panels empty. nifs,
			// apellidos and dfp must be non-null; only desc may be null.
			if (nifs.length>i) {
				this.jPNifs[i].setNif(nifs[i].toUpperCase());
				this.result[i][0] = nifs[i].toUpperCase();			
			}
			if (apellidos.length>i) {
				this.jPNifs[i].setApeNom(apellidos[i].toUpperCase());	
			}			
			if (desc!=null && desc.length>i) {
				this.jPNifs[i].setTitle(desc[i]);
			}
			// A missing type defaults to "DF", so every entry of dfp is non-null after this loop.
			if (dfp.length>i) {
				this.dfp[i] = dfp[i];
			} else {
				// Por defecto, DF.
				this.dfp[i] = "DF";
			}
		}
		// Replaces the "./" default unconditionally, even with null.
		directorio = dir;
	}
	
	/**
	 * Comprueba si hay datos en todos los contenedores.
	 * @return true si hay NIF en todos los contenedores, 
	 * false en otro caso.
	 */
	private boolean checkData () {
		for (int i=0; i<this.dimension; i++) {
			// Every panel must pass its own check. If any fails, the download does not start and
			// the dialog stays as it is.
			if (!this.jPNifs[i].checkData()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Operaciones a realizar cuando el usuario cancela la operación.
	 */
	private void cancelOperation () {
		for (int i=0; i<this.dimension; i++) {
			this.result[i][1]=CANCELADO_STR;
		}
	}

	/** (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		if (ev.getActionCommand ().equals (CANCEL_CMD)) {
			// The result is marked cancelled before the dialog is disposed, so the caller never
			// sees column 1 unset after Cancelar.
			cancelOperation();
			exitForm();
		} else if (ev.getActionCommand ().equals (DESCARGAR_CMD)) {
			// El botón de descarga es sensible, asi que se supone que hay al menos
			// un borrador para descargar
			if (checkData ()) {
				// Show progress
				disableAll();
				showProgress();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				DFDownloader dfd = new DFDownloader (this);
				String[] nif = new String[this.dimension];
				String[] apeNom = new String[this.dimension];
				String[] numRef = new String[this.dimension];
				String[] clave = new String[this.dimension];
				String[] pin = new String[this.dimension];
				String[] aliasCert = new String[this.dimension];
				boolean[] isDNIeAut = new boolean[this.dimension];
				int[] tipo = new int[this.dimension];
				for (int i=0; i<this.dimension; i++) {
					nif[i] = this.jPNifs[i].getNif();
					apeNom[i] = this.jPNifs[i].getApeNom();
					numRef[i] = this.jPNifs[i].getNumRef();
					clave[i] = this.jPNifs[i].getClave();
					pin[i] = this.jPNifs[i].getPIN();
					tipo[i] = this.jPNifs[i].getAuthType();
					aliasCert[i] = this.jPNifs[i].getAliasCert();
					isDNIeAut[i] = this.jPNifs[i].isDNIeAut();
				}
				// Passes the dfp field itself, as filled by setData, not a per-panel value.
				dfd.setData(nif, apeNom, tipo, dfp, aliasCert, isDNIeAut, numRef, clave, pin, directorio);
				dfd.execute();
			}
		}
	}
	
	private void showProgress () {
		// Borra la botonera del diálogo y muestra el aviso de progresar en su lugar.
		this.getContentPane().remove(this.botonera);
    	GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
		gridBagConstraints.gridx = 0;
		// Same row the button panel occupied, so the progress text appears exactly in its place.
		gridBagConstraints.gridy = this.dimension+1;
		gridBagConstraints.insets.bottom = 25;
        getContentPane().add(this.progress, gridBagConstraints);
        getContentPane().validate();
        getContentPane().repaint();
        pack();
	}

	/**
	 * Muestra el progreso en las operaciones de descarga de los borradores.
	 * @param nif NIF del borrador
	 */
	public void updateProgress (String nif) {
		String msg;
		Enviroment env = Enviroment.getInstance();
		msg = env.getString("DFDialog.progress1");
		msg += " ";
		msg += nif;
		msg += ". ";
		msg += env.getString("DFDialog.progress2");
		this.progress.setText(msg);
        getContentPane().validate();
        getContentPane().repaint();
        // Resizes the dialog to the new text length. The dialog is not re-centred.
        pack();
	}
	
	/* (non-Javadoc)
	 * @see es.gob.selbezo.dit.ov.renta.gui.CertificateSelectionListener#certificateSelected(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void certificateSelected(String aliasCert, String nif,
			String infoCert) {
		// Si se trata de un borrador conjunto, el certificado seleccionado
		// sirve para firmar todos los borradores, así que se sustituye en los
		// subsecuentes.
		if (this.jPNifs.length>1 && tipoPadre==3) {
			// Starts at 1 because panel 0 is the source of the selection. The panel count is at
			// least 2 here.
			for (int i=1; i<this.jPNifs.length; i++) {
				this.jPNifs[i].setAliasCert(aliasCert, infoCert);
			}
		}
	}

}
