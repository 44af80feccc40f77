/*
 * Builds a modal confirmation dialog shown before a declaration is signed, listing the signing
 * certificate's NIF and name, the declarant and, for a joint declaration, the spouse. The caller
 * constructs it, makes it visible, and reads getResultado once the modal call returns. The result
 * is CONTINUAR only when the user ticked the agreement box and pressed the sign button, and
 * CANCELADO after Cancel or closing the window. Every constructor stores the certificate data and
 * the Declaracion before calling init, which lays out all components on a GridBagLayout. A
 * separate button opens a read-only view of the submission text that showEnvio assembles from the
 * Declaracion, the certificate data and the Enviroment settings.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;
import es.gob.selbezo.dit.ov.renta.gui.WarningDialog;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Its inputs are fields set once by the constructors and never reassigned; resultado is the only
 * state that changes after construction.
 */
public class FirmaBasicaDialog extends RentaDialog {
	
	
	private static final long serialVersionUID = 1L;
	/** N&uacute;mero m&aacute;ximo de caracteres que se mostraran de la declaraci&oacute;n. */
	public static final int SHOW_INFO_LENGTH = 2000;
	/** Opci&oacute;n indica que se cancela el di&aacute;logo. */
	public static final int CANCELADO = 0;
	/** Opci&oacute;n indica que se contin&uacute;a el di&aacute;logo. */
	public static final int CONTINUAR = 1;
	/** Indica la opci&oacute;n seleccionada. */
	private int resultado;
	/** Casilla verificaci&oacute;n para aceptaci&oacute;n de declaraci&oacute;n. */
	private JCheckBox chckbxConforme;
	/** Contenedor de informaci&oacute;n de env&iacute;o. */
	private Declaracion declaracion;
	/** NIF del certificado del usuario. */
	private String certNif;
	/** Nombre del certificado del usuario. */
	private String certNom;
	
	
	/**
	 * Crea un nuevo di&aacute;logo.
	 * @param certNif NIF del certificado del usuario.
	 * @param certNom Nombre del certificado.
	 * @param decla Declaraci&oacute;n que se presentar&aacute;.
	 */
	public FirmaBasicaDialog(String certNif, String certNom, Declaracion decla) {
		super();
		// Fields must be assigned before init(), because init reads declaracion, certNif and
		// certNom to build the title and labels; the other constructors follow the same order and
		// differ only in the parent passed to super.
		declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}
	
	
	/**
	 * Crea un nuevo di&aacute;logo con un padre de tipo {@code Frame}.
	 * @param frm Componente padre.
	 * @param certNif NIF del certificado del usuario.
	 * @param certNom Nombre del certificado.
	 * @param decla Declaraci&oacute;n que se presentar&aacute;.
	 */
	public FirmaBasicaDialog(Frame frm, String certNif, String certNom, Declaracion decla) {
		super(frm);
		declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}
	
	
	/**
	 * Crea un nuevo di&aacute;logo con un padre de tipo {@code Window}.
	 * @param win Componente padre.
	 * @param certNif NIF del certificado del usuario.
	 * @param certNom Nombre del certificado.
	 * @param decla Declaraci&oacute;n que se presentar&aacute;.
	 */
	public FirmaBasicaDialog(Window win, String certNif, String certNom, Declaracion decla) {
		super(win);
		declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}
	
	
	/**
	 * Crea un nuevo di&aacute;logo con un padre de tipo {@code Dialog}.
	 * @param diag Componente padre.
	 * @param certNif NIF del certificado del usuario.
	 * @param certNom Nombre del certificado.
	 * @param decla Declaraci&oacute;n que se presentar&aacute;.
	 */
	public FirmaBasicaDialog(Dialog diag, String certNif, String certNom, Declaracion decla) {
		super(diag);
		declaracion = decla;
		this.certNif = certNif;
		this.certNom = certNom;
		init();
	}
	
	
	/**
	 * Inicializa el di&aacute;logo.
	 */
	private void init() {
		
		Enviroment env = Enviroment.getInstance();
		
		// Starting as CANCELADO means any way of leaving the dialog other than a successful
		// continuar reports a cancellation.
		resultado = CANCELADO;
		
    	// Being modal, a caller's setVisible(true) blocks until the dialog is hidden or disposed,
    	// so getResultado can be read straight after that call returns.
    	setModal(true);
		setBackground(Enviroment.COLOR_BASE);
    	setTitle(env.getString("FirmaBasicaDialog.Title") + " " + declaracion.getModelo());
    	setResizable(false);
    	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window with the title-bar button reports CANCELADO; DISPOSE_ON_CLOSE
				// then disposes the dialog, which also releases a blocked setVisible(true).
				resultado = CANCELADO;
			}
		});
		setBounds(100, 100, 450, 300);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Only the third column has weight, so it absorbs extra width; the trailing
		// Double.MIN_VALUE entries sit one past the last column and row used.
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		// Row 0 spans all three columns and shows the localized info text followed by the model
		// number.
		JLabel lblConfirmacionPresentacionModelo = new JLabel(env.getString("FirmaBasicaDialog.Info") + " " + declaracion.getModelo());
		lblConfirmacionPresentacionModelo.setForeground(SystemColor.textHighlight);
		lblConfirmacionPresentacionModelo.setFont(new Font("Tahoma", Font.BOLD, 14));
		GridBagConstraints gbc_lblConfirmacionPresentacionModelo = new GridBagConstraints();
		gbc_lblConfirmacionPresentacionModelo.gridwidth = 3;
		gbc_lblConfirmacionPresentacionModelo.insets = new Insets(10, 0, 5, 0);
		gbc_lblConfirmacionPresentacionModelo.gridx = 0;
		gbc_lblConfirmacionPresentacionModelo.gridy = 0;
		getContentPane().add(lblConfirmacionPresentacionModelo, gbc_lblConfirmacionPresentacionModelo);
		
		String certNomAux = null;
		try {
			// Encodes the name to ISO-8859-15 bytes and decodes them as ISO-8859-1; the two
			// charsets agree on most code points, so most characters pass through unchanged. If
			// either charset is unsupported the name is shown as given, and a null certNom throws
			// NullPointerException here.
			certNomAux = new String(certNom.getBytes("iso-8859-15"), "iso-8859-1");
		} catch (UnsupportedEncodingException e1) {
			certNomAux = certNom;
		}
		JLabel lblCertificadoUno = new JLabel(certNif + " " + certNomAux);
		lblCertificadoUno.setIcon(new ImageIcon(FirmaBasicaDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cert.png")));
		lblCertificadoUno.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblCertificadoUno = new GridBagConstraints();
		gbc_lblCertificadoUno.gridwidth = 3;
		gbc_lblCertificadoUno.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblCertificadoUno.insets = new Insets(15, 10, 5, 0);
		gbc_lblCertificadoUno.gridx = 0;
		gbc_lblCertificadoUno.gridy = 1;
		getContentPane().add(lblCertificadoUno, gbc_lblCertificadoUno);
		
		JLabel lblEnNombreDe = new JLabel(env.getString("FirmaBasicaDialog.EnNombre"));
		GridBagConstraints gbc_lblEnNombreDe = new GridBagConstraints();
		gbc_lblEnNombreDe.fill = GridBagConstraints.VERTICAL;
		gbc_lblEnNombreDe.anchor = GridBagConstraints.WEST;
		gbc_lblEnNombreDe.insets = new Insets(0, 10, 5, 5);
		gbc_lblEnNombreDe.gridx = 0;
		gbc_lblEnNombreDe.gridy = 2;
		getContentPane().add(lblEnNombreDe, gbc_lblEnNombreDe);
		
		// Row 2 pairs the localized label in column 0 with the declarant's NIF and trimmed name
		// across columns 1 and 2.
		JLabel lblDeclarante = new JLabel(declaracion.getNifDeclarante() + " " + declaracion.getApeNomDeclarante().trim());
		lblDeclarante.setFont(new Font("Tahoma", Font.BOLD, 12));
		GridBagConstraints gbc_lblDeclarante = new GridBagConstraints();
		gbc_lblDeclarante.gridwidth = 2;
		gbc_lblDeclarante.fill = GridBagConstraints.BOTH;
		gbc_lblDeclarante.insets = new Insets(0, 0, 5, 0);
		gbc_lblDeclarante.gridx = 1;
		gbc_lblDeclarante.gridy = 2;
		getContentPane().add(lblDeclarante, gbc_lblDeclarante);
		
		// Row 3 is filled only for a joint declaration; otherwise it stays empty and the rows
		// below keep their fixed gridy values.
		if (declaracion.isConjunta()) {
			
			JLabel lblEnNombreDe2 = new JLabel(env.getString("FirmaBasicaDialog.EnNombre"));
			gbc_lblEnNombreDe = new GridBagConstraints();
			gbc_lblEnNombreDe.anchor = GridBagConstraints.WEST;
			gbc_lblEnNombreDe.insets = new Insets(0, 10, 5, 5);
			gbc_lblEnNombreDe.gridx = 0;
			gbc_lblEnNombreDe.gridy = 3;
			getContentPane().add(lblEnNombreDe2, gbc_lblEnNombreDe);
			
			JLabel lblConyuge = new JLabel(declaracion.getNifConyuge() + " " + declaracion.getApeNomConyuge().trim());
			lblConyuge.setFont(new Font("Tahoma", Font.BOLD, 12));
			GridBagConstraints gbc_lblConyuge = new GridBagConstraints();
			gbc_lblConyuge.gridwidth = 2;
			gbc_lblConyuge.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblConyuge.insets = new Insets(0, 0, 5, 0);
			gbc_lblConyuge.gridx = 1;
			gbc_lblConyuge.gridy = 3;
			getContentPane().add(lblConyuge, gbc_lblConyuge);
		}
		
		// The nested panel in row 4 has its own grid: the agreement checkbox on its row 0, then
		// the sign button in column 0 and Cancel in column 1 on row 1; column 0 takes the extra
		// width.
		JPanel panelBotonera = new JPanel();
		panelBotonera.setOpaque(false);
		GridBagConstraints gbc_panelBotonera = new GridBagConstraints();
		gbc_panelBotonera.insets = new Insets(0, 0, 5, 0);
		gbc_panelBotonera.gridwidth = 3;
		gbc_panelBotonera.fill = GridBagConstraints.BOTH;
		gbc_panelBotonera.gridx = 0;
		gbc_panelBotonera.gridy = 4;
		getContentPane().add(panelBotonera, gbc_panelBotonera);
		GridBagLayout gbl_panelBotonera = new GridBagLayout();
		gbl_panelBotonera.columnWidths = new int[]{0, 0, 0};
		gbl_panelBotonera.rowHeights = new int[]{0, 0, 0};
		gbl_panelBotonera.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_panelBotonera.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelBotonera.setLayout(gbl_panelBotonera);
		
		JButton btnCancel = new JButton();
		btnCancel.setMnemonic('a');
		btnCancel.setText(env.getString("AvisoDialog.Cancela"));
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel hides rather than disposes the dialog, which still ends the modal wait,
				// and leaves resultado as CANCELADO.
				resultado = CANCELADO;
				setVisible(false);
			}
		});
		
		// Kept as a field because continuar reads its selected state when the sign button is
		// pressed.
		chckbxConforme = new JCheckBox(env.getString("FirmaBasicaDialog.Conforme"));
		chckbxConforme.setMargin(new Insets(2, 0, 2, 2));
		GridBagConstraints gbc_chckbxConforme = new GridBagConstraints();
		gbc_chckbxConforme.gridwidth = 2;
		gbc_chckbxConforme.insets = new Insets(10, 10, 0, 0);
		gbc_chckbxConforme.anchor = GridBagConstraints.WEST;
		gbc_chckbxConforme.gridx = 0;
		gbc_chckbxConforme.gridy = 0;
		panelBotonera.add(chckbxConforme, gbc_chckbxConforme);
		chckbxConforme.setMnemonic('C');
		chckbxConforme.setOpaque(false);
		btnCancel.setIcon(new ImageIcon(AvisoDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cancel.png")));
		btnCancel.setBackground(Enviroment.COLOR_BASE);
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.WEST;
		gbc_btnCancel.fill = GridBagConstraints.VERTICAL;
		gbc_btnCancel.insets = new Insets(0, 0, 0, 10);
		gbc_btnCancel.gridx = 1;
		gbc_btnCancel.gridy = 1;
		panelBotonera.add(btnCancel, gbc_btnCancel);
		
		JButton btnContinue = new JButton();
		btnContinue.setMnemonic('F');
		btnContinue.setBackground(Enviroment.COLOR_BASE);
		btnContinue.setText(env.getString("FirmaBasicaDialog.Firma"));
		btnContinue.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing the sign button does not close the dialog by itself; continuar decides
				// based on the checkbox.
				continuar();
			}
		});
		btnContinue.setIcon(new ImageIcon(FirmaBasicaDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png")));
		GridBagConstraints gbc_btnContinue = new GridBagConstraints();
		gbc_btnContinue.insets = new Insets(0, 10, 0, 0);
		gbc_btnContinue.anchor = GridBagConstraints.WEST;
		gbc_btnContinue.gridx = 0;
		gbc_btnContinue.gridy = 1;
		panelBotonera.add(btnContinue, gbc_btnContinue);
		
		// Cancel, not the sign button, is passed to the inherited setFocusComponent.
		setFocusComponent(btnCancel);
		
		JLabel lblSiDeseaVer = new JLabel(env.getString("FirmaBasicaDialog.verInfo"));
		GridBagConstraints gbc_lblSiDeseaVer = new GridBagConstraints();
		gbc_lblSiDeseaVer.gridwidth = 2;
		gbc_lblSiDeseaVer.anchor = GridBagConstraints.WEST;
		gbc_lblSiDeseaVer.insets = new Insets(15, 10, 10, 5);
		gbc_lblSiDeseaVer.gridx = 0;
		gbc_lblSiDeseaVer.gridy = 5;
		getContentPane().add(lblSiDeseaVer, gbc_lblSiDeseaVer);
		
		// Row 5 offers the submission preview; opening it does not change resultado.
		JButton btnVerInformacion = new JButton(env.getString("FirmaBasicaDialog.verInfoBut"));
		btnVerInformacion.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				showEnvio();
			}
		});
		btnVerInformacion.setMargin(new Insets(1, 5, 1, 5));
		btnVerInformacion.setMnemonic('V');
		btnVerInformacion.setOpaque(false);
		GridBagConstraints gbc_btnVerInformacion = new GridBagConstraints();
		gbc_btnVerInformacion.insets = new Insets(15, 0, 10, 0);
		gbc_btnVerInformacion.anchor = GridBagConstraints.WEST;
		gbc_btnVerInformacion.gridx = 2;
		gbc_btnVerInformacion.gridy = 5;
		getContentPane().add(btnVerInformacion, gbc_btnVerInformacion);
	}
	
	
	/**
	 * Muestra la informaci&oacute;n de declaraci&oacute;n al usuario.
	 */
	private void showEnvio() {
		
		Enviroment env = Enviroment.getInstance();
		// The declaration text is capped for display: with 2500 characters it becomes the first
		// 2000 plus "...", 2003 in total, while text of 2000 or fewer characters is shown
		// unchanged.
		String fich = declaracion.getDeclaracion();
		if (fich.length() > SHOW_INFO_LENGTH) {
			fich = fich.substring(0, SHOW_INFO_LENGTH) + "...";
		}
		
		StringBuffer sb = new StringBuffer();
		// Each entry is written as KEY=value followed by "&" and a newline; the HID value depends
		// on whether the environment reports intranet mode.
		sb.append("HID=" + declaracion.getHID(env.isIntranet()) + "&\n");
		sb.append("FIRNIF=" + certNif + "&\n");
		// Unlike the label in init, this uses certNom without the charset conversion.
		sb.append("FIRNOMBRE=" + certNom + "&\n");
		sb.append("CMN=&\n");
		sb.append("LOT=0&\n");
		sb.append("IDI=" + env.getIdioma().toUpperCase() + "&\n");
		sb.append("LEV=000000000000&\n");
		sb.append("F01=" + fich + "&\n");
		sb.append("PUN=00000000&\n");
		// A null reference is written as an empty value, not as the text "null".
		sb.append("RFD=" + (declaracion.getNumRefD() == null ? "" : declaracion.getNumRefD()) + "&\n");
		// The RFC line and, below, the FD2 line are added only when the model number is 100; every
		// other model gets just RFD and FD1.
		if (declaracion.getModelo() == 100) {
			sb.append("RFC=" + (declaracion.getNumRefC() == null ? "" : declaracion.getNumRefC()) + "&\n");
		}
		sb.append("TXT=&\n");
		sb.append("FD1=" + "FirmaBasica&\n");
		if (declaracion.getModelo() == 100) {
			sb.append("FD2=" + "FirmaBasica&\n");
		}
		sb.append("NRC=" + declaracion.getNRC() + "&\n");
		sb.append("TIA=" + declaracion.getTIA() + "&\n");
		sb.append("ING=" + declaracion.getING() + "&\n");
		sb.append("ICO=" + declaracion.getICO() + "&\n");
		sb.append("ENT=GRABA&\n");
		sb.append("FIN=&\n");
		
		JTextPane texto = new JTextPane();
		texto.setEditable(false);
		texto.setText(sb.toString());
		// After setText the caret is moved back to the start so the scroll pane opens at the top
		// of the text.
		texto.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(texto);
		scroll.setPreferredSize(new Dimension(600, 400));
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(new JLabel(env.getString("FirmaBasicaDialog.infoSend") + ":"), BorderLayout.NORTH);
		
		// The preview is shown with this dialog as parent, on top of it, and returns to it once
		// closed.
		WarningDialog.showMessageDialog(this, panel, env.getString("FirmaBasicaDialog.infoModelo") + " " + declaracion.getModelo(),
				WarningDialog.ICON_INFO);
	}
	
	
	/**
	 * Recupera el bot&oacute;n que se ha seleccionado.
	 * @return Bot&oacute;n seleccionado.
	 */
	public int getResultado() {
		// Read this after the modal dialog has been hidden or closed; until then it is CANCELADO
		// unless continuar has already accepted.
		return resultado;
	}
	
	
	/**
	 * Acepta el di&aacute;logo si se ha marcado la conformidad; si no, avisa al usuario.
	 */
	private void continuar() {
		
		// Only a ticked agreement box lets the dialog finish with CONTINUAR; hiding it then ends
		// the caller's modal wait.
		if (chckbxConforme.isSelected()) {
			resultado = CONTINUAR;
			setVisible(false);
		}
		else {
			// Without agreement a warning is shown and the dialog stays open with resultado
			// unchanged, so the user can tick the box and try again.
			WarningDialog.showMessageDialog(this, Enviroment.getInstance().getString("FirmaBasicaDialog.warn"),
					Enviroment.getInstance().getString("ContriPanel.ErrTitle"));
		}
	}
}
