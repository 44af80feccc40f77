/*
 * Sends sample declarations to the local OficinaVirtual server through RentaSender, by reference
 * number, certificate, Cl@ve PIN and intranet. Both accepted replies and rejections are checked,
 * and rejections surface as RentaException. The rechazo helper runs one send on a new sender and
 * returns the server's first error, or the exception text when the sender holds no errors; it
 * fails the test if the send succeeds. The base class starts the server and rewrites the
 * environment file before each test.
 */
package es.gob.selbezo.dit.ov.renta.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.gob.selbezo.dit.ov.renta.ConOficinaVirtual;
import es.gob.selbezo.dit.ov.renta.Enviroment;
import es.gob.selbezo.dit.ov.renta.PIN24HId;
import es.gob.selbezo.dit.ov.renta.RentaException;
import es.gob.selbezo.dit.ov.renta.http.HttpHandler;
import es.gob.selbezo.dit.ov.renta.signature.PIN24HSigner;
import es.gob.selbezo.dit.ov.renta.signature.RentaKeyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Env&iacute;o de declaraciones a la Oficina Virtual (su sustituto) por cada forma de presentaci&oacute;n.
 */
public class RentaSenderTest extends ConOficinaVirtual {

	/**
	 * NIF, key and PIN triples that the server accepts. Tests change one character to get a
	 * rejection.
	 */
	private static final PIN24HId PIN_D = new PIN24HId("12345678Z", "clave1234", "abc");
	private static final PIN24HId PIN_C = new PIN24HId("87654321X", "clave5678", "XYZ");

	/**
	 * rechazo replaces this sender, so assertions on rs.getResponse() after a rejection read the
	 * rejected reply.
	 */
	private RentaSender rs = new RentaSender();

	private interface Envio {
		void enviar(RentaSender rs) throws RentaException;
	}

	/** Env&iacute;a con un RentaSender nuevo (queda en rs), espera el rechazo y devuelve el primer error. */
	private String rechazo(Envio envio) {
		rs = new RentaSender();
		try {
			envio.enviar(rs);
		}
		catch (RentaException e) {
			// getErrores is null when the rejection happens before any reply is read. In that case
			// the exception text is the message.
			return rs.getErrores() == null ? e.toString() : rs.getErrores()[0];
		}
		fail("Se ha presentado");
		return null;
	}

	@Test
	public void porReferenciaPresentaGuardaElPdfYLaSegundaVezYaEstaPresentada() throws Exception {
		Declaracion decla = declaracion("conjunta2014.txt");
		decla.setNumRefD("R1234A");
		// The spouse's reference is accepted in lowercase.
		decla.setNumRefC("r5678b");
		rs.sendRentaByRef(null, decla);
		String csv = rs.getCsv();
		assertEquals("12345678Z", rs.getResponse().getVariable("NDC"));
		File pdf = tmp.newFile("acuse.pdf");
		// The PDF is fetched with the link token of the last reply. Its text must contain that
		// reply's CSV.
		rs.downloadPdfWithToken(pdf);
		String texto = new String(Files.readAllBytes(pdf.toPath()));
		assertTrue(texto.startsWith("%PDF") && texto.contains(csv));

		// A second send of the same declaration is reported as already presented. It returns the
		// same CSV but carries no link token.
		rs.sendRentaByRef(null, decla);
		assertTrue(rs.getResponse().isYaPresentada());
		assertEquals(csv, rs.getCsv());
		assertNull(rs.getResponse().getLinkToken());

		// Giving the spouse the declarant's reference must be rejected with some message.
		decla.setNumRefC("R1234A");
		assertTrue(rechazo(r -> r.sendRentaByRef(null, decla)).length() > 0);
	}

	@Test
	public void laReferenciaErroneaSeRechazaConElMensajeDelServidor() throws Exception {
		Declaracion decla = declaracion("patrimonio2014.txt");
		decla.setNumRefD("R9999Z");
		assertEquals("El n\u00famero de referencia del declarante no es correcto", rechazo(r -> r.sendRentaByRef(null, decla)));
	}

	@Test
	public void conjuntaConLosDosCertificadosSePresentaYUnaFirmaAlteradaSeRechaza() throws Exception {
		RentaKeyManager rkm = RentaKeyManager.getInstance();
		Declaracion decla = declaracion("conjunta2014.txt");
		// The declarant signs the text's bytes. The spouse signs the same text plus a space, which
		// the server reports as a missing or invalid spouse signature. Re-signing the exact bytes
		// is then accepted, with CER "S".
		byte[] datos = decla.getFichero().getBytes();
		decla.setSignatureD(rkm.sign(null, datos, "declarante"));
		decla.setSignatureC(rkm.sign(null, (decla.getFichero() + " ").getBytes(), "conyuge"));
		assertEquals("Falta la firma del c\u00f3nyuge o no es v\u00e1lida",
				rechazo(r -> r.sendRentaByCert(null, decla, null, false, null, null)));

		decla.setSignatureC(rkm.sign(null, datos, "conyuge"));
		rs.sendRentaByCert(null, decla, null, false, null, null);
		assertEquals("S", rs.getResponse().getVariable("CER"));
	}

	@Test
	public void conjuntaConClavePinFirmaLosDosYUnPinErroneoSeRechaza() throws Exception {
		Declaracion decla = declaracion("conjunta2014.txt");
		PIN24HSigner signer = new PIN24HSigner();
		decla.setSignatureD(signer.sign(decla.getFichero(), PIN_D));
		// Signing with a wrong PIN does not fail here. The rejection only comes when the
		// declaration is sent.
		decla.setSignatureC(signer.sign(decla.getFichero(), new PIN24HId("87654321X", "clave5678", "XYA")));
		assertEquals("Falta la firma del c\u00f3nyuge o no es v\u00e1lida",
				rechazo(r -> r.sendRentaByPIN24H(null, decla, PIN_D, false, null, null)));

		decla.setSignatureC(signer.sign(decla.getFichero(), PIN_C));
		// Con una cookie de intranet para el mismo servidor se sigue enviando la de la sesion Cl@ve PIN
		HttpHandler servidor = new HttpHandler("http://localhost/");
		// The cookie is cleared in finally so later tests do not send it. The reply must still
		// show CER "N".
		servidor.setCookieIntranet("idSesionDomino=1");
		try {
			rs.sendRentaByPIN24H(null, decla, PIN_D, false, null, null);
		}
		finally {
			servidor.setCookieIntranet(null);
		}
		assertEquals("N", rs.getResponse().getVariable("CER"));

		// A wrong declarant PIN fails before the declaration is sent, and the message carries the
		// "PIN24H: " prefix.
		assertEquals("PIN24H: NIF, clave o PIN incorrectos",
				rechazo(r -> r.sendRentaByPIN24H(null, decla, new PIN24HId("12345678Z", "clave1234", "abd"), false, null, null)));
	}

	@Test
	public void laFirmaBasicaSoloValeParaElTitularDelCertificado() throws Exception {
		Declaracion decla = declaracion("renta2014.txt");
		decla.setNRC(NRC);
		decla.setSignatureD(RentaKeyManager.getInstance().sign(null, decla.getFichero().getBytes(), "declarante"));
		// The basic signature is checked against the given NIF and name. Another taxpayer's are
		// rejected, and the certificate holder's are accepted.
		RentaKeyManager.getInstance().setAliasSSL("declarante");
		assertEquals("La firma b\u00e1sica no es de quien se ha autenticado",
				rechazo(r -> r.sendRentaByCert(null, decla, null, true, "87654321X", "MARTIN SANZ, LUCIA")));
		rs.sendRentaByCert(null, decla, null, true, "12345678Z", "GARCIA LOPEZ, JUAN");
		assertTrue(rs.getResponse().isOK());
	}

	@Test
	public void erroresLevesSoloSePresentanAceptandolosYLosGravesNunca() throws Exception {
		Declaracion decla = declaracion("renta2013.txt");
		decla.setNumRefD("R1234A");
		// The 2013 sample holds a minor error about control digits. It is rejected until
		// setErroresLeves(true); the accepted reply then has MSG "B".
		assertTrue(rechazo(r -> r.sendRentaByRef(null, decla)).contains("d\u00edgitos de control"));
		assertTrue(rs.getResponse().isErrorLeve());
		decla.setErroresLeves(true);
		rs.sendRentaByRef(null, decla);
		assertEquals("B", rs.getResponse().getVariable("MSG"));

		// An invalid NIF is a serious error. It is rejected even with minor errors accepted, and
		// the reply is not marked as a minor error.
		Declaracion nifErroneo = Declaracion.newInstance(leer("renta2014.txt").replace("12345678Z", "12345678A"));
		nifErroneo.setNumRefD("R1234A");
		nifErroneo.setNRC(NRC);
		nifErroneo.setErroresLeves(true);
		assertEquals("El NIF del declarante (12345678A) no es v\u00e1lido", rechazo(r -> r.sendRentaByRef(null, nifErroneo)));
		assertFalse(rs.getResponse().isErrorLeve());

		Declaracion sinNRC = declaracion("renta2014.txt");
		sinNRC.setNumRefD("R1234A");
		assertEquals("Falta el NRC del ingreso o no es v\u00e1lido", rechazo(r -> r.sendRentaByRef(null, sinNRC)));
	}

	@Test
	public void seRechazaAntesDeEnviarSinDeclaracionFirmaTiaReferenciaOEntorno() throws Exception {
		Enviroment env = Enviroment.getInstance();
		// Each of these rejections uses a message from the environment strings: empty text, no
		// references, no signatures when sending by certificate, and a TIA of "-".
		assertEquals(env.getString("RentaSender.ErrFicVacio"),
				rechazo(r -> r.sendRentaByRef(null, new Declaracion1002014(""))));
		Declaracion decla = declaracion("patrimonio2014.txt");
		assertEquals(env.getString("RentaSender.ErrNumRefs"), rechazo(r -> r.sendRentaByRef(null, decla)));
		assertEquals(env.getString("RentaSender.ErrNumFir"), rechazo(r -> r.sendRentaByCert(null, decla, null, false, null, null)));
		decla.setNumRefD("R1234A");
		decla.setTIA("-");
		assertEquals(env.getString("RentaSender.ErrTIA"), rechazo(r -> r.sendRentaByRef(null, decla)));

		decla.setTIA(null);
		// Points the environment at a file that does not exist. The base class sets the property
		// again before the next test.
		System.setProperty(Enviroment.PROP_ENTORNO, "no-existe.properties");
		assertEquals(env.getString("Enviroment.ErrFileEnt1"), rechazo(r -> r.sendRentaByRef(null, decla)));
	}

	@Test
	public void enLaIntranetSePresentaSinFirmasConLaCookieDelMotivo() throws Exception {
		entorno(true);
		// The send uses the "funcionario" alias with no signatures set, plus a stored reason. Both
		// the reason and the localhost intranet cookie are reset in finally.
		Enviroment.getInstance().setMotivo("Comprobacion de la declaracion");
		try {
			Declaracion decla = declaracion("patrimonio2014.txt");
			rs.sendRentaByCert(null, decla, "funcionario", false, null, null);
			assertTrue(rs.getResponse().isOK());
		}
		finally {
			Enviroment.getInstance().setMotivo(null);
			new HttpHandler("https://localhost/").setCookieIntranet(null);
		}
	}
}
