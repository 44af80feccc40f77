package es.gob.selbezo.dit.ov.renta;

/**
 * Error en la presentaci&oacute;n de una declaraci&oacute;n o en la descarga de un borrador.
 * Su texto ({@link #toString()}) es el que se muestra al usuario.
 */
public class RentaException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Detalle del error, o <code>null</code>. */
	private String detalle;

	/**
	 * Crea el error con su mensaje.
	 * @param mensaje Mensaje para el usuario.
	 */
	public RentaException(String mensaje) {
		this(mensaje, null);
	}

	/**
	 * Crea el error con su mensaje y un detalle.
	 * @param mensaje Mensaje para el usuario.
	 * @param detalle Detalle del error (c&oacute;digo, respuesta del servidor...).
	 */
	public RentaException(String mensaje, String detalle) {
		super(mensaje);
		this.detalle = detalle;
	}

	/**
	 * Devuelve el mensaje y, si lo hay, el detalle entre par&eacute;ntesis.
	 * @return Texto del error para el usuario.
	 */
	@Override
	public String toString() {
		if (detalle == null || detalle.length() == 0) {
			return getMessage();
		}
		return getMessage() + " (" + detalle + ")";
	}
}
