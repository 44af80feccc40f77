package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Di&aacute;logo de espera durante el env&iacute;o. No bloquea a quien lo muestra y, en las
 * presentaciones encadenadas, se cierra con la &uacute;ltima de las N llamadas a {@link #dispose()}.
 */
public class ProgressDialog extends RentaDialog {

	private static final long serialVersionUID = 1L;

	private JLabel lblTexto;
	private int numToClose;

	/**
	 * Crea el di&aacute;logo.
	 * @param owner Di&aacute;logo de presentaci&oacute;n.
	 */
	public ProgressDialog(PTDialog owner) {
		super(owner);
		numToClose = 1;
		setModal(false);
		setTitle(owner.getTitle());
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		getContentPane().setLayout(new BorderLayout(10, 10));
		lblTexto = new JLabel(Enviroment.getInstance().getString("IngresoPanel.MsgEnv1")); //$NON-NLS-1$
		lblTexto.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
		getContentPane().add(lblTexto, BorderLayout.NORTH);
		JProgressBar barra = new JProgressBar();
		barra.setIndeterminate(true);
		barra.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));
		getContentPane().add(barra, BorderLayout.CENTER);
	}

	public void setText(String text) {
		lblTexto.setText(text);
		pack();
	}

	/**
	 * Establece cu&aacute;ntas llamadas a {@link #dispose()} cierran el di&aacute;logo.
	 * @param numToClose N&uacute;mero de presentaciones que comparten el di&aacute;logo.
	 */
	public void setNumToClose(int numToClose) {
		this.numToClose = numToClose;
	}

	/**
	 * Cierra el di&aacute;logo si es la &uacute;ltima presentaci&oacute;n que lo usa.
	 */
	@Override
	public void dispose() {
		numToClose--;
		if (numToClose <= 0) {
			super.dispose();
		}
	}
}
