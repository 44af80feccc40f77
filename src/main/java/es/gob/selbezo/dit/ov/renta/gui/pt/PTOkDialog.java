package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;
import es.gob.selbezo.dit.ov.renta.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Di&aacute;logo de presentaci&oacute;n realizada: CSV, fecha, avisos y justificante PDF.
 * Abre en el navegador los enlaces que muestra.
 */
public class PTOkDialog extends RentaDialog implements HyperlinkListener {

	private static final long serialVersionUID = 1L;

	private RealizadaPanel panelRealizada;

	/**
	 * Crea el di&aacute;logo.
	 * @param owner Di&aacute;logo de presentaci&oacute;n.
	 * @param formaPresentacion 0 certificado, 1 Cl@ve PIN, 2 referencia.
	 */
	public PTOkDialog(PTDialog owner, int formaPresentacion) {
		super(owner);
		Enviroment env = Enviroment.getInstance();
		setTitle(owner.getTitle());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		getContentPane().setLayout(new BorderLayout());
		panelRealizada = new RealizadaPanel(this, formaPresentacion);
		panelRealizada.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
		getContentPane().add(panelRealizada, BorderLayout.CENTER);

		JButton btnAceptar = new JButton(env.getString("PTErrorDialog.Aceptar")); //$NON-NLS-1$
		btnAceptar.setMnemonic('A');
		btnAceptar.setBackground(Enviroment.COLOR_BASE);
		btnAceptar.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
		btnAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		panelBotones.add(btnAceptar);
		getContentPane().add(panelBotones, BorderLayout.SOUTH);
		setFocusComponent(btnAceptar);
	}

	/**
	 * Establece la respuesta de la presentaci&oacute;n.
	 * @param response Respuesta de la Oficina Virtual.
	 * @param pdf Justificante descargado, o <code>null</code>.
	 */
	public void setResponse(PTHttpResponse response, File pdf) {
		panelRealizada.setResponse(response, pdf);
		if (response.isYaPresentada()) {
			JLabel lblYaPresentada = new JLabel(Enviroment.getInstance().getString("PTOkDialog.YaPresentada")); //$NON-NLS-1$
			lblYaPresentada.setHorizontalAlignment(SwingConstants.CENTER);
			lblYaPresentada.setBorder(BorderFactory.createEmptyBorder(10, 15, 0, 15));
			getContentPane().add(lblYaPresentada, BorderLayout.NORTH);
			setTitle(lblYaPresentada.getText());
		}
	}

	/**
	 * Muestra el di&aacute;logo.
	 * @param modal Si bloquea hasta que el usuario lo cierre.
	 */
	public void showDialog(boolean modal) {
		setModal(modal);
		showDialog();
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
			Util.showLinkInBrowser(this, e.getURL().toString());
		}
	}
}
