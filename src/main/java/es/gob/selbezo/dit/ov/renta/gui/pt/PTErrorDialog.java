/*
 * Modal dialog that lists error texts explaining why a declaration was not submitted. The
 * constructor stacks a warning label on top, a read-only HTML pane in a scroll area in the centre,
 * and a button panel with a single accept button that disposes the dialog. Callers fill the list
 * with setErrores before showing the dialog. The label, pane and button panel are protected so
 * that a subclass such as PTLevesDialog can rewrite the label and replace the buttons.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Di&aacute;logo con los errores por los que no se ha presentado la declaraci&oacute;n.
 */
public class PTErrorDialog extends RentaDialog {

	private static final long serialVersionUID = 1L;

	protected JLabel lblInfo;
	protected JTextPane textPaneErrores;
	protected JPanel panelBotones;

	/**
	 * Crea el di&aacute;logo.
	 * @param owner Di&aacute;logo de presentaci&oacute;n.
	 */
	public PTErrorDialog(PTDialog owner) {
		super(owner);
		Enviroment env = Enviroment.getInstance();
		setTitle(owner.getTitle());
		// Being modal, showing the dialog blocks the caller until it is accepted or closed.
		setModal(true);
		// Closing the window disposes it just as the accept button does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		getContentPane().setLayout(new BorderLayout(10, 10));

		lblInfo = new JLabel(env.getString("PTErrorDialog.Info")); //$NON-NLS-1$
		lblInfo.setIcon(new ImageIcon(PTErrorDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/warning.png"))); //$NON-NLS-1$
		lblInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().add(lblInfo, BorderLayout.NORTH);

		textPaneErrores = new JTextPane();
		textPaneErrores.setEditable(false);
		// The content type has to be set before the stylesheet rule, because only then does
		// getDocument return an HTMLDocument; the cast below would fail on the default document.
		// The rule makes the list use the label's font family and size.
		textPaneErrores.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument) textPaneErrores.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + lblInfo.getFont().getFamily() + "; font-size: " + lblInfo.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		JScrollPane scroll = new JScrollPane(textPaneErrores);
		// With a fixed preferred size of 500 by 150, a long list scrolls instead of enlarging the
		// dialog.
		scroll.setPreferredSize(new Dimension(500, 150));
		scroll.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		getContentPane().add(scroll, BorderLayout.CENTER);

		panelBotones = new JPanel();
		panelBotones.setOpaque(false);
		JButton btnAceptar = new JButton(env.getString("PTErrorDialog.Aceptar")); //$NON-NLS-1$
		btnAceptar.setMnemonic('A');
		btnAceptar.setBackground(Enviroment.COLOR_BASE);
		btnAceptar.setIcon(new ImageIcon(PTErrorDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
		btnAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panelBotones.add(btnAceptar);
		getContentPane().add(panelBotones, BorderLayout.SOUTH);
		setFocusComponent(btnAceptar);
	}

	/**
	 * Establece los errores que se muestran.
	 * @param errores Textos de los errores.
	 */
	public void setErrores(String[] errores) {
		// Each text becomes one list item and is inserted as HTML, so any markup it contains is
		// rendered. For example, {"A", "B"} gives <ul><li>A</li><li>B</li></ul>, and an empty
		// array gives an empty list.
		StringBuffer sb = new StringBuffer("<html><body><ul>"); //$NON-NLS-1$
		for (String error : errores) {
			sb.append("<li>").append(error).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		textPaneErrores.setText(sb.append("</ul></body></html>").toString()); //$NON-NLS-1$
		// Setting the text leaves the caret at the end, so it is moved back to the start to make
		// the pane show the first error.
		textPaneErrores.setCaretPosition(0);
	}
}
