/*
 * Lets the user choose between certificate, reference number and Cl@ve PIN with three radio
 * buttons, shown beside a left-hand title column. Each button's action listener calls
 * notifySelection, which asks getFormaPresentacion for the current numeric code and passes it to
 * every registered AuthMethodChangeListener. The constructor argument decides which buttons are
 * disabled, and certificate starts selected. setWidthIdPart can resize the left column after
 * construction.
 */
package es.gob.selbezo.dit.ov.renta.gui.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.AuthMethodChangeListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FPPanel extends JPanel {

	/**
	 * Id serialver.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The group makes the three buttons mutually exclusive, so getFormaPresentacion finds at most
	 * one of them selected.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton rdbtnCertificado;
	private JRadioButton rdbtnNumReferencia;
	private JRadioButton rdbtnPin;

	/**
	 * Listeners are notified in the order they were added. Duplicates are not filtered, so a
	 * listener added twice is notified twice.
	 */
	private ArrayList<AuthMethodChangeListener> amcl = new ArrayList<AuthMethodChangeListener>();

	private Enviroment env;

	/**
	 * Create the panel.
	 * @param tipoPadre indica si puede firmar o si es predeclarante
	 */
	public FPPanel(int tipoPadre) {
		env = Enviroment.getInstance();
		setOpaque(false);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 (400) holds the left title and is the width that setWidthIdPart overwrites.
		// Column 1 has weight 1.0, so it takes all extra horizontal space.
		gridBagLayout.columnWidths = new int[] { 400, 410, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		LabelTitle lblDatosIdentificativos = new LabelTitle();
		lblDatosIdentificativos.setText(env.getString("DFDialog.jLBlabel0")); //$NON-NLS-1$
		GridBagConstraints gbc_lblDatosIdentificativos = new GridBagConstraints();
		gbc_lblDatosIdentificativos.anchor = GridBagConstraints.NORTH;
		gbc_lblDatosIdentificativos.fill = GridBagConstraints.HORIZONTAL;
		// Spanning two rows keeps the left title beside both the right-hand title and the row of
		// radio buttons.
		gbc_lblDatosIdentificativos.gridheight = 2;
		gbc_lblDatosIdentificativos.insets = new Insets(5, 0, 0, 5);
		gbc_lblDatosIdentificativos.gridx = 0;
		gbc_lblDatosIdentificativos.gridy = 0;

		add(lblDatosIdentificativos, gbc_lblDatosIdentificativos);

		LabelTitle lblFormaDePresentacion = new LabelTitle();
		lblFormaDePresentacion.setText(env.getString("PTDialog.FormaPres")); //$NON-NLS-1$

		GridBagConstraints gbc_lblFormaDePresentacion = new GridBagConstraints();
		gbc_lblFormaDePresentacion.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblFormaDePresentacion.insets = new Insets(5, 0, 0, 0);
		gbc_lblFormaDePresentacion.anchor = GridBagConstraints.SOUTH;
		gbc_lblFormaDePresentacion.gridx = 1;
		gbc_lblFormaDePresentacion.gridy = 0;
		add(lblFormaDePresentacion, gbc_lblFormaDePresentacion);

		JPanel panelFormaPresen = new JPanel();
		panelFormaPresen.setOpaque(false);
		GridBagConstraints gbc_panelFormaPresen = new GridBagConstraints();
		gbc_panelFormaPresen.fill = GridBagConstraints.BOTH;
		gbc_panelFormaPresen.gridx = 1;
		gbc_panelFormaPresen.gridy = 1;
		add(panelFormaPresen, gbc_panelFormaPresen);
		GridBagLayout gbl_panelFormaPresen = new GridBagLayout();
		gbl_panelFormaPresen.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panelFormaPresen.rowHeights = new int[] { 0, 0 };
		gbl_panelFormaPresen.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelFormaPresen.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelFormaPresen.setLayout(gbl_panelFormaPresen);

		rdbtnCertificado = new JRadioButton(env.getString("ContriPanel.jRBBCERT"));
		rdbtnCertificado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				notifySelection();
			}
		});
		buttonGroup.add(rdbtnCertificado);
		rdbtnCertificado.setOpaque(false);
		GridBagConstraints gbc_rdbtnCertificado = new GridBagConstraints();
		gbc_rdbtnCertificado.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnCertificado.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnCertificado.gridx = 0;
		gbc_rdbtnCertificado.gridy = 0;
		panelFormaPresen.add(rdbtnCertificado, gbc_rdbtnCertificado);

		rdbtnNumReferencia = new JRadioButton(env.getString("ContriPanel.jRBBREF"));
		rdbtnNumReferencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				notifySelection();
			}
		});
		buttonGroup.add(rdbtnNumReferencia);
		rdbtnNumReferencia.setOpaque(false);
		GridBagConstraints gbc_rdbtnNumReferencia = new GridBagConstraints();
		gbc_rdbtnNumReferencia.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnNumReferencia.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnNumReferencia.gridx = 1;
		gbc_rdbtnNumReferencia.gridy = 0;
		panelFormaPresen.add(rdbtnNumReferencia, gbc_rdbtnNumReferencia);

		// Unlike the other two buttons, this label is a fixed literal and is not read from the
		// Enviroment strings.
		rdbtnPin = new JRadioButton("Cl@ve PIN");
		rdbtnPin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				notifySelection();
			}
		});
		buttonGroup.add(rdbtnPin);
		rdbtnPin.setOpaque(false);
		GridBagConstraints gbc_rdbtnPin = new GridBagConstraints();
		gbc_rdbtnPin.anchor = GridBagConstraints.SOUTH;
		gbc_rdbtnPin.gridx = 2;
		gbc_rdbtnPin.gridy = 0;
		panelFormaPresen.add(rdbtnPin, gbc_rdbtnPin);

		// 2: sin Cl@ve PIN; 3: solo certificado
		if(tipoPadre==2){
			rdbtnPin.setEnabled(false);
		}else if(tipoPadre==3){
			rdbtnPin.setEnabled(false);
			rdbtnNumReferencia.setEnabled(false);
		}
		// No tipoPadre value disables the certificate button, so the default is always an enabled
		// choice. Calling setSelected does not fire an ActionEvent, so listeners are not told
		// about this initial state.
		rdbtnCertificado.setSelected(true);



	}

	/**
	 * Listeners only hear about later clicks, so a caller that needs the starting value should
	 * read getFormaPresentacion itself.
	 */
	public void addAuthMethodChangeListener(AuthMethodChangeListener listener){
		amcl.add(listener);
	}

	/**
	 * The codes do not follow the on-screen order: certificate is 0, PIN is 1 and reference number
	 * is 2. The method returns -1 only when no button is selected.
	 */
	public int getFormaPresentacion(){
		if(rdbtnCertificado.isSelected()){
			return 0;
		}else if(rdbtnNumReferencia.isSelected()){
			return 2;
		}else if(rdbtnPin.isSelected()){
			return 1;
		}else{
			return -1;
		}
	}

	/**
	 * The code is recomputed for each listener. For example, after the reference-number button is
	 * clicked, every listener receives 2.
	 */
	private void notifySelection(){
		for(int i = 0; i < amcl.size(); i++){
			amcl.get(i).authMethodChanged(getFormaPresentacion());
		}
	}

	/**
	 * Changes the layout's columnWidths array in place, and the new width is used on the next
	 * layout pass. The cast relies on the GridBagLayout set in the constructor still being the
	 * panel's layout.
	 */
	public void setWidthIdPart(int width){
		GridBagLayout gbl = (GridBagLayout)getLayout();
		gbl.columnWidths[0] = width;
	}
}
