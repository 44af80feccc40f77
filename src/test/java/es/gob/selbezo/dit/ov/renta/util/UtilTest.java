/*
 * Checks Util's formatters against fixed cases: bytes to uppercase hex, decimal rounding, and
 * fitting text or digits to a width by padding or cutting.
 */
package es.gob.selbezo.dit.ov.renta.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Formato de datos de Util.
 */
public class UtilTest {

	@Test
	public void formateaNumerosYRellenaTextos() {
		assertEquals("0A00FF7F", Util.toHexString(new byte[] { 10, 0, -1, 127 }));
		// The replace lets either decimal separator pass.
		assertEquals("12,50", Util.formatNumericData("12.5", 2).replace('.', ','));
		assertEquals("abc", Util.formatNumericData("abc", 2));
		assertEquals("13", Util.formatNumericData("12.6", 0));
		assertEquals("ab  ", Util.fillTextData(" ab ", 4));
		assertEquals("abc", Util.fillTextData("abcdef", 3));
		assertNull(Util.fillTextData(null, 3));
		assertEquals("0042", Util.fillNumericData("42", 4));
		// Here digits that are too long keep their last characters, but rellenarNumeros below
		// keeps the first ones.
		assertEquals("345", Util.fillNumericData("12345", 3));
		assertEquals("ab  ", Util.rellenarBlancos("ab", 4));
		assertEquals("abc", Util.rellenarBlancos("abcdef", 3));
		assertEquals("0042", Util.rellenarNumeros("42", 4));
		assertEquals("123", Util.rellenarNumeros("12345", 3));
	}
}
