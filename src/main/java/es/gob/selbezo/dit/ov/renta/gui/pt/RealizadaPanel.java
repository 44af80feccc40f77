package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.http.PTHttpResponse;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * Panel que se usa el OK de una presentación telemática.
 *
 */
public class RealizadaPanel extends JPanel implements RealizadaPanelIF {

	/**
	 * Null until a response arrives with both FEC and HOR, and that null is what getDateText then
	 * returns.
	 */
	private String textDateStr;
	private JLabel lblOk;
	private JTextPane textPaneFecha;
	private AvisosPanel panelAvisos;
	private JPanel panelPdf;
	private JTextPane textPanePDF;
	private JButton btnVer;
	private JLabel lblPdf;
	/**
	 * Null means there is no receipt file. The button and path label are hidden, and showPDF does
	 * nothing.
	 */
	private File pathPdf;
	private JTextPane textPaneCotejo;

	/**Método de identificación utilizado en la autenticación.*/
	private int authMethod;

	/**
	 * Crea el panel.
	 */
	public RealizadaPanel(HyperlinkListener linkListener, int authMethod) {

		this.authMethod = authMethod;
		setOpaque(false);
		Enviroment env = Enviroment.getInstance();

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[2];
		gridBagLayout.rowHeights = new int[6];
		// Column 0 takes all extra width. All five rows (0–4) have weight 0, so they keep their
		// preferred heights.
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		lblOk = new JLabel();
		lblOk.setForeground(SystemColor.textHighlight);
		lblOk.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblOk.setText(env.getString("PTOkDialog.Info")); //$NON-NLS-1$
		lblOk.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/continuar.png"))); //$NON-NLS-1$
		GridBagConstraints gbc_lblOk = new GridBagConstraints();
		gbc_lblOk.fill = GridBagConstraints.VERTICAL;
		gbc_lblOk.insets = new Insets(10, 0, 0, 0);
		gbc_lblOk.gridx = 0;
		gbc_lblOk.gridy = 0;
		add(lblOk, gbc_lblOk);

		JPanel panelFecha = new JPanel();
		panelFecha.setOpaque(false);
		GridBagConstraints gbc_panelFecha = new GridBagConstraints();
		gbc_panelFecha.insets = new Insets(5, 0, 10, 0);
		gbc_panelFecha.fill = GridBagConstraints.BOTH;
		gbc_panelFecha.gridx = 0;
		gbc_panelFecha.gridy = 1;
		add(panelFecha, gbc_panelFecha);
		GridBagLayout gbl_panelFecha = new GridBagLayout();
		gbl_panelFecha.columnWidths = new int[2];
		gbl_panelFecha.rowHeights =  new int[2];
		gbl_panelFecha.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelFecha.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelFecha.setLayout(gbl_panelFecha);
		{
			// The HTML body rule below copies this pane's Swing font, so the HTML text matches the
			// rest of the dialog.
			textPaneFecha = new JTextPane();
			textPaneFecha.setEditable(false);
			textPaneFecha.setRequestFocusEnabled(false);
			textPaneFecha.setFocusable(false);
			textPaneFecha.setFocusCycleRoot(false);

			// Definimos datos para HTML
			textPaneFecha.setContentType("text/html"); //$NON-NLS-1$
			((HTMLDocument) textPaneFecha.getDocument()).getStyleSheet().addRule("body{font-family: " + textPaneFecha.getFont().getFamily() + "; font-size: " + textPaneFecha.getFont().getSize()+";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			textPaneFecha.setOpaque(false);
			GridBagConstraints gbc_textPaneFecha = new GridBagConstraints();
			gbc_textPaneFecha.fill = GridBagConstraints.VERTICAL;
			gbc_textPaneFecha.gridx = 0;
			gbc_textPaneFecha.gridy = 0;
			panelFecha.add(textPaneFecha, gbc_textPaneFecha);
		}

		// The warnings panel stays hidden until the first addWarning. Its 400x225 size is reserved
		// only once it becomes visible.
		this.panelAvisos = new AvisosPanel();
		this.panelAvisos.addHyperlinkListener(linkListener);
		this.panelAvisos.setVisible(false);
		this.panelAvisos.setMinimumSize(new Dimension(400, 225));
		this.panelAvisos.setPreferredSize(new Dimension(400, 225));
		GridBagConstraints gbc_panelAvisos = new GridBagConstraints();
		gbc_panelAvisos.insets = new Insets(0, 0, 10, 0);
		gbc_panelAvisos.fill = GridBagConstraints.BOTH;
		gbc_panelAvisos.gridx = 0;
		gbc_panelAvisos.gridy = 2;
		add(this.panelAvisos, gbc_panelAvisos);

		panelPdf = new JPanel();
		panelPdf.setBackground(Color.WHITE);
		panelPdf.setBorder(new LineBorder(UIManager.getColor("textHighlight"), 4, false)); //$NON-NLS-1$
		GridBagConstraints gbc_panelPdf = new GridBagConstraints();
		gbc_panelPdf.insets = new Insets(5, 0, 5, 0);
		gbc_panelPdf.fill = GridBagConstraints.BOTH;
		gbc_panelPdf.gridx = 0;
		gbc_panelPdf.gridy = 3;
		add(panelPdf, gbc_panelPdf);
		GridBagLayout gbl_panelPdf = new GridBagLayout();
		gbl_panelPdf.columnWidths = new int[3];
		gbl_panelPdf.rowHeights = new int[3];
		// Column 1 takes the extra width, so a long receipt path stretches the label rather than
		// the button.
		gbl_panelPdf.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelPdf.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelPdf.setLayout(gbl_panelPdf);
		{
			textPanePDF = new JTextPane();
			textPanePDF.setOpaque(false);
			textPanePDF.setEditable(false);
			textPanePDF.addHyperlinkListener(linkListener);
			// The content type must be set before the cast below. setContentType swaps in an
			// HTMLDocument, and the default document is not one.
			textPanePDF.setContentType("text/html"); //$NON-NLS-1$
			((HTMLDocument) textPanePDF.getDocument()).getStyleSheet().addRule("body{font-family: " + textPanePDF.getFont().getFamily() + "; font-size: " + textPanePDF.getFont().getSize()+";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			GridBagConstraints gbc_textPanePDF = new GridBagConstraints();
			gbc_textPanePDF.anchor = GridBagConstraints.NORTH;
			gbc_textPanePDF.fill = GridBagConstraints.HORIZONTAL;
			// Spans both the button column and the path column, so the text sits above both.
			gbc_textPanePDF.gridwidth = 2;
			gbc_textPanePDF.insets = new Insets(0, 0, 10, 5);
			gbc_textPanePDF.gridx = 0;
			gbc_textPanePDF.gridy = 0;
			panelPdf.add(textPanePDF, gbc_textPanePDF);
		}
		{
			btnVer = new JButton();
			btnVer.setText(env.getString("PTOkDialog.PDFVer")); //$NON-NLS-1$
			btnVer.setMnemonic('P');
			btnVer.setBackground(Enviroment.COLOR_BASE);
			btnVer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showPDF();
				}
			});
			GridBagConstraints gbc_btnVer = new GridBagConstraints();
			gbc_btnVer.anchor = GridBagConstraints.SOUTHWEST;
			gbc_btnVer.insets = new Insets(0, 5, 5, 0);
			gbc_btnVer.gridx = 0;
			gbc_btnVer.gridy = 1;
			panelPdf.add(btnVer, gbc_btnVer);
		}
		{
			lblPdf = new JLabel();
			lblPdf.setHorizontalTextPosition(SwingConstants.RIGHT);
			lblPdf.setIcon(new ImageIcon(PTOkDialog.class.getResource("/es/gob/selbezo/dit/ov/renta/resources/pdflogo.png"))); //$NON-NLS-1$
			lblPdf.setFont(new Font("Tahoma", Font.BOLD, 11));
			GridBagConstraints gbc_lblPdf = new GridBagConstraints();
			gbc_lblPdf.anchor = GridBagConstraints.WEST;
			gbc_lblPdf.insets = new Insets(0, 5, 5, 5);
			gbc_lblPdf.gridx = 1;
			gbc_lblPdf.gridy = 1;
			panelPdf.add(lblPdf, gbc_lblPdf);
		}

		GridBagConstraints gbc_textPaneCotejo = new GridBagConstraints();
		gbc_textPaneCotejo.insets = new Insets(10, 0, 0, 0);
		gbc_textPaneCotejo.fill = GridBagConstraints.BOTH;
		gbc_textPaneCotejo.gridx = 0;
		gbc_textPaneCotejo.gridy = 4;
		textPaneCotejo = new JTextPane();
		textPaneCotejo.addHyperlinkListener(linkListener);
		textPaneCotejo.setOpaque(false);
		textPaneCotejo.setEditable(false);

		// Definimos datos para HTML
		textPaneCotejo.setContentType("text/html"); //$NON-NLS-1$
		((HTMLDocument) textPaneCotejo.getDocument()).getStyleSheet().addRule("body{font-family: " + textPaneCotejo.getFont().getFamily() + "; font-size: " + textPaneCotejo.getFont().getSize()+";}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		add(textPaneCotejo, gbc_textPaneCotejo);

	}

	/**
	 * Establece los datos de la respuesta recibida.
	 * @param response Respuesta de la presentación.
	 * @param pathPdf Ruta del fichero PDF de acuse.
	 */
	@Override
	public void setResponse(PTHttpResponse response, File pathPdf) {

		// Establecemos el acuse obtenido
		setPathPdf(pathPdf);

		Enviroment env = Enviroment.getInstance();

		// Establecemos el texto de cotejo con la URL y el CSV
		String urlCotejo = null;
		try {
			urlCotejo = env.getURLDistribuidor();
		} catch (Exception e) {
			// The empty fallback removes the &amp;URL; placeholder instead of leaving it visible
			// in the text.
			urlCotejo = "";
		}
		String txtCotejo = env.getString("PTOkDialog.Cotejo").replaceAll("&amp;URL;", urlCotejo); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// replaceAll reads its replacement as a regex replacement, so '$' or '\' in the CSV or URL
		// are interpreted rather than copied. A null CSV throws NullPointerException, so the
		// response must always carry a CSV.
		txtCotejo = txtCotejo.replaceAll("&amp;CSV;", response.getCSV()); //$NON-NLS-1$
		// The whole "CSV=<csv>" pair is passed through urlEncode as a single value, not just the
		// CSV.
		txtCotejo = txtCotejo.replaceAll("&amp;PARAM;", Enviroment.urlEncode("CSV=" + response.getCSV())); //$NON-NLS-1$ //$NON-NLS-2$
		this.textPaneCotejo.setText(txtCotejo);

		// This runs after setPathPdf, which has already cleared textPanePDF, so with no receipt
		// file this message is what the pane shows. Calling setPathPdf later would wipe it out.
		if (this.pathPdf == null) {
			String message = Enviroment.getInstance().getString("PTOkDialog.NoPDF"); //$NON-NLS-1$
			message = message.replaceAll("&amp;URL;", urlCotejo); //$NON-NLS-1$
			message = message.replaceAll("&amp;PARAM;", Enviroment.urlEncode("CSV=" + response.getCSV()));
			this.textPanePDF.setText(message);
		}

		// Leemos los datos opcionales.
		String mod = response.getVariable("MOD"); // Código de modelo //$NON-NLS-1$
		String tia = response.getVariable("TIA"); //$NON-NLS-1$
		String ico = response.getVariable("ICO"); //$NON-NLS-1$
		String cll = response.getVariable("CLL"); // Clave de liquidación //$NON-NLS-1$
		String cer = response.getVariable("CER"); // Autenticación certificado //$NON-NLS-1$
		String ndc = response.getVariable("NDC"); // Nif Declarante //$NON-NLS-1$
		String rfd = response.getVariable("RFD"); // Número de referencia //$NON-NLS-1$
		String msg = response.getVariable("MSG"); // Avisos de la presentación //$NON-NLS-1$
		String fec = response.getVariable("FEC"); // Fecha de presentación //$NON-NLS-1$
		String hor = response.getVariable("HOR"); // Hora de presentación //$NON-NLS-1$
		String cym = response.getVariable("CYM"); //$NON-NLS-1$
		String mct = response.getVariable("MCT"); // Motivo de cancelación de cita //$NON-NLS-1$

		// Establecemos la fecha
		if (fec != null && hor != null) {
			String fecha = env.getString("PTOkDialog.Fecha"); //$NON-NLS-1$
			fecha = fecha.replaceAll("&amp;FEC;", fec);  //$NON-NLS-1$
			fecha = fecha.replaceAll("&amp;HOR;", hor); //$NON-NLS-1$
			this.textDateStr = fecha;
			this.textPaneFecha.setText(fecha);
		}

		// Mostramos el aviso correspondiente al TIA, si se ha obtenido
		if (tia != null && tia.trim().length() > 0) {
			// Only the first non-blank character of TIA counts, upper-cased. For example, " m2" is
			// read as 'M'. The length check above keeps charAt(0) from failing on a blank value.
			String message = getTiaMsg(mod == null ? null : mod.trim(), tia.trim().toUpperCase().charAt(0), cym == null ? null : cym.trim());
			if (message != null) {
				String urlDeuda = "";
				try {
					urlDeuda = Enviroment.getInstance().getURLDistribuidor();
				} catch (Exception e) {
					urlDeuda = e.getMessage();
				}
				// 1: PIN, 2: referencia; cualquier otro: certificado
				String auth = "CER";
				if (authMethod == 1) {
					auth = "PIN";
				}
				else if (authMethod == 2) {
					auth = "REF";
				}
				message = message.replaceAll("&amp;AUT;", auth);
				// Absent NDC, CLL or RFD values are concatenated as the text "null".
				String ext = "nif=" + ndc + "&liq=" + cll; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The reference and year parameters are added whenever CER isn't exactly "S", and
				// that includes a missing CER.
				if (!"S".equals(cer)) {
					ext += "&ref=" + rfd + "&ejf=" + 2014; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				message = message.replaceAll("&amp;PARAM;", Enviroment.urlEncode(ext)); //$NON-NLS-1$
				// ICO and CLL are used as replacement strings here, so either one being absent
				// throws NullPointerException once a TIA message has been produced.
				message = message.replaceAll("&amp;ICO;", ico); //$NON-NLS-1$
				message = message.replaceAll("&amp;CLL;", cll); //$NON-NLS-1$
				message = message.replaceAll("&amp;IDI;", env.getIdioma()); //$NON-NLS-1$
				message = message.replaceAll("&amp;URL;", urlDeuda);
				this.panelAvisos.addWarning(message);
				this.panelAvisos.setVisible(true);
			}
		}

		// Los avisos se obtienen independientemente de si se obtuvo o no un TIA
		if (msg != null) {
			// msg may hold several letters, and each one present adds its own warning. For
			// example, "BD" adds CTA_B and then CTA_D, in that fixed order.
			if (msg.indexOf("A") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CTA_A")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (msg.indexOf("B") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CTA_B")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (msg.indexOf("C") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CTA_C")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (msg.indexOf("D") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CTA_D")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}

			// The rectification note is added only when msg is exactly one of A, B or C. D never
			// triggers it, and a combined value such as "AB" doesn't either. The model must be
			// 100, or 714 without reference authentication (authMethod 2). msg isn't trimmed,
			// unlike mct, so " A" does not match.
			if ((msg.equals("A") || msg.equals("B") || msg.equals("C")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					&& ("100".equals(mod) || ("714".equals(mod) && this.authMethod != 2))) { //$NON-NLS-1$ //$NON-NLS-2$

				// Con un único aviso de cuenta se indica cómo rectificar la CCC (en el modelo 714,
				// salvo con autenticación por referencia).

				String msgRect = env.getString("PTOkDialog.CTA_Rec"); //$NON-NLS-1$
				// Obtenemos la dirección a la que el usuario debería dirigirse tras un error de CCC
				String urlRectCCC = getUrlRectCCC(response);
				msgRect = msgRect.replaceAll("&amp;URL;", urlRectCCC); //$NON-NLS-1$
				this.panelAvisos.addWarning(msgRect);
				this.panelAvisos.setVisible(true);
			}
		}

		// Tratamiento de los mensajes de avisos relacionados con la cancelación de cita:
		if (mct != null) {
			// Trimmed here, then each letter A–D found adds its warning, so several cancellation
			// warnings can appear together.
			mct = mct.trim();
			if (mct.indexOf("A") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CancelCita_A")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (mct.indexOf("B") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CancelCita_B")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (mct.indexOf("C") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CancelCita_C")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
			if (mct.indexOf("D") >= 0) { //$NON-NLS-1$
				this.panelAvisos.addWarning(env.getString("PTOkDialog.CancelCita_D")); //$NON-NLS-1$
				this.panelAvisos.setVisible(true);
			}
		}
	}

	/**
	 * Establece la ruta del fichero PDF del acuse y habilita o deshabilita los controles relacionados con el mismo.
	 * @param pathPdf Ruta del fichero.
	 */
	private void setPathPdf(File pathPdf) {
		// This must run before any caller reads this.pathPdf. setResponse tests the field right
		// after this call.
		this.pathPdf = pathPdf;
		if (pathPdf != null) {
			 this.textPanePDF.setText(Enviroment.getInstance().getString("PTOkDialog.PDFInfo")); //$NON-NLS-1$
			 this.lblPdf.setText(pathPdf.getAbsolutePath());
			 this.lblPdf.setToolTipText(pathPdf.getAbsolutePath());
			 this.lblPdf.setVisible(true);
			 this.btnVer.setVisible(true);
		}
		else {
			 this.textPanePDF.setText(""); //$NON-NLS-1$
			 this.lblPdf.setVisible(false);
			 this.btnVer.setVisible(false);
		}
	}

	/**
	 * Obtiene el mensaje de aviso del TIA que debe mostrarse.
	 * @param modelo Modelo de la declaración.
	 * @param tia Indicador TIA.
	 * @param cym Indicador que, en el modelo 714, determina qué aviso se muestra.
	 * @return Mensaje de TIA o {@code null} si no debe mostrarse.
	 */
	private String getTiaMsg(String modelo, char tia, String cym) {

		// Model 714 gets the detailed TIA_* messages only when CYM is "X". Otherwise a 714 with
		// one of the eight known letters gets the generic TIA_714 text. Any other model or letter
		// returns null, and no TIA warning is shown.
		if (("X".equals(cym) && "714".equals(modelo)) ||
				"100".equals(modelo)) {

			if (tia == 'M' || tia == 'F') {
				return Enviroment.getInstance().getString("PTOkDialog.TIA_MF"); //$NON-NLS-1$
			}
			if (tia == 'A' || tia == 'E') {
				return Enviroment.getInstance().getString("PTOkDialog.TIA_AE"); //$NON-NLS-1$
			}
			if (tia == 'P' || tia == 'Z') {
				return Enviroment.getInstance().getString("PTOkDialog.TIA_PZ"); //$NON-NLS-1$
			}
			if (tia == 'H' || tia == 'J') {
				// If the lookup fails this stays empty, and the placeholder is removed from the
				// message.
				String urlPatri = ""; //$NON-NLS-1$
				try {
					urlPatri = Enviroment.getInstance().getURLDistribuidor();
				} catch (Exception e) {
					// No se puede obtener la ruta de Patrimonio
				}
				String message = Enviroment.getInstance().getString("PTOkDialog.TIA_HJ"); //$NON-NLS-1$
				message = message.replaceAll("&amp;URL;", urlPatri); //$NON-NLS-1$
				// Here only authMethod 1 maps to PIN. Reference authentication (2) falls through
				// to CER, unlike the mapping used in setResponse.
				message = message.replaceAll("&amp;AUT;", authMethod == 1 ? "PIN" : "CER"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return message;
			}
		}

		else if ("714".equals(modelo) && (
				tia == 'M' || tia == 'F' ||
				tia == 'A' || tia == 'E' ||
				tia == 'P' || tia == 'Z' ||
				tia == 'H' || tia == 'J')) {
			return Enviroment.getInstance().getString("PTOkDialog.TIA_714"); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Obtiene la URL de rectificación CCC del distribuidor.
	 * @param response Respuesta posteada.
	 * @return URL de rectificación CCC.
	 */
	private String getUrlRectCCC(PTHttpResponse response) {
		// Obtenemos el identificador (NIF), nombre del interesado y ejercicio de los parámetros de la
		// respuesta
		Enviroment env = Enviroment.getInstance();
		String urlRectCCC;
		String mod = response.getVariable("MOD"); //$NON-NLS-1$ // Código del modelo
		String idi = response.getVariable("IDI"); //$NON-NLS-1$ // Idioma
		String ndc = response.getVariable("NDC"); //$NON-NLS-1$ // NIF del interesado
		String a11 = response.getVariable("A11"); //$NON-NLS-1$ // Apellidos y Nombre/Razón Social del dec.
		String rfd = response.getVariable("RFD"); //$NON-NLS-1$ // Número de referencia
		String ejf = response.getVariable("EJF"); //$NON-NLS-1$ // Ejercicio fiscal
		String cel = response.getVariable("CEL"); //$NON-NLS-1$
		String jus = response.getVariable("JUS"); //$NON-NLS-1$
		String niu = response.getVariable("NIU"); //$NON-NLS-1$
		String fec = response.getVariable("FEC"); //$NON-NLS-1$
		String exp = response.getVariable("REG"); //$NON-NLS-1$
		String ice = response.getVariable("ICE"); //$NON-NLS-1$
		String ics = response.getVariable("ICS"); //$NON-NLS-1$
		String icd = response.getVariable("ICD"); //$NON-NLS-1$
		String icc = response.getVariable("ICC"); //$NON-NLS-1$

		try {
			int am = this.authMethod;
			// En el modelo 714 la autenticación por referencia usa la URL de certificado
			if ("714".equals(mod) && this.authMethod == 2) { //$NON-NLS-1$
				am = 0;
			}
			urlRectCCC  = env.getURLRectCCC(am);
		} catch (Exception e) {
			urlRectCCC = e.getMessage();
		}

		// Reference authentication outside model 714 uses the short BOR210CC form. Every other
		// case uses IE5RECMC with the full set of parameters.
		if (this.authMethod == 2 && !"714".equals(mod)) { //$NON-NLS-1$
			// Autenticación por referencia fuera del modelo 714
			urlRectCCC += "?HID=BOR210CC"; //$NON-NLS-1$
			// IDI, NIF, EJF and the IC* values are appended without encoding. An absent variable
			// becomes the text "null".
			urlRectCCC += "&IDI=" + idi; //$NON-NLS-1$
			urlRectCCC += "&NIF=" + ndc; //$NON-NLS-1$
			urlRectCCC += "&APE=" + Enviroment.urlEncode(a11); //$NON-NLS-1$
			urlRectCCC += "&REF=" + Enviroment.urlEncode(rfd); //$NON-NLS-1$
			urlRectCCC += "&EJF=" + ejf; //$NON-NLS-1$
		}
		else {
			urlRectCCC += "?HID=IE5RECMC"; //$NON-NLS-1$
			urlRectCCC += "&IDI=" + idi; //$NON-NLS-1$
			urlRectCCC += "&MOD=" + mod; //$NON-NLS-1$
			urlRectCCC += "&NIF=" + ndc; //$NON-NLS-1$
			urlRectCCC += "&APE=" + Enviroment.urlEncode(a11); //$NON-NLS-1$
			urlRectCCC += "&EJF=" + ejf; //$NON-NLS-1$
			urlRectCCC += "&PER=0A"; //$NON-NLS-1$
			urlRectCCC += "&CEL=" + Enviroment.urlEncode(cel); //$NON-NLS-1$
			urlRectCCC += "&JUS=" + Enviroment.urlEncode(jus); //$NON-NLS-1$
			urlRectCCC += "&NIU=" + Enviroment.urlEncode(niu); //$NON-NLS-1$
			urlRectCCC += "&ICE=" + ice; //$NON-NLS-1$
			urlRectCCC += "&ICS=" + ics; //$NON-NLS-1$
			urlRectCCC += "&ICD=" + icd; //$NON-NLS-1$
			urlRectCCC += "&ICC=" + icc; //$NON-NLS-1$
			urlRectCCC += "&FEC=" + Enviroment.urlEncode(fec); //$NON-NLS-1$
			urlRectCCC += "&EXP=" + Enviroment.urlEncode(exp); //$NON-NLS-1$
		}

		return urlRectCCC;
	}

	/**
	 * Muestra el PDF de acuse.
	 */
	public void showPDF() {
		// With no receipt file set, this does nothing. The button is hidden in that case anyway.
		if (this.pathPdf != null) {
			Util.showPDF(this, this.pathPdf.getAbsolutePath());
		}
	}

	/**
	 * Obtiene la fecha de presentación.
	 * @return Fecha de presentación textual.
	 */
	@Override
	public String getDateText() {
		return this.textDateStr;
	}
}
