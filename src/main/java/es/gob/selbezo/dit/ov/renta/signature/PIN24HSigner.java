package es.gob.selbezo.dit.ov.renta.signature;

import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Firma de una declaraci&oacute;n con Cl@ve PIN.
 * <p>Es un HMAC-SHA256 del texto cuya clave es el resumen SHA-512 de la clave de acceso (en
 * hexadecimal, como se env&iacute;a al autenticarse) seguido del PIN: el servidor, que ha
 * comprobado esa identidad, puede calcularlo de nuevo.</p>
 */
public class PIN24HSigner {

	/**
	 * Firma el texto de la declaraci&oacute;n.
	 * @param fichero Texto de la declaraci&oacute;n.
	 * @param id Identificaci&oacute;n Cl@ve PIN del firmante.
	 * @return Firma de la declaraci&oacute;n.
	 * @throws NoSuchAlgorithmException Si no se dispone de los algoritmos. */
	public RentaSignature sign(String fichero, PIN24HId id) throws NoSuchAlgorithmException {
		byte[] datos = fichero.getBytes(StandardCharsets.ISO_8859_1);
		String clave = Util.toHexString(MessageDigest.getInstance("SHA-512").digest(id.getClave().getBytes())) //$NON-NLS-1$
				+ id.getPin().toUpperCase();
		Mac mac = Mac.getInstance("HmacSHA256"); //$NON-NLS-1$
		try {
			mac.init(new SecretKeySpec(clave.getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256")); //$NON-NLS-1$
		}
		catch (InvalidKeyException e) {
			// Una clave HMAC no vacia siempre es valida
			throw new IllegalStateException(e);
		}
		Base64.Encoder b64 = Base64.getEncoder();
		return new RentaSignature(id.getNif().toUpperCase(), b64.encodeToString(mac.doFinal(datos)), b64.encodeToString(datos));
	}
}
