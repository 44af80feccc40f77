package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.AuthMethodChangeListener;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;
import es.gob.selbezo.dit.ov.renta.gui.WarningDialog;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ingreso de una declaraci&oacute;n a ingresar: muestra el importe y, si el pago no est&aacute;
 * domiciliado, pide el NRC que da la entidad bancaria al pagar.
 */
public class IngresoPanel extends JPanel implements AuthMethodChangeListener {

	private static final long serialVersionUID = 1L;

	/** Longitud del NRC. */
	public static final int LONGITUD_NRC = 22;

	private static final String[] AUTENTICACION = { "CER", "PIN", "REF" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private PTDialog owner;
	private Declaracion decla;
	private int formaPresentacion;
	private JLabel lblImporte;
	private JTextField txtNRC;
	private DecimalFormat df = new DecimalFormat("0.00"); //$NON-NLS-1$

	/**
	 * Crea el panel.
	 * @param tipoPadre Tipo de aplicaci&oacute;n padre.
	 */
	public IngresoPanel(int tipoPadre) {
		Enviroment env = Enviroment.getInstance();
		setOpaque(false);
		setVisible(false);
		setLayout(new GridBagLayout());

		LabelTitle lblTitulo = new LabelTitle();
		lblTitulo.setText(env.getString("IngresoPanel.Title")); //$NON-NLS-1$
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 4;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(lblTitulo, gbc);

		lblImporte = new JLabel();
		txtNRC = new JTextField(LONGITUD_NRC);
		JButton btnObtener = new JButton(env.getString("IngresoPanel.ObtenerNRC")); //$NON-NLS-1$
		btnObtener.setBackground(Enviroment.COLOR_BASE);
		btnObtener.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				obtenerNRC();
			}
		});
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 0, 0, 10);
		gbc.anchor = GridBagConstraints.WEST;
		add(lblImporte, gbc);
		add(new JLabel("NRC:"), gbc); //$NON-NLS-1$
		add(txtNRC, gbc);
		add(btnObtener, gbc);
	}

	public void setOwner(PTDialog owner) {
		this.owner = owner;
	}

	/**
	 * Muestra el ingreso si la declaraci&oacute;n es a ingresar y el pago no est&aacute; domiciliado.
	 * @param decla Declaraci&oacute;n que se presenta.
	 */
	public void setDeclaracion(Declaracion decla) {
		this.decla = decla;
		lblImporte.setText(Enviroment.getInstance().getString("Declaracion.Importe") + ": " + df.format(decla.getImporteNRC())); //$NON-NLS-1$ //$NON-NLS-2$
		setVisible(isNRCNecesario());
	}

	private boolean isNRCNecesario() {
		return decla != null && decla.getImporteNRC() > 0;
	}

	/**
	 * Comprueba el NRC, si hace falta, y avisa al usuario si no es v&aacute;lido.
	 * @return <code>true</code> si el ingreso est&aacute; completo.
	 */
	public boolean checkData() {
		if (isNRCNecesario() && !getNRC().matches("[0-9A-Z]{" + LONGITUD_NRC + "}")) { //$NON-NLS-1$ //$NON-NLS-2$
			Enviroment env = Enviroment.getInstance();
			WarningDialog.showMessageDialog(this, env.getString("IngresoPanel.ErrNRC"), env.getString("ContriPanel.ErrTitle")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	/**
	 * Tipo de ingreso: con NRC ("I"); vac&iacute;o para que lo calcule la declaraci&oacute;n.
	 * @return TIA del ingreso.
	 */
	public String getTIA() {
		return isNRCNecesario() ? "I" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return Importe ingresado con el NRC, o vac&iacute;o. */
	public String getING() {
		return isNRCNecesario() ? df.format(decla.getImporteNRC()) : ""; //$NON-NLS-1$
	}

	/** @return Importe del resultado de la declaraci&oacute;n. */
	public String getICO() {
		return decla == null ? "" : df.format(decla.getImporteResultado()); //$NON-NLS-1$
	}

	public String getNRC() {
		return isNRCNecesario() ? txtNRC.getText().trim().toUpperCase() : ""; //$NON-NLS-1$
	}

	@Override
	public void authMethodChanged(int formaPresentacion) {
		this.formaPresentacion = formaPresentacion;
	}

	/** Abre en el navegador el pago con el que el banco da el NRC. */
	private void obtenerNRC() {
		String nif = decla.getNifDeclarante();
		String url;
		try {
			url = Enviroment.getInstance().getURLDistribuidor();
		}
		catch (Exception e) {
			WarningDialog.showMessageDialog(this, e.getMessage(), Enviroment.getInstance().getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
			return;
		}
		url += "?HID=PAGO&MOD=" + decla.getModelo() + "&EJF=" + decla.getEjercicio() + "&NIF=" + nif //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "&IMP=" + getING() + "&AUT=" + AUTENTICACION[Math.max(0, formaPresentacion)]; //$NON-NLS-1$ //$NON-NLS-2$
		if (owner.isByRefSelected()) {
			url += "&REF=" + Enviroment.urlEncode(owner.getRefForNIF(nif)); //$NON-NLS-1$
		}
		Util.showLinkInBrowser(this, url);
	}
}
