package es.gob.selbezo.dit.ov.renta.signature;

import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.afirma.core.AOException;
import es.gob.afirma.signers.cades.AOCAdESSigner;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gestor de los certificados del usuario.
 * <p>Los certificados est&aacute;n en el almac&eacute;n PKCS#12 que nombra el fichero de entorno
 * (propiedades <code>almacen</code> y <code>almacen.clave</code>). Firma las declaraciones
 * (CMS/CAdES expl&iacute;cita de &#64;firma) y autentica las conexiones TLS con el certificado
 * elegido.</p>
 */
public class RentaKeyManager {

	/** NIF en el sujeto del certificado ("... - NIF 12345678Z"). */
	private static final Pattern NIF = Pattern.compile("NIF[ :]+([0-9A-Z]{9})"); //$NON-NLS-1$

	private static RentaKeyManager instance;

	private String aliasSSL;
	private String defaultAlias;
	private String defaultCertInfo;

	private RentaKeyManager() {
		// Instancia unica
	}

	public static synchronized RentaKeyManager getInstance() {
		if (instance == null) {
			instance = new RentaKeyManager();
		}
		return instance;
	}

	/**
	 * Establece el certificado con el que se autentican las conexiones TLS.
	 * @param alias Alias del certificado. */
	public void setAliasSSL(String alias) {
		aliasSSL = alias;
	}

	/**
	 * Devuelve la factor&iacute;a de conexiones TLS que se autentican con el certificado
	 * establecido; la confianza es la de la JVM.
	 * @return Factor&iacute;a de conexiones, o <code>null</code> si no se ha elegido certificado.
	 * @throws IOException Si no se puede usar el certificado. */
	public SSLSocketFactory getSocketFactory() throws IOException {
		if (aliasSSL == null) {
			return null;
		}
		try {
			KeyStore ks = getKeyStore();
			char[] clave = getClave();
			KeyStore soloAlias = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			soloAlias.load(null, null);
			soloAlias.setKeyEntry(aliasSSL, ks.getKey(aliasSSL, clave), clave, ks.getCertificateChain(aliasSSL));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(soloAlias, clave);
			SSLContext ctx = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx.getSocketFactory();
		}
		catch (GeneralSecurityException e) {
			throw new IOException("No se puede usar el certificado " + aliasSSL, e); //$NON-NLS-1$
		}
	}

	/**
	 * Recuerda el certificado usado con &eacute;xito para ofrecerlo de nuevo.
	 * @param alias Alias del certificado.
	 * @param info Descripci&oacute;n del certificado. */
	public void setDefaultCert(String alias, String info) {
		defaultAlias = alias;
		defaultCertInfo = info;
	}

	public String getDefaultAlias() {
		return defaultAlias;
	}

	public String getDefaultCertInfo() {
		return defaultCertInfo;
	}

	/**
	 * Lista los certificados del almac&eacute;n.
	 * @return Un elemento por certificado: alias, NIF del titular y descripci&oacute;n.
	 * @throws IOException Si no se puede abrir el almac&eacute;n. */
	public List<String[]> getCertificados() throws IOException {
		List<String[]> certs = new ArrayList<String[]>();
		try {
			KeyStore ks = getKeyStore();
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
					certs.add(new String[] { alias, getNif(cert), getDescripcion(cert) });
				}
			}
		}
		catch (GeneralSecurityException e) {
			throw new IOException("No se puede leer el almacen de certificados", e); //$NON-NLS-1$
		}
		return certs;
	}

	/**
	 * Firma los datos con el certificado indicado (CMS expl&iacute;cita, SHA256withRSA).
	 * @param parent Componente padre para los di&aacute;logos.
	 * @param datos Datos que se firman.
	 * @param alias Alias del certificado.
	 * @return Firma, con el NIF del certificado firmante.
	 * @throws IOException Si no se puede abrir el almac&eacute;n.
	 * @throws GeneralSecurityException Si no se puede obtener la clave.
	 * @throws AOException Si falla la firma. */
	public RentaSignature sign(Component parent, byte[] datos, String alias)
			throws IOException, GeneralSecurityException, AOException {
		KeyStore ks = getKeyStore();
		KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(getClave()));
		Properties extraParams = new Properties();
		extraParams.setProperty("mode", "explicit"); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] firma = new AOCAdESSigner().sign(datos, "SHA256withRSA", entry.getPrivateKey(), entry.getCertificateChain(), extraParams); //$NON-NLS-1$
		Base64.Encoder b64 = Base64.getEncoder();
		return new RentaSignature(getNif((X509Certificate) entry.getCertificate()), b64.encodeToString(firma), b64.encodeToString(datos));
	}

	private String getNif(X509Certificate cert) {
		Matcher m = NIF.matcher(cert.getSubjectX500Principal().getName());
		return m.find() ? m.group(1) : null;
	}

	private String getDescripcion(X509Certificate cert) {
		String dn = cert.getSubjectX500Principal().getName();
		int ini = dn.indexOf("CN="); //$NON-NLS-1$
		if (ini < 0) {
			return dn;
		}
		int fin = dn.indexOf(',', ini);
		return dn.substring(ini + 3, fin < 0 ? dn.length() : fin);
	}

	private char[] getClave() throws IOException {
		return getPropiedad("almacen.clave").toCharArray(); //$NON-NLS-1$
	}

	private static String getPropiedad(String key) throws IOException {
		try {
			return Enviroment.getInstance().getPropiedad(key);
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private KeyStore getKeyStore() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		InputStream in = new FileInputStream(getPropiedad("almacen")); //$NON-NLS-1$
		try {
			ks.load(in, getClave());
		}
		finally {
			in.close();
		}
		return ks;
	}
}
