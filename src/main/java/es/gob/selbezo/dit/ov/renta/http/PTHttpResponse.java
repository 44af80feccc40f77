package es.gob.selbezo.dit.ov.renta.http;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Respuesta de la Oficina Virtual a una presentaci&oacute;n (y a una autenticaci&oacute;n Cl@ve PIN).
 * <p>Es una p&aacute;gina HTML cuyos datos son campos ocultos, uno por variable:</p>
 * <pre>
 * &lt;input type="hidden" name="NOMBRE" value="valor"/&gt;
 * </pre>
 * <ul>
 * <li><code>RES</code>: resultado. <code>OK</code> presentada; <code>PRESENTADA</code> ya se
 * hab&iacute;a presentado (con las variables de entonces y sin enlace al PDF); <code>ERROR</code>
 * errores graves; <code>LEVES</code> solo errores leves, que el usuario puede aceptar (LEV).</li>
 * <li><code>ERR</code>: un campo por error, con su texto.</li>
 * <li><code>CICS</code>: error interno del servidor, con su texto.</li>
 * <li><code>CSV</code> y el resto de variables de la presentaci&oacute;n: MOD TIA ICO CLL CER
 * NDC RFD MSG FEC HOR CYM MCT IDI A11 EJF CEL JUS NIU REG ICE ICS ICD ICC.</li>
 * </ul>
 * <p>En los valores, <code>&amp;amp;</code> y <code>&amp;quot;</code> representan
 * <code>&amp;</code> y <code>"</code>. El enlace al PDF del justificante va en
 * <code>&lt;script&gt;window.location.replace('URL')&lt;/script&gt;</code>.</p>
 */
public class PTHttpResponse extends HttpResponse {

	private static final Pattern VARIABLE = Pattern.compile("<input type=\"hidden\" name=\"([A-Z0-9]+)\" value=\"([^\"]*)\""); //$NON-NLS-1$
	private static final String LINK_INI = "<script>window.location.replace('"; //$NON-NLS-1$
	private static final String LINK_FIN = "')</script>"; //$NON-NLS-1$

	private List<String[]> variables;

	/**
	 * Interpreta una respuesta recibida.
	 * @param resp Respuesta HTTP.
	 */
	public PTHttpResponse(HttpResponse resp) {
		super(resp);
		variables = new ArrayList<String[]>();
		Matcher m = VARIABLE.matcher(getContentAsText());
		while (m.find()) {
			variables.add(new String[] { m.group(1), m.group(2).replace("&quot;", "\"").replace("&amp;", "&") }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/**
	 * Devuelve el valor de una variable.
	 * @param name Nombre de la variable.
	 * @return Valor de su primer campo, o <code>null</code> si no viene.
	 */
	public String getVariable(String name) {
		for (String[] var : variables) {
			if (var[0].equals(name)) {
				return var[1];
			}
		}
		return null;
	}

	public boolean isCICSError() {
		return getVariable("CICS") != null; //$NON-NLS-1$
	}

	public String getCICSError() {
		return getVariable("CICS"); //$NON-NLS-1$
	}

	public boolean isError() {
		return "ERROR".equals(getVariable("RES")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isErrorLeve() {
		return "LEVES".equals(getVariable("RES")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Indica si la declaraci&oacute;n est&aacute; presentada, ahora o antes.
	 * @return <code>true</code> si el resultado es OK o PRESENTADA.
	 */
	public boolean isOK() {
		return "OK".equals(getVariable("RES")) || isYaPresentada(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isYaPresentada() {
		return "PRESENTADA".equals(getVariable("RES")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Devuelve el primer error.
	 * @return Texto del error, o <code>null</code> si no hay errores.
	 */
	public String getError() {
		return getVariable("ERR"); //$NON-NLS-1$
	}

	/**
	 * Devuelve todos los errores.
	 * @return Textos de los errores, en el orden recibido.
	 */
	public String[] getErrores() {
		List<String> errores = new ArrayList<String>();
		for (String[] var : variables) {
			if (var[0].equals("ERR")) { //$NON-NLS-1$
				errores.add(var[1]);
			}
		}
		return errores.toArray(new String[0]);
	}

	public String getCSV() {
		return getVariable("CSV"); //$NON-NLS-1$
	}

	/**
	 * Devuelve el enlace al PDF del justificante.
	 * @return URL del PDF, o <code>null</code> si la respuesta no la trae.
	 */
	public String getLinkToken() {
		String text = getContentAsText();
		int ini = text.indexOf(LINK_INI);
		int fin = ini < 0 ? -1 : text.indexOf(LINK_FIN, ini);
		if (fin < 0) {
			return null;
		}
		return text.substring(ini + LINK_INI.length(), fin);
	}
}
