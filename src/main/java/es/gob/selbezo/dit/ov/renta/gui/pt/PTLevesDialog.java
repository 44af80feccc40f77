package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Di&aacute;logo con los errores leves de la declaraci&oacute;n: el usuario decide si la presenta
 * aceptando los errores o no la presenta.
 */
public class PTLevesDialog extends PTErrorDialog {

	private static final long serialVersionUID = 1L;

	/** Resultado: no se presenta. */
	public static final int NO_PRESENTAR = 1;
	/** Resultado: se presenta aceptando los errores leves. */
	public static final int PRESENTAR = 0;

	private int result;

	/**
	 * Crea el di&aacute;logo.
	 * @param owner Di&aacute;logo de presentaci&oacute;n.
	 */
	public PTLevesDialog(PTDialog owner) {
		super(owner);
		Enviroment env = Enviroment.getInstance();
		result = NO_PRESENTAR;
		panelBotones.removeAll();

		JButton btnNoPresentar = new JButton(env.getString("PTLevesDialog.NoPresentar")); //$NON-NLS-1$
		btnNoPresentar.setMnemonic('N');
		btnNoPresentar.setBackground(Enviroment.COLOR_BASE);
		btnNoPresentar.setIcon(new ImageIcon(PTLevesDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/cancel.png"))); //$NON-NLS-1$
		btnNoPresentar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result = NO_PRESENTAR;
				dispose();
			}
		});
		panelBotones.add(btnNoPresentar);

		JButton btnPresentar = new JButton(env.getString("PTLevesDialog.Presentar")); //$NON-NLS-1$
		btnPresentar.setMnemonic('P');
		btnPresentar.setBackground(Enviroment.COLOR_BASE);
		btnPresentar.setIcon(new ImageIcon(PTLevesDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/continuar.png"))); //$NON-NLS-1$
		btnPresentar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result = PRESENTAR;
				dispose();
			}
		});
		panelBotones.add(btnPresentar);
		setFocusComponent(btnNoPresentar);
	}

	/**
	 * Indica el declarante cuya declaraci&oacute;n tiene los errores.
	 * @param nif NIF del declarante.
	 * @param apeNom Apellidos y nombre del declarante.
	 */
	public void setDeclarante(String nif, String apeNom) {
		lblInfo.setText(Enviroment.getInstance().getString("PTLevesDialog.Info") + " " + nif + " " + apeNom); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Devuelve la decisi&oacute;n del usuario.
	 * @return {@link #NO_PRESENTAR} (1) o {@link #PRESENTAR}.
	 */
	public int getResult() {
		return result;
	}
}
