package es.gob.selbezo.dit.ov.renta;

import es.gob.selbezo.dit.ov.renta.pt.Declaracion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import oficinavirtual.OficinaVirtual;

/**
 * Base de las pruebas que usan el sustituto de la Oficina Virtual (arrancado en puertos libres,
 * con un fichero de entorno que apunta a ellos) y, las de los di&aacute;logos, la pantalla.
 */
public abstract class ConOficinaVirtual {

	/** NRC con formato v&aacute;lido. */
	protected static final String NRC = "ABCDEFGHIJ0123456789KL";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected OficinaVirtual ov;

	@Before
	public void arrancar() throws Exception {
		Enviroment.getInstance().getLog().setLevel(Level.WARNING);
		ov = new OficinaVirtual(new File("stubs"));
		// Ports 0 let the system choose free ports. The real ones are read back in entorno.
		ov.start(0, 0);
		// Must run after start, because the file needs the ports the stub actually got.
		entorno(false);
	}

	@After
	public void parar() {
		ov.stop();
		// Disposing every window keeps dialogs from one test out of buscar in the next.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Escribe el fichero de entorno que acompa&ntilde;a a la biblioteca con los puertos del sustituto. */
	protected void entorno(boolean intranet) throws Exception {
		String texto = new String(Enviroment.class.getResourceAsStream("/es/gob/selbezo/dit/ov/renta/resources/entorno.properties")
				.readAllBytes(), StandardCharsets.ISO_8859_1);
		// Relies on the bundled file containing ":8080", ":8443" and "intranet=false" literally. A
		// value that is not found is left unchanged.
		texto = texto.replace(":8080", ":" + ov.getPuertoHttp()).replace(":8443", ":" + ov.getPuertoHttps())
				.replace("intranet=false", "intranet=" + intranet);
		File fichero = tmp.newFile();
		Files.write(fichero.toPath(), texto.getBytes(StandardCharsets.ISO_8859_1));
		// The library reads this temporary file. TemporaryFolder deletes it after each test.
		System.setProperty(Enviroment.PROP_ENTORNO, fichero.getPath());
	}

	/** Texto de una declaraci&oacute;n de ejemplo/. */
	protected static String leer(String muestra) throws Exception {
		return new String(Files.readAllBytes(Paths.get("ejemplo", muestra)), StandardCharsets.ISO_8859_1);
	}

	protected static Declaracion declaracion(String muestra) throws Exception {
		return Declaracion.newInstance(leer(muestra));
	}

	/** Espera (20 s como m&aacute;ximo) a que se muestren m&aacute;s de n componentes del tipo que cumplen la condici&oacute;n y devuelve el n-&eacute;simo. */
	protected static <T extends Component> T buscar(Class<T> tipo, int n, Predicate<T> condicion) throws Exception {
		// 200 tries at 100 ms each give the 20 s limit.
		for (int i = 0; i < 200; i++) {
			List<T> encontrados = new ArrayList<T>();
			for (Window w : Window.getWindows()) {
				recoger(w, tipo, condicion, encontrados);
			}
			// n counts from 0, so n + 1 matches are needed. Matches are ordered by window, then
			// depth-first.
			if (encontrados.size() > n) {
				return encontrados.get(n);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No se muestra " + tipo.getSimpleName());
	}

	protected static <T extends Component> T buscar(Class<T> tipo, Predicate<T> condicion) throws Exception {
		return buscar(tipo, 0, condicion);
	}

	private static <T extends Component> void recoger(Component raiz, Class<T> tipo, Predicate<T> condicion, List<T> encontrados) {
		// Components that are not showing, such as hidden method panels, are skipped.
		if (tipo.isInstance(raiz) && raiz.isShowing() && condicion.test(tipo.cast(raiz))) {
			encontrados.add(tipo.cast(raiz));
		}
		if (raiz instanceof Container) {
			for (Component hijo : ((Container) raiz).getComponents()) {
				recoger(hijo, tipo, condicion, encontrados);
			}
		}
	}

	/** Pulsa el n-&eacute;simo bot&oacute;n habilitado con ese texto. */
	protected static void pulsar(String texto, int n) throws Exception {
		AbstractButton b = buscar(AbstractButton.class, n, x -> texto.equals(x.getText()) && x.isEnabled());
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread. The
		// 300 ms pause lets the interface react.
		SwingUtilities.invokeLater(b::doClick);
		Thread.sleep(300);
	}

	protected static void pulsar(String texto) throws Exception {
		pulsar(texto, 0);
	}

	/** Espera a que se cierre la ventana. */
	protected static void esperarCierre(Window w) throws Exception {
		// Returns without failing after 20 s even if the window is still showing. The caller's
		// assertions catch that case.
		for (int i = 0; i < 200 && w.isShowing(); i++) {
			Thread.sleep(100);
		}
	}

	/** Escribe en el n-&eacute;simo (desde 0) campo habilitado con ese n&uacute;mero de columnas. */
	protected static void escribir(int columnas, int n, String texto) throws Exception {
		JTextField campo = buscar(JTextField.class, n, c -> c.isEnabled() && c.getColumns() == columnas);
		// invokeAndWait ensures the text is set before the next step runs.
		SwingUtilities.invokeAndWait(() -> campo.setText(texto));
	}
}
