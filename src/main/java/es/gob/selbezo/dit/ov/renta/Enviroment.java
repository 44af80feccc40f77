package es.gob.selbezo.dit.ov.renta;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Entorno de la biblioteca: textos, direcciones de la Oficina Virtual y datos de la sesi&oacute;n.
 * <p>Las direcciones se leen del fichero de entorno, un fichero de propiedades que acompa&ntilde;a
 * a la biblioteca (<code>resources/entorno.properties</code>) o, si la propiedad del sistema
 * {@link #PROP_ENTORNO} lo indica, el fichero que esta nombra. Se lee en cada consulta.</p>
 */
public class Enviroment {

	/** Propiedad del sistema con la ruta de otro fichero de entorno. */
	public static final String PROP_ENTORNO = "renta.entorno"; //$NON-NLS-1$

	/** Color de fondo de los di&aacute;logos. */
	public static final Color COLOR_BASE = new Color(0xE8, 0xEE, 0xF4);

	/** Color de fondo de los paneles de contribuyente. */
	public static final Color COLOR_LIGHT = new Color(0xF6, 0xF8, 0xFB);

	private static final String RUTA_ENTORNO = "/es/gob/selbezo/dit/ov/renta/resources/entorno.properties"; //$NON-NLS-1$

	private static Enviroment instance;

	private ResourceBundle textos;
	private Logger log;
	private String motivo;

	private Enviroment() {
		textos = ResourceBundle.getBundle("es.gob.selbezo.dit.ov.renta.resources.textos"); //$NON-NLS-1$
		log = Logger.getLogger("es.gob.selbezo.dit.ov.renta"); //$NON-NLS-1$
		motivo = null;
	}

	/**
	 * Devuelve el entorno &uacute;nico.
	 * @return Entorno de la biblioteca.
	 */
	public static synchronized Enviroment getInstance() {
		if (instance == null) {
			instance = new Enviroment();
		}
		return instance;
	}

	/**
	 * Devuelve un texto de la biblioteca.
	 * @param key Clave del texto.
	 * @return Texto en espa&ntilde;ol, o la clave entre signos de exclamaci&oacute;n si no existe.
	 */
	public String getString(String key) {
		try {
			return textos.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public Logger getLog() {
		return log;
	}

	/**
	 * Idioma de la aplicaci&oacute;n.
	 * @return C&oacute;digo del idioma ("es" si el entorno no indica otro).
	 */
	public String getIdioma() {
		try {
			return getEntorno().getProperty("idioma", "es"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e) {
			return "es"; //$NON-NLS-1$
		}
	}

	/**
	 * Indica si la aplicaci&oacute;n se ejecuta en la intranet de la Agencia.
	 * @return <code>true</code> si el fichero de entorno lo indica.
	 */
	public boolean isIntranet() {
		try {
			return Boolean.parseBoolean(getEntorno().getProperty("intranet")); //$NON-NLS-1$
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Motivo del acceso por intranet, que se conserva durante la sesi&oacute;n.
	 * @return Motivo, o <code>null</code> si a&uacute;n no se ha indicado.
	 */
	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	/**
	 * Codifica un texto para un formulario o una URL.
	 * @param text Texto.
	 * @return Texto codificado en ISO-8859-1; cadena vac&iacute;a si es <code>null</code>.
	 */
	public static String urlEncode(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			return URLEncoder.encode(text, "ISO-8859-1"); //$NON-NLS-1$
		}
		catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Direcci&oacute;n de un servicio general: 2 autenticaci&oacute;n Cl@ve PIN, 11 autenticaci&oacute;n en la intranet.
	 * @param servicio N&uacute;mero del servicio.
	 * @return URL del servicio.
	 * @throws Exception Si el fichero de entorno no existe ({@link FileNotFoundException}),
	 * no se puede leer ({@link IOException}) o no define el servicio. */
	public String getURL(int servicio) throws Exception {
		return getPropiedad("url." + servicio); //$NON-NLS-1$
	}

	/**
	 * Direcci&oacute;n de un servicio de un modelo (1 presentaci&oacute;n, 2 borrador).
	 * @param servicio N&uacute;mero del servicio.
	 * @param formaPresentacion 0 certificado, 1 Cl@ve PIN, 2 referencia, 3 intranet.
	 * @param modelo Modelo de la declaraci&oacute;n.
	 * @return URL del servicio.
	 * @throws Exception Como {@link #getURL(int)}. */
	public String getURL(int servicio, int formaPresentacion, int modelo) throws Exception {
		return getPropiedad("url." + servicio + "." + formaPresentacion + "." + modelo); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Direcci&oacute;n de la sede (distribuidor) de la Agencia.
	 * @return URL de la sede.
	 * @throws Exception Como {@link #getURL(int)}. */
	public String getURLDistribuidor() throws Exception {
		return getPropiedad("url.distribuidor"); //$NON-NLS-1$
	}

	/**
	 * Direcci&oacute;n que informa de la identidad autenticada.
	 * @param tipo 0 certificado, 1 Cl@ve PIN.
	 * @return URL del servicio.
	 * @throws Exception Como {@link #getURL(int)}. */
	public String getURLCertInfo(int tipo) throws Exception {
		return getPropiedad("url.certinfo." + tipo); //$NON-NLS-1$
	}

	/**
	 * Direcci&oacute;n para rectificar la cuenta bancaria.
	 * @param formaPresentacion 0 certificado, 1 Cl@ve PIN, 2 referencia.
	 * @return URL del servicio.
	 * @throws Exception Como {@link #getURL(int)}. */
	public String getURLRectCCC(int formaPresentacion) throws Exception {
		return getPropiedad("url.rectccc." + formaPresentacion); //$NON-NLS-1$
	}

	/**
	 * Devuelve una propiedad obligatoria del fichero de entorno.
	 * @param key Clave de la propiedad.
	 * @return Valor de la propiedad.
	 * @throws Exception Si el fichero no existe, no se puede leer o no define la propiedad. */
	public String getPropiedad(String key) throws Exception {
		String value = getEntorno().getProperty(key);
		if (value == null || value.trim().length() == 0) {
			throw new Exception("El fichero de entorno no define " + key); //$NON-NLS-1$
		}
		return value.trim();
	}

	private Properties getEntorno() throws IOException {
		String ruta = System.getProperty(PROP_ENTORNO);
		InputStream in = ruta == null ? Enviroment.class.getResourceAsStream(RUTA_ENTORNO) : new FileInputStream(ruta);
		if (in == null) {
			throw new FileNotFoundException(RUTA_ENTORNO);
		}
		Properties entorno = new Properties();
		try {
			entorno.load(in);
		}
		finally {
			in.close();
		}
		return entorno;
	}
}
