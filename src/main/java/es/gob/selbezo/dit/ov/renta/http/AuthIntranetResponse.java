/*
 * Wraps an HTTP response and extracts the Intranet session cookie from the page body, where it
 * appears as the quoted argument of an onLoad cargarCookie call; the value is URL-encoded and then
 * some escapes are turned back into literal characters.
 */
package es.gob.selbezo.dit.ov.renta.http;

import es.gob.selbezo.dit.ov.renta.Enviroment;

public class AuthIntranetResponse extends HttpResponse {

	private static final String COOKIE_START = "onLoad=\"cargarCookie('";
	private static final String COOKIE_END = "')\"";


	public AuthIntranetResponse(HttpResponse resp) {
		super(resp);
	}

	/**
	 * Recupera la cookie de sesión de Intranet.
	 * @return
	 */
	public String getCookieIntranet() {
		String cookie = null;
		String text = getContentAsText();
		int start = text.indexOf(COOKIE_START);
		if (start >= 0) {
			int end = text.indexOf(COOKIE_END, start);
			if (end > start + 1) {
				cookie = text.substring(start + COOKIE_START.length(), end);
				if (cookie.length() <= 0) {
					cookie = null;
				}
				else {
					cookie = Enviroment.urlEncode(cookie);
					// Turns these escapes back into literal characters; %20 and %2B both become +.
					cookie = cookie.replaceAll("%20", "+");
					cookie = cookie.replaceAll("%2A", "*");
					cookie = cookie.replaceAll("%40", "@");
					cookie = cookie.replaceAll("%2D", "-");
					cookie = cookie.replaceAll("%2B", "+");
					cookie = cookie.replaceAll("%5F", "_");
					cookie = cookie.replaceAll("%2E", ".");
					cookie = cookie.replaceAll("%2F", "/");
				}
			}
		}
		// Null when the onLoad marker is absent or the quoted value is empty.
		return cookie;
	}

}
