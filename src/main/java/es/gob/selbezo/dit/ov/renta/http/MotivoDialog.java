/*
 * Modal dialog that asks for a free-text reason for accessing a taxpayer's data from the intranet.
 * Pressing Enter in the text field and clicking the accept button both just dispose the dialog,
 * and so does closing the window. The caller therefore reads getMotivo after the modal show
 * returns and sees only the text entered, not how the dialog was closed.
 */
package es.gob.selbezo.dit.ov.renta.http;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Pide el motivo del acceso a los datos del contribuyente desde la intranet.
 */
public class MotivoDialog extends RentaDialog {

	private static final long serialVersionUID = 1L;

	private JTextField txtMotivo;

	/**
	 * Crea el di&aacute;logo.
	 * @param owner Di&aacute;logo padre, o <code>null</code>.
	 */
	public MotivoDialog(JDialog owner) {
		super(owner);
		Enviroment env = Enviroment.getInstance();
		setTitle(env.getString("MotivoDialog.Title")); //$NON-NLS-1$
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(new JLabel(env.getString("MotivoDialog.Info")), BorderLayout.NORTH); //$NON-NLS-1$
		// The column count only sets the field's preferred width; it does not limit how many
		// characters can be typed.
		txtMotivo = new JTextField(IntranetAuthenticator.MAX_LENGTH_MOTIVO);
		panel.add(txtMotivo, BorderLayout.CENTER);
		JButton btnAceptar = new JButton(env.getString("PTErrorDialog.Aceptar")); //$NON-NLS-1$
		btnAceptar.setIcon(new ImageIcon(MotivoDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
		btnAceptar.setBackground(Enviroment.COLOR_BASE);
		// A single listener serves both the button and the text field, so Enter in the field acts
		// as accept.
		ActionListener aceptar = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		btnAceptar.addActionListener(aceptar);
		txtMotivo.addActionListener(aceptar);
		JPanel panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		panelBotones.add(btnAceptar);
		panel.add(panelBotones, BorderLayout.SOUTH);
		getContentPane().add(panel);
		// Focus goes to the text field so the user can type at once.
		setFocusComponent(txtMotivo);
	}

	/**
	 * Devuelve el motivo indicado.
	 * @return Motivo, sin blancos a los lados; vac&iacute;o si no se indic&oacute;.
	 */
	public String getMotivo() {
		// Text made only of blanks, or no text at all, comes back as an empty string.
		return txtMotivo.getText().trim();
	}
}
