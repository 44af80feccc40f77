/*
 * Sends one HTTP or HTTPS GET or POST request to a fixed URL and returns the status code, content
 * type and body as an HttpResponse. Callers first add URL-encoded form parameters and request
 * headers, then call doPost or doGet, which both go through send. Two static tables, shared by
 * every instance, carry cookies from one request to the next. PIN24H cookies are captured from
 * Set-Cookie response headers and keyed by domain, while intranet cookies are set explicitly and
 * keyed by host. Both are attached to each later request whose host matches. For HTTPS, send uses
 * the socket factory given to setSSLSocketFactory, or otherwise the one from RentaKeyManager.
 */
package es.gob.selbezo.dit.ov.renta.http;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpHandler {

	/**
	 * Chunk size used by fullRead: 32 * 1024 = 32768 bytes per read call.
	 */
	private static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Set-Cookie values are matched against these prefixes at their very start. The domain
	 * attribute is searched in a lowercased copy of the header, so "Domain=" also matches.
	 */
	private static final String COOKIE_PIN24H_START_H = "pin24H=";
	private static final String COOKIE_PIN24H_START_V = "pin24V=";
	private static final String COOKIE_DOMAIN_START = "domain=";

	/**
	 * Maps the domain attribute to a Cookie header fragment such as "pin24H=abc; pin24V=xyz". It
	 * is static, so cookies captured by one handler are sent by every other handler.
	 */
	private static Hashtable<String, String> COOKIES_PIN24H = 
			                          new Hashtable<String, String>();
	
	/**
	 * Maps the host of a handler's URL to the full cookie string given to setCookieIntranet. It is
	 * shared across all instances.
	 */
	private static Hashtable<String, String> COOKIES_INTRANET = 
            						new Hashtable<String, String>();
	

	private URL url;
	private Hashtable<String, String> postParams;
	/**
	 * Holds the order in which keys were first added, because Hashtable keeps none. Adding a key
	 * again updates its value but not its position.
	 */
	private ArrayList<String> postParamsOrder;
	private Hashtable<String, String> requestProperties;

	private SSLSocketFactory sslsf;

	public HttpHandler (String urlStr) throws MalformedURLException {
		url = new URL(urlStr);
		// The check "http" prefix accepts both http and https. Any other protocol is rejected
		// before the fields are set up.
		if (!url.getProtocol().startsWith("http")) {
			throw new MalformedURLException("La url no es http");
		}
		postParams = new Hashtable<String, String>();
		postParamsOrder = new ArrayList<String>();
		requestProperties = new Hashtable<String, String>();
	}

	/**
	 * Asocia una SSLSocketFactory propia.
	 * @param sslsf
	 */
	public void setSSLSocketFactory(SSLSocketFactory sslsf) {
		this.sslsf = sslsf;
	}

	/**
	 * Agrega un parametro de tipo POST.
	 * @param key
	 * @param value
	 * @return
	 */
	public String addPOSTParam(String key, String value) {
		// A null key throws here. A key that is blank after trimming is ignored and null is
		// returned. Otherwise the encoded value is stored and returned, so callers can reuse the
		// encoded form.
		String _key = key.trim();
		String _value = null;
		if (_key.length() > 0) {
			_value = Enviroment.urlEncode(value);
			postParams.put(_key, _value);
			if (!postParamsOrder.contains(_key)) {
				postParamsOrder.add(_key);
			}
		}
		return _value;
	}

	/**
	 * Devuelve la cadena formada por los parametros en formato POST.
	 * @return
	 */
	private String getPostParamsString() {
		// Joins the pairs in insertion order, for example "a=1&b=2". With no parameters the result
		// is an empty string. Values were encoded when added, but keys are used as given.
		String params = "";
		for (String key : postParamsOrder) {
			if (!params.isEmpty()) {
				params += "&";
			}
			params += key + "=" + postParams.get(key); 
		}


		return params;
	}

	/**
	 * Agrega una propiedad a la request.
	 * @param key
	 * @param value
	 */
	public void addRequestProperty(String key, String value) {
		// Null or blank keys and values are silently ignored. Both are trimmed before they are
		// stored.
		if (key != null && value != null) {
			String _key = key.trim();
			String _value = value.trim();
			if (_key.length() > 0 && _value.length() > 0) {
				requestProperties.put(_key, _value);
			}
		}
	}

	public HttpResponse doPost () throws IOException {
		// A null body makes send build the body from the form parameters.
		return send("POST", null);
	}

	public HttpResponse doPost (byte[] datos) throws IOException {
		return send("POST", datos);
	}

	public HttpResponse doGet () throws IOException {
		return send("GET", null);
	}

	private HttpResponse send (String method, byte[] datos) throws IOException {
		HttpURLConnection httpConnection = null;
		URLConnection connection = url.openConnection();
		if (method.equals("POST")) {
			connection.setDoOutput(true);
			// This default is set before the custom properties, so a Content-Type added with
			// addRequestProperty overrides it.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}

		Enumeration<String> properties = requestProperties.keys();
		String prop;
		while (properties.hasMoreElements()) {
			prop = properties.nextElement();
			connection.setRequestProperty(prop, requestProperties.get(prop));
		}
		
		connection.setDoInput(true);
		connection.setUseCaches (false);
		connection.setAllowUserInteraction(true);
		// This is set after the custom properties, so it replaces any custom "connection" value.
		connection.setRequestProperty("connection", "close");
		// The order matters. putCookiePIN24H sets the Cookie header and putCookieIntranet appends
		// to it; the other way round, the PIN24H cookie would overwrite the intranet one.
		putCookiePIN24H(connection);
		putCookieIntranet(connection);

		int responseCode;
		String contentType;
		byte[] content = null;
		
		if (connection instanceof HttpURLConnection) {
			httpConnection = (HttpURLConnection)connection;
			httpConnection.setRequestMethod (method);

			if (connection instanceof HttpsURLConnection) {
				SSLSocketFactory mySslsf = null;
				// An explicit factory takes precedence. If neither one exists, the connection
				// keeps its default factory.
				if (sslsf == null) {
					mySslsf = RentaKeyManager.getInstance().getSocketFactory();
				}
				else {
					mySslsf = sslsf;
				}
				if (mySslsf != null) {
					((HttpsURLConnection)connection).setSSLSocketFactory(mySslsf);
				}
			}

			if (method.equals("POST")) {
				// Getting the output stream opens the connection for POST. GET needs the explicit
				// connect in the else branch.
				OutputStream out = connection.getOutputStream();
				if (datos == null) {
					out.write(this.getPostParamsString().getBytes());
				}
				else {
					out.write(datos);
				}
				out.flush();
				out.close();
			}
			else {
				connection.connect();
			}
			responseCode = httpConnection.getResponseCode();
			contentType = httpConnection.getContentType();
			// Cookies are captured from the response headers whatever the status code is.
			processCookiePIN24H(httpConnection);

			InputStream in = null;
			// getInputStream throws for error statuses, so the error stream is read instead. That
			// stream can be null when there is no body, which leads to the IOException below.
			try {
				in = connection.getInputStream();
			} catch (Exception e) {
				in = httpConnection.getErrorStream();
			}

			if (in != null) {
				content = fullRead(in);
				in.close();
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
			else {
				throw new IOException ("Contenido de " + url + " nulo (????)");
			}
		} 
		else {
			throw new MalformedURLException("La url no es http");
		}
		return new HttpResponse (responseCode, contentType, content);
	}

	
	/**
	 * Vuelca el contenido del InputStream a un array de byte.
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private byte[] fullRead(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte buffer[] = new byte[BUFFER_SIZE];
		// Starting at 1 enters the loop. Reading stops when read returns -1, and zero-length reads
		// write nothing.
		int leidos = 1;
		while (leidos >= 0) {
			leidos = in.read(buffer);
			if (leidos > 0) {
				bout.write(buffer, 0, leidos);
			}
		}
		bout.close();
		return bout.toByteArray();
	}


	/**
	 * Procesa las cookies de respuesta, y almacena las cookies PIN24H si la hubiera.
	 * @param con
	 */
	private void processCookiePIN24H(URLConnection con){
		// Only cookies starting with pin24H= or pin24V= that contain a domain attribute are used.
		// For example, "pin24H=abc; Domain=d1; Path=/" yields cookie "pin24H=abc" and domain "d1".
		// The cookie is taken only if a ';' follows it. A domain is taken only if a ';' follows
		// its value.
		int start, end;
		Map<String,List<String>> headers = con.getHeaderFields();
		List<String> cookies = headers.get("Set-Cookie");
		if (cookies != null) {
			String cookiePin24V = null;
			String cookiePin24H = null;
			String domain = null;
			for (int i=0; i<cookies.size(); i++) {
				if (cookies.get(i).startsWith(COOKIE_PIN24H_START_V) || 
					cookies.get(i).startsWith(COOKIE_PIN24H_START_H)) {
					if (cookies.get(i).toLowerCase().indexOf(COOKIE_DOMAIN_START) >= 0) {
						start = 0;
						end = cookies.get(i).indexOf(";", start);
						if (end > start) {
							String cookie = cookies.get(i).substring(start, end);
							start = cookies.get(i).toLowerCase().indexOf(COOKIE_DOMAIN_START) + COOKIE_DOMAIN_START.length();
							end = cookies.get(i).indexOf(";", start);
							if (cookies.get(i).startsWith(COOKIE_PIN24H_START_V)) {
								cookiePin24V = cookie;
							}
							else {
								cookiePin24H = cookie;
							}
							if (end > start) {
								domain = cookies.get(i).substring(start, end);
							}
						}
					} 
				} 
			}
			// An entry is stored only when a pin24H cookie and a domain were found. The domain
			// comes from the last matching header that had one. pin24V is appended when present,
			// and the entry replaces any earlier one for that domain.
			if (cookiePin24H != null && domain != null) {
				String cookie = cookiePin24H;
				if (cookiePin24V != null) {
					cookie += "; " + cookiePin24V;
				}
				COOKIES_PIN24H.put(domain, cookie);
			} 
		} 
	}
	
	/**
	 * Establece una cookie de intranet para futuras conexiones.
	 * @param cookie
	 */
	public void setCookieIntranet(String cookie) {
		if (cookie != null) {
			// The cookie is keyed by this handler's host, and null removes it. It applies to later
			// requests from any handler to the same host.
			COOKIES_INTRANET.put(url.getHost(), cookie);
		}
		else {
			COOKIES_INTRANET.remove(url.getHost());
		}
	}

	/**
	 * Agrega las cookies de Intranet si la hubiera.
	 * @param connection
	 */
	private void putCookieIntranet(URLConnection connection) {
		String cookie = getCookieIntranet(connection.getURL().getHost());
		if (cookie != null) {
			// Agregamos la cookie a la propiedad, tras la de PIN24H si la hubiera
			String previa = connection.getRequestProperty("Cookie");
			// The cookie is appended after any Cookie header already set, giving for example
			// "pin24H=abc; MOTIVO=x".
			connection.setRequestProperty("Cookie", previa == null ? cookie : previa + "; " + cookie);
		}
	}

	/**
	 * Devuelve la cookie de intranet para el host pasado como parametro si la hubiera.
	 * @param host
	 * @return
	 */
	private String getCookieIntranet(String host) {
		if (COOKIES_INTRANET.containsKey(host)) {
			return COOKIES_INTRANET.get(host);
		}
		else {
			return null;
		}
	}

	/**
	 * Agrega las cookies de PIN24H si la hubiera.
	 * @param connection
	 */
	private void putCookiePIN24H(URLConnection connection) {
		Enumeration<String> domains = COOKIES_PIN24H.keys();
		String domain;
		while (domains.hasMoreElements()) {
			domain = domains.nextElement();
			// Si el host coincide
			if (url.getHost().indexOf(domain) >= 0) {
				// Agregamos la cookie a la propiedad
				connection.setRequestProperty("Cookie", COOKIES_PIN24H.get(domain));
			}
		}
	}

	/**
	 * Devuelve la cookie de PIN24H para el host pasado como parametro si la hubiera.
	 * @param host
	 * @return
	 */
	private String getCookiePIN24H(String host) {
		// This uses the same substring match as putCookiePIN24H, and again the last match
		// enumerated is returned. Its only caller is toString.
		Enumeration<String> domains = COOKIES_PIN24H.keys();
		String cookie = null;
		String domain;
		while (domains.hasMoreElements()) {
			domain = domains.nextElement();
			// Si el host coincide
			if (host.indexOf(domain) >= 0) {
				cookie = COOKIES_PIN24H.get(domain);	
			}
		}
		return cookie;
	}


	@Override
	public String toString() {
		// Lists the URL, then each encoded parameter on its own line, then any cookies stored for
		// this host, and ends with a blank line.
		String text = url.toString() + "\n";
		for (String key : postParamsOrder) {
			text += key + "=" + postParams.get(key) + "\n";
		}
		String cookieIntranet = getCookieIntranet(url.getHost());
		if (cookieIntranet != null) {
			text += "Cookie Intranet: " + cookieIntranet + "\n";
		}
		String cookiePIN24H = getCookiePIN24H(url.getHost());
		if (cookiePIN24H != null) {
			text += "Cookie PIN24H: " + cookiePIN24H + "\n";
		}
		text += "\n";
		return text;
	}

}
