package es.gob.selbezo.dit.ov.renta.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Respuesta HTTP: c&oacute;digo, tipo de contenido y contenido.
 */
public class HttpResponse {

	private int responseCode;
	private String contentType;
	private byte[] content;

	/**
	 * Crea la respuesta.
	 * @param responseCode C&oacute;digo HTTP.
	 * @param contentType Tipo de contenido (cabecera Content-Type).
	 * @param content Contenido recibido.
	 */
	public HttpResponse(int responseCode, String contentType, byte[] content) {
		this.responseCode = responseCode;
		this.contentType = contentType == null ? "" : contentType; //$NON-NLS-1$
		this.content = content == null ? new byte[0] : content;
	}

	/**
	 * Crea una copia de la respuesta.
	 * @param resp Respuesta original.
	 */
	public HttpResponse(HttpResponse resp) {
		this(resp.responseCode, resp.contentType, resp.content);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getContentTypeStr() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * Devuelve el contenido como texto, en el juego de caracteres que indica el tipo de
	 * contenido (ISO-8859-1 si no indica ninguno).
	 * @return Contenido como texto.
	 */
	public String getContentAsText() {
		Charset charset = StandardCharsets.ISO_8859_1;
		int ind = contentType.toLowerCase().indexOf("charset="); //$NON-NLS-1$
		if (ind >= 0) {
			try {
				charset = Charset.forName(contentType.substring(ind + 8).split(";")[0].trim()); //$NON-NLS-1$
			}
			catch (IllegalArgumentException e) {
				// Se mantiene ISO-8859-1
			}
		}
		return new String(content, charset);
	}
}
