/*
 * Keeps the HTML warnings added so far and shows them all, in the order they were added, as
 * paragraphs in a read-only HTML text pane under a title. The pane's body font is set to the title
 * label's family and size.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Lista de avisos al usuario, en HTML.
 */
public class AvisosPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private List<String> avisos;
	private JTextPane textPaneAvisos;

	public AvisosPanel() {
		avisos = new ArrayList<String>();
		setOpaque(false);
		setLayout(new BorderLayout(0, 5));
		LabelTitle lblAvisos = new LabelTitle();
		lblAvisos.setText(Enviroment.getInstance().getString("AvisosPanel.Title")); //$NON-NLS-1$
		add(lblAvisos, BorderLayout.NORTH);
		textPaneAvisos = new JTextPane();
		textPaneAvisos.setEditable(false);
		// The content type is set first so that getDocument returns the HTMLDocument cast below.
		textPaneAvisos.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument) textPaneAvisos.getDocument()).getStyleSheet().addRule(
				"body{font-family: " + lblAvisos.getFont().getFamily() + "; font-size: " + lblAvisos.getFont().getSize() + ";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		JScrollPane scroll = new JScrollPane(textPaneAvisos);
		scroll.setBorder(null);
		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * A&ntilde;ade un aviso.
	 * @param html Texto HTML del aviso.
	 */
	public void addWarning(String html) {
		avisos.add(html);
		// The whole document is rebuilt on every call because setText replaces the pane's previous
		// content.
		StringBuffer sb = new StringBuffer("<html><body>"); //$NON-NLS-1$
		for (String aviso : avisos) {
			sb.append("<p>").append(aviso).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		textPaneAvisos.setText(sb.append("</body></html>").toString()); //$NON-NLS-1$
		// Moving the caret to 0 scrolls back to the first warning.
		textPaneAvisos.setCaretPosition(0);
	}

	public boolean isEmpty() {
		return avisos.isEmpty();
	}

	public void addHyperlinkListener(HyperlinkListener listener) {
		textPaneAvisos.addHyperlinkListener(listener);
	}
}
