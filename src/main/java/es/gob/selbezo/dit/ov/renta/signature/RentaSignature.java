package es.gob.selbezo.dit.ov.renta.signature;

/**
 * Firma de una declaraci&oacute;n: el NIF del firmante, la firma y el texto firmado, ambos en Base64.
 */
public class RentaSignature {

	private String nif;
	private String signature;
	private String txtB64;

	/**
	 * Crea la firma.
	 * @param nif NIF del firmante.
	 * @param signature Firma en Base64.
	 * @param txtB64 Texto firmado en Base64.
	 */
	public RentaSignature(String nif, String signature, String txtB64) {
		this.nif = nif;
		this.signature = signature;
		this.txtB64 = txtB64;
	}

	public String getNif() {
		return nif;
	}

	public String getSignature() {
		return signature;
	}

	public String getTxtB64() {
		return txtB64;
	}
}
