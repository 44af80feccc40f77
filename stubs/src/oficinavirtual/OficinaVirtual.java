package oficinavirtual;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * SUSTITUTO de la Oficina Virtual de la Agencia, para pruebas en este equipo (localhost).
 * <p>No es el servidor real: hace su parte con lo que env&iacute;a el cliente. Autentica con
 * Cl@ve PIN (usuarios de stubs/usuarios.txt), con certificado TLS de cliente (stubs/certs) y en la
 * intranet; comprueba y registra las presentaciones (firmas CMS y Cl@ve PIN, referencias, NRC,
 * NIF y cuenta bancaria) y responde en el formato de PTHttpResponse; sirve el PDF del justificante
 * y los borradores. Todo se guarda en memoria.</p>
 * <p>Uso: <code>java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED oficinavirtual.OficinaVirtual
 * [puertoHttp [puertoHttps [dirStubs]]]</code> (por defecto 8080, 8443, stubs).</p>
 */
public class OficinaVirtual {

	private static final String CLAVE_ALMACEN = "renta2014";
	private static final String LETRAS_NIF = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final Pattern NIF_CERT = Pattern.compile("NIF[ :]+([0-9A-Z]{9})");
	private static final Pattern CABECERA = Pattern.compile("<T(100|714)0(\\d{4})0A0000>");

	private final Map<String, String[]> usuarios = new LinkedHashMap<String, String[]>();
	private final Map<String, String> sesionesPIN = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> sesionesIntranet = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String> registradas = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, String[]> acuses = Collections.synchronizedMap(new HashMap<String, String[]>());
	private final SecureRandom random = new SecureRandom();
	private KeyStore confianza;
	private HttpServer http;
	private HttpsServer https;
	private int numRegistro = 0;

	public static void main(String[] args) throws Exception {
		OficinaVirtual ov = new OficinaVirtual(args.length > 2 ? new File(args[2]) : new File("stubs"));
		ov.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
		System.out.println("Oficina Virtual (sustituto) en http://localhost:" + ov.http.getAddress().getPort()
				+ " y https://localhost:" + ov.https.getAddress().getPort());
	}

	/**
	 * Carga los usuarios y los certificados.
	 * @param dir Directorio stubs, con usuarios.txt y certs/.
	 */
	public OficinaVirtual(File dir) throws Exception {
		for (String linea : Files.readAllLines(new File(dir, "usuarios.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!linea.startsWith("#") && linea.trim().length() > 0) {
				String[] u = linea.split(";");
				usuarios.put(u[0], u);
			}
		}
		confianza = almacen(new File(dir, "certs/confianza.p12"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen(new File(dir, "certs/servidor.p12")), CLAVE_ALMACEN.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(confianza);
		final SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		http = HttpServer.create();
		https = HttpsServer.create();
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				params.setWantClientAuth(true);
			}
		});
	}

	/**
	 * Arranca el servidor.
	 * @param puertoHttp Puerto HTTP (0, uno libre).
	 * @param puertoHttps Puerto HTTPS (0, uno libre).
	 */
	public void start(int puertoHttp, int puertoHttps) throws IOException {
		InetAddress local = InetAddress.getLoopbackAddress();
		http.bind(new InetSocketAddress(local, puertoHttp), 0);
		https.bind(new InetSocketAddress(local, puertoHttps), 0);
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", exchange -> {
				try {
					atender(exchange);
				}
				catch (Exception e) {
					e.printStackTrace();
					responder(exchange, 500, "text/plain", String.valueOf(e));
				}
			});
			server.start();
		}
	}

	public int getPuertoHttp() {
		return http.getAddress().getPort();
	}

	public int getPuertoHttps() {
		return https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void atender(HttpExchange ex) throws Exception {
		String ruta = ex.getRequestURI().getPath();
		Map<String, String> p = parametros(ex);
		if (ruta.equals("/clavepin")) {
			loginPIN(ex, p);
		}
		else if (ruta.equals("/intranet/login")) {
			loginIntranet(ex, p);
		}
		else if (ruta.endsWith("/certinfo")) {
			String nif = identidad(ex);
			if (nif == null) {
				respuesta(ex, "ERROR", "Sin certificado de cliente ni sesi\u00f3n Cl@ve PIN");
			}
			else {
				responder(ex, 200, "text/plain; charset=UTF-8", nif + "|" + nombre(nif));
			}
		}
		else if (ruta.endsWith("/presentacion")) {
			presentar(ex, p, ruta);
		}
		else if (ruta.endsWith("/borrador")) {
			borrador(ex, p);
		}
		else if (ruta.equals("/acuse") && acuses.containsKey(p.get("csv"))) {
			ex.getResponseHeaders().set("Content-Type", "application/pdf");
			byte[] pdf = pdf(acuses.get(p.get("csv")));
			ex.sendResponseHeaders(200, pdf.length);
			ex.getResponseBody().write(pdf);
			ex.close();
		}
		else {
			responder(ex, 404, "text/plain", "No existe " + ruta);
		}
	}

	/** Cl@ve PIN: NIF, resumen SHA-512 de la clave y PIN; abre la sesi&oacute;n con la cookie pin24H. */
	private void loginPIN(HttpExchange ex, Map<String, String> p) throws Exception {
		String[] u = usuarios.get(p.get("NIF"));
		if (u == null || !hex(MessageDigest.getInstance("SHA-512").digest(u[2].getBytes())).equals(p.get("CLV"))
				|| !u[3].equalsIgnoreCase(p.get("PIN"))) {
			respuesta(ex, "ERROR", "NIF, clave o PIN incorrectos");
			return;
		}
		String sesion = token();
		sesionesPIN.put(sesion, u[0]);
		// El cliente lee la cabecera con el nombre exacto Set-Cookie, y Headers lo cambiaria a Set-cookie:
		// se guarda en su mapa interno (requiere --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED)
		Field mapa = Headers.class.getDeclaredField("map");
		mapa.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, List<String>> cabeceras = (Map<String, List<String>>) mapa.get(ex.getResponseHeaders());
		cabeceras.put("Set-Cookie", Collections.singletonList("pin24H=" + sesion + "; domain=localhost; path=/"));
		respuesta(ex, "OK");
	}

	/** Intranet: con certificado de cliente, abre una sesi&oacute;n para el motivo indicado. */
	private void loginIntranet(HttpExchange ex, Map<String, String> p) throws Exception {
		String nif = nifCertificado(ex);
		String motivo = p.get("motiv");
		if (nif == null || motivo == null || motivo.trim().isEmpty()) {
			responder(ex, 403, "text/html", "<html><body>Acceso denegado: falta el certificado o el motivo</body></html>");
			return;
		}
		String sesion = token();
		sesionesIntranet.put(sesion, nif);
		responder(ex, 200, "text/html; charset=UTF-8",
				"<html><body onLoad=\"cargarCookie('" + sesion + "')\">Sesi\u00f3n de " + nif + "</body></html>");
	}

	private void presentar(HttpExchange ex, Map<String, String> p, String ruta) throws Exception {
		String f01 = p.getOrDefault("F01", "");
		Matcher cab = CABECERA.matcher(f01);
		String mod = cab.find() ? cab.group(1) : null;
		if (mod == null) {
			respuesta(ex, "ERROR", "El fichero F01 no es una declaraci\u00f3n de los modelos 100 o 714");
			return;
		}
		String ejer = cab.group(2);
		String nif = dato(f01, mod, "01", 10, 9).trim();
		String nifC = mod.equals("100") ? dato(f01, mod, "01", 943, 9).trim() : "";
		if (!nifValido(nif)) {
			respuesta(ex, "ERROR", "El NIF del declarante (" + nif + ") no es v\u00e1lido");
			return;
		}
		if (!nifC.isEmpty() && !nifValido(nifC)) {
			respuesta(ex, "ERROR", "El NIF del c\u00f3nyuge (" + nifC + ") no es v\u00e1lido");
			return;
		}
		String error = comprobarIdentidad(ex, p, ruta, f01, nif, nifC);
		if (error != null) {
			respuesta(ex, "ERROR", error);
			return;
		}
		if ("I".equals(p.get("TIA")) && !p.getOrDefault("NRC", "").matches("[0-9A-Z]{22}")) {
			respuesta(ex, "ERROR", "Falta el NRC del ingreso o no es v\u00e1lido");
			return;
		}
		String clave = mod + ejer + nif;
		if (registradas.containsKey(clave)) {
			responder(ex, 200, "text/html; charset=UTF-8", registradas.get(clave).replace("\"OK\"", "\"PRESENTADA\""));
			return;
		}
		String cuenta = mod.equals("714") ? dato(f01, mod, "11", 102, 24) : dato(f01, mod, ejer.equals("2013") ? "23" : "26", 82, 24);
		boolean cuentaErronea = !cuenta.trim().isEmpty() && !ibanValido(cuenta.trim());
		if (cuentaErronea && !p.getOrDefault("LEV", "").startsWith("1")) {
			respuesta(ex, "LEVES", "La cuenta " + cuenta.trim() + " no es v\u00e1lida (d\u00edgitos de control)");
			return;
		}
		String csv = hex(MessageDigest.getInstance("SHA-256").digest(f01.getBytes(StandardCharsets.ISO_8859_1))).substring(0, 16);
		Date ahora = new Date();
		String[] vars = { "RES", "OK", "CSV", csv, "MOD", mod, "EJF", ejer, "NDC", nif, "A11", dato(f01, mod, "01", 19, 45).trim(),
				"TIA", p.getOrDefault("TIA", ""), "ICO", p.getOrDefault("ICO", ""), "CLL", "L" + mod + ejer + csv.substring(0, 6),
				"CER", ex instanceof HttpsExchange ? "S" : "N", "RFD", p.getOrDefault("RFD", ""), "IDI", p.getOrDefault("IDI", ""),
				"MSG", cuentaErronea ? ("D".equals(p.get("TIA")) ? "B" : "A") : "", "CYM", mod.equals("714") ? "" : null, "FEC", new SimpleDateFormat("dd/MM/yyyy").format(ahora),
				"HOR", new SimpleDateFormat("HH:mm:ss").format(ahora), "REG", String.valueOf(++numRegistro),
				"CEL", "", "JUS", "", "NIU", "", "ICE", "0", "ICS", "0", "ICD", "0", "ICC", "0" };
		acuses.put(csv, new String[] { csv, nif, mod, ejer });
		String pagina = pagina(vars);
		registradas.put(clave, pagina);
		String enlace = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/acuse?csv=" + csv;
		responder(ex, 200, "text/html; charset=UTF-8", pagina.replace("</body>", "<script>window.location.replace('" + enlace + "')</script></body>"));
	}

	/**
	 * Comprueba la identidad de quien presenta seg&uacute;n la ruta y los par&aacute;metros.
	 * @return Error, o <code>null</code> si es v&aacute;lida.
	 */
	private String comprobarIdentidad(HttpExchange ex, Map<String, String> p, String ruta, String f01, String nif, String nifC) throws Exception {
		if (ruta.startsWith("/intranet/")) {
			String cookie = cookie(ex, "idSesionDomino");
			return cookie != null && sesionesIntranet.containsKey(cookie) && cookie(ex, "MOTIVO") != null ? null : "Sin sesi\u00f3n de intranet";
		}
		String fd1 = p.getOrDefault("FD1", "");
		if (fd1.equals("FirmaBasica")) {
			String autenticado = identidad(ex);
			return autenticado != null && autenticado.equals(p.get("FIRNIF")) ? null : "La firma b\u00e1sica no es de quien se ha autenticado";
		}
		if (p.getOrDefault("HID", "").endsWith("0A")) {
			if (!referenciaValida(nif, p.get("RFD"))) {
				return "El n\u00famero de referencia del declarante no es correcto";
			}
			return nifC.isEmpty() || referenciaValida(nifC, p.get("RFC")) ? null : "El n\u00famero de referencia del c\u00f3nyuge no es correcto";
		}
		byte[] txt = Base64.getDecoder().decode(p.getOrDefault("TXT", ""));
		if (!new String(txt, StandardCharsets.ISO_8859_1).equals(f01)) {
			return "El texto firmado no es la declaraci\u00f3n";
		}
		boolean pin = !(ex instanceof HttpsExchange);
		if (pin && !nif.equals(sesionesPIN.get(cookie(ex, "pin24H")))) {
			return "Sin sesi\u00f3n Cl@ve PIN del declarante";
		}
		if (!nif.equals(firmante(fd1, txt, pin ? nif : null))) {
			return "La firma del declarante no es v\u00e1lida";
		}
		if (!nifC.isEmpty() && !nifC.equals(firmante(p.getOrDefault("FD2", ""), txt, pin ? nifC : null))) {
			return "Falta la firma del c\u00f3nyuge o no es v\u00e1lida";
		}
		return null;
	}

	/**
	 * Verifica una firma y devuelve el NIF del firmante.
	 * @param nifPIN Con Cl@ve PIN, el NIF cuya clave y PIN firman; <code>null</code> si es CMS.
	 */
	private String firmante(String firma, byte[] txt, String nifPIN) {
		try {
			if (nifPIN != null) {
				String[] u = usuarios.get(nifPIN);
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec((hex(MessageDigest.getInstance("SHA-512").digest(u[2].getBytes())) + u[3].toUpperCase())
						.getBytes(StandardCharsets.ISO_8859_1), "HmacSHA256"));
				return Base64.getEncoder().encodeToString(mac.doFinal(txt)).equals(firma) ? nifPIN : null;
			}
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(txt), Base64.getDecoder().decode(firma));
			SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
					(X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next());
			if (confianza.getCertificateAlias(cert) == null || !si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
				return null;
			}
			return nifDe(cert);
		}
		catch (Exception e) {
			return null;
		}
	}

	private void borrador(HttpExchange ex, Map<String, String> p) throws Exception {
		String nif = p.getOrDefault("NIF", "");
		String ref = p.getOrDefault("REF", "");
		String error = null;
		if (!usuarios.containsKey(nif)) {
			error = "El NIF " + nif + " no tiene borrador";
		}
		else if (!ref.isEmpty() ? !referenciaValida(nif, ref) : !nif.equals(identidad(ex))) {
			error = ref.isEmpty() ? "La identificaci\u00f3n no es la del contribuyente" : "El n\u00famero de referencia no es correcto";
		}
		if (error != null) {
			respuesta(ex, "ERROR", error);
			return;
		}
		boolean dfp = "S".equals(p.get("DFP"));
		responder(ex, 200, "text/plain; charset=ISO-8859-1", (dfp ? "DATOS FISCALES" : "BORRADOR") + " 2014\r\nNIF: " + nif
				+ "\r\nApellidos y nombre: " + nombre(nif) + "\r\n");
	}

	/** NIF del certificado TLS de cliente o, si no hay, de la sesi&oacute;n Cl@ve PIN. */
	private String identidad(HttpExchange ex) throws Exception {
		String nif = nifCertificado(ex);
		return nif != null ? nif : sesionesPIN.get(cookie(ex, "pin24H"));
	}

	private String nifCertificado(HttpExchange ex) {
		if (ex instanceof HttpsExchange) {
			try {
				return nifDe((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0]);
			}
			catch (SSLPeerUnverifiedException e) {
				return null;
			}
		}
		return null;
	}

	private static String nifDe(X509Certificate cert) {
		Matcher m = NIF_CERT.matcher(cert.getSubjectX500Principal().getName());
		return m.find() ? m.group(1) : null;
	}

	private String nombre(String nif) {
		return usuarios.containsKey(nif) ? usuarios.get(nif)[1] : nif;
	}

	private boolean referenciaValida(String nif, String ref) {
		return usuarios.containsKey(nif) && usuarios.get(nif)[4].equalsIgnoreCase(ref == null ? "" : ref.trim());
	}

	static boolean nifValido(String nif) {
		if (!nif.matches("[0-9XYZ][0-9]{7}[A-Z]")) {
			return false;
		}
		int num = Integer.parseInt("XYZ".indexOf(nif.charAt(0)) >= 0 ? "XYZ".indexOf(nif.charAt(0)) + nif.substring(1, 8) : nif.substring(0, 8));
		return LETRAS_NIF.charAt(num % 23) == nif.charAt(8);
	}

	static boolean ibanValido(String iban) {
		if (!iban.matches("[A-Z]{2}[0-9]{2}[0-9A-Z]{11,30}")) {
			return false;
		}
		StringBuilder num = new StringBuilder();
		for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
			num.append(Character.getNumericValue(c));
		}
		return new BigInteger(num.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
	}

	/** Dato de una p&aacute;gina, con las posiciones desde 1 en el &lt; de su etiqueta; vac&iacute;o si no est&aacute;. */
	private static String dato(String f01, String mod, String pagina, int pos, int len) {
		int ini = f01.indexOf("<T" + mod + pagina + ">");
		return ini < 0 || ini + pos - 1 + len > f01.length() ? "" : f01.substring(ini + pos - 1, ini + pos - 1 + len);
	}

	private static String cookie(HttpExchange ex, String nombre) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] nv = c.trim().split("=", 2);
				if (nv[0].equals(nombre) && nv.length > 1) {
					return nv[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> parametros(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String datos = (query == null ? "" : query + "&") + body.toString(StandardCharsets.ISO_8859_1);
		Map<String, String> p = new HashMap<String, String>();
		for (String par : datos.split("&")) {
			String[] nv = par.split("=", 2);
			if (nv.length == 2) {
				p.put(nv[0], URLDecoder.decode(nv[1], StandardCharsets.ISO_8859_1));
			}
		}
		return p;
	}

	/** P&aacute;gina de respuesta: el resultado y los errores o variables (sin las opcionales nulas), como los lee PTHttpResponse. */
	private static String pagina(String... vars) {
		StringBuilder sb = new StringBuilder("<html><body>\n");
		for (int i = 0; i < vars.length; i += 2) {
			if (vars[i + 1] != null) {
				sb.append("<input type=\"hidden\" name=\"").append(vars[i]).append("\" value=\"")
						.append(vars[i + 1].replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>\n");
			}
		}
		return sb.append("</body></html>").toString();
	}

	private static void respuesta(HttpExchange ex, String resultado, String... errores) throws IOException {
		String[] vars = new String[2 + errores.length * 2];
		vars[0] = "RES";
		vars[1] = resultado;
		for (int i = 0; i < errores.length; i++) {
			vars[2 + i * 2] = "ERR";
			vars[3 + i * 2] = errores[i];
		}
		responder(ex, 200, "text/html; charset=UTF-8", pagina(vars));
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
		byte[] datos = texto.getBytes(tipo.contains("ISO-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, datos.length);
		OutputStream out = ex.getResponseBody();
		out.write(datos);
		ex.close();
	}

	/** PDF m&iacute;nimo del justificante, con el CSV, el NIF y el modelo. */
	private static byte[] pdf(String[] acuse) {
		String texto = "BT /F1 14 Tf 50 780 Td (Justificante de presentacion - Modelo " + acuse[2] + " ejercicio " + acuse[3]
				+ ") Tj 0 -24 Td (NIF: " + acuse[1] + ") Tj 0 -24 Td (CSV: " + acuse[0] + ") Tj ET";
		String[] objetos = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objetos.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
		}
		int inicioXref = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static KeyStore almacen(File fichero) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(fichero)) {
			ks.load(in, CLAVE_ALMACEN.toCharArray());
		}
		return ks;
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] datos) {
		StringBuilder sb = new StringBuilder();
		for (byte b : datos) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
