/*
 * Checks how PTHttpResponse reads an HTML reply built in memory, with no server. The status comes
 * from hidden input fields; the tests also cover the CSV, variables with HTML entities decoded,
 * the redirect link taken verbatim, and the errors. A further test covers how HttpResponse chooses
 * the character set for text.
 */
package es.gob.selbezo.dit.ov.renta.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Interpretaci&oacute;n de cada tipo de respuesta de la Oficina Virtual.
 */
public class PTHttpResponseTest {

	/**
	 * vars alternates names and values. Each pair becomes one hidden input, so an odd count runs
	 * past the array's end. The script's redirect URL is what getLinkToken returns.
	 */
	private static PTHttpResponse respuesta(String tipo, String... vars) {
		StringBuilder sb = new StringBuilder("<html><body>");
		for (int i = 0; i < vars.length; i += 2) {
			sb.append("<input type=\"hidden\" name=\"").append(vars[i]).append("\" value=\"").append(vars[i + 1]).append("\"/>\n");
		}
		sb.append("<script>window.location.replace('https://h/acuse?csv=1&amp;x')</script></body></html>");
		return new PTHttpResponse(new HttpResponse(200, tipo, sb.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void presentadaTraeCsvVariablesYEnlace() {
		// The A11 value carries entities and a non-ASCII letter. getVariable returns it decoded,
		// while the link keeps "&amp;" as written.
		PTHttpResponse r = respuesta("text/html; charset=UTF-8", "RES", "OK", "CSV", "ABC", "A11", "MU\u00d1OZ &amp; &quot;CIA&quot;");
		assertTrue(r.isOK());
		assertFalse(r.isYaPresentada() || r.isError() || r.isErrorLeve() || r.isCICSError());
		assertEquals("ABC", r.getCSV());
		assertEquals("MU\u00d1OZ & \"CIA\"", r.getVariable("A11"));
		assertNull(r.getVariable("TIA"));
		assertEquals("https://h/acuse?csv=1&amp;x", r.getLinkToken());
		// "PRESENTADA" in RES also counts as OK. A reply with no content has no link.
		assertTrue(respuesta("text/html", "RES", "PRESENTADA").isOK());
		assertNull(new PTHttpResponse(new HttpResponse(200, null, null)).getLinkToken());
	}

	@Test
	public void erroresGravesLevesYDelServidor() {
		// ERR may repeat. getError returns the first one, and getErrores returns all of them in
		// page order.
		PTHttpResponse graves = respuesta("text/html", "RES", "ERROR", "ERR", "uno", "ERR", "dos");
		assertTrue(graves.isError() && !graves.isOK() && !graves.isErrorLeve());
		assertEquals("uno", graves.getError());
		assertArrayEquals(new String[] { "uno", "dos" }, graves.getErrores());
		PTHttpResponse leves = respuesta("text/html", "RES", "LEVES", "ERR", "cuenta");
		assertTrue(leves.isErrorLeve() && !leves.isError());
		// The CICS variable marks a server failure. With no ERR inputs, getErrores gives an empty
		// array rather than null.
		PTHttpResponse cics = new AuthPIN24HResponse(respuesta("text/html", "CICS", "ABEND"));
		assertTrue(cics.isCICSError());
		assertEquals("ABEND", cics.getCICSError());
		assertEquals(0, cics.getErrores().length);
	}

	@Test
	public void elTextoSeLeeEnElJuegoDeCaracteresIndicado() {
		// Without a charset, the bytes are read as ISO-8859-1. An unknown charset name, "nada",
		// falls back to the same decoding instead of failing.
		byte[] latin = "\u00d1".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals("\u00d1", new HttpResponse(200, "text/plain", latin).getContentAsText());
		assertEquals("\u00d1", new HttpResponse(200, "text/plain; charset=UTF-8", "\u00d1".getBytes(StandardCharsets.UTF_8)).getContentAsText());
		assertEquals("\u00d1", new HttpResponse(200, "text/plain; charset=nada", latin).getContentAsText());
	}
}
