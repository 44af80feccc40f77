package es.gob.selbezo.dit.ov.renta;

/**
 * Identificaci&oacute;n de un contribuyente con Cl@ve PIN: NIF, clave y PIN.
 */
public class PIN24HId {

	private String nif;
	private String clave;
	private String pin;

	/**
	 * Crea la identificaci&oacute;n.
	 * @param nif NIF del contribuyente.
	 * @param clave Clave de acceso.
	 * @param pin PIN recibido.
	 */
	public PIN24HId(String nif, String clave, String pin) {
		this.nif = nif;
		this.clave = clave;
		this.pin = pin;
	}

	public String getNif() {
		return nif;
	}

	public String getClave() {
		return clave;
	}

	public String getPin() {
		return pin;
	}
}
