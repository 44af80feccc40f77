/*
 * Drives draft downloads against the local OficinaVirtual server that the base class starts before
 * each test. Two paths are covered: through DFDialog, where buttons are clicked and text fields
 * are found by their column count, and through DFDownloader directly, without showing anything.
 * Each result row pairs a NIF with a status string. That string is either "00:" followed by the
 * path of the saved file, an error text starting "02:", or the cancel constant.
 */
package es.gob.selbezo.dit.ov.renta.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.gob.selbezo.dit.ov.renta.ConOficinaVirtual;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Descarga de borradores desde su di&aacute;logo y con el descargador, contra el sustituto de la Oficina Virtual.
 */
public class DFDialogTest extends ConOficinaVirtual {

	/**
	 * Builds a dialog for nifs.length taxpayers. The names array has exactly two entries, so at
	 * most two NIFs fit. The dialog is shown with invokeLater so the test thread keeps running
	 * while it is open, and the method returns only once that exact dialog is showing.
	 */
	private DFDialog mostrar(String[] nifs, String[] dfp) throws Exception {
		DFDialog dlg = new DFDialog(nifs.length, 1);
		dlg.setData(nifs, new String[] { "GARCIA LOPEZ, JUAN", "MARTIN SANZ, LUCIA" }, null, dfp, tmp.getRoot().getPath());
		SwingUtilities.invokeLater(dlg::showDialog);
		buscar(DFDialog.class, d -> d == dlg);
		return dlg;
	}

	/**
	 * A download counts as done only when the status starts with "00:". The three-character prefix
	 * is cut off to get the path of the saved file. The status is used as the assertion message so
	 * a failure shows what came back.
	 */
	private String leer(String[] resultado) throws Exception {
		assertTrue(resultado[1], resultado[1].startsWith("00:"));
		return new String(Files.readAllBytes(new File(resultado[1].substring(3)).toPath()));
	}

	@Test
	public void descargaUnoPorReferenciaYOtroConClavePin() throws Exception {
		// The first NIF is given with a lowercase letter, and the assertion on the first result
		// expects it uppercased.
		DFDialog dlg = mostrar(new String[] { "12345678z", "87654321X" }, new String[] { "DF", "DFP" });
		// Index 0 picks the first taxpayer's button and index 1 the second one's. After choosing
		// Cl@ve PIN, the enabled 12-column field takes the key and the 6-column field takes the
		// PIN.
		pulsar("N\u00famero de referencia", 0);
		escribir(8, 0, "R1234A");
		pulsar("Cl@ve PIN", 1);
		escribir(12, 0, "clave5678");
		escribir(6, 0, "XYZ");
		pulsar("Descargar");
		esperarCierre(dlg);
		assertEquals("12345678Z", dlg.getResult()[0][0]);
		assertTrue(leer(dlg.getResult()[0]).startsWith("BORRADOR 2014\r\nNIF: 12345678Z"));
		assertTrue(leer(dlg.getResult()[1]).startsWith("DATOS FISCALES 2014\r\nNIF: 87654321X"));
	}

	@Test
	public void unaReferenciaErroneaDa02YCancelarDa01() throws Exception {
		DFDialog dlg = mostrar(new String[] { "12345678Z" }, new String[0]);
		pulsar("N\u00famero de referencia");
		// Downloading with no reference typed shows a message naming the NIF. It must be closed
		// with Aceptar before the wrong reference is typed.
		pulsar("Descargar");
		buscar(JTextPane.class, t -> t.getText().contains("12345678Z"));
		pulsar("Aceptar");
		escribir(8, 0, "R5678B");
		pulsar("Descargar");
		esperarCierre(dlg);
		assertEquals("02:No se ha podido descargar (El n\u00famero de referencia no es correcto)", dlg.getResult()[0][1]);

		dlg = mostrar(new String[] { "12345678Z" }, new String[0]);
		pulsar("Cancelar");
		esperarCierre(dlg);
		assertArrayEquals(new String[] { "12345678Z", DFDialog.CANCELADO_STR }, dlg.getResult()[0]);
	}

	@Test
	public void sinDNIeSeReintentaConElCertificadoQueDebeSerDelContribuyente() throws Exception {
		// The downloader receives all per-taxpayer arrays itself, with the empty ones sized to the
		// two NIFs. The results come back in NIF order: the first file is saved, and the second
		// row holds the "02:" error.
		DFDownloader dfd = new DFDownloader(new DFDialog(2, 1));
		dfd.setData(new String[] { "12345678Z", "87654321X" }, new String[] { "GARCIA", "MARTIN" }, new int[] { 0, 0 },
				new String[] { "DF", "DF" }, new String[] { "declarante", "declarante" }, new boolean[] { true, false },
				new String[2], new String[2], new String[2], tmp.getRoot().getPath());
		dfd.execute();
		String[][] resultado = dfd.get();
		assertTrue(leer(resultado[0]).contains("12345678Z"));
		assertEquals("02:No se ha podido descargar (La identificaci\u00f3n no es la del contribuyente)", resultado[1][1]);
	}
}
