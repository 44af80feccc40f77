package es.gob.selbezo.dit.ov.renta.gui.pt;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Resumen de la declaraci&oacute;n: una fila por partida con su texto, casilla e importe.
 */
public class ResumenPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** N&uacute;mero de filas del resumen. */
	public static final int FILAS = 11;

	private JLabel[][] partidas;

	public ResumenPanel() {
		setOpaque(false);
		setLayout(new GridBagLayout());
		partidas = new JLabel[FILAS][3];
		for (int i = 0; i < FILAS; i++) {
			for (int j = 0; j < 3; j++) {
				partidas[i][j] = new JLabel();
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = j;
				gbc.gridy = i;
				gbc.insets = new Insets(1, 5, 1, 5);
				gbc.anchor = j == 0 ? GridBagConstraints.WEST : GridBagConstraints.EAST;
				add(partidas[i][j], gbc);
			}
			partidas[i][2].setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}

	/**
	 * Rellena una fila del resumen.
	 * @param fila Fila, de 0 a 10.
	 * @param texto Descripci&oacute;n de la partida.
	 * @param casilla N&uacute;mero de la casilla.
	 * @param importe Importe formateado.
	 */
	public void setPartida(int fila, String texto, String casilla, String importe) {
		partidas[fila][0].setText(texto);
		partidas[fila][1].setText("[" + casilla + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		partidas[fila][2].setText(importe);
	}
}
