/*
 * Modal Swing dialog that collects identification and authorization data for submitting a tax
 * declaration, shows its result and a collapsible summary, and drives the submission. setData
 * loads a Declaracion into the panels. The present button runs realizarPresentacion, which
 * validates with checkData, writes payment data and signatures through updateDecla, checks
 * certificates or Cl@ve PIN credentials, may ask for a basic-signature confirmation, and then
 * calls presentar to start a PTSender. setResultDialog takes the outcome dialog and closes,
 * re-enables, resends accepting minor errors, or hands over to a linked dialog. Dialogs chained
 * through siguiente and anterior send both declarations in turn and share one progress dialog.
 */
package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.gui.pt.AvisosPanel;
import es.gob.selbezo.dit.ov.renta.gui.pt.FPPanel;
import es.gob.selbezo.dit.ov.renta.gui.pt.FirmaBasicaDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.HelpButton;
import es.gob.selbezo.dit.ov.renta.gui.pt.IngresoPanel;
import es.gob.selbezo.dit.ov.renta.gui.pt.LabelTitle;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTErrorDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTLevesDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.ProgressDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.ResumenPanel;
import es.gob.selbezo.dit.ov.renta.gui.pt.UserPanel;
import es.gob.selbezo.dit.ov.renta.http.HttpHandler;
import es.gob.selbezo.dit.ov.renta.http.HttpResponse;
import es.gob.selbezo.dit.ov.renta.http.PIN24HAuthenticator;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;
import es.gob.selbezo.dit.ov.renta.signature.PIN24HSigner;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;
import es.gob.afirma.core.AOException;
import es.gob.afirma.keystores.AOKeystoreAlternativeException;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.text.DecimalFormat;
import java.util.logging.Level;

import javax.security.cert.CertificateException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTMLDocument;

/** Di&aacute;logo de presentaci&oacute;n de declaraciones.
 */
public class PTDialog extends RentaDialog implements AuthMethodChangeListener, CertificateSelectionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Codes kept in selectedCommand and read through getSeletedCommand: init starts at CMD_CANCEL,
	 * the present button sets CMD_CONTINUAR, and closing the window from its frame sets CMD_SALIR.
	 */
	public static final int CMD_CANCEL = 0;
	public static final int CMD_CONTINUAR = 1;
	public static final int CMD_SALIR = 2;

	/**
	 * One panel per participant, sized by the dim constructor argument; updateDecla treats index 0
	 * as the declarant (D fields) and every higher index as the spouse (C fields).
	 */
	private UserPanel[] userPanels;
	/**
	 * Source of the presentation form code read throughout: -1 means nothing chosen, 0
	 * certificate, 1 Cl@ve PIN (as the code's own comments call it) and 2 reference number.
	 */
	private FPPanel panelFP;
	private Enviroment env;
	private JTextPane textPaneResultado;
	/**
	 * Null until setData runs; updateDecla, checkCertificates, isFirmaBasica and
	 * certificateSelected dereference it, so setData must come before the user can select a
	 * certificate or submit.
	 */
	private Declaracion decla;
	private ResumenPanel panelDatosResumen;
	private LabelTitle lblAbrir;
	private IngresoPanel panelIngreso;
	private AvisosPanel panelAvisos;
	private JButton btnPresentar;
	private JButton btnCancelar;
	/**
	 * Progress dialog of the send in course; presentar assigns it, and updateProgress and
	 * setResultDialog use it, so neither may run before presentar.
	 */
	private ProgressDialog prgDialog;
	private String versionPadre;
	/**
	 * Working directory from setData, passed unchanged to the sender.
	 */
	private String dir;
	/**
	 * Links for two dependent declarations: the first dialog has siguiente set and the second has
	 * anterior set. The setters also relabel the buttons.
	 */
	private PTDialog siguiente;
	private PTDialog anterior;
	/**
	 * Becomes true only once realizarPresentacion has passed every check; presentar does nothing
	 * while it is false, so a chained dialog asked to present by its partner sends only if its own
	 * data were confirmed.
	 */
	private boolean listaPresentar;
	private int selectedCommand;
	/**
	 * Outcome dialog kept for the caller after this dialog hides; in a chain it may be replaced by
	 * a PTErrorDialog when the user declines minor errors.
	 */
	private RentaDialog resultDialog;
	/**
	 * Value 3 turns on certificate sharing between panels, the stored default certificate and the
	 * SSL alias in presentar, and turns off the basic-signature path; isFirmaBasica's comment
	 * calls it the intranet application.
	 */
	private int tipoPadre;
	private JButton btnHelp;
	/**
	 * Toggle icons for the summary label; the click handler tells the state by comparing the
	 * current icon with this exact instance.
	 */
	private ImageIcon mas;
	private ImageIcon menos;
	/**
	 * Filled by getAutenticationInfo from the service answer and passed to FirmaBasicaDialog and
	 * the sender; both stay null when the lookup fails.
	 */
	private String authNombre;
	private String authNif;

	/**
	 * Constructor.
	 * @param owner El padre de este di&aacute;logo
	 * @param dim Numero de paneles de usuario
	 * @param tipoPadre tipo de aplicacion padre
	 * @param versionPadre La version del aplicativo padre */
	public PTDialog( Frame owner, int dim, int tipoPadre, final String versionPadre )
	{
		super(owner);
		init(dim, tipoPadre, versionPadre);
	}

	/**
	 * Constructor.
	 * @param dim Numero de paneles de usuario
	 * @param tipoPadre tipo de aplicacion padre
	 * @param versionPadre La version del aplicativo padre */
	public PTDialog( Dialog owner, int dim, int tipoPadre, final String versionPadre )
	{
		super(owner);
		init(dim, tipoPadre, versionPadre);
	}

	/**
	 * Constructor.
	 * @param dim Numero de paneles de usuario
	 * @param tipoPadre tipo de aplicacion padre
	 * @param versionPadre La version del aplicativo padre 
	 * @param owner El padre de este di&aacute;logo */
	public PTDialog( Window owner, int dim, int tipoPadre, final String versionPadre )
	{
		super(owner);
		init(dim, tipoPadre, versionPadre);
	}

	/**
	 * Constructor.
	 * @param dim Numero de paneles de usuario
	 * @param tipoPadre tipo de aplicacion padre
	 * @param versionPadre La version del aplicativo padre */
	public PTDialog( int dim, int tipoPadre, final String versionPadre )
	{
		// Calls the superclass no-argument constructor implicitly; all four constructors end in
		// the same init.
		init(dim, tipoPadre, versionPadre);
	}
	
	/**
	 * Builds the content pane as one column of six GridBag rows: identification, summary, result
	 * text, payment panel, warnings and buttons. Only row 4, the warnings, has weight 1.0, so it
	 * takes any extra height. It also resets the chain and state fields, so it runs once per
	 * instance before any other method.
	 */
	private void init(int dim, int tipoPadre, final String versionPadre)
	{
		this.tipoPadre = tipoPadre;
		selectedCommand = CMD_CANCEL;
		siguiente = null;
		anterior = null;
		listaPresentar = false;
		decla = null;
		this.versionPadre = versionPadre;
		env = Enviroment.getInstance();

		// dim must be at least 1, because setData, presentar and several checks read userPanels[0]
		// without testing the length.
		userPanels = new UserPanel[dim];
		authNif = null;
		authNombre = null;

		getContentPane().setBackground(Enviroment.COLOR_BASE);
		// Closing from the frame disposes the dialog. The listener records CMD_SALIR first, so the
		// caller can tell this apart from the Cancel button, which only hides the dialog.
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				selectedCommand = CMD_SALIR;
			}
		});
		setResizable(false);
		// As a modal dialog, showing it blocks the caller until closeDialog hides it or the window
		// is closed; the caller can then read getSeletedCommand and getResultDialog.
		setModal(true);

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);

		JPanel panelDatosIdenti = new JPanel();
		panelDatosIdenti.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_panelDatosIdenti = new GridBagConstraints();
		gbc_panelDatosIdenti.insets = new Insets(0, 0, 5, 5);
		gbc_panelDatosIdenti.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelDatosIdenti.gridx = 0;
		gbc_panelDatosIdenti.gridy = 0;
		getContentPane().add(panelDatosIdenti, gbc_panelDatosIdenti);
		GridBagLayout gbl_panelDatosIdenti = new GridBagLayout();
		gbl_panelDatosIdenti.columnWidths = new int[]{0, 0};
		gbl_panelDatosIdenti.rowHeights = new int[]{0, 0, 0};
		gbl_panelDatosIdenti.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelDatosIdenti.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		panelDatosIdenti.setLayout(gbl_panelDatosIdenti);

		// panelFP notifies this dialog so authMethodChanged can switch every user panel to the
		// matching input fields.
		panelFP = new FPPanel(tipoPadre);
		panelFP.addAuthMethodChangeListener(this);
		GridBagConstraints gbc_panelFP = new GridBagConstraints();
		gbc_panelFP.insets = new Insets(0, 5, 5, 0);
		gbc_panelFP.fill = GridBagConstraints.BOTH;
		gbc_panelFP.gridx = 0;
		gbc_panelFP.gridy = 0;
		panelDatosIdenti.add(panelFP, gbc_panelFP);

		// User panels go below panelFP in the same inner grid, at row i+1.
		for (int i=0; i<userPanels.length; i++) 
		{
			UserPanel panelId = new UserPanel(this.tipoPadre == 3);
			panelId.addCertificateSelectionListener(this);
			GridBagConstraints gbc_panelId = new GridBagConstraints();
			gbc_panelId.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelId.insets = new Insets(0, 5, 0, 0);
			gbc_panelId.gridx = 0;
			gbc_panelId.gridy = i+1;
			panelDatosIdenti.add(panelId, gbc_panelId);
			// Starts each panel with the form already selected in panelFP, since no change event
			// has fired yet.
			panelId.setFormaPresentacion( panelFP.getFormaPresentacion() );
			if (tipoPadre == 3)
			{
				// With tipoPadre 3 only the first panel lets the user pick a certificate;
				// certificateSelected copies its choice into panel 1.
				if (i>0)
					panelId.disableCertButon();
				// Preloads the certificate that setResultDialog stores after an earlier successful
				// send, but only when both alias and info are present.
				RentaKeyManager rkm = RentaKeyManager.getInstance();
				if ( rkm.getDefaultAlias()!=null && rkm.getDefaultCertInfo()!=null )
					panelId.setAliasCert(rkm.getDefaultAlias(), rkm.getDefaultCertInfo());
			}

			userPanels[i] = panelId;
		}


		JPanel panelResumen = new JPanel();
		panelResumen.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_panelResumen = new GridBagConstraints();
		gbc_panelResumen.insets = new Insets(0, 5, 5, 5);
		gbc_panelResumen.fill = GridBagConstraints.BOTH;
		gbc_panelResumen.gridx = 0;
		gbc_panelResumen.gridy = 1;
		getContentPane().add(panelResumen, gbc_panelResumen);
		GridBagLayout gbl_panelResumen = new GridBagLayout();
		gbl_panelResumen.columnWidths = new int[]{0, 0};
		gbl_panelResumen.rowHeights = new int[]{0, 0, 0};
		gbl_panelResumen.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelResumen.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		panelResumen.setLayout(gbl_panelResumen);

		LabelTitle lblResumen = new LabelTitle();
		lblResumen.setText( env.getString("PTDialog.Resumen") );
		GridBagConstraints gbc_lblResumen = new GridBagConstraints();
		gbc_lblResumen.insets = new Insets(0, 0, 5, 0);
		gbc_lblResumen.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblResumen.gridx = 0;
		gbc_lblResumen.gridy = 0;
		panelResumen.add(lblResumen, gbc_lblResumen);

		// Loaded once and reused so the equality test in the click handler matches; ImageIcon
		// keeps Object's equals, so two separate loads of the same file would not compare equal.
		mas = new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/mas.png"));
		menos = new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/menos.png"));

		lblAbrir = new LabelTitle();
		lblAbrir.setIconTextGap(-2);
		lblAbrir.setIcon(mas);
		lblAbrir.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Expands when the plus icon is showing and collapses otherwise; pack is needed
				// because the dialog is not resizable and must grow or shrink to fit the summary.
				if (lblAbrir.getIcon().equals(mas))
				{
					lblAbrir.setIcon(menos);
					panelDatosResumen.setVisible(true);
					pack();
					repaint();
				}
				else
				{
					lblAbrir.setIcon(mas);
					panelDatosResumen.setVisible(false);
					pack();
					repaint();
				}
			}

			@Override
			public void mouseEntered(MouseEvent arg0)
			{
				lblAbrir.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent arg0)
			{
				lblAbrir.setCursor(Cursor.getDefaultCursor());
			}
		});
		GridBagConstraints gbc_lblAbrir = new GridBagConstraints();
		gbc_lblAbrir.insets = new Insets(0, 0, 5, 0);
		gbc_lblAbrir.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblAbrir.gridx = 1;
		gbc_lblAbrir.gridy = 0;
		panelResumen.add(lblAbrir, gbc_lblAbrir);

		panelDatosResumen = new ResumenPanel();
		// The summary starts collapsed, matching the plus icon set on lblAbrir.
		panelDatosResumen.setVisible(false);
		GridBagConstraints gbc_panelDatosResumen = new GridBagConstraints();
		gbc_panelDatosResumen.fill = GridBagConstraints.VERTICAL;
		gbc_panelDatosResumen.gridwidth = 2;
		gbc_panelDatosResumen.gridx = 0;
		gbc_panelDatosResumen.gridy = 1;
		panelResumen.add(panelDatosResumen, gbc_panelDatosResumen);

		JPanel panelResultado = new JPanel();
		panelResultado.setOpaque(false);
		GridBagConstraints gbc_panelResultado = new GridBagConstraints();
		gbc_panelResultado.insets = new Insets(0, 5, 5, 5);
		gbc_panelResultado.fill = GridBagConstraints.BOTH;
		gbc_panelResultado.gridx = 0;
		gbc_panelResultado.gridy = 2;
		getContentPane().add(panelResultado, gbc_panelResultado);
		GridBagLayout gbl_panelResultado = new GridBagLayout();
		gbl_panelResultado.columnWidths = new int[]{0};
		gbl_panelResultado.rowHeights = new int[]{0,	0};
		gbl_panelResultado.columnWeights = new double[]{1.0};
		gbl_panelResultado.rowWeights = new double[]{Double.MIN_VALUE, 1.0};
		panelResultado.setLayout(gbl_panelResultado);

		LabelTitle lblResultado = new LabelTitle();
		lblResultado.setText( env.getString("PTDialog.Resultado") );
		GridBagConstraints gbc_lblResultado = new GridBagConstraints();
		gbc_lblResultado.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblResultado.gridx = 0;
		gbc_lblResultado.gridy = 0;
		panelResultado.add(lblResultado, gbc_lblResultado);

		// Read-only, unfocusable HTML pane for the text from getResultadoTxt; the style rule gives
		// its body the same font family and size as the result title label.
		textPaneResultado = new JTextPane();
		textPaneResultado.setRequestFocusEnabled(false);
		textPaneResultado.setFocusable(false);
		textPaneResultado.setFocusCycleRoot(false);
		textPaneResultado.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument)textPaneResultado.getDocument()).getStyleSheet().addRule(
			"body{font-family: "+lblResultado.getFont().getFamily()+  //$NON-NLS-1$
			"; font-size: "+lblResultado.getFont().getSize()+";}");  //$NON-NLS-1$//$NON-NLS-2$
		textPaneResultado.setOpaque(false);
		textPaneResultado.setEditable(false);
		GridBagConstraints gbc_textPaneResultado = new GridBagConstraints();
		gbc_textPaneResultado.fill = GridBagConstraints.BOTH;
		gbc_textPaneResultado.gridx = 0;
		gbc_textPaneResultado.gridy = 1;
		panelResultado.add(textPaneResultado, gbc_textPaneResultado);

		// panelIngreso also listens to panelFP and is synced by hand once here, because adding a
		// listener does not deliver the form already selected.
		panelIngreso = new IngresoPanel(this.tipoPadre);
		panelFP.addAuthMethodChangeListener(panelIngreso);
		panelIngreso.authMethodChanged(panelFP.getFormaPresentacion());
		panelIngreso.setOwner(this);
		GridBagConstraints gbc_panelIngreso = new GridBagConstraints();
		gbc_panelIngreso.insets = new Insets(0, 5, 5, 5);
		gbc_panelIngreso.fill = GridBagConstraints.BOTH;
		gbc_panelIngreso.gridx = 0;
		gbc_panelIngreso.gridy = 3;
		getContentPane().add(panelIngreso, gbc_panelIngreso);

		panelAvisos = new AvisosPanel();
		GridBagConstraints gbc_panelAvisos = new GridBagConstraints();
		gbc_panelAvisos.insets = new Insets(0, 5, 5, 5);
		gbc_panelAvisos.fill = GridBagConstraints.BOTH;
		gbc_panelAvisos.gridx = 0;
		gbc_panelAvisos.gridy = 4;
		getContentPane().add(panelAvisos, gbc_panelAvisos);

		JPanel panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		GridBagConstraints gbc_panelBotones = new GridBagConstraints();
		gbc_panelBotones.insets = new Insets(10, 10, 10, 10);
		gbc_panelBotones.fill = GridBagConstraints.BOTH;
		gbc_panelBotones.gridx = 0;
		gbc_panelBotones.gridy = 5;
		getContentPane().add(panelBotones, gbc_panelBotones);
		GridBagLayout gbl_panelBotones = new GridBagLayout();
		gbl_panelBotones.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelBotones.rowHeights = new int[]{0, 0};
		gbl_panelBotones.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelBotones.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelBotones.setLayout(gbl_panelBotones);

		// The label and icon change to "previous" when setAnteriorDialogo gets a dialog, but the
		// action always records CMD_CANCEL and only hides the dialog.
		btnCancelar = new JButton(env.getString("PTDialog.ButCancel")); //$NON-NLS-1$
		btnCancelar.setMnemonic('C');
		btnCancelar.setBackground(Enviroment.COLOR_BASE);
		btnCancelar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectedCommand = CMD_CANCEL;
				closeDialog();
			}
		});
		btnCancelar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cancel.png"))); //$NON-NLS-1$
		GridBagConstraints gbc_btnCancelar = new GridBagConstraints();
		gbc_btnCancelar.insets = new Insets(0, 0, 0, 5);
		gbc_btnCancelar.fill = GridBagConstraints.VERTICAL;
		gbc_btnCancelar.anchor = GridBagConstraints.WEST;
		gbc_btnCancelar.gridx = 0;
		gbc_btnCancelar.gridy = 0;
		panelBotones.add(btnCancelar, gbc_btnCancelar);

		// The help text's &amp;URL; placeholder gets the distributor URL; if looking that up
		// throws, the exception message takes its place so the help button is still built.
		String urlDist = ""; //$NON-NLS-1$
		try
		{
			urlDist = env.getURLDistribuidor();
		}
		catch (Exception e)
		{
			urlDist = e.getMessage();
		}
		String msg = env.getString("Ayuda.PT"); //$NON-NLS-1$
		msg = msg.replaceAll("&amp;URL;", urlDist); //$NON-NLS-1$
		btnHelp = new HelpButton(this, msg, env.getString("Ayuda.TipPT"), true); //$NON-NLS-1$
		GridBagConstraints gbc_btnHelp = new GridBagConstraints();
		gbc_btnHelp.anchor = GridBagConstraints.WEST;
		gbc_btnHelp.insets = new Insets(0, 0, 0, 5);
		gbc_btnHelp.gridx = 1;
		gbc_btnHelp.gridy = 0;
		panelBotones.add(btnHelp, gbc_btnHelp);

		btnPresentar = new JButton(env.getString("PTDialog.ButPresen")); //$NON-NLS-1$
		btnPresentar.setMnemonic('P');
		btnPresentar.setBackground(Enviroment.COLOR_BASE);
		btnPresentar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
		btnPresentar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// CMD_CONTINUAR is recorded before validation, so it stays even when
				// realizarPresentacion stops at a check and the dialog remains open.
				selectedCommand = CMD_CONTINUAR;
				realizarPresentacion();
			}
		});
		GridBagConstraints gbc_btnPresentar = new GridBagConstraints();
		gbc_btnPresentar.fill = GridBagConstraints.VERTICAL;
		gbc_btnPresentar.anchor = GridBagConstraints.EAST;
		gbc_btnPresentar.gridx = 2;
		gbc_btnPresentar.gridy = 0;
		panelBotones.add(btnPresentar, gbc_btnPresentar);

		setFocusComponent(btnCancelar);
	}

	/**
	 * Establece el siguiente dialogo de renta, en caso de declaraciones con dependencia.
	 * @param dialogo Siguiente dialogo de renta */
	public void setSiguienteDialogo( PTDialog dialogo )
	{
		// A non-null dialog turns the present button into a "next" button, and null restores the
		// present label, mnemonic and icon. Only the looks change here; realizarPresentacion reads
		// siguiente to choose the flow.
		siguiente = dialogo;
		if ( siguiente!=null )
		{
			btnPresentar.setText(env.getString("PTDialog.ButSiguiente")); //$NON-NLS-1$
			btnPresentar.setMnemonic('S');
			btnPresentar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/next2.png"))); //$NON-NLS-1$
		}
		else
		{
			btnPresentar.setText(env.getString("PTDialog.ButPresen")); //$NON-NLS-1$
			btnPresentar.setMnemonic('P');
			btnPresentar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
		}
	}

	/**
	 * Establece el dialogo anterior de renta, en caso de declaraciones con dependencia.
	 * @param dialogo Dialogo anterior de renta */
	public void setAnteriorDialogo( PTDialog dialogo )
	{
		// Mirror of setSiguienteDialogo for the cancel button; the button's action is unchanged.
		anterior = dialogo;
		if ( anterior!=null )
		{
			btnCancelar.setText(env.getString("PTDialog.ButAnterior")); //$NON-NLS-1$
			btnCancelar.setMnemonic('A');
			btnCancelar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/prev2.png"))); //$NON-NLS-1$
		}
		else
		{
			btnCancelar.setText(env.getString("PTDialog.ButCancel")); //$NON-NLS-1$
			btnCancelar.setMnemonic('C');
			btnCancelar.setIcon(new ImageIcon(PTDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cancel.png"))); //$NON-NLS-1$
		}
	}

	/**
	 * Devuelve el boton que ha sido pulsado por el usuario
	 * @return Boton pulsado por el usuario: CMD_CONTINUAR, CMD_CANCEL o CMD_SALIR */
	public int getSeletedCommand()
	{
		return selectedCommand;
	}

	/**
	 * Cierra el dialogo */
	public void closeDialog()
	{
		// Hides without disposing, so the instance and its result stay readable; the cursor reset
		// undoes the wait cursor that disableDialog may have set.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		setVisible(false);
	}

	/**
	 * Activa el di&aacute;logo
	 */
	public void enableDialog()
	{
		btnCancelar.setEnabled(true);
		btnPresentar.setEnabled(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Desactiva el di&aacute;logo
	 */
	public void disableDialog()
	{
		// Used while a send runs so neither button can start a second one; setResultDialog
		// re-enables through enableDialog when the user has to correct something.
		btnCancelar.setEnabled(false);
		btnPresentar.setEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Copies the payment fields and the presentation form from the panels into decla, then each
	 * participant's reference number and signature. Form 1 signs decla.getFichero() with that
	 * panel's PIN identity; form 0 leaves untouched the signatures certificateSelected already
	 * made; form 2 clears them. Example with two panels and form 2: panel 0's reference goes to
	 * NumRefD, panel 1's goes to NumRefC, and both signatures become null. Every index above 0
	 * writes the C fields, so with more than two panels the last one wins.
	 */
	private void updateDecla() throws NoSuchAlgorithmException, KeyStoreException,
	   UnrecoverableEntryException, AOKeystoreAlternativeException,
	   IOException, CertificateException, AOException
	{
		PIN24HSigner p24Signer = new PIN24HSigner();

		decla.setTIA(panelIngreso.getTIA());
		decla.setING(panelIngreso.getING());
		decla.setICO(panelIngreso.getICO());
		decla.setNRC(panelIngreso.getNRC());
		decla.setSignatureType(panelFP.getFormaPresentacion());

		//recorremos el userPanels
		for (int i=0; i<userPanels.length; i++) 
		{
			PIN24HId id = userPanels[i].getPinID();
			if (i==0) 
			{

				decla.setNumRefD(userPanels[i].getNumRef());
				if ( panelFP.getFormaPresentacion()==1 )
					decla.setSignatureD(p24Signer.sign(decla.getFichero(), id));
				else if ( panelFP.getFormaPresentacion()!=0 )
					decla.setSignatureD(null);

			} else 
			{

				decla.setNumRefC(userPanels[i].getNumRef());
				if ( panelFP.getFormaPresentacion()==1 )
					decla.setSignatureC(p24Signer.sign(decla.getFichero(), id));
				else if ( panelFP.getFormaPresentacion()!=0 )
					decla.setSignatureC(null);
			}

		}

	}

	/**
	 * Runs the submit sequence. Each failed step shows its own message and returns with the dialog
	 * still open, so the user can correct the data and press again.
	 */
	private void realizarPresentacion()
	{
		// Cleared first so a true left by an earlier attempt cannot let presentar send after a
		// failed check.
		listaPresentar=false;

		// Comprobacion datos panel
		if ( checkData() )
		{
			// Actualizacion declaracion
			try
			{
				// Signing may throw; the error is logged and shown with its message, and nothing
				// is sent.
				updateDecla();
			}
			catch (Exception e)
			{
				env.getLog().logp(Level.SEVERE, getClass().getName(),
						"realizarPresentacion", "Error actualizando declaracion", e);  //$NON-NLS-1$//$NON-NLS-2$
				WarningDialog.showMessageDialog(this,
										   		env.getString("PTErrorDialog.Info") + "\n\n" + e.getMessage(),  //$NON-NLS-1$//$NON-NLS-2$
										   		env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
				return;
			}

	    	//Presentacion para declaracion conjunta
	    	if ( userPanels.length==2 && panelFP.getFormaPresentacion()==0 )
	    	{

				// Only joint returns signed by certificate need the pairing check; for PIN or
				// reference, checkData already required each panel's own credentials.
				if ( !checkCertificates() )
					return;
	    	}

			if ( panelFP.getFormaPresentacion()==1 )
			{
				// Only the first panel's credentials are checked against the Cl@ve PIN service;
				// the authenticator's error text is appended to the message.
				PIN24HId pinId = userPanels[0].getPinID();
				PIN24HAuthenticator pa = new PIN24HAuthenticator();

				if ( !pa.authenticate(pinId.getNif(), pinId.getClave(), pinId.getPin()) )
				{
					WarningDialog.showMessageDialog(this,
							env.getString("PTDialog.ErrClavePIN")+pa.getError(),  //$NON-NLS-1$
							env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
					return;
				}
			}

			// Set before the optional basic-signature step, so the checks below decide only
			// whether this dialog continues now.
			listaPresentar=true;

	    	if ( isFirmaBasica() )
	    	{
				// A null NIF or name means getAutenticationInfo has already reset the certificates
				// and shown its error.
				getAutenticationInfo();
	    		if ( authNif==null || authNombre==null )
	    		{
	    			enableDialog();
	    			return;
	    		}
	    		else
	    		{
	    			FirmaBasicaDialog fbd = new FirmaBasicaDialog(this, authNif, authNombre, decla);
	    			fbd.showDialog();
	    			if ( fbd.getResultado()==FirmaBasicaDialog.CANCELADO )
	    			{
	    				enableDialog();
	    				return;
	    			}
	    		}
	    	}

			// Created here even for the first chained dialog, which only hides. Three cases
			// follow. A single dialog disables itself and sends. A first chained dialog hides and
			// leaves its data ready for its partner. The last chained dialog passes 2 to
			// setNumToClose and asks anterior to send first; when anterior's siguiente is this
			// dialog, anterior's setResultDialog then calls this dialog's presentar with the same
			// progress dialog.
			ProgressDialog progreso = new ProgressDialog(this);

			// Para la declaracion conjunta
			if ( siguiente==null && anterior==null )
			{
				disableDialog();
				presentar(progreso);
			}
			else if ( siguiente!=null )
			{
				closeDialog();
			}
			else
			{
				disableDialog();
				progreso.setNumToClose(2);
				anterior.presentar(progreso);
			}
		}
	}

	/**
	 * Validates who signed a joint return against the NIFs in decla. It rejects a declarant-only
	 * signature made by the declarant (spouse missing) and a spouse-only signature made by the
	 * spouse (declarant missing). With both signatures present but at least one made by the other
	 * person, it rejects only when the two signer NIFs differ, so one person signing both slots
	 * passes. Example with declarant A and spouse B: D by B and C by A fails; D by A and C by A
	 * passes. No signature at all, or D alone by the spouse, returns true.
	 */
	private boolean checkCertificates()
	{
		// Only the declaration's NIFs are upper-cased; the signers' NIFs are compared as returned.
		String nifD = decla.getNifDeclarante().toUpperCase();
		String nifC = decla.getNifConyuge().toUpperCase();
		if ( decla.getSignatureD()!=null && nifD.equals(decla.getSignatureD().getNif()) &&
			 decla.getSignatureC()==null )
		{
			WarningDialog.showMessageDialog(this,
					env.getString("PTDialog.ErrCertConyu"),  //$NON-NLS-1$
					env.getString("ContriPanel.ErrTitle"));  //$NON-NLS-1$
			return false;
		}

		if ( decla.getSignatureC()!=null && nifC.equals(decla.getSignatureC().getNif()) &&
			 decla.getSignatureD()==null )
		{
			WarningDialog.showMessageDialog(this,
					env.getString("PTDialog.ErrCertDecla"), //$NON-NLS-1$
					env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
			return false;
		}

		if ( decla.getSignatureD()!=null && decla.getSignatureC()!=null &&
			 ( !nifD.equals(decla.getSignatureD().getNif()) || !nifC.equals(decla.getSignatureC().getNif()) ) )
		{
			if ( decla.getSignatureD().getNif()!=null &&
				 !decla.getSignatureD().getNif().equals(decla.getSignatureC().getNif()) )
			{
				WarningDialog.showMessageDialog(this,
						env.getString("PTDialog.ErrCertAmbos"), //$NON-NLS-1$
						env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
				return false;
			}
		}

		return true;
	}

	/**
	 * Sends only if this dialog's own checks passed. It reuses the given progress dialog so
	 * chained sends share one window, or creates one when given null.
	 */
	private void presentar(ProgressDialog progreso)
	{
		if ( listaPresentar )
		{
			if ( progreso==null )
				prgDialog = new ProgressDialog(this);
			else
				prgDialog = progreso;

			prgDialog.showDialog();
			
			String aliasCertIntranet = null;
			// Picks the first panel's certificate for the SSL connection and falls back to the
			// second panel; with no alias set, the sender gets null and the key manager is left
			// unchanged.
			if (tipoPadre == 3)
			{
				if (userPanels[0].getAliasCert() != null)
					aliasCertIntranet = userPanels[0].getAliasCert();
				else if (userPanels.length > 1 && userPanels[1].getAliasCert() != null)
					aliasCertIntranet = userPanels[1].getAliasCert();
				if (aliasCertIntranet != null)
					RentaKeyManager.getInstance().setAliasSSL(aliasCertIntranet);
			}

			PTSender sender = new PTSender(this, aliasCertIntranet);
			// Only the first panel's PIN identity goes to the sender. isFirmaBasica is evaluated
			// again here, so it must give the same answer as in realizarPresentacion.
			sender.setData(decla, dir, userPanels[0].getPinID(), isFirmaBasica(), authNif, authNombre);
			sender.execute();
		}
	}

	/**
	 * Checks the panels against the form chosen in panelFP and stops at the first problem, with a
	 * message ending in that panel's NIF; it then defers to panelIngreso.checkData. The form is
	 * read per panel but is the same for all, so form -1 fails on the first pass.
	 */
	private boolean checkData()
	{
		// compruebo datos identificacion ok
		for (int i=0; i<userPanels.length; i++) 
		{
			switch ( panelFP.getFormaPresentacion() )
			{
			case -1:
				// Forma de presentacion seleccionada en blanco 
				WarningDialog.showMessageDialog(this,
						env.getString("PTDialog.ErrForma"), //$NON-NLS-1$
						env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
				return false;

			// Only the first panel must have a certificate; a missing spouse certificate is left
			// to checkCertificates and isFirmaBasica.
			case 0:
				// Alias de certificado no seleccionado
				if ( userPanels[i].getAliasCert()==null && i==0 )
					{
						WarningDialog.showMessageDialog(this,
								env.getString("ContriPanel.ErrNoCert")+" "+userPanels[i].getNIF(), //$NON-NLS-1$ //$NON-NLS-2$
								env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
						return false;
					}
				break;

			// Both clave and PIN are required for every participant; a value made only of spaces
			// counts as empty.
			case 1:
				// Clave no introducida
				if ( userPanels[i].getClave().trim().length()<=0 )
				{
					WarningDialog.showMessageDialog(this,
							env.getString("ContriPanel.ErrNoClave")+" "+userPanels[i].getNIF(), //$NON-NLS-1$ //$NON-NLS-2$
							env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
					return false;
				}

				// PIN no introducido
				if ( userPanels[i].getPIN().trim().length()<=0 )
				{
					WarningDialog.showMessageDialog(this,
							env.getString("ContriPanel.ErrNoPIN")+" "+userPanels[i].getNIF(), //$NON-NLS-1$ //$NON-NLS-2$
							env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
					return false;
				}
				break;

			case 2:
				// Referencia en blanco
				if ( userPanels[i].getNumRef().trim().length()<=0 )
				{
					// Referencia no introducida
					WarningDialog.showMessageDialog(this,
							env.getString("ContriPanel.ErrNoRef")+" "+userPanels[i].getNIF(), //$NON-NLS-1$ //$NON-NLS-2$
							env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
					return false;
				}
				break;
			}
		}

		// A form code outside -1 to 2 matches no case, so only panelIngreso.checkData can still
		// refuse it.
		return panelIngreso.checkData();
	}

	/**
	 * Introduce los datos necesarios para inicializar el di&aacute;logo.
	 * @param nifs NIF de los participantes en la declaraci&oacute;n.
	 * @param apeNom Nombre y apellidos de los participantes
	 * @param desc Descripciones previas a las cajas de texto del NIF.
	 * @param decla Declaraci&oacute;n a confirmar.
	 * @param dir Directorio de trabajo. */
	public void setData(String[] nifs, String[] apeNom, String[] desc, Declaracion decla, String dir)
	{
		// nifs, apeNom and desc are read by panel index and need at least as many entries as there
		// are panels. The summary uses the 2013 box layout only when the year is 2013; any other
		// year gets the 2014 layout.
		this.dir = dir;
		this.decla = decla;
		
		setTitle(env.getString("PTDialog.Title") + " " + this.decla.getModelo());  //$NON-NLS-1$//$NON-NLS-2$
		for (int i=0; i<userPanels.length; i++) {
			userPanels[i].setNIF( nifs[i] );
			userPanels[i].setApeNom( apeNom[i] );
			userPanels[i].setDesc( desc[i] );
		}

		// Mostramos el resultado
		textPaneResultado.setText( decla.getResultadoTxt() );

		// Avisos
		if ( this.decla.getImporteResultado()>0 && this.decla.getFormaPago()==3 )
			panelAvisos.addWarning(env.getString("ResumenPanel.WarnDomic")); //$NON-NLS-1$

		//Rellenamos el resumen del panel especifico
		if ( decla.getEjercicio()==2013 )
			fillResumen2013();
		else
			fillResumen2014();

		panelIngreso.setDeclaracion(decla);
		// Visibility is decided only after the summary fill, because fillResumen2013 and
		// fillResumen2014 may have added a warning.
		panelAvisos.setVisible(!panelAvisos.isEmpty());
		// Aligns the identification part of panelFP with the width the first user panel reports.
		panelFP.setWidthIdPart(userPanels[0].getWidthIdPart());
	}

	/**
	 * Fills the summary for the 2014 layout. Only models 100 and 714 are handled; other models
	 * leave it empty. Each amount uses pattern 0.00, so 1500 becomes 1500.00 with the default
	 * locale's decimal separator. The first setPartida argument is a slot position in
	 * ResumenPanel, not a box number.
	 */
	private void fillResumen2014()
	{
		DecimalFormat df = new DecimalFormat("0.00"); //$NON-NLS-1$
		if ( decla.getModelo()==100 )
		{
			panelDatosResumen.setPartida(0, env.getString("ResumenPanel.Part_00"), "490", df.format(decla.getValuePartida(490))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(1, env.getString("ResumenPanel.Part_01"), "495", df.format(decla.getValuePartida(495))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(2, env.getString("ResumenPanel.Part_02"), "527", df.format(decla.getValuePartida(527))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(3, env.getString("ResumenPanel.Part_03"), "531", df.format(decla.getValuePartida(531))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(7, env.getString("ResumenPanel.Part_07"), "589", df.format(decla.getValuePartida(589))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(8, env.getString("ResumenPanel.Part_08"), "601", df.format(decla.getValuePartida(601))); //$NON-NLS-1$ //$NON-NLS-2$

			// Slots 4 to 6 show either boxes 570, 571 and 610 or boxes 580, 581 and 582, chosen by
			// whether box 582 is zero.
			if ( decla.getValuePartida(582)==0.0 )
			{
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.Part_04_1"), "570", df.format(decla.getValuePartida(570))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(5, env.getString("ResumenPanel.Part_05_1"), "571", df.format(decla.getValuePartida(571))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(6, env.getString("ResumenPanel.Part_06_1"), "610", df.format(decla.getValuePartida(610))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.Part_04_2"), "580", df.format(decla.getValuePartida(580))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(5, env.getString("ResumenPanel.Part_05_2"), "581", df.format(decla.getValuePartida(581))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(6, env.getString("ResumenPanel.Part_06_2"), "582", df.format(decla.getValuePartida(582))); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// When this record field is zero, slot 9 shows box 605 and slot 10 shows box 620;
			// otherwise slot 9 shows 615 and slot 10 is not set. A "1" in the one-character field
			// also adds a warning.
			if ( decla.getDoubleValue("26", 24, 13, 2)==0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(9, env.getString("ResumenPanel.Part_09_1"), "605", df.format(decla.getValuePartida(605))); //$NON-NLS-1$ //$NON-NLS-2$

				if ( "1".equals(decla.getStringValue("26", 23, 1)) ) //$NON-NLS-1$ //$NON-NLS-2$
				{
					panelDatosResumen.setPartida(10, env.getString("ResumenPanel.Part_10_1"), "620", df.format(decla.getValuePartida(620))); //$NON-NLS-1$ //$NON-NLS-2$
					panelAvisos.addWarning(env.getString("ResumenPanel.WarnCompe")); //$NON-NLS-1$
				}
				else
				{
					panelDatosResumen.setPartida(10, env.getString("ResumenPanel.Part_10_2"), "620", df.format(decla.getValuePartida(620))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else
			{
				panelDatosResumen.setPartida(9, env.getString("ResumenPanel.Part_09_2"), "615", df.format(decla.getValuePartida(615))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else if ( decla.getModelo()==714 )
		{
			panelDatosResumen.setPartida(0, env.getString("ResumenPanel.714_01"), "23", df.format(decla.getValuePartida(23))); //$NON-NLS-1$ //$NON-NLS-2$
			// The value is read up to twice; a negative value matches neither branch and leaves
			// slots 2 and 4 as they were.
			if ( decla.getDoubleValue("11", 62, 13, 2 )>0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(2, env.getString("ResumenPanel.714_02"), "25", df.format(decla.getValuePartida(25))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.714_03"), "40", df.format(decla.getValuePartida(40))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if ( decla.getDoubleValue("11", 62, 13, 2 )==0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(2, env.getString("ResumenPanel.714_04"), "24", df.format(decla.getValuePartida(24))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.714_02"), "25", df.format(decla.getValuePartida(25))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Same slot layout as fillResumen2014 with the 2013 box numbers: box 504 switches slots 4 to
	 * 6, and slots 9 and 10 depend on record "23" instead of "26". Model 714 is handled the same
	 * way in both years.
	 */
	private void fillResumen2013()
	{
		DecimalFormat df = new DecimalFormat("0.00"); //$NON-NLS-1$
		if ( decla.getModelo()==100 )
		{
			panelDatosResumen.setPartida(0, env.getString("ResumenPanel.Part_00"), "415", df.format(decla.getValuePartida(415))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(1, env.getString("ResumenPanel.Part_01"), "419", df.format(decla.getValuePartida(419))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(2, env.getString("ResumenPanel.Part_02"), "449", df.format(decla.getValuePartida(449))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(3, env.getString("ResumenPanel.Part_03"), "453", df.format(decla.getValuePartida(453))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(7, env.getString("ResumenPanel.Part_07"), "511", df.format(decla.getValuePartida(511))); //$NON-NLS-1$ //$NON-NLS-2$
			panelDatosResumen.setPartida(8, env.getString("ResumenPanel.Part_08"), "524", df.format(decla.getValuePartida(524))); //$NON-NLS-1$ //$NON-NLS-2$

			if ( decla.getValuePartida(504)==0.0 )
			{
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.Part_04_1"), "492", df.format(decla.getValuePartida(492))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(5, env.getString("ResumenPanel.Part_05_1"), "493", df.format(decla.getValuePartida(493))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(6, env.getString("ResumenPanel.Part_06_1"), "530", df.format(decla.getValuePartida(530))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.Part_04_2"), "502", df.format(decla.getValuePartida(502))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(5, env.getString("ResumenPanel.Part_05_2"), "503", df.format(decla.getValuePartida(503))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(6, env.getString("ResumenPanel.Part_06_2"), "504", df.format(decla.getValuePartida(504))); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if ( decla.getDoubleValue("23", 24, 13, 2)==0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(9, env.getString("ResumenPanel.Part_09_1"), "525", df.format(decla.getValuePartida(525))); //$NON-NLS-1$ //$NON-NLS-2$

				if ( "1".equals(decla.getStringValue("23", 23, 1)) )  //$NON-NLS-1$ //$NON-NLS-2$
				{
					panelDatosResumen.setPartida(10, env.getString("ResumenPanel.Part_10_1"), "540", df.format(decla.getValuePartida(540))); //$NON-NLS-1$ //$NON-NLS-2$
					panelAvisos.addWarning(env.getString("ResumenPanel.WarnCompe")); //$NON-NLS-1$
				}
				else
				{
					panelDatosResumen.setPartida(10, env.getString("ResumenPanel.Part_10_2"), "540", df.format(decla.getValuePartida(540))); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else
			{
				panelDatosResumen.setPartida(9, env.getString("ResumenPanel.Part_09_2"), "535", df.format(decla.getValuePartida(535))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else if ( decla.getModelo()==714 )
		{
			panelDatosResumen.setPartida(0, env.getString("ResumenPanel.714_01"), "23", df.format(decla.getValuePartida(23))); //$NON-NLS-1$ //$NON-NLS-2$
			if ( decla.getDoubleValue("11", 62, 13, 2 )>0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(2, env.getString("ResumenPanel.714_02"), "25", df.format(decla.getValuePartida(25))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.714_03"), "40", df.format(decla.getValuePartida(40))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if ( decla.getDoubleValue("11", 62, 13, 2 )==0.0 ) //$NON-NLS-1$
			{
				panelDatosResumen.setPartida(2, env.getString("ResumenPanel.714_04"), "24", df.format(decla.getValuePartida(24))); //$NON-NLS-1$ //$NON-NLS-2$
				panelDatosResumen.setPartida(4, env.getString("ResumenPanel.714_02"), "25", df.format(decla.getValuePartida(25))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Indica si la autorizaci&oacute;n es mediante clave referencia o no.
	 * @return <code>true</code> si la autorizaci&oacute;n es mediante clave referencia, <code>false</code> en caso contrario. */
	public boolean isByRefSelected()
	{
		if ( panelFP.getFormaPresentacion()==2 )
			return true;

		return false;
	}

	/**
	 * Obtiene, si es que existe, la referencia del NIF al que pertenece el panel.
	 * @param nif NIF del titular.
	 * @return Referencia proporcionada para autorizar. */
	public String getRefForNIF(String nif)
	{
		// Compares NIFs ignoring case and returns the first match's reference, trimmed; returns
		// null when no panel has that NIF.
		for (int i=0; i<userPanels.length; i++)
			if ( userPanels[i].getNIF().equalsIgnoreCase(nif) )
				return userPanels[i].getNumRef().trim();

		return null;
	}

	/**
	 * Actualiza el texto de la ventana de espera.
	 * @param nif Indica a quien pertenece el mensaje; con <code>null</code> no se actualiza nada. */
	public void updateProgress(String nif)
	{
		// PTSender.CONJUNTA selects the joint-send message; any other value is shown as the NIF
		// being sent. prgDialog must already be set by presentar.
		if ( nif!=null )
		{
			if ( nif.equals(PTSender.CONJUNTA) )
			{
				prgDialog.setText( env.getString("IngresoPanel.MsgEnv1"));  //$NON-NLS-1$
			}
			else
				prgDialog.setText( env.getString("IngresoPanel.MsgEnv2")+" "+nif+"..." );  //$NON-NLS-1$//$NON-NLS-2$
		}
	}

	/**
	 * Establece el di&aacute;logo con el resultado del proceso de presentaci&oacute;n.
	 * @param dialog Di&aacute;logo con el resultado del proceso de presentaci&oacute;n. */
	public void setResultDialog(RentaDialog dialog)
	{
		// Disposes the progress window before any result dialog is shown; the same instance is
		// passed again to presentar on a resend. The branch below is chosen by the links, and a
		// dialog with both links takes the anterior branch because it is tested first.
		resultDialog = dialog;
		
		prgDialog.dispose();

		// After a successful send with tipoPadre 3, the first panel's certificate becomes the
		// default that init preloads into new dialogs.
		if ( dialog instanceof PTOkDialog && tipoPadre==3 )
		{
			RentaKeyManager rkm = RentaKeyManager.getInstance();
			rkm.setDefaultCert(userPanels[0].getAliasCert(), userPanels[0].getInfoCert());
		}

		
		// Si no hay dependencia
		if ( anterior==null && siguiente==null )
		{
			if ( dialog instanceof PTOkDialog )
			{
				((PTOkDialog)dialog).showDialog(true);
				closeDialog();
			}
			else if ( dialog instanceof PTLevesDialog )
			{
				// On minor errors the user either declines, which re-enables the dialog for
				// changes, or continues, which marks decla as accepting them and sends again with
				// the same progress dialog. listaPresentar is still true, so presentar proceeds.
				dialog.showDialog();
				PTLevesDialog ptl = (PTLevesDialog)dialog;
				if ( ptl.getResult()==PTLevesDialog.NO_PRESENTAR )
				{
					enableDialog();
				}
				else // Continuar
				{
					decla.setErroresLeves(true);
					presentar(prgDialog);
				}
			}
			// Errores graves
			else
			{
				// Serious errors are shown and the dialog stays open for corrections.
				dialog.showDialog();
				enableDialog();
			}
		}
		
		// Con dialogo anterior
		else if ( anterior!=null )
		{
			// As the second dialog, a declined minor-error send is recorded as a PTErrorDialog
			// result and the dialog closes. OK or serious results close it without showing
			// anything, leaving getResultDialog to the caller.
			if ( dialog instanceof PTLevesDialog )
			{
				dialog.showDialog();
				PTLevesDialog ptl = (PTLevesDialog)dialog;
				if ( ptl.getResult()==PTLevesDialog.NO_PRESENTAR )
				{
					PTErrorDialog ptderr = new PTErrorDialog(this);
					ptderr.setErrores( new String[]{env.getString("PTLevesDialog.ErrLeve")} );
					resultDialog = ptderr;
					closeDialog();
				}
				else 	// Continuar
				{
					decla.setErroresLeves(true);
					presentar(prgDialog);
				}
			}
			else // Ok o error
			{
				closeDialog();
			}
		}
		
		// Con dialogo siguiente
		else if ( siguiente!=null )
		{
			// As the first dialog, every outcome except an accepted resend passes control to
			// siguiente.presentar with the shared progress dialog, even when this declaration was
			// not sent; this dialog's result stays available through getResultDialog.
			if ( dialog instanceof PTLevesDialog )
			{
				dialog.showDialog();
				PTLevesDialog ptl = (PTLevesDialog)dialog;
				if ( ptl.getResult()==PTLevesDialog.NO_PRESENTAR )
				{
					PTErrorDialog ptderr = new PTErrorDialog(this);
					ptderr.setErrores( new String[]{env.getString("PTLevesDialog.ErrLeve")} );
					resultDialog = ptderr;
					siguiente.presentar(prgDialog);
				}
				else 	// Continuar
				{
					decla.setErroresLeves(true);
					presentar(prgDialog);
				}
			}
			else // Ok o error
			{
				siguiente.presentar(prgDialog);
			}
		}
	}

	/**
	 * Devuelve el di&aacute;logo con el resultado del proceso de presentaci&oacute;n.
	 * @return Di&aacute;logo con el resultado del proceso de presentaci&oacute;n. */
	public RentaDialog getResultDialog()
	{
		return resultDialog;
	}

	public void authMethodChanged(int authMethod)
	{
		// Switches every panel to certificate, PIN or reference fields; -1 or any other code
		// leaves them as they are. The validate and pack calls resize the dialog to the new
		// fields.
		for (int i=0; i<userPanels.length; i++) 
		{
			switch ( authMethod )
			{
				case 0:
					userPanels[i].showCert();
					break;
				case 1:
					userPanels[i].showPIN();
					break;
				case 2:
					userPanels[i].showRef();
					break;
			}
		}
		panelIngreso.validate();
		validate();
		pack();
	}

	/**
	 * Introduce el tama&ntilde;o del di&aacute;logo como tama&ntilde;o m&iacute;nimo. */
	@Override
	public void preShow()
	{
		setMinimumSize(getSize());
	}

	/**
	 * Finds the panel by NIF, ignoring case. The loop does not stop, so the last match wins, and
	 * an unknown NIF is ignored. With the certificate form and tipoPadre other than 3, choosing a
	 * certificate signs decla.getFichero() at once as ISO-8859-1 bytes and stores the result as D
	 * or C by panel index. A null alias signs nothing and keeps any earlier signature. If signing
	 * throws, the panel's certificate is reset and the error is shown.
	 */
	public void certificateSelected(String alias, String nif, String certInfo)
	{
		int userPanelIndex = -1;
		
		for (int i=0; i<userPanels.length; i++) 
			if ( userPanels[i].getNIF().equalsIgnoreCase(nif) )
				userPanelIndex = i;
		
		if ( userPanelIndex>=0 )
		{
			try
			{
				if ( userPanelIndex==0 )
				{
					if ( panelFP.getFormaPresentacion()==0 &&
						 alias!=null && tipoPadre!=3 )
						decla.setSignatureD(RentaKeyManager.getInstance().sign(this, decla.getFichero().getBytes(StandardCharsets.ISO_8859_1), alias));
					
					// With tipoPadre 3 the second panel cannot pick its own certificate, so it
					// receives the first panel's alias and info.
					if (tipoPadre == 3 && userPanels.length>1)
						userPanels[1].setAliasCert(alias, certInfo);
				}
				else if ( userPanelIndex==1 )
				{
					if ( panelFP.getFormaPresentacion()==0 &&
						 alias!=null && tipoPadre!=3 )
						decla.setSignatureC(RentaKeyManager.getInstance().sign(this, decla.getFichero().getBytes(StandardCharsets.ISO_8859_1), alias));
				}
			}
			catch (Exception e)
			{
				env.getLog().logp(Level.SEVERE, getClass().getName(), "certificateSelected", "Error generando firma con certificado", e); //$NON-NLS-1$//$NON-NLS-2$
				userPanels[userPanelIndex].resetCert();
				WarningDialog.showMessageDialog(this,
												env.getString("PTErrorDialog.Info")+"\n\n"+e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
												env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Asks a web service whom the selected certificates or Cl@ve PIN credentials belong to,
	 * filling authNif and authNombre. Both are cleared first, so a failure never leaves values
	 * from an earlier call. Any error resets every panel's certificate and shows a certificate
	 * message or a PIN message, depending on the form code.
	 */
	private void getAutenticationInfo()
	{
		String error = null;

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		authNif=null;
		authNombre=null;

		try
		{
			// Certificados de usuario
			String url = env.getURLCertInfo(0);
			
			// For forms other than PIN, each panel's alias is set as SSL alias in turn, so the
			// last panel with a certificate is the one used for the request.
			if ( panelFP.getFormaPresentacion()!=1 )
				for (int i=0; i<userPanels.length; i++) 
				{
					String aliasCert = userPanels[i].getAliasCert();
					if ( aliasCert!= null )
						RentaKeyManager.getInstance().setAliasSSL( aliasCert );
				}
			// Cl@ve PIN
			else
				url = env.getURLCertInfo(1);

			HttpHandler hh = new HttpHandler(url);
			hh.addRequestProperty("Referer", url); //$NON-NLS-1$

			HttpResponse resp = hh.doGet();
			
			// The content type is checked before the status code, so a non-text reply is reported
			// by its type even when the status is not 200.
			if ( resp.getContentTypeStr().indexOf("text/plain")<0 ) //$NON-NLS-1$
			{
				error = "Respuesta erronea ("+ resp.getContentTypeStr() +")"; //$NON-NLS-1$ //$NON-NLS-2$
				env.getLog().logp(Level.SEVERE, getClass().getName(), "getCertificateInfo", resp.getContentAsText()); //$NON-NLS-1$
			}
			else if ( resp.getResponseCode()!=200 )
			{
				error = "Response code " + resp.getResponseCode();  //$NON-NLS-1$
			}
			else
			{
				String content = resp.getContentAsText();
				// Splits at the first bar into NIF and name, both trimmed; the bar must be neither
				// the first nor the last character. Example: "N|Name" gives "N" and "Name", while
				// "|Name" or "N|" is an error.
				int ind = content.indexOf("|"); //$NON-NLS-1$
				if ( ind>0 && ind<content.length()-1 )
				{
					authNif = content.substring(0, ind).trim();
					authNombre = content.substring(ind+1).trim();
				}
				else
					error = "Respuesta erronea ("+ content +")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		catch (Exception e)
		{
			env.getLog().logp(Level.SEVERE, getClass().getName(), "getCertificateInfo", "Error llamando al servicio", e); //$NON-NLS-1$ //$NON-NLS-2$
			authNif = null;
			authNombre = null;
			error = "Error llamando al servicio ("+ e.getMessage() +")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		if ( error!=null )
		{
			for (int i=0; i<userPanels.length; i++)
				userPanels[i].resetCert();
			
			String errorInfo = null;
			if ( panelFP.getFormaPresentacion()==0 )
				errorInfo = env.getString("FirmaBasicaDialog.errorInfoCert"); //$NON-NLS-1$
			else	
				errorInfo = env.getString("FirmaBasicaDialog.errorInfoPIN"); //$NON-NLS-1$

			// The message template's &amp;error; placeholder receives the specific error text.
			errorInfo = errorInfo.replace("&amp;error;", error); //$NON-NLS-1$
			WarningDialog.showMessageDialog(this, errorInfo, env.getString("ContriPanel.ErrTitle"));  //$NON-NLS-1$
		}

	}

	/**
	 * Decides whether the basic-signature confirmation is required, and is always false when
	 * tipoPadre is 3. For a joint return by certificate, it is true when the declarant slot holds
	 * a signature from someone other than the declarant and the spouse slot is empty, a case
	 * checkCertificates lets through. For one participant, it is true with a certificate or Cl@ve
	 * PIN and false with a reference.
	 */
	private boolean isFirmaBasica()
	{
		// Si no estamos en aplicacion intranet
		if ( tipoPadre!=3 )
		{
	    	// Si es declaracion conjunta y se ha seleccionado el certificado del conyuge
			if ( userPanels.length==2 && panelFP.getFormaPresentacion()==0 )
			{
				String nifD = decla.getNifDeclarante().toUpperCase();
				
				// Si se ha seleccionado el certificado del conyuge, y no hay firma previa por parte del conyuge
				if ( decla.getSignatureD() != null && !nifD.equals(decla.getSignatureD().getNif()) && decla.getSignatureC()==null )
					return true;
			}
			
			// Si solo hay declarante, y se usa certificado o cl@ve pin
			if ( userPanels.length==1 && (panelFP.getFormaPresentacion()==0 ||
						  				  panelFP.getFormaPresentacion()==1) )
				return true;
		}
		return false;
	}
}
