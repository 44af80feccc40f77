package es.gob.selbezo.dit.ov.renta.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.RentaException;
import es.gob.selbezo.dit.ov.renta.signature.RentaSignature;

/**
 * Declaraci&oacute;n que se presenta, le&iacute;da del fichero de la declaraci&oacute;n.
 * <p>El fichero est&aacute; formado por p&aacute;ginas <code>&lt;T</code> + modelo + p&aacute;gina +
 * <code>&gt;</code> ... <code>&lt;/T</code> + modelo + p&aacute;gina + <code>&gt;</code>. Las
 * posiciones de los datos de una p&aacute;gina empiezan en 1, en el <code>&lt;</code> de su
 * etiqueta. Los importes son d&iacute;gitos con los decimales impl&iacute;citos; los negativos
 * llevan una <code>N</code> en su primera posici&oacute;n.</p>
 */
public abstract class Declaracion {

	/** Casillas con importe: {casilla, p&aacute;gina, posici&oacute;n, longitud, decimales}. */
	protected int[][] partidas;
	/** Resultado de la declaraci&oacute;n. */
	protected double resultado;
	/** Importe que se ingresa con NRC. */
	protected double importeNRC;
	/** Tipo de ingreso o devoluci&oacute;n; '-' si no se ha establecido. */
	protected char TIA;

	private String declaracion;
	private int ejercicio;
	private int modelo;
	private String ING;
	private String ICO;
	private String NRC;
	private String numRefD;
	private String numRefC;
	private RentaSignature signatureD;
	private RentaSignature signatureC;
	private int signatureType;
	private boolean erroresLeves;

	/**
	 * Crea la declaraci&oacute;n.
	 * @param declaracion Texto de la declaraci&oacute;n.
	 * @param ejercicio Ejercicio.
	 * @param modelo Modelo (100 o 714).
	 */
	protected Declaracion(String declaracion, int ejercicio, int modelo) {
		this.declaracion = declaracion;
		this.ejercicio = ejercicio;
		this.modelo = modelo;
		partidas = new int[0][];
		TIA = '-';
		ING = ""; //$NON-NLS-1$
		ICO = ""; //$NON-NLS-1$
		NRC = ""; //$NON-NLS-1$
	}

	/**
	 * Crea la declaraci&oacute;n del modelo y ejercicio del texto.
	 * @param declaracion Texto del fichero de la declaraci&oacute;n.
	 * @return Declaraci&oacute;n de su modelo y ejercicio.
	 * @throws RentaException Si el texto no es una declaraci&oacute;n de los modelos 100 o 714 de 2013 o 2014.
	 */
	public static Declaracion newInstance(String declaracion) throws RentaException {
		Declaracion[] tipos = { new Declaracion1002014(declaracion), new Declaracion1002013(declaracion),
				new Declaracion7142014(declaracion), new Declaracion7142013(declaracion) };
		for (Declaracion decla : tipos) {
			if (decla.validate()) {
				return decla;
			}
		}
		throw new RentaException(Enviroment.getInstance().getString("Declaracion.ErrFormato")); //$NON-NLS-1$
	}

	/**
	 * Lee un dato de una p&aacute;gina.
	 * @param pagina N&uacute;mero de p&aacute;gina con dos cifras.
	 * @param pos Posici&oacute;n, desde 1 en el <code>&lt;</code> de la etiqueta de la p&aacute;gina.
	 * @param len Longitud.
	 * @return Dato, o <code>null</code> si la p&aacute;gina no existe o no llega a esa posici&oacute;n.
	 */
	public String getStringValue(String pagina, int pos, int len) {
		int ini = declaracion.indexOf("<T" + modelo + pagina + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		if (ini < 0 || ini + pos - 1 + len > declaracion.length()) {
			return null;
		}
		return declaracion.substring(ini + pos - 1, ini + pos - 1 + len);
	}

	/**
	 * Lee un importe de una p&aacute;gina.
	 * @param pagina N&uacute;mero de p&aacute;gina con dos cifras.
	 * @param pos Posici&oacute;n, como en {@link #getStringValue(String, int, int)}.
	 * @param len Longitud.
	 * @param decimales N&uacute;mero de decimales impl&iacute;citos.
	 * @return Importe; 0 si no existe o no es num&eacute;rico.
	 */
	public double getDoubleValue(String pagina, int pos, int len, int decimales) {
		String value = getStringValue(pagina, pos, len);
		if (value == null) {
			return 0;
		}
		boolean negativo = value.startsWith("N"); //$NON-NLS-1$
		if (negativo) {
			value = value.substring(1);
		}
		try {
			double importe = Long.parseLong(value.trim()) / Math.pow(10, decimales);
			return negativo ? -importe : importe;
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Devuelve el importe de una casilla.
	 * @param casilla N&uacute;mero de la casilla.
	 * @return Importe; 0 si la casilla no est&aacute; entre las partidas del modelo.
	 */
	public double getValuePartida(int casilla) {
		for (int[] partida : partidas) {
			if (partida[0] == casilla) {
				return getDoubleValue(String.format("%02d", partida[1]), partida[2], partida[3], partida[4]); //$NON-NLS-1$
			}
		}
		return 0;
	}

	/**
	 * Texto HTML con el resultado de la declaraci&oacute;n.
	 * @return Tipo de declaraci&oacute;n y resultado.
	 */
	public String getResultadoTxt() {
		String tipoPre = getLitTipoPre();
		return "<html><body><strong>" + getLitTipoDe() + getLitDomi() + getLitComple() + "</strong>" //$NON-NLS-1$ //$NON-NLS-2$
				+ (tipoPre.length() > 0 ? " - " + tipoPre : "") + "<br/>" + getLitResultado() + "</body></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Identificador del tr&aacute;mite de presentaci&oacute;n con firma.
	 * @param intranet Si se presenta desde la intranet.
	 * @return HID del tr&aacute;mite.
	 */
	public String getHID(boolean intranet) {
		return "IE4" + modelo + (intranet ? "0I" : "0F"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public double getImporteResultado() {
		return resultado;
	}

	/** @return Importe que se ingresa ahora con el NRC: el primer plazo si se fracciona, 0 si se domicilia. */
	public double getImporteNRC() {
		return importeNRC;
	}

	public String getDeclaracion() {
		return declaracion;
	}

	public String getFichero() {
		return declaracion;
	}

	public int getModelo() {
		return modelo;
	}

	public int getEjercicio() {
		return ejercicio;
	}

	public char getTIA() {
		return TIA;
	}

	public String getING() {
		return ING;
	}

	public void setING(String ING) {
		this.ING = ING;
	}

	public String getICO() {
		return ICO;
	}

	public void setICO(String ICO) {
		this.ICO = ICO;
	}

	public String getNRC() {
		return NRC;
	}

	public void setNRC(String NRC) {
		this.NRC = NRC;
	}

	public String getNumRefD() {
		return numRefD;
	}

	public void setNumRefD(String numRefD) {
		this.numRefD = numRefD;
	}

	public String getNumRefC() {
		return numRefC;
	}

	public void setNumRefC(String numRefC) {
		this.numRefC = numRefC;
	}

	public RentaSignature getSignatureD() {
		return signatureD;
	}

	public void setSignatureD(RentaSignature signatureD) {
		this.signatureD = signatureD;
	}

	public RentaSignature getSignatureC() {
		return signatureC;
	}

	public void setSignatureC(RentaSignature signatureC) {
		this.signatureC = signatureC;
	}

	/** @return Forma de presentaci&oacute;n: 0 certificado, 1 Cl@ve PIN, 2 referencia. */
	public int getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(int signatureType) {
		this.signatureType = signatureType;
	}

	public boolean isErroresLeves() {
		return erroresLeves;
	}

	public void setErroresLeves(boolean erroresLeves) {
		this.erroresLeves = erroresLeves;
	}

	/**
	 * Establece el tipo de ingreso o devoluci&oacute;n.
	 * @param tia TIA indicado; vac&iacute;o o <code>null</code> para calcularlo de la declaraci&oacute;n.
	 */
	public abstract void setTIA(String tia);

	public abstract String getLitTipoPre();

	public abstract String getLitTipoDe();

	public abstract String getLitDomi();

	public abstract String getLitComple();

	public abstract String getLitResultado();

	/** @return 1 sin domiciliar, 2 adeudo en cuenta, 3 domiciliado, 0 sin forma de pago. */
	public abstract int getFormaPago();

	public abstract String getNifDeclarante();

	public abstract String getNifConyuge();

	public abstract String getApellidos();

	public abstract String getApeNomDeclarante();

	public abstract String getApeNomConyuge();

	public abstract boolean isConjunta();

	public abstract boolean isFracciona();

	public abstract boolean isNoFracciona();

	public abstract String getCCC();

	/** @return <code>true</code> si el texto es una declaraci&oacute;n de este modelo y ejercicio. */
	public abstract boolean validate();

	public abstract boolean isDomiciliaPago2();
}
