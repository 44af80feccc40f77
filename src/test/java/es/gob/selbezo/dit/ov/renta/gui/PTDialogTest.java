/*
 * Runs whole submissions through PTDialog as a user would, against the local OficinaVirtual
 * server. Each test builds the dialog from a sample declaration, shows it, then clicks buttons,
 * types into fields found by column count and closes warning panes. Most tests end in presentada,
 * which requires a PTOkDialog result and CMD_CONTINUAR. The tests cover reference numbers,
 * certificates, Cl@ve PIN, minor errors, two chained dialogs, and intranet mode, where a reason is
 * asked for before submitting.
 */
package es.gob.selbezo.dit.ov.renta.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.gob.selbezo.dit.ov.renta.ConOficinaVirtual;
import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.gui.pt.LabelTitle;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTLevesDialog;
import es.gob.selbezo.dit.ov.renta.gui.pt.PTOkDialog;
import es.gob.selbezo.dit.ov.renta.http.HttpHandler;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * El di&aacute;logo de presentaci&oacute;n, manejado como un usuario, contra el sustituto de la Oficina Virtual.
 */
public class PTDialogTest extends ConOficinaVirtual {

	/**
	 * Set by dialogo to the temporary root, which is the folder passed to setData. File checks
	 * after a submission look here.
	 */
	private File dir;

	/** Crea el di&aacute;logo de la declaraci&oacute;n como la aplicaci&oacute;n padre. */
	private PTDialog dialogo(String muestra, int tipoPadre) throws Exception {
		return dialogo(declaracion(muestra), tipoPadre);
	}

	private PTDialog dialogo(Declaracion decla, int tipoPadre) throws Exception {
		dir = tmp.getRoot();
		// A joint declaration gets two taxpayer panels; any other gets one. The second panel index
		// used in the tests exists only for joint declarations.
		PTDialog dlg = new PTDialog(decla.isConjunta() ? 2 : 1, tipoPadre, "prueba");
		dlg.setData(new String[] { decla.getNifDeclarante(), decla.getNifConyuge() },
				new String[] { decla.getApeNomDeclarante(), decla.getApeNomConyuge() }, new String[] { "Declarante", "Conyuge" },
				decla, dir.getPath());
		return dlg;
	}

	private static void mostrar(PTDialog dlg) throws Exception {
		SwingUtilities.invokeLater(dlg::showDialog);
		buscar(PTDialog.class, d -> d == dlg);
	}

	/**
	 * Takes the first combo box on screen, so only the certificate chooser may show one at that
	 * moment. If several entries contain the NIF, the last one wins because the loop never stops
	 * early. If none match, the selection stays unchanged.
	 */
	private static void elegirCertificado(int panel, String nif) throws Exception {
		pulsar("Elegir certificado", panel);
		@SuppressWarnings("unchecked")
		JComboBox<String> certs = buscar(JComboBox.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < certs.getItemCount(); i++) {
				if (certs.getItemAt(i).contains(nif)) {
					certs.setSelectedIndex(i);
				}
			}
		});
		pulsar("OK");
	}

	/**
	 * Waits up to 20 s for a message pane containing the text, then dismisses it.
	 */
	private static void avisa(String texto) throws Exception {
		buscar(JTextPane.class, t -> t.getText().contains(texto));
		pulsar("Aceptar");
	}

	/** Acepta el di&aacute;logo de presentaci&oacute;n realizada y comprueba el resultado del di&aacute;logo. */
	private void presentada(PTDialog dlg) throws Exception {
		buscar(PTOkDialog.class, d -> true);
		pulsar("Aceptar");
		esperarCierre(dlg);
		assertTrue(dlg.getResultDialog() instanceof PTOkDialog);
		assertEquals(PTDialog.CMD_CONTINUAR, dlg.getSeletedCommand());
	}

	private void firmaBasica() throws Exception {
		pulsar("Conforme con la presentaci\u00f3n");
		pulsar("Firmar y enviar");
	}

	@Test
	public void conjuntaPorReferenciaAvisaDeLaQueFaltaYGuardaElJustificante() throws Exception {
		// Sin la direccion del distribuidor en el entorno se muestra igual la presentacion realizada
		File entorno = new File(System.getProperty(Enviroment.PROP_ENTORNO));
		// Removes the url.distribuidor entry from the environment file written by the base class
		// before this test. The ".*" pattern stops at the line end, so only that line's content
		// goes.
		Files.write(entorno.toPath(), new String(Files.readAllBytes(entorno.toPath()), StandardCharsets.ISO_8859_1)
				.replaceFirst("url.distribuidor=.*", "").getBytes(StandardCharsets.ISO_8859_1));
		PTDialog dlg = dialogo("conjunta2014.txt", 1);
		mostrar(dlg);
		pulsar("N\u00famero de referencia");
		escribir(8, 0, "R1234A");
		// Only the declarant's reference is typed, so the first attempt warns about the spouse's
		// NIF. The second 8-column field, index 1, then takes the spouse's reference.
		pulsar("Presentar");
		avisa("87654321X");
		escribir(8, 1, "R5678B");
		pulsar("Presentar");
		presentada(dlg);
		// Exactly one PDF must be saved whose name starts with the declarant's NIF and an
		// underscore.
		assertEquals(1, dir.list((d, nombre) -> nombre.startsWith("12345678Z_") && nombre.endsWith(".pdf")).length);
	}

	@Test
	public void unDeclaranteConCertificadoPasaPorLaFirmaBasicaEIngresaElPrimerPlazo() throws Exception {
		String renta = leer("renta2014.txt");
		// The splice replaces the 30 characters at offsets 23 to 52 after the page-26 tag, keeping
		// the fixed-width layout intact.
		int pag26 = renta.indexOf("<T10026>");
		// 1000.00 fraccionado: primer plazo de 600.00 sin domiciliar
		Declaracion decla = Declaracion.newInstance(renta.substring(0, pag26 + 23) + "000000010000001000000006000011" + renta.substring(pag26 + 53));
		PTDialog dlg = dialogo(decla, 1);
		mostrar(dlg);
		// The amount shown is the first instalment, not the full 1000.00.
		buscar(JLabel.class, l -> "Importe: 600.00".equals(l.getText()));
		elegirCertificado(0, "12345678Z");
		pulsar("Presentar");
		// With a certificate, the first Presentar warns about the NRC. The 22-column field then
		// takes it.
		avisa("NRC");
		escribir(22, 0, NRC);
		pulsar("Presentar");
		// The screen showing the declarant's NIF and name has to appear before firmaBasica clicks
		// its two buttons.
		buscar(JLabel.class, l -> l.getText().startsWith("12345678Z GARCIA LOPEZ"));
		firmaBasica();
		presentada(dlg);
		assertEquals("600.00", decla.getING());
	}

	@Test
	public void conjuntaConCertificadoNecesitaElDelConyugeYFirmaElTextoIso88591() throws Exception {
		// "GARCIA " and "PEÑA   " are both seven characters long, so every fixed position in the
		// text stays put while a non-ASCII letter enters the signed text.
		PTDialog dlg = dialogo(Declaracion.newInstance(leer("conjunta2014.txt").replaceFirst("GARCIA ", "PE\u00d1A   ")), 1);
		mostrar(dlg);
		elegirCertificado(0, "12345678Z");
		pulsar("Presentar");
		// After signing with only the declarant's certificate, the dialog asks for the spouse's
		// signature. Panel 1 then chooses the spouse's certificate.
		avisa("Falta la firma del c");
		elegirCertificado(1, "87654321X");
		pulsar("Presentar");
		presentada(dlg);
	}

	@Test
	public void conClavePinUnPinErroneoMuestraElErrorDelServidor() throws Exception {
		PTDialog dlg = dialogo("patrimonio2014.txt", 1);
		mostrar(dlg);
		pulsar("Cl@ve PIN");
		escribir(12, 0, "clave1234");
		escribir(6, 0, "ABD");
		pulsar("Presentar");
		// The wrong PIN "ABD" brings back the server's message. The same 6-column field is then
		// retyped with the accepted PIN.
		avisa("NIF, clave o PIN incorrectos");
		escribir(6, 0, "abc");
		pulsar("Presentar");
		firmaBasica();
		presentada(dlg);
	}

	@Test
	public void erroresLevesNoSePresentanHastaAceptarlosYEl2013ResumeSusCasillas() throws Exception {
		PTDialog dlg = dialogo("renta2013.txt", 1);
		mostrar(dlg);
		// The LabelTitle with an icon is the one that opens the 2013 box summary. Its listeners
		// are called directly on the event thread, so no real mouse position is needed. The
		// "[415]" label confirms the summary is showing.
		LabelTitle abrir = buscar(LabelTitle.class, l -> l.getIcon() != null);
		SwingUtilities.invokeAndWait(() -> {
			for (MouseListener ml : abrir.getMouseListeners()) {
				ml.mouseClicked(new MouseEvent(abrir, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			}
		});
		buscar(JLabel.class, l -> "[415]".equals(l.getText()));
		pulsar("N\u00famero de referencia");
		escribir(8, 0, "R1234A");
		pulsar("Presentar");
		buscar(PTLevesDialog.class, d -> true);
		// Declining the minor errors returns to the dialog without submitting. The next Presentar
		// shows the same dialog again.
		pulsar("No presentar");
		pulsar("Presentar");
		buscar(PTLevesDialog.class, d -> true);
		pulsar("Presentar con los errores");
		presentada(dlg);
	}

	@Test
	public void dosDeclaracionesEncadenadasSePresentanJuntas() throws Exception {
		PTDialog primero = dialogo("renta2014.txt", 1);
		PTDialog segundo = dialogo("patrimonio2014.txt", 1);
		// Both links are set. The first dialog then offers Siguiente instead of submitting, and
		// the second dialog's Presentar finishes both, as the two PTOkDialog results show.
		primero.setSiguienteDialogo(segundo);
		segundo.setAnteriorDialogo(primero);
		mostrar(primero);
		pulsar("N\u00famero de referencia");
		escribir(8, 0, "R1234A");
		escribir(22, 0, NRC);
		pulsar("Siguiente");
		esperarCierre(primero);
		mostrar(segundo);
		pulsar("N\u00famero de referencia");
		escribir(8, 0, "R1234A");
		pulsar("Presentar");
		esperarCierre(segundo);
		assertTrue(primero.getResultDialog() instanceof PTOkDialog);
		assertTrue(segundo.getResultDialog() instanceof PTOkDialog);
	}

	@Test
	public void enLaIntranetPideElMotivoYPresentaSinFirmas() throws Exception {
		// Rewrites the environment file with intranet=true and points the environment property at
		// it. This dialog is also created with parent type 3 instead of 1.
		entorno(true);
		try {
			PTDialog dlg = dialogo("renta2014.txt", 3);
			mostrar(dlg);
			elegirCertificado(0, "11111111H");
			escribir(22, 0, NRC);
			pulsar("Presentar");
			// After Presentar, the 20-column field takes the reason. The Enviroment singleton
			// keeps that reason afterwards.
			escribir(20, 0, "Revision");
			pulsar("Aceptar");
			presentada(dlg);
			assertEquals("Revision", Enviroment.getInstance().getMotivo());
		}
		finally {
			// The reason and the intranet cookie for localhost are held outside this test. Both
			// are reset even if the test fails, so later tests do not inherit them.
			Enviroment.getInstance().setMotivo(null);
			new HttpHandler("https://localhost/").setCookieIntranet(null);
		}
	}
}
