/*
 * Builds one taxpayer's panel on a grid: row 0 holds the NIF and name, and rows 1 to 3 each hold
 * one identification method's radio button followed by that method's inputs. Each radio button
 * runs showAuthType, which enables only the inputs of the selected method; getAuthType turns the
 * selection into 0, 1 or 2, and checkData uses that number to decide which inputs must be filled
 * in. When a certificate is chosen through the button from UserPanel, setAliasCert stores and
 * shows it and repacks the owning dialog. The choice then goes to the registered listeners,
 * carrying this panel's NIF.
 */
package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.pt.UserPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Panel de un contribuyente del di&aacute;logo de descarga del borrador: su NIF y nombre, la
 * forma de identificarse (certificado o DNIe, Cl@ve PIN o referencia) y sus datos.
 */
public class ContriPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private DFDialog owner;
	private JLabel lblNif;
	private JLabel lblApeNom;
	private JRadioButton rdbtnCert;
	private JRadioButton rdbtnPin;
	private JRadioButton rdbtnRef;
	private JButton btnCert;
	private JLabel lblCert;
	private JCheckBox chckbxDNIe;
	private JPasswordField txtClave;
	private JTextField txtPin;
	private JTextField txtRef;
	private String aliasCert;
	private String infoCert;
	/**
	 * Once disableCertButon sets this, showAuthType keeps the certificate button disabled even
	 * while the certificate method is selected.
	 */
	private boolean certDeshabilitado;
	private List<CertificateSelectionListener> listeners = new ArrayList<CertificateSelectionListener>();

	/**
	 * Crea el panel.
	 * @param owner Di&aacute;logo de descarga.
	 * @param tipoPadre Tipo de aplicaci&oacute;n padre: 2 sin Cl@ve PIN; 3 solo certificado.
	 */
	public ContriPanel(DFDialog owner, int tipoPadre) {
		this.owner = owner;
		Enviroment env = Enviroment.getInstance();
		setLayout(new GridBagLayout());
		// The border is created titled with an empty title because setTitle casts getBorder() to
		// TitledBorder.
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Enviroment.COLOR_BASE.darker()), "")); //$NON-NLS-1$

		lblNif = new JLabel();
		lblNif.setFont(lblNif.getFont().deriveFont(Font.BOLD));
		lblApeNom = new JLabel();
		// Grid cells are column, row and span: the NIF sits in column 0 and the name spans columns
		// 1 to 4.
		addCelda(lblNif, 0, 0, 1);
		addCelda(lblApeNom, 1, 0, 4);

		rdbtnCert = new JRadioButton(env.getString("ContriPanel.jRBBCERT")); //$NON-NLS-1$
		rdbtnPin = new JRadioButton("Cl@ve PIN"); //$NON-NLS-1$
		rdbtnRef = new JRadioButton(env.getString("ContriPanel.jRBBREF")); //$NON-NLS-1$
		ButtonGroup grupo = new ButtonGroup();
		// The array order fixes the rows (certificate in row 1, Cl@ve PIN in row 2, reference in
		// row 3), matching the rows where each method's inputs are added below.
		JRadioButton[] formas = { rdbtnCert, rdbtnPin, rdbtnRef };
		for (int i = 0; i < formas.length; i++) {
			grupo.add(formas[i]);
			formas[i].setOpaque(false);
			formas[i].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showAuthType();
				}
			});
			addCelda(formas[i], 0, i + 1, 1);
		}
		// With tipoPadre 2 only Cl@ve PIN is disabled; with 3 both Cl@ve PIN and reference are,
		// leaving the preselected certificate as the only choice.
		rdbtnCert.setSelected(true);
		rdbtnPin.setEnabled(tipoPadre != 2 && tipoPadre != 3);
		rdbtnRef.setEnabled(tipoPadre != 3);

		btnCert = UserPanel.crearBotonCertificado(this, new CertificateSelectionListener() {
			@Override
			public void certificateSelected(String aliasCert, String nif, String infoCert) {
				setAliasCert(aliasCert, infoCert);
				for (CertificateSelectionListener l : listeners) {
					// Listeners receive this panel's NIF, not the NIF passed in by the certificate
					// selection.
					l.certificateSelected(aliasCert, getNif(), infoCert);
				}
			}
		});
		lblCert = new JLabel();
		chckbxDNIe = new JCheckBox(env.getString("ContriPanel.DNIe")); //$NON-NLS-1$
		chckbxDNIe.setOpaque(false);
		addCelda(btnCert, 1, 1, 1);
		addCelda(lblCert, 2, 1, 2);
		addCelda(chckbxDNIe, 4, 1, 1);

		txtClave = new JPasswordField(12);
		txtPin = new JTextField(6);
		addCelda(new JLabel(env.getString("UserPanel.Clave")), 1, 2, 1); //$NON-NLS-1$
		addCelda(txtClave, 2, 2, 1);
		addCelda(new JLabel(env.getString("UserPanel.PIN")), 3, 2, 1); //$NON-NLS-1$
		addCelda(txtPin, 4, 2, 1);

		txtRef = new JTextField(8);
		addCelda(new JLabel(env.getString("UserPanel.Referencia")), 1, 3, 1); //$NON-NLS-1$
		addCelda(txtRef, 2, 3, 1);
		// This must run after every input field exists, since showAuthType enables or disables all
		// of them.
		showAuthType();
	}

	private void addCelda(Component comp, int x, int y, int ancho) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = ancho;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(comp, gbc);
	}

	/** Habilita solo los datos de la forma de identificaci&oacute;n elegida. */
	private void showAuthType() {
		int tipo = getAuthType();
		btnCert.setEnabled(tipo == 0 && !certDeshabilitado);
		chckbxDNIe.setEnabled(tipo == 0);
		txtClave.setEnabled(tipo == 1);
		txtPin.setEnabled(tipo == 1);
		txtRef.setEnabled(tipo == 2);
	}

	public void setNif(String nif) {
		lblNif.setText(nif);
	}

	public String getNif() {
		return lblNif.getText();
	}

	public void setApeNom(String apeNom) {
		lblApeNom.setText(apeNom);
	}

	public String getApeNom() {
		return lblApeNom.getText();
	}

	public void setTitle(String title) {
		((TitledBorder) getBorder()).setTitle(title);
	}

	public String getNumRef() {
		return txtRef.getText().trim();
	}

	public String getClave() {
		// The key is returned untrimmed; checkData trims it only to test for emptiness.
		return new String(txtClave.getPassword());
	}

	public String getPIN() {
		return txtPin.getText().trim();
	}

	/**
	 * Forma de identificaci&oacute;n elegida.
	 * @return 0 certificado, 1 Cl@ve PIN, 2 referencia.
	 */
	public int getAuthType() {
		// Cl@ve PIN is checked first, and certificate (0) is the fallback when neither other
		// button is selected.
		if (rdbtnPin.isSelected()) {
			return 1;
		}
		return rdbtnRef.isSelected() ? 2 : 0;
	}

	public String getAliasCert() {
		return aliasCert;
	}

	public String getInfoCert() {
		return infoCert;
	}

	public void setAliasCert(String alias, String info) {
		aliasCert = alias;
		infoCert = info;
		lblCert.setText(info);
		// The dialog is repacked so the certificate label's new text fits, so owner must not be
		// null.
		owner.pack();
	}

	public boolean isDNIeAut() {
		return getAuthType() == 0 && chckbxDNIe.isSelected();
	}

	/**
	 * Comprueba que est&aacute;n los datos de la forma de identificaci&oacute;n elegida y, si falta
	 * alguno, avisa al usuario.
	 * @return <code>true</code> si est&aacute;n todos.
	 */
	public boolean checkData() {
		// Only the first missing item is reported. For example, with Cl@ve PIN selected and a key
		// of only spaces, the user sees ErrNoClave followed by the NIF, even if the PIN is also
		// empty.
		String falta = null;
		switch (getAuthType()) {
		case 0:
			falta = aliasCert == null ? "ContriPanel.ErrNoCert" : null; //$NON-NLS-1$
			break;
		case 1:
			if (getClave().trim().length() == 0) {
				falta = "ContriPanel.ErrNoClave"; //$NON-NLS-1$
			}
			else if (getPIN().length() == 0) {
				falta = "ContriPanel.ErrNoPIN"; //$NON-NLS-1$
			}
			break;
		// The default branch covers type 2, the reference number.
		default:
			falta = getNumRef().length() == 0 ? "ContriPanel.ErrNoRef" : null; //$NON-NLS-1$
		}
		if (falta != null) {
			Enviroment env = Enviroment.getInstance();
			WarningDialog.showMessageDialog(this, env.getString(falta) + " " + getNif(), env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	/** Deshabilita el panel durante la descarga. */
	public void disableAll() {
		// Only the panel's direct children are disabled.
		for (Component comp : getComponents()) {
			comp.setEnabled(false);
		}
	}

	public void disableCertButon() {
		certDeshabilitado = true;
		btnCert.setEnabled(false);
	}

	public void addCertificateSelectionListener(CertificateSelectionListener listener) {
		listeners.add(listener);
	}
}
