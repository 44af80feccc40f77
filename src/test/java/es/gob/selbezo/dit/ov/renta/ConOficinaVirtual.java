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
		ov.start(0, 0);
		entorno(false);
	}

	@After
	public void parar() {
		ov.stop();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Escribe el fichero de entorno que acompa&ntilde;a a la biblioteca con los puertos del sustituto. */
	protected void entorno(boolean intranet) throws Exception {
		String texto = new String(Enviroment.class.getResourceAsStream("/es/gob/selbezo/dit/ov/renta/resources/entorno.properties")
				.readAllBytes(), StandardCharsets.ISO_8859_1);
		texto = texto.replace(":8080", ":" + ov.getPuertoHttp()).replace(":8443", ":" + ov.getPuertoHttps())
				.replace("intranet=false", "intranet=" + intranet);
		File fichero = tmp.newFile();
		Files.write(fichero.toPath(), texto.getBytes(StandardCharsets.ISO_8859_1));
		System.setProperty(Enviroment.PROP_ENTORNO, fichero.getPath());
	}

	/** Texto de una declaraci&oacute;n de ejemplo/. */
	protected static String leer(String muestra) throws Exception {
		return new String(Files.readAllBytes(Paths.get("ejemplo", muestra)), StandardCharsets.ISO_8859_1);
	}

	protected static Declaracion declaracion(String muestra) throws Exception {
		return Declaracion.newInstance(leer(muestra));
	}

	/** Espera (20 s como m&aacute;ximo) a que se muestre un componente del tipo que cumple la condici&oacute;n. */
	@SuppressWarnings("unchecked")
	protected static <T extends Component> T buscar(Class<T> tipo, Predicate<T> condicion) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				Component c = w.isShowing() ? buscar(w, tipo, condicion) : null;
				if (c != null) {
					return (T) c;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No se muestra " + tipo.getSimpleName());
	}

	private static Component buscar(Component raiz, Class<?> tipo, Predicate<?> condicion) {
		@SuppressWarnings("unchecked")
		Predicate<Object> cond = (Predicate<Object>) condicion;
		if (tipo.isInstance(raiz) && raiz.isShowing() && cond.test(raiz)) {
			return raiz;
		}
		if (raiz instanceof Container) {
			for (Component hijo : ((Container) raiz).getComponents()) {
				Component c = buscar(hijo, tipo, condicion);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/** Pulsa el bot&oacute;n habilitado con ese texto. */
	protected static void pulsar(String texto) throws Exception {
		AbstractButton b = buscar(AbstractButton.class, x -> texto.equals(x.getText()) && x.isEnabled());
		SwingUtilities.invokeLater(b::doClick);
		Thread.sleep(300);
	}

	/** Escribe en el n-&eacute;simo (desde 0) campo habilitado con ese n&uacute;mero de columnas. */
	protected static void escribir(int columnas, int n, String texto) throws Exception {
		Thread.sleep(300);
		List<JTextField> campos = new ArrayList<JTextField>();
		for (Window w : Window.getWindows()) {
			recoger(w, columnas, campos);
		}
		JTextField campo = campos.get(n);
		SwingUtilities.invokeAndWait(() -> campo.setText(texto));
	}

	private static void recoger(Component raiz, int columnas, List<JTextField> campos) {
		if (raiz instanceof JTextField && raiz.isShowing() && raiz.isEnabled() && ((JTextField) raiz).getColumns() == columnas) {
			campos.add((JTextField) raiz);
		}
		else if (raiz instanceof Container) {
			for (Component hijo : ((Container) raiz).getComponents()) {
				recoger(hijo, columnas, campos);
			}
		}
	}
}
