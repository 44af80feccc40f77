/*
 * Styles a label as a section heading: bold text in a dark blue, with a one-pixel rule of the same
 * colour beneath it.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * T&iacute;tulo de una secci&oacute;n de un di&aacute;logo.
 */
public class LabelTitle extends JLabel {

	private static final long serialVersionUID = 1L;

	private static final Color COLOR_TITULO = new Color(0x1F, 0x3F, 0x6E);

	public LabelTitle() {
		setFont(getFont().deriveFont(Font.BOLD));
		setForeground(COLOR_TITULO);
		// The matte border is the outer one, so the underline sits outside the padding; the inner
		// empty border adds 4 pixels above the text and 2 below.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, COLOR_TITULO),
				BorderFactory.createEmptyBorder(4, 0, 2, 0)));
	}
}
