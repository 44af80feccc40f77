package es.gob.selbezo.dit.ov.renta.gui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base de los di&aacute;logos de la biblioteca: se muestran ajustados, centrados y con el foco
 * en el componente indicado.
 */
public class RentaDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Componente que recibe el foco al mostrarse. */
	private Component focusComponent;

	public RentaDialog() {
		super();
	}

	public RentaDialog(Frame owner) {
		super(owner);
	}

	public RentaDialog(Dialog owner) {
		super(owner);
	}

	public RentaDialog(Window owner) {
		super(owner);
	}

	/**
	 * Establece el componente que recibe el foco al mostrar el di&aacute;logo.
	 * @param component Componente que recibe el foco.
	 */
	public void setFocusComponent(Component component) {
		focusComponent = component;
	}

	/**
	 * Se llama justo antes de mostrar el di&aacute;logo, ya ajustado y centrado.
	 */
	public void preShow() {
		// Sin acciones por defecto
	}

	/**
	 * Ajusta, centra y muestra el di&aacute;logo.
	 */
	public void showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		preShow();
		if (focusComponent != null) {
			focusComponent.requestFocusInWindow();
		}
		setVisible(true);
	}
}
