package es.gob.selbezo.dit.ov.renta.gui;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Implemenatción de un cuadro de di&aacute;logo con mensajes de adventencia.
 */
public class WarningDialog extends RentaDialog {

	/**
	 * Dento idenetificativo de la implementac&oacute;n.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identificador para establecer el icono de adventencia.
	 */
	public static final int ICON_WARNING = 0;

	/**
	 * Identificador para establecer el icono de informaci&oacute;n.
	 */
	public static final int ICON_INFO = 1;

	/**
	 * Panel de contenido
	 */
	private final JPanel contentPanel = new JPanel();

	/**
	 * Etiqueta para el icono
	 */
	private JLabel lblIcon;

	/**
	 * Boton de Aceptar
	 */
	private JButton btnAceptar;

	/**
	 * Panel de infromaci&oacute;n del componente.
	 */
	private JTextPane lblInfo;

	/**
	 * Icono de advertencia.
	 */
	private ImageIcon warnIcon;

	/**
	 * Icono de informaci&oacute;n.
	 */
	private ImageIcon infoIcon;

	/**
	 * Construye un di&aacute;logo vac&iacute;o.
	 */
	public WarningDialog() {
		super();
		initDialog();
	}

	/**
	 * Construye un di&aacute;logo vac&iacute;o con un di&aacute;lo padre.
	 * @param owner Di&aacute;logo padre.
	 */
	public WarningDialog(Dialog owner) {
		super(owner);
		initDialog();
	}

	/**
	 * Construye un di&aacute;logo vac&iacute;o con un frame padre..
	 * @param owner Frame padre.
	 */
	public WarningDialog(Frame owner) {
		super(owner);
		initDialog();
	}

	/**
	 * Construye un di&aacute;logo vac&iacute;o con una ventana padre.
	 * @param owner Ventana padre.
	 */
	public WarningDialog(Window owner) {
		super(owner);
		initDialog();
	}

	/**
	 * Inicia el componente.
	 */
	private void initDialog() {
		this.warnIcon = new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/warning.png")); //$NON-NLS-1$
		this.infoIcon = new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/info.png")); //$NON-NLS-1$
		getContentPane().setBackground(Enviroment.COLOR_BASE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setModal(true);
		setTitle(Enviroment.getInstance().getString("ContriPanel.ErrTitle")); //$NON-NLS-1$
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);
		{
			this.contentPanel.setOpaque(false);
			this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			GridBagConstraints gbc_contentPanel = new GridBagConstraints();
			gbc_contentPanel.insets = new Insets(15, 15, 15, 15);
			gbc_contentPanel.fill = GridBagConstraints.BOTH;
			gbc_contentPanel.gridx = 0;
			gbc_contentPanel.gridy = 0;
			getContentPane().add(this.contentPanel, gbc_contentPanel);
			GridBagLayout gbl_contentPanel = new GridBagLayout();
			gbl_contentPanel.columnWidths = new int[] { 0, 0, 0 };
			gbl_contentPanel.rowHeights = new int[] { 0, 0 };
			gbl_contentPanel.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			gbl_contentPanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			this.contentPanel.setLayout(gbl_contentPanel);
			{
				this.lblIcon = new JLabel();
				this.lblIcon.setIcon(this.warnIcon);
				GridBagConstraints gbc_lblIcon = new GridBagConstraints();
				gbc_lblIcon.anchor = GridBagConstraints.NORTH;
				gbc_lblIcon.insets = new Insets(0, 0, 0, 15);
				gbc_lblIcon.gridx = 0;
				gbc_lblIcon.gridy = 0;
				this.contentPanel.add(this.lblIcon, gbc_lblIcon);
			}
			{
				this.lblInfo = new JTextPane();
				this.lblInfo.addHyperlinkListener(new HyperlinkListener() {

					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
							showURL(e.getURL().toString());
						}
					}
				});
				this.lblInfo.setOpaque(false);
				this.lblInfo.setEditable(false);
				this.lblInfo.setContentType("text/html");
				((HTMLDocument) this.lblInfo.getDocument()).getStyleSheet().addRule(
						"body{font-family: " + this.lblIcon.getFont().getFamily() + "; " + "font-size: " + this.lblIcon.getFont().getSize() + ";}");
				GridBagConstraints gbc_lblInfo = new GridBagConstraints();
				gbc_lblInfo.gridx = 1;
				gbc_lblInfo.gridy = 0;
				this.contentPanel.add(this.lblInfo, gbc_lblInfo);
			}
		}
		{
			this.btnAceptar = new JButton(Enviroment.getInstance().getString("PTErrorDialog.Aceptar")); //$NON-NLS-1$
			this.btnAceptar.setMnemonic('A');
			this.btnAceptar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			this.btnAceptar.setIcon(new ImageIcon(WarningDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/apply.png"))); //$NON-NLS-1$
			GridBagConstraints gbc_btnAceptar = new GridBagConstraints();
			gbc_btnAceptar.insets = new Insets(0, 0, 15, 0);
			gbc_btnAceptar.gridx = 0;
			gbc_btnAceptar.gridy = 1;
			getContentPane().add(this.btnAceptar, gbc_btnAceptar);
		}
	}

	/**
	 * Obtiene el cuadro de diálogo padre de un componente gráfico. Si no es un di&aacute;logo lo busca
	 * recursivamente en el padre del componente gr&aacute;fico.
	 *
	 * @param c
	 *            Componente gr&aacute;fico (AWT)
	 * @return Di&aacute;logo padre donde est&aacute; contenido el componente.
	 */
	private static Dialog getParentDialog(Component c) {
		if (c == null) {
			return null;
		}
		if (c instanceof Dialog) {
			return (Dialog) c;
		}
		return getParentDialog(c.getParent());
	}

	/**
	 * Muestra un di&aacute;logo con un mensaje de informaci&oacute;n. El mensaje puede ser una cadena de texto o un componente
	 * gr&aacute;fico.
	 *
	 * @param message
	 *            Mensaje que se desea mostrar.
	 */
	public void showDialog(Object message) {
		showDialog(message, ICON_WARNING);
	}

	/**
	 * Muestra un di&aacute;logo con un mensaje de informaci&oacute;n. El mensaje puede ser una cadena de texto o un componente
	 * gr&aacute;fico.
	 *
	 * @param message
	 *            Mensaje que se desea mostrar.
	 * @param icon
	 *            Identificador con el icono que se desea mostrar.
	 */
	public void showDialog(Object message, int icon) {
		if (message != null) {
			if (message instanceof String) {
				this.lblInfo.setText((String) message);
			} else {
				this.contentPanel.remove(this.lblInfo);
				GridBagConstraints gbc_lblInfo = new GridBagConstraints();
				gbc_lblInfo.insets = new Insets(0, 0, 0, 15);
				gbc_lblInfo.gridx = 1;
				gbc_lblInfo.gridy = 0;
				this.contentPanel.add((Component) message, gbc_lblInfo);
			}
			this.lblIcon.setIcon(icon == ICON_WARNING ? this.warnIcon : this.infoIcon);
		}
		else {
			this.lblIcon.setText(""); //$NON-NLS-1$
		}
		pack();
		this.btnAceptar.requestFocusInWindow();
		super.showDialog();
	}

	/**
	 * Muestra un di&aacute;logo con un mensaje de informaci&oacute;n. El mensaje puede ser una cadena de texto o un componente
	 * gr&aacute;fico. El di&aacute;logo se incrusta sobre el componente gr&aacute;fico.
	 *
	 * @param component
	 *            Componente sobre el que debe incrustarse el di&aacute;logo.
	 * @param message
	 *            Mensaje que se desea mostrar.
	 * @param title
	 *            T&iacute;tulo del di&aacute;logo.
	 */
	public static void showMessageDialog(Component component, Object message, String title) {
		showMessageDialog(component, message, title, ICON_WARNING);
	}

	/**
	 * Muestra un di&aacute;logo con un mensaje de informaci&oacute;n. El mensaje puede ser una cadena de texto o un componente
	 * gr&aacute;fico. El di&aacute;logo se incrusta sobre el componente gr&aacute;fico.
	 *
	 * @param component
	 *            Componente sobre el que debe incrustarse el di&aacute;logo.
	 * @param message
	 *            Mensaje que se desea mostrar.
	 * @param title
	 *            T&iacute;tulo del di&aacute;logo.
	 * @param icon
	 *            Identificador con el icono que se desea mostrar.
	 */
	public static void showMessageDialog(Component component, Object message, String title, int icon) {
		Dialog diag = getParentDialog(component);
		WarningDialog wd = new WarningDialog(diag);
		if (title != null) {
			wd.setTitle(title);
		}
		wd.showDialog(message, icon);
	}

	/**
	 * Abre el navegador del sistema con el enlace proporcionado.
	 * @param link Enlace que se desea abrir en el navegador del sistema.
	 */
	public void showURL(String link) {
		Util.showLinkInBrowser(this, link);
	}

}
