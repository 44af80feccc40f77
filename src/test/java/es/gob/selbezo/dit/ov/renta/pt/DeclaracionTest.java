/*
 * Reads sample declarations from the ejemplo folder as ISO-8859-1 text. The checks cover which
 * class the factory picks by model and year, values read at fixed positions with sign and implicit
 * decimals, the TIA letter, and the HTML summary of the result. Several tests build other cases by
 * splicing fixed-width text into a sample at offsets counted from a page tag.
 */
package es.gob.selbezo.dit.ov.renta.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.gob.selbezo.dit.ov.renta.RentaException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Lectura de las declaraciones de cada modelo y ejercicio.
 */
public class DeclaracionTest {

	private static Declaracion leer(String muestra) throws Exception {
		return Declaracion.newInstance(new String(Files.readAllBytes(Paths.get("ejemplo", muestra)), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void laFactoriaDevuelveElModeloYEjercicioDelFichero() throws Exception {
		assertTrue(leer("renta2014.txt") instanceof Declaracion1002014);
		assertTrue(leer("renta2013.txt") instanceof Declaracion1002013);
		assertTrue(leer("patrimonio2014.txt") instanceof Declaracion7142014);
		// Only the year in the header changes. getEjercicio is checked instead of the class.
		String p2013 = new String(Files.readAllBytes(Paths.get("ejemplo", "patrimonio2014.txt")), StandardCharsets.ISO_8859_1)
				.replace("T714020140A0000", "T714020130A0000");
		assertEquals(2013, Declaracion.newInstance(p2013).getEjercicio());
		try {
			// A text holding only one page is rejected. The exception text names the two accepted
			// models.
			Declaracion.newInstance("<T10001>12345678Z</T10001>");
			fail("No es una declaracion completa");
		}
		catch (RentaException e) {
			assertTrue(e.toString().contains("100 o 714"));
		}
	}

	@Test
	public void leeDatosEImportesConSignoYDecimalesImplicitos() throws Exception {
		Declaracion d = leer("conjunta2014.txt");
		assertEquals("12345678Z", d.getNifDeclarante());
		assertEquals("87654321X", d.getNifConyuge());
		assertEquals("MARTIN SANZ, LUCIA", d.getApeNomConyuge());
		assertTrue(d.isConjunta());
		assertEquals(-550.0, d.getImporteResultado(), 0.001);
		assertEquals(-550.0, d.getValuePartida(601), 0.001);
		assertEquals(42000.0, d.getValuePartida(490), 0.001);
		// A box that is absent reads as 0.0 instead of failing. A page that is missing, or a
		// position past the page's end, gives null.
		assertEquals(0.0, d.getValuePartida(999), 0.001);
		assertNull(d.getStringValue("99", 1, 1));
		assertNull(d.getStringValue("01", 5000, 1));
		assertEquals(0.0, d.getDoubleValue("01", 19, 13, 2), 0.001);
		// In the 2013 sample, the first entry of partidas holds box number 415, whose value is
		// 28000.00.
		assertEquals(415, leer("renta2013.txt").partidas[0][0]);
		assertEquals(28000.0, leer("renta2013.txt").getValuePartida(415), 0.001);
	}

	@Test
	public void elTiaSaleDelResultadoYDeLaFormaDePago() throws Exception {
		assertEquals('I', leer("renta2014.txt").getTIA());
		assertEquals('D', leer("conjunta2014.txt").getTIA());
		assertEquals('U', leer("patrimonio2014.txt").getTIA());
		String renta = new String(Files.readAllBytes(Paths.get("ejemplo", "conjunta2014.txt")), StandardCharsets.ISO_8859_1);
		int pag26 = renta.indexOf("<T10026>");
		// Setting the single character at offset 67 of page 26 to '2' turns the letter into 'R'.
		// Zeroing the 13 characters at offsets 23 to 35 turns it into 'N'.
		Declaracion renuncia = Declaracion.newInstance(renta.substring(0, pag26 + 67) + "2" + renta.substring(pag26 + 68));
		assertEquals('R', renuncia.getTIA());
		Declaracion negativa = Declaracion.newInstance(renta.substring(0, pag26 + 23) + "0000000000000" + renta.substring(pag26 + 36));
		assertEquals('N', negativa.getTIA());
		// setTIA trims spaces before the letter is read back.
		negativa.setTIA(" E ");
		assertEquals('E', negativa.getTIA());
		String patri = new String(Files.readAllBytes(Paths.get("ejemplo", "patrimonio2014.txt")), StandardCharsets.ISO_8859_1);
		int pag11 = patri.indexOf("<T71411>");
		// In the wealth-tax sample, the 13 characters at offsets 61 to 73 of page 11 are replaced,
		// and the first "3ES" becomes "1ES"; together these give '-'.
		assertEquals('-', Declaracion.newInstance(patri.substring(0, pag11 + 61) + "N000000001000" + patri.substring(pag11 + 74)
				.replaceFirst("3ES", "1ES")).getTIA());
	}

	@Test
	public void elTextoDelResultadoJuntaLosLiterales() throws Exception {
		String ingresar = leer("renta2014.txt").getResultadoTxt();
		assertTrue(ingresar, ingresar.contains("<strong>A ingresar</strong> - Individual<br/>Importe: <strong>123"));
		assertTrue(ingresar.contains("Sin domiciliar"));
		String renta2013 = new String(Files.readAllBytes(Paths.get("ejemplo", "renta2013.txt")), StandardCharsets.ISO_8859_1);
		int pag23 = renta2013.indexOf("<T10023>");
		// 1000.00 fraccionado: primer plazo de 600.00 y segundo de 400.00
		String fraccionada = Declaracion.newInstance(renta2013.substring(0, pag23 + 23) + "000000010000001000000006000011"
				+ renta2013.substring(pag23 + 53)).getResultadoTxt();
		assertTrue(fraccionada, fraccionada.contains("Importe: <strong>1000") && fraccionada.contains("Segundo plazo: <strong>400"));
		String devolver = leer("conjunta2014.txt").getResultadoTxt();
		// The refund text shows the account with its characters in groups of four.
		assertTrue(devolver, devolver.contains("A devolver</strong> - Conjunta") && devolver.contains("ES91 2100 0418 4502 0005 1332"));
		Declaracion patrimonio = leer("patrimonio2014.txt");
		assertTrue(patrimonio.getResultadoTxt().contains("A ingresar (domiciliada)</strong><br/>Importe: <strong>250"));
		assertEquals(3, patrimonio.getFormaPago());
		assertFalse(patrimonio.isConjunta());
	}
}
