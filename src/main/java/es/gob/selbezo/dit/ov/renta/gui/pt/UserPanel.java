/*
 * Shows one taxpayer in two columns: a fixed identity block on the left (description, NIF in bold,
 * and the name spanning both cells below), and on the right exactly one of three input panels,
 * chosen by mostrar: certificate, password plus PIN, or reference. Choosing a certificate goes
 * from the button through the key store list and a choice dialog to a callback that stores the
 * alias on this panel and then tells every registered listener. When soloCertificado is set, the
 * PIN and reference modes fall back to the certificate panel. The panel starts in certificate
 * mode.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.gui.CertificateSelectionListener;
import es.gob.selbezo.dit.ov.renta.gui.WarningDialog;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel de un contribuyente del di&aacute;logo de presentaci&oacute;n: su NIF y nombre y,
 * seg&uacute;n la forma de presentaci&oacute;n, su certificado, su clave y PIN o su referencia.
 */
public class UserPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, showPIN and showRef show panelCert, so the password, PIN and reference fields
	 * never become visible.
	 */
	private boolean soloCertificado;
	private JLabel lblDesc;
	private JLabel lblNif;
	private JLabel lblApeNom;
	private JPanel panelId;
	private JPanel panelCert;
	private JPanel panelPin;
	private JPanel panelRef;
	private JButton btnCert;
	private JLabel lblCert;
	private JPasswordField txtClave;
	private JTextField txtPin;
	private JTextField txtRef;
	private String aliasCert;
	private String infoCert;
	/**
	 * Notified in the order they were added, after this panel has stored the chosen certificate; a
	 * listener added twice is called twice.
	 */
	private List<CertificateSelectionListener> listeners = new ArrayList<CertificateSelectionListener>();

	/**
	 * Crea el panel.
	 * @param soloCertificado Si solo se admite la presentaci&oacute;n con certificado.
	 */
	public UserPanel(boolean soloCertificado) {
		this.soloCertificado = soloCertificado;
		Enviroment env = Enviroment.getInstance();
		setOpaque(false);
		setLayout(new GridBagLayout());

		panelId = new JPanel(new GridBagLayout());
		panelId.setOpaque(false);
		lblDesc = new JLabel();
		lblNif = new JLabel();
		lblNif.setFont(lblNif.getFont().deriveFont(Font.BOLD));
		lblApeNom = new JLabel();
		addCelda(panelId, lblDesc, 0, 0);
		addCelda(panelId, lblNif, 1, 0);
		GridBagConstraints gbcApeNom = addCelda(panelId, lblApeNom, 0, 1);
		// GridBagLayout stores a copy of the constraints when the label is added, so the wider
		// gridwidth only takes effect once it is set again on the layout.
		gbcApeNom.gridwidth = 2;
		((GridBagLayout) panelId.getLayout()).setConstraints(lblApeNom, gbcApeNom);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// With weight 0 the identity block keeps its preferred width, and the input column (weight
		// 1 below) takes any extra width.
		gbc.weightx = 0;
		add(panelId, gbc);

		panelCert = new JPanel(new GridBagLayout());
		panelCert.setOpaque(false);
		// Listeners receive the NIF shown in this panel's label, not the NIF read from the
		// certificate.
		btnCert = crearBotonCertificado(this, new CertificateSelectionListener() {
			@Override
			public void certificateSelected(String aliasCert, String nif, String infoCert) {
				setAliasCert(aliasCert, infoCert);
				for (CertificateSelectionListener l : listeners) {
					l.certificateSelected(aliasCert, getNIF(), infoCert);
				}
			}
		});
		lblCert = new JLabel();
		addCelda(panelCert, btnCert, 0, 0);
		addCelda(panelCert, lblCert, 1, 0);

		panelPin = new JPanel(new GridBagLayout());
		panelPin.setOpaque(false);
		txtClave = new JPasswordField(12);
		txtPin = new JTextField(6);
		addCelda(panelPin, new JLabel(env.getString("UserPanel.Clave")), 0, 0); //$NON-NLS-1$
		addCelda(panelPin, txtClave, 1, 0);
		addCelda(panelPin, new JLabel(env.getString("UserPanel.PIN")), 2, 0); //$NON-NLS-1$
		addCelda(panelPin, txtPin, 3, 0);

		panelRef = new JPanel(new GridBagLayout());
		panelRef.setOpaque(false);
		txtRef = new JTextField(8);
		addCelda(panelRef, new JLabel(env.getString("UserPanel.Referencia")), 0, 0); //$NON-NLS-1$
		addCelda(panelRef, txtRef, 1, 0);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// All three panels share one cell setup; GridBagLayout lays out only visible components,
		// so the hidden two take no space.
		add(panelCert, gbc);
		add(panelPin, gbc);
		add(panelRef, gbc);
		showCert();
	}

	/**
	 * Returns the constraints so the caller can change them and apply them again; the right inset
	 * of 5 separates the columns.
	 */
	private static GridBagConstraints addCelda(JPanel panel, Component comp, int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 5);
		panel.add(comp, gbc);
		return gbc;
	}

	/**
	 * Crea el bot&oacute;n "Elegir certificado", que muestra los certificados del almac&eacute;n
	 * para que el usuario elija uno.
	 * @param panel Panel del contribuyente, padre de los di&aacute;logos.
	 * @param elegido Recibe el alias, el NIF y la descripci&oacute;n del certificado elegido.
	 * @return Bot&oacute;n.
	 */
	public static JButton crearBotonCertificado(final Component panel, final CertificateSelectionListener elegido) {
		final Enviroment env = Enviroment.getInstance();
		JButton btnCert = new JButton(env.getString("UserPanel.ElegirCert")); //$NON-NLS-1$
		btnCert.setIcon(new ImageIcon(UserPanel.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cert.png"))); //$NON-NLS-1$
		btnCert.setBackground(Enviroment.COLOR_BASE);
		btnCert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Each entry is {alias, NIF, description}; the user chooses among the
					// descriptions.
					List<String[]> certs = RentaKeyManager.getInstance().getCertificados();
					String[] opciones = new String[certs.size()];
					for (int i = 0; i < opciones.length; i++) {
						opciones[i] = certs.get(i)[2];
					}
					// This check comes before the dialog, which takes opciones[0] as its default
					// and would fail on an empty array; the catch below shows the message.
					if (opciones.length == 0) {
						throw new Exception(env.getString("UserPanel.SinCerts")); //$NON-NLS-1$
					}
					// Returns null when the user cancels, so no option matches and nothing is
					// notified.
					Object opcion = JOptionPane.showInputDialog(panel, env.getString("UserPanel.ElegirCert"), //$NON-NLS-1$
							env.getString("UserPanel.ElegirCert"), JOptionPane.QUESTION_MESSAGE, null, opciones, opciones[0]); //$NON-NLS-1$
					// Matches by description text, so if two certificates share a description the
					// callback runs for each, and the last one found stays stored.
					for (int i = 0; i < opciones.length; i++) {
						if (opciones[i].equals(opcion)) {
							elegido.certificateSelected(certs.get(i)[0], certs.get(i)[1], certs.get(i)[2]);
						}
					}
				}
				catch (Exception ex) {
					// Any failure, including a key store that cannot be read, is shown as a
					// warning, and the current selection is left as it was.
					WarningDialog.showMessageDialog(panel, ex.getMessage(), env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
				}
			}
		});
		return btnCert;
	}

	public void setNIF(String nif) {
		lblNif.setText(nif);
	}

	public String getNIF() {
		return lblNif.getText();
	}

	public void setApeNom(String apeNom) {
		lblApeNom.setText(apeNom);
	}

	public void setDesc(String desc) {
		lblDesc.setText(desc);
	}

	/**
	 * Muestra los datos de la forma de presentaci&oacute;n.
	 * @param formaPresentacion 0 certificado, 1 Cl@ve PIN, 2 referencia.
	 */
	public void setFormaPresentacion(int formaPresentacion) {
		// Example: 1 shows PIN and 2 shows reference; 0 or any other value shows the certificate
		// panel.
		if (formaPresentacion == 1) {
			showPIN();
		}
		else if (formaPresentacion == 2) {
			showRef();
		}
		else {
			showCert();
		}
	}

	public void showCert() {
		mostrar(panelCert);
	}

	public void showPIN() {
		mostrar(soloCertificado ? panelCert : panelPin);
	}

	public void showRef() {
		mostrar(soloCertificado ? panelCert : panelRef);
	}

	private void mostrar(JPanel panel) {
		// Setting all three flags keeps exactly one panel visible whenever the argument is one of
		// them.
		panelCert.setVisible(panel == panelCert);
		panelPin.setVisible(panel == panelPin);
		panelRef.setVisible(panel == panelRef);
	}

	public String getAliasCert() {
		return aliasCert;
	}

	public String getInfoCert() {
		return infoCert;
	}

	/**
	 * Establece el certificado del contribuyente.
	 * @param alias Alias del certificado.
	 * @param info Descripci&oacute;n del certificado.
	 */
	public void setAliasCert(String alias, String info) {
		aliasCert = alias;
		infoCert = info;
		lblCert.setText(info);
	}

	/**
	 * Quita el certificado elegido.
	 */
	public void resetCert() {
		// Clears the alias, the description and the label text, but the listeners are not told.
		setAliasCert(null, null);
	}

	public String getClave() {
		// The password is returned as typed, without trimming, unlike the PIN in getPinID.
		return new String(txtClave.getPassword());
	}

	public String getPIN() {
		return txtPin.getText();
	}

	public PIN24HId getPinID() {
		// Built from the NIF label, the password and the trimmed PIN as they are now; nothing is
		// checked here.
		return new PIN24HId(getNIF(), getClave(), getPIN().trim());
	}

	public String getNumRef() {
		return txtRef.getText();
	}

	/**
	 * Ancho de la parte de identificaci&oacute;n, para alinear con ella las columnas del di&aacute;logo.
	 * @return Ancho en p&iacute;xeles.
	 */
	public int getWidthIdPart() {
		// Uses the preferred size, so it gives a value even before the dialog is laid out.
		return panelId.getPreferredSize().width;
	}

	public void disableCertButon() {
		btnCert.setEnabled(false);
	}

	public void addCertificateSelectionListener(CertificateSelectionListener listener) {
		listeners.add(listener);
	}
}
