package es.gob.selbezo.dit.ov.renta.util;

import es.gob.selbezo.dit.ov.renta.Enviroment;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Clase con utilidades generales.
 */
public class Util {

	private static final String ATENEO_CMD = "cscript";

	private static final String ATENEO_SCRIPT = "C:\\AEAT\\ATENEO\\OPERADOR\\SCRIPTS\\regDcl.wsf";

	/** Indica que no se ha inicializado el dato */
	public static final int UNINIT = -3;

	/** Indica que no se puede conocer el dato. */
	public static final int UNAVAILABLE = -2;

	/** Indica que el dato es desconocido. */
	public static final int UNKNOWN = -1;

	/**
	 * Indica que el navegador Internet Explorer es el navegador por defecto.
	 */
	public static final int MSIE = 0;

	/**
	 * Indica que el navegador Firefox es el navegador por defecto.
	 */
	public static final int FIREFOX = 1;

	/**
	 * Indica que el navegador Chrome es el navegador por defecto.
	 */
	public static final int CHROME = 2;

	/**
	 * Indica que el navegador Apple es el navegador por defecto.
	 */
	public static final int APPLE = 3;

	/**
	 * Convierte un <code>byte[]</code> a una cadena con su representaci&oacute;n
	 * en hexadecimal, pero truncandola a dos caracteres.
	 * 
	 * @param data <code>byte[]</code> a convertir.
	 * @return Cadena en hexadecimal.
	 */
	public static String toHexString(final byte[] data) {
		// Recorremos los bytes y los convertimos a un entero (ya que Java no soporta
		// bytes sin signo) y despues a una cadena hexadecimal. Esta cadena la
		// truncamos
		// a dos caracteres para un resultado mas homogeneo y la concatenamos al
		// resto.
		String hex = ""; //$NON-NLS-1$
		for (int i = 0; i < data.length; i++) {
			// Integer.toHexString sign-extends negative bytes, so (byte) 0xAB gives "ffffffab";
			// only the last two digits are kept. A value below 0x10, such as 0x0A, gives "a" and
			// is padded to "0A". An empty array returns "".
			String d = Integer.toHexString(data[i]);
			if (d.length() == 1) {
				d = "0" + d; //$NON-NLS-1$
			} else if (d.length() > 2) {
				d = d.substring(d.length() - 2);
			}
			hex += d.toUpperCase();
		}
		return hex;
	}

	/**
	 * Lee un fichero hasta los <code>N</code> primeros bytes y los devuelve.
	 * 
	 * @param file      Objeto <code>File</code> que contiene la informaci&oacute;n
	 *                  del fichero.
	 * @param maxLength N&uacute;mero m&aacute;ximo de bytes a leer.
	 * @return Array de bytes con el contenido del fichero.
	 * @throws IOException Cuando no se puede leer el fichero.
	 */
	public static byte[] readFile(final File file, final int maxLength) throws IOException {
		FileInputStream fin = new FileInputStream(file);

		byte[] buffer = new byte[maxLength];
		int leidosTotal = 0;
		int leidos;
		// read is called before the bound is checked. Once leidosTotal reaches maxLength, the read
		// asks for 0 bytes, returns 0, and the loop ends. The returned array is always maxLength
		// long. If the file is shorter, its tail stays zero, and the caller cannot tell how many
		// bytes were real.
		while ((leidos = fin.read(buffer, leidosTotal, maxLength - leidosTotal)) >= 0 && leidosTotal < maxLength) {
			leidosTotal += leidos;
		}
		fin.close();

		return buffer;
	}

	/**
	 * Lee un fichero y devuelve su contenido.
	 * 
	 * @param file Objeto <code>File</code> que contiene la informaci&oacute;n del
	 *             fichero.
	 * @return Array de bytes con el contenido del fichero.
	 * @throws IOException Cuando no se puede leer el fichero.
	 */
	public static byte[] readFile(final File file) throws IOException {
		FileInputStream fin = new FileInputStream(file);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// Copies the file in 10240-byte chunks until read returns -1, so the whole file ends up in
		// memory.
		byte[] buffer = new byte[10240];
		int leidos;
		while ((leidos = fin.read(buffer)) >= 0) {
			bout.write(buffer, 0, leidos);
		}

		fin.close();
		bout.close();

		return bout.toByteArray();
	}

	/**
	 * Muestra en el navegador de Internet configurado por defecto en el sistema una
	 * URL especificada.
	 * 
	 * @param parent Componente padre para la posible ventana de error.
	 * @param urlStr Direcci&oacute;n URL a mostrar en el navegador.
	 */
	public static void showLinkInBrowser(final Component parent, final String urlStr) {
		try {
			URL url = new URL(urlStr);
			if (Desktop.isDesktopSupported()) {
				// The multi-argument URI constructor quotes illegal characters such as spaces in
				// the path and query. The fragment is passed as null, so any "#..." part of the
				// URL is dropped.
				Desktop.getDesktop()
						.browse(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null));
			} else if (Util.isWindows()) {
				Runtime.getRuntime().exec(
						new String[] { "rundll32.exe", "url.dll,FileProtocolHandler", url.toString() }); //$NON-NLS-1$
			} else if (Util.isLinux()) {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url.toString() }); //$NON-NLS-1$
			} else if (Util.isMacintosh()) {
				Runtime.getRuntime().exec(new String[] { "open", url.toString() }); //$NON-NLS-1$
			} else {
				// Thrown so that an unrecognised platform shows the same error dialog as a
				// malformed URL or a failed launch.
				throw new Exception("Plataforma desconocida"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			// Runtime.exec returns once the process starts, so a browser that fails after starting
			// is not reported here.
			JOptionPane.showMessageDialog(parent, Enviroment.getInstance().getString("ContriPanel.ShowNav"), //$NON-NLS-1$
					Enviroment.getInstance().getString("ContriPanel.ErrTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Muestra en el visor de PDF configurado por defecto en el sistema el PDF
	 * indicado.
	 * 
	 * @param parent           Componente padre para la posible ventana de error.
	 * @param file             Ruta del fichero PDF a mostrar.
	 * @param showWarnOnError  Indica si se debe mostrar un mensaje de error si
	 *                         sucede alg&uacute;n problema al mostrar PDF.
	 */
	public static void showPDF(final Component parent, final String file, final boolean showWarnOnError) {
		try {
			if (Util.isWindows()) {
				Runtime.getRuntime().exec(new String[] { "rundll32.exe", "url.dll,FileProtocolHandler", file }); //$NON-NLS-1$
			} else if (Util.isLinux()) {
				Runtime.getRuntime().exec(new String[] { "xdg-open", file }); //$NON-NLS-1$
			} else if (Util.isMacintosh()) {
				// Desktop.open is tried first on Mac. Any failure there falls back to the "open"
				// command; only a failure of that command reaches the dialog.
				boolean launched = false;
				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().open(new File(file));
						launched = true;
					} catch (Exception e) {
						// Si falla, se usa el comando open
					}
				}
				if (!launched) {
					Runtime.getRuntime().exec(new String[] { "open", file }); //$NON-NLS-1$
				}
			} else {
				throw new Exception("Plataforma desconocida"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			if (showWarnOnError) {
				JOptionPane.showMessageDialog(parent, Enviroment.getInstance().getString("ContriPanel.ShowNav"), //$NON-NLS-1$
						Enviroment.getInstance().getString("ContriPanel.ErrTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Muestra en el visor de PDF configurado por defecto en el sistema el PDF
	 * indicado.
	 * 
	 * @param parent           Componente padre para la posible ventana de error.
	 * @param file             Ruta del fichero PDF a mostrar.
	 */
	public static void showPDF(final Component parent, final String file) {
		showPDF(parent, file, true);
	}

	/**
	 * Indica si ejecutamos sobre Windows.
	 * 
	 * @return Devuelve <code>true</code> si ejecutamos sobre Windows,
	 *         <code>false</code> en caso contrario.
	 */
	public static boolean isWindows() {
		// After lowercasing, a name like "windows 10" contains "indows" at index 1, so the "> 0"
		// test matches it.
		if (System.getProperty("os.name").toLowerCase().indexOf("indows") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 * Indica si ejecutamos sobre Linux.
	 * 
	 * @return Devuelve <code>true</code> si ejecutamos sobre Linux,
	 *         <code>false</code> en caso contrario.
	 */
	public static boolean isLinux() {
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}

	/**
	 * Indica si ejecutamos sobre Macintosh.
	 * 
	 * @return Devuelve <code>true</code> si ejecutamos sobre Macintosh,
	 *         <code>false</code> en caso contrario.
	 */
	public static boolean isMacintosh() {
		// Covers names such as "Mac OS X" once lowercased.
		return System.getProperty("os.name").toLowerCase().startsWith("mac"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Formatea un dato numerico con el numero de decimales indicado.
	 * 
	 * @param text          Texto con el n&uacute;mero a manipular.
	 * @param numDecimales  N&uacute;mero de cifras decimales.
	 * @return Cadena con el n&uacute;mero manipulado, o el texto original si no
	 *         es num&eacute;rico.
	 */
	public static String formatNumericData(final String text, final int numDecimales) {

		String format = "0"; //$NON-NLS-1$

		// A zero or negative numDecimales leaves the pattern as "0", with no decimal point.
		if (numDecimales > 0) {
			format += "."; //$NON-NLS-1$
		}
		for (int i = 0; i < numDecimales; i++) {
			format += "0"; //$NON-NLS-1$
		}
		// The pattern only fixes the digit count. The separator comes from the default locale, so
		// "1234.5" with 2 decimals may come out as "1234,50". A null text makes parseDouble throw
		// NullPointerException, which this catch does not handle.
		final DecimalFormat df = new DecimalFormat(format);

		try {
			double doubleImporte = Double.parseDouble(text);
			return df.format(doubleImporte);

		} catch (final NumberFormatException e) {
			// No es numerico: se devuelve el texto tal cual
		}
		return text;
	}

	/**
	 * Completa una cadena hasta una longitud determinada con blancos.
	 * 
	 * @param dato    Dato a tratar.
	 * @param length  Longitud. Si la longitud del dato es mayor que lo indicado,
	 *                cortar&aacute; por la derecha.
	 * @return Cadena resultante.
	 */
	public static String fillTextData(final String dato, final int length) {
		String aux = null;

		if (dato != null) {
			// Trims first, then pads on the right and cuts on the right: "  AB " with length 4
			// gives "AB  ". Null returns null. A negative length makes substring throw.
			aux = dato.trim();

			while (aux.length() < length) {
				aux += " "; //$NON-NLS-1$
			}

			if (aux.length() > length) {
				aux = aux.substring(0, length);
			}

			return aux;
		}
		return aux;
	}

	/**
	 * Completa una cadena que representa un n&uacute;mero de forma que tenga una
	 * longitud concreta a&ntilde;adiendo <i>ceros</i> a la izquierda. Si es mas
	 * larga se recorta por la izquierda.
	 * 
	 * @param dato    Dato a rellenar.
	 * @param length  Longitud.
	 * @return Cadena resultante.
	 */
	public static String fillNumericData(final String dato, final int length) {
		String aux = null;

		if (dato != null) {
			// Pads and cuts on the left, keeping the rightmost digits: "123" with 5 gives "00123",
			// and "123456" with 4 gives "3456".
			aux = dato.trim();

			while (aux.length() < length) {
				aux = "0" + aux; //$NON-NLS-1$
			}

			if (aux.length() > length) {
				aux = aux.substring(aux.length() - length);
			}
			return aux;
		}
		return aux;
	}

	/**
	 * Obtiene el navegador por defecto que se tiene configurado en el sistema.
	 * 
	 * @return Constante representando al navegador.
	 */
	public static int getDefaultBrowser() {

		int browser = Util.UNKNOWN;

		// On Windows the user's protocol choice is read first. The open command is consulted only
		// when that yields UNKNOWN or UNAVAILABLE.
		if (Util.isWindows()) {
			browser = Util.getDefaultBrowserAssociations();
			if (browser == Util.UNKNOWN || browser == Util.UNAVAILABLE) {
				browser = Util.getDefaultBrowserCommand();
			}
		} else if (Util.isLinux()) {
			// Linux is always reported as FIREFOX, without any detection.
			browser = Util.FIREFOX;
		} else if (Util.isMacintosh()) {
			browser = Util.getDefaultBrowserMac();
		}
		return browser;
	}

	/**
	 * Obtiene el navegador por defecto que se tiene configurado en el sistema en una
	 * plataforma Mac.
	 * 
	 * @return Constante representando al navegador.
	 */
	public static int getDefaultBrowserMac() {
		int browser = Util.UNKNOWN;

		try {

			File tempF = new File("services.xml"); //$NON-NLS-1$
			// plutil writes the XML copy to "services.xml", relative to the current working
			// directory. The file is deleted once read.
			String cmd = "plutil -convert xml1 " + System.getProperty("user.home") //$NON-NLS-1$ //$NON-NLS-2$
					+ "/Library/Preferences/com.apple.LaunchServices.plist -o " + tempF.getName(); //$NON-NLS-1$

			Process p = Runtime.getRuntime().exec(cmd);
			try {
				// Waits so the converted file exists before it is read. Exceptions and the exit
				// value are ignored; a missing file just reads as empty.
				p.waitFor();
				p.exitValue();
			} catch (Exception e) {
				// do nothing
			}

			String fileContent = Util.readLaunchServices(tempF);
			tempF.delete();

			if (fileContent.length() > 0) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setValidating(false);
				// This setting only takes effect when validating. It is the trimming in
				// readLaunchServices that removes whitespace, so getNextSibling on a key reaches
				// its value element directly.
				dbf.setIgnoringElementContentWhitespace(true);
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(new StringReader(fileContent)));

				NodeList listKeys = doc.getElementsByTagName("key"); //$NON-NLS-1$
				Node handlers = null;
				for (int i = 0; i < listKeys.getLength() && handlers == null; i++) {
					if (listKeys.item(i).getFirstChild().getNodeValue().equals("LSHandlers")) { //$NON-NLS-1$
						handlers = listKeys.item(i).getNextSibling();
					}
				}

				if (handlers != null) {

					NodeList listDict = handlers.getChildNodes();

					String browserStr = null;

					for (int i = 0; i < listDict.getLength() && browserStr == null; i++) {
						// Every child of the handlers array must be an element. Any other node
						// throws ClassCastException, which ends in UNAVAILABLE.
						Element dict = (Element) listDict.item(i);
						String LSHandlerRoleAll = null;
						String LSHandlerURLScheme = null;
						NodeList keys = dict.getElementsByTagName("key"); //$NON-NLS-1$
						for (int j = 0; j < keys.getLength(); j++) {
							if (keys.item(j).getFirstChild().getNodeValue().equals("LSHandlerRoleAll")) { //$NON-NLS-1$
								LSHandlerRoleAll = keys.item(j).getNextSibling().getFirstChild().getNodeValue();
							} else if (keys.item(j).getFirstChild().getNodeValue().equals("LSHandlerURLScheme")) { //$NON-NLS-1$
								LSHandlerURLScheme = keys.item(j).getNextSibling().getFirstChild().getNodeValue();
							}
						}
						if (LSHandlerRoleAll != null && LSHandlerURLScheme != null && LSHandlerURLScheme.equals("http")) { //$NON-NLS-1$
							browserStr = LSHandlerRoleAll;
						}
					}
					// The match on "firefox" is case-sensitive. Any other http handler, or none at
					// all, is reported as APPLE. If LSHandlers is absent, the result stays
					// UNKNOWN.
					if (browserStr != null && browserStr.indexOf("firefox") >= 0) { //$NON-NLS-1$
						browser = Util.FIREFOX;
					} else {
						browser = Util.APPLE;
					}
				}

			} else {
				Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", //$NON-NLS-1$
						"getDefaultBrowserMac", "LaunchServices vacio"); //$NON-NLS-1$ //$NON-NLS-2$
				browser = Util.UNAVAILABLE;
			}

		} catch (Throwable e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", //$NON-NLS-1$
					"getDefaultBrowserMac", "Error obteniendo LaunchServices", e); //$NON-NLS-1$ //$NON-NLS-2$
			browser = Util.UNAVAILABLE;
		}
		return browser;
	}

	/**
	 * Lee el fichero de LaunchServices.
	 * 
	 * @param tempF Fichero LaunchServices.
	 * @return Contenido le&iacute;do.
	 */
	private static String readLaunchServices(final File tempF) {

		String content = ""; //$NON-NLS-1$
		try {
			BufferedReader br = new BufferedReader(new FileReader(tempF));
			String line;

			while ((line = br.readLine()) != null) {
				// The DOCTYPE line is dropped, so the parser gets no document type declaration.
				// Lines are trimmed and joined without separators, leaving no whitespace text
				// nodes between elements.
				if (line.indexOf("<!DOCTYPE") == -1) { //$NON-NLS-1$
					content += line.trim();
				}
			}
			br.close();
		} catch (Exception e) {
			Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", //$NON-NLS-1$
					"readLaunchServices", "Error leyendo fichero services.xml", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return content;
	}

	/**
	 * Obtiene el navegador por defecto que se tiene configurado en el sistema en una
	 * plataforma Windows comprobando el comando de ejecuci&oacute;n para las URL's.
	 * 
	 * @return Constante representando al navegador.
	 */
	private static int getDefaultBrowserCommand() {
		int browser = Util.UNKNOWN;
		try {

			Process process = Runtime.getRuntime()
					.exec("REG QUERY HKEY_CLASSES_ROOT\\http\\shell\\open\\command"); //$NON-NLS-1$
			Scanner kb = new Scanner(process.getInputStream());
			while (kb.hasNextLine() && browser == Util.UNKNOWN) {
				// Backslashes become slashes so one pattern fits any registry path. The loop stops
				// at the first recognised executable. With no match the result stays UNKNOWN, and
				// a failed query gives UNAVAILABLE.
				String registry = kb.nextLine().replaceAll("\\\\", "/").trim(); //$NON-NLS-1$ //$NON-NLS-2$
				if (registry.indexOf("/iexplore.exe") >= 0) { //$NON-NLS-1$
					browser = Util.MSIE;
				} else if (registry.indexOf("/chrome.exe") >= 0) { //$NON-NLS-1$
					browser = Util.CHROME;
				} else if (registry.indexOf("/firefox.exe") >= 0) { //$NON-NLS-1$
					browser = Util.FIREFOX;
				}
			}
			kb.close();
		} catch (Throwable e) {
			browser = Util.UNAVAILABLE;
		}
		return browser;
	}

	/**
	 * Obtiene el navegador por defecto que se tiene configurado en el sistema en una
	 * plataforma Windows comprobando las asociaciones de protocolo.
	 * 
	 * @return Constante representando al navegador.
	 */
	private static int getDefaultBrowserAssociations() {
		int browser = Util.UNKNOWN;
		try {

			Process process = Runtime.getRuntime().exec(
					"REG QUERY HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\Shell\\Associations\\UrlAssociations\\http\\UserChoice"); //$NON-NLS-1$
			Scanner kb = new Scanner(process.getInputStream());
			while (kb.hasNextLine() && browser == Util.UNKNOWN) {
				String registry = kb.nextLine().replaceAll("\\\\", "/").trim(); //$NON-NLS-1$ //$NON-NLS-2$
				// Only the first line mentioning "progid" decides. Firefox maps to FIREFOX and
				// every other ProgId, Chrome included, maps to MSIE. If the key is absent, the
				// result stays UNKNOWN, which triggers the command fallback.
				if (registry.toLowerCase().indexOf("progid") >= 0) { //$NON-NLS-1$
					if (registry.toLowerCase().indexOf("firefox") >= 0) { //$NON-NLS-1$
						browser = Util.FIREFOX;
					} else {
						browser = Util.MSIE;
					}
				}
			}
			kb.close();
		} catch (Throwable e) {
			browser = Util.UNAVAILABLE;
		}
		return browser;
	}

	/**
	 * Obtiene el navegador por defecto que se tiene configurado en el sistema en
	 * forma de cadena.
	 * 
	 * @return Cadena representando al navegador.
	 */
	public static String getDefaultBrowserString() {
		switch (Util.getDefaultBrowser()) {
			case Util.MSIE:
				return "MSIE"; //$NON-NLS-1$
			case Util.CHROME:
				return "CHROME"; //$NON-NLS-1$
			case Util.FIREFOX:
				return "FIREFOX"; //$NON-NLS-1$
			case Util.APPLE:
				return "APPLE"; //$NON-NLS-1$
			case Util.UNAVAILABLE:
				return "UNAVAILABLE"; //$NON-NLS-1$
			// UNINIT and UNKNOWN both end up here.
			default:
				return "UNKNOWN"; //$NON-NLS-1$
		}
	}

	/**
	 * Llama al entorno Ateneo de Registro de documentaci&oacute;n.
	 * 
	 * @param id Identificador del documento a registrar.
	 */
	public static void callAteneo(final String id) {

		try {
			File f = new File(Util.ATENEO_SCRIPT);
			if (f.exists()) {
				// Runtime.exec(String) splits this on whitespace, so the id must contain no spaces
				// to stay a single argument.
				Runtime.getRuntime().exec(Util.ATENEO_CMD + " " + Util.ATENEO_SCRIPT + " /tipo:Inm /id:" + id); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", //$NON-NLS-1$
						"callAteneo", "No existe el script"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Throwable ex) {
			// Capturamos cualquier error y solo se registra en el log
			Enviroment.getInstance().getLog().logp(Level.SEVERE, "Util", //$NON-NLS-1$
					"callAteneo", "Error llamando a ATENEO", ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Completa una cadena hasta una longitud determinada con blancos.
	 * 
	 * @param dato     Dato a tratar.
	 * @param longitud Longitud.
	 * @return Cadena resultante.
	 */
	public static String rellenarBlancos(final String dato, final int longitud) {
		String aux = dato;

		// Unlike fillTextData there is no trim, and null throws NullPointerException.
		if (aux.length() <= longitud) {
			while (aux.length() < longitud) {
				aux += " "; //$NON-NLS-1$
			}
		} else {
			aux = aux.substring(0, longitud);
		}
		return aux;
	}

	/**
	 * Completa una cadena que representa un n&uacute;mero de forma que tenga una
	 * longitud concreta.
	 * 
	 * @param dato     Dato a rellenar.
	 * @param longitud Longitud
	 * @return Cadena resultante con la longitud adecuada.
	 */
	public static String rellenarNumeros(final String dato, final int longitud) {
		String aux = dato;

		if (aux.length() <= longitud) {
			while (aux.length() < longitud) {
				aux = "0" + aux; //$NON-NLS-1$
			}
		} else {
			// Unlike fillNumericData, this keeps the leftmost characters: "123456" with 4 gives
			// "1234".
			aux = aux.substring(0, longitud);
		}

		return aux;
	}
}
