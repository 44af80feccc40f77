package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.WarningDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Bot&oacute;n que muestra un texto de ayuda.
 */
public class HelpButton extends JButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Crea el bot&oacute;n.
	 * @param owner Componente sobre el que se muestra la ayuda.
	 * @param html Texto HTML de la ayuda.
	 * @param tooltip Texto emergente del bot&oacute;n, que titula tambi&eacute;n la ayuda.
	 * @param conTexto Si el bot&oacute;n muestra su texto adem&aacute;s del icono.
	 */
	public HelpButton(final Component owner, final String html, final String tooltip, boolean conTexto) {
		Enviroment env = Enviroment.getInstance();
		setIcon(new ImageIcon(HelpButton.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/info.png"))); //$NON-NLS-1$
		if (conTexto) {
			setText(env.getString("HelpButton.Ayuda")); //$NON-NLS-1$
			setMnemonic('y');
		}
		setToolTipText(tooltip);
		setBackground(Enviroment.COLOR_BASE);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WarningDialog.showMessageDialog(owner, html, tooltip, WarningDialog.ICON_INFO);
			}
		});
	}
}
