/*
 * Parses command-line arguments to open either the draft-download dialog or one or two linked
 * filing dialogs, then prints each outcome. In df mode, each contributor argument becomes one row,
 * and all rows share one DF/DFP type and one directory. Otherwise, abrir builds a PTDialog for
 * each declaration file, and a loop shows them in turn until the user leaves.
 */
package ejemplo;

import es.gob.selbezo.dit.ov.renta.gui.DFDialog;
import es.gob.selbezo.dit.ov.renta.gui.PTDialog;
import es.gob.selbezo.dit.ov.renta.gui.RentaDialog;
import es.gob.selbezo.dit.ov.renta.pt.Declaracion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Ejemplo de aplicaci&oacute;n padre: abre el di&aacute;logo de presentaci&oacute;n o el de
 * descarga del borrador e imprime el resultado.
 * <pre>
 * Ejemplo pt tipoPadre directorio declaracion [declaracionEncadenada]
 * Ejemplo df tipoPadre directorio DF|DFP nif:apellidos,nombre [nif:apellidos,nombre ...]
 * </pre>
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		// args[1] must be an integer; otherwise parseInt throws before any dialog opens.
		int tipoPadre = Integer.parseInt(args[1]);
		if (args[0].equals("df")) {
			// Arguments from index 4 on are contributors; with exactly four arguments num is 0 and
			// the dialog receives empty arrays.
			int num = args.length - 4;
			String[] nifs = new String[num];
			String[] apeNom = new String[num];
			String[] dfp = new String[num];
			for (int i = 0; i < num; i++) {
				// Limit 2 splits only at the first colon, so "X:Perez,Ana" gives NIF "X" and name
				// "Perez,Ana"; an argument with no colon makes contri[1] throw.
				String[] contri = args[4 + i].split(":", 2);
				nifs[i] = contri[0];
				apeNom[i] = contri[1];
				dfp[i] = args[3];
			}
			DFDialog dlg = new DFDialog(num, tipoPadre);
			dlg.setData(nifs, apeNom, null, dfp, args[2]);
			dlg.showDialog();
			for (String[] res : dlg.getResult()) {
				System.out.println(res[0] + " " + res[1]);
			}
		}
		else {
			PTDialog primero = abrir(args[3], tipoPadre, args[2]);
			PTDialog segundo = args.length > 4 ? abrir(args[4], tipoPadre, args[2]) : null;
			if (segundo != null) {
				primero.setSiguienteDialogo(segundo);
				segundo.setAnteriorDialogo(primero);
			}
			// Con dos diálogos, "Siguiente" pasa al segundo y "Anterior" vuelve al primero
			PTDialog actual = primero;
			while (actual != null) {
				actual.showDialog();
				boolean continuar = actual.getSeletedCommand() == PTDialog.CMD_CONTINUAR;
				// From the first dialog only CMD_CONTINUAR moves on, and with no second dialog
				// that yields null and ends the loop; from the second only CMD_CANCEL returns to
				// the first.
				actual = actual == primero ? (continuar ? segundo : null) : (actual.getSeletedCommand() == PTDialog.CMD_CANCEL ? primero : null);
			}
			for (PTDialog dlg : segundo == null ? new PTDialog[] { primero } : new PTDialog[] { primero, segundo }) {
				RentaDialog res = dlg.getResultDialog();
				System.out.println(dlg.getTitle() + ": comando " + dlg.getSeletedCommand() + ", resultado "
						+ (res == null ? "ninguno" : res.getClass().getSimpleName()));
				// Result dialogs are shown again only when two declarations were chained.
				if (segundo != null && res != null) {
					res.showDialog();
				}
			}
		}
		// Ends the JVM explicitly, since Swing's event thread can keep it alive after the dialogs
		// close.
		System.exit(0);
	}

	private static PTDialog abrir(String fichero, int tipoPadre, String dir) throws Exception {
		Declaracion decla = Declaracion.newInstance(new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.ISO_8859_1));
		boolean conjunta = decla.isConjunta();
		// A joint declaration gives a two-contributor dialog; the role labels always hold two
		// entries.
		PTDialog dlg = new PTDialog(conjunta ? 2 : 1, tipoPadre, "ejemplo");
		dlg.setData(conjunta ? new String[] { decla.getNifDeclarante(), decla.getNifConyuge() } : new String[] { decla.getNifDeclarante() },
				conjunta ? new String[] { decla.getApeNomDeclarante(), decla.getApeNomConyuge() } : new String[] { decla.getApeNomDeclarante() },
				new String[] { "Declarante", "C\u00f3nyuge" }, decla, dir);
		return dlg;
	}
}
