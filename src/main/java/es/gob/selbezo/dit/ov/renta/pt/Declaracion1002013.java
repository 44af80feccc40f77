/*
 * Reads a 2013 model 100 declaration string and turns it into values and localized text, using the
 * inherited getStringValue and getDoubleValue accessors. Each field is addressed by a section code
 * ("01", "02" or "23"), an offset and a width. The constructor fixes resultado, importeNRC and TIA
 * once. Later, the literal getters and getLitResultado branch on the sign of resultado and on
 * single-character codes, with text drawn from the Enviroment singleton and HTML markup added in
 * getLitResultado. validate only checks that the expected block tags appear somewhere in the raw
 * string.
 */
package es.gob.selbezo.dit.ov.renta.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;

import java.text.DecimalFormat;

/**
 *  <p>Incluye los datos de las declaraciones del ejercicio 2013 de los modelos 100.</p>
 */
public class Declaracion1002013 extends Declaracion {

    /**
     * Table handed to the base class through partidas; its last row's 23, 10, 13, 2 repeats the
     * section, offset, width and decimals used below for the retenciones fallback.
     */
    private static final int PARTIDAS[][] = {
		  {   415,  12,  661, 13, 2 },
	      {   419,  13,   62, 13, 2 },
	      {   449,  14,   49, 13, 2 },
	      {   453,  14,  101, 13, 2 },
	      {   492,  14,  551, 13, 2 },
	      {   493,  14,  564, 13, 2 },
	      {   502,  14,  681, 13, 2 },
	      {   503,  14,  694, 13, 2 },
	      {   504,  14,  707, 13, 2 },
	      {   511,  15,   36, 13, 2 },
	      {   524,  15,  192, 13, 2 },
	      {   525,  15,  205, 13, 2 },
	      {   530,  15,  244, 13, 2 },
	      {   535,  15,  335, 13, 2 },
		  {   540,  23,   10, 13, 2 }
	};
	
    private DecimalFormat nf;

    /**
     * <p>Crea una nueva instancia de <code>Declaracion1002013</code>.</p>
     * @param declaracion MODELO100 DECL
     */
    public Declaracion1002013(String declaracion) {
		// The base constructor must run first, because every accessor called below reads the
		// declaration it stores.
		super(declaracion, 2013, 100);
		partidas = PARTIDAS;
		nf = new DecimalFormat("0.00");
		// When the result field is zero, the retenciones field at offset 10 is used instead, so a
		// zero resultado means both fields are zero.
		resultado = getDoubleValue("23", 24, 13, 2);		// RESULTADO
		if (resultado == 0) resultado = getDoubleValue("23", 10, 13, 2);	// RETENCIONES E INGRESOS A CUENTA
		importeNRC = 0;
		// importeNRC is read only when getLitDomi returns an empty string, that is, when code 52
		// is not "3" (domiciliado); otherwise it stays 0.
		if (getLitDomi().length() == 0) importeNRC = getDoubleValue("23", 39, 13, 2);	// IMPORTE PAGO FRACCIONADO
		// Must come after resultado is set, because setTIA with null derives TIA from the sign of
		// resultado.
		setTIA(null);
	}	

	public String getLitTipoPre() {
		Enviroment env = Enviroment.getInstance();
		String C1067 = getStringValue("02", 1067, 1);			// TIPO DECLARACIÓN
		
		if (C1067 != null) {
			// Any value other than "1", including a blank, gives the conjunta text; the empty
			// string is returned only when the field is null.
			return ((C1067.equals("1"))? env.getString("Declaracion.Indiv"): env.getString("Declaracion.Conjun"));
		}	
		return "";
	}

	public String getLitTipoDe() {
		Enviroment env = Enviroment.getInstance();
		
		// Positive means to pay, zero means negative, and anything below zero means a refund;
		// setTIA and getLitResultado use the same three-way split.
		if (resultado > 0) {
			return env.getString("Declaracion.AIngresar");			// A INGRESAR
		}
		else if (resultado == 0) {
			return env.getString("Declaracion.Negativa");			// NEGATIVA
		}
		else {
			return env.getString("Declaracion.ADevolver");			// A DEVOLVER
		}
	}

	public String getLitDomi() {
		Enviroment env = Enviroment.getInstance();
		String C23052 = getStringValue("23", 52, 1);			// PERMITE DOMICILIAR EL INGRESO 
		if (C23052 != null) {
			if(C23052.equals("3")) return " " + env.getString("Declaracion.Domicilia");		// Domiciliado 
		}
		return "";
	}

	public String getLitComple() {
		Enviroment env = Enviroment.getInstance();
		String C2002 = getStringValue("02", 1074, 1);			// GRANDES EMPRESAS 
		String C2003 = getStringValue("02", 1075, 1);			// ACTIVIDADES AGRARIAS 
		String C2004 = getStringValue("02", 1076, 1);			// ARRENDAMIENTO_ VIVIENDAS 
		String C2005 = getStringValue("02", 1077, 1);			// IMPORTADORES OPERADORES ART. 75. 
		String C2006 = getStringValue("02", 1078, 1);			// ACTIVIDADES PROFESIONALES
		
		// Any one flag equal to "1" is enough; flags that are null or hold other values count as
		// unset.
		if ("1".equals(C2002) || "1".equals(C2003) || "1".equals(C2004) || "1".equals(C2005) || "1".equals(C2006)) {
			return " " + env.getString("Declaracion.Complemen");	// Complementaria
		}
		return "";
	}

	public String getLitResultado() {
		Enviroment env = Enviroment.getInstance();
		StringBuffer lit = new StringBuffer();
		// Six 4-character groups at offsets 82 to 105 are joined with single spaces, giving a
		// 29-character account string, for example "AAAA BBBB CCCC DDDD EEEE FFFF".
		String cuenta = getStringValue("23", 82, 4) + " " + 
						getStringValue("23", 86, 4) + " " + 
						getStringValue("23", 90, 4) + " " + 
						getStringValue("23", 94, 4) + " " + 
						getStringValue("23", 98, 4) + " " + 
						getStringValue("23", 102, 4);
		
		if (resultado > 0) {
			String C23052 = getStringValue("23", 52, 1);			// Domiciliado 
			double importe1 = getDoubleValue("23", 39, 13, 2);		// IMPORTE PAGO FRACCIONADO
			double importe2 = getDoubleValue("23", 24, 13, 2);		// RESULTADO
			if (importe2 == 0) importe2 = getDoubleValue("23", 10, 13, 2);	// RETENCIONES E INGRESOS A CUENTA
			// importe2 recomputes resultado the same way the constructor does and subtracts the
			// first instalment: for a result of 1000.00 with field 39 at 600.00, the second
			// instalment is 400.00.
			importe2 = importe2 - importe1;
			
			// A INGRESAR
			if ("1".equals(getStringValue("23", 38, 1))) {						/*// FRACCIONADA EL INGRESO*/
				lit.append(env.getString("Declaracion.Importe"));
				// The fractioned case shows the total resultado first, then each instalment
				// formatted by nf with two decimals.
				lit.append(": <strong>" + nf.format(resultado) + "</strong>");
				lit.append("<br/>" + env.getString("Declaracion.Fracciona"));
				lit.append("<br/>" + env.getString("Declaracion.Plazo1"));
				lit.append(": <strong>" + nf.format(importe1) + "</strong>");
				if("1".equals(C23052)) {						/*// No Domiciliado*/
					lit.append(" - " + env.getString("Declaracion.NoDomici"));
				}
				if("2".equals(C23052)) {						/*// ADEUDO EN CUENTA*/
					lit.append(" - " + env.getString("Declaracion.Adeudo"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("3".equals(C23052)) {						/*// Domiciliado*/
					lit.append(" - " + env.getString("Declaracion.DomiBan"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				lit.append("<br/>" + env.getString("Declaracion.Plazo2"));
				lit.append(": <strong>" + nf.format(importe2) + "</strong>");
				if("1".equals(getStringValue("23", 54, 1))) {	/*// QUIERE DOMICILIAR EL SEGUNDO PAGO*/
					lit.append(" - " + env.getString("Declaracion.DomiBan"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("1".equals(getStringValue("23", 53, 1))) {	/*// NO DESEA DOMICILIAR EL SEGUNDO PAGO */
					lit.append(" - " + env.getString("Declaracion.NoDomici"));
				}
			}
			else {															/*// NO FRACCIONADA EL INGRESO*/
				lit.append(env.getString("Declaracion.Importe"));
				// The unfractioned case prints the amount from field 39, not resultado.
				lit.append(": <strong>" + nf.format(importe1) + "</strong>");
				if("1".equals(C23052)) {						/*// No Domiciliado*/
					lit.append("<br/>" + env.getString("Declaracion.NoDomici"));
				}
				if("2".equals(C23052)) {						/*// ADEUDO EN CUENTA*/
					lit.append("<br/>" + env.getString("Declaracion.Adeudo"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("3".equals(C23052)) {						/*// Domiciliado*/
					lit.append("<br/>" + env.getString("Declaracion.DomiBan"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
			}
		}
		else if (resultado == 0) {
			// NEGATIVA
		}
		else {
			// A DEVOLVER
			String tipoDevo = getStringValue("23", 68, 1);
			
			// In the refund case the amount comes from offset 69, not from resultado. Code 68 then
			// selects at most one trailing line: "0", "1" (which adds the account) or "2".
			lit.append(env.getString("Declaracion.Importe"));
			lit.append(": <strong>" + nf.format(getDoubleValue("23", 69, 13, 2)) + "</strong><br/>");
			if("0".equals(tipoDevo)) {						// NO CONSTA TIPO DE DEVOLUCIÓN
				lit.append(env.getString("Declaracion.NoConsta"));
			}
			if("1".equals(tipoDevo)) {						// CON CUENTA
				lit.append(env.getString("Declaracion.CuentaDev"));
				lit.append(": <strong>" + cuenta + "</strong>");
			}
			if("2".equals(tipoDevo)) {						// RENUNCIA DEVOLUCIÓN
				lit.append(env.getString("Declaracion.RenunDevo"));
			}
		}
		return lit.toString();
	}
	
	public int getFormaPago() {
		String cod = getStringValue("23", 52, 1);
		
		if ("1".equals(cod)) {
			// Codes "1" to "3" map to the same integers; a blank, null or any other code gives 0.
			return 1;
		}
		else if ("2".equals(cod)) {
			return 2;
		}
		else if ("3".equals(cod)) {
			return 3;
		}
		return 0;
	}

	public String getNifDeclarante() {
		return getStringValue("01", 10, 9).trim();
	}

	public String getApellidos() {
		return getStringValue("01", 19, 30).trim();
	}
	
	public boolean isFracciona() {
		return "1".equals(getStringValue("23", 38, 1));
	}

	public boolean isNoFracciona() {
		return "1".equals(getStringValue("23", 37, 1));
	}
	
	public String getCCC() {
		// Returns the same 24 account characters that cuenta splits up, plus the next 10 (offsets
		// 82 to 115), without separators.
		return getStringValue("23", 82, 34);
	}

	public boolean isDomiciliaPago2() {
		return "1".equals(getStringValue("23", 54, 1));
	}
	
	public void setTIA(String TIA_DECL) {
		TIA = '-';
		// A non-blank argument always wins, and only its first trimmed character is kept. Null or
		// blank makes TIA depend on resultado and the codes below.
		if (TIA_DECL != null && TIA_DECL.trim().length() > 0) {
			TIA = TIA_DECL.trim().charAt(0);
		}
		else {
			if (resultado > 0) {
				TIA = 'I';	// A INGRESAR, ya fraccionado, domiciliado, NRC, Por domiciliar
			}
			else if (resultado == 0) {
				TIA = 'N';	// NEGATIVA
			}
			else {
				// When the result is negative, code "2" at offset 68 (renuncia) gives 'R' instead
				// of 'D'.
				if ("2".equals(getStringValue("23", 68, 1))) {
					TIA = 'R';	// RENUNCIA
				}
				else {
					TIA = 'D';	// A DEVOLVER
				}
			}
			
			// Runs after the sign checks, so domiciliación code "3" replaces any of 'I', 'N', 'R'
			// or 'D' with 'U'.
			if ("3".equals(getStringValue("23", 52, 1))) {
				TIA = 'U';	// Domiciliado domiciliado
			}
		}
	}

	public String getNifConyuge() {
		String nifC = getStringValue("01", 943, 9);
		if (nifC != null) {
			nifC = nifC.trim();
		}
		return nifC;
	}
	
	public boolean isConjunta() {
		String nifC = getNifConyuge();
		
		// Treating null as empty lets the length test below run without a null check.
		if (nifC == null) nifC = "";
		// Both conditions are required: the type code must be "2" and the trimmed spouse NIF must
		// be non-empty.
		if ("2".equals(getStringValue("02", 1067, 1)) && nifC.length() > 0) {		// TIPO DECLARACIÓN = Conjunta
			return true;
		}
		else {
			return false;
		}
	}

	public String getApeNomDeclarante() {
		String ape1 = getStringValue("01", 19, 15);
		String ape2 = getStringValue("01", 34, 15);
		String nom = getStringValue("01", 49, 15);
		
		// Builds "ape1 ape2, nom" from three 15-character fields, each trimmed; a null part is
		// skipped along with its separator.
		String apeNom = "";
		if (ape1 != null) apeNom = apeNom + ape1.trim();
		if (ape2 != null) apeNom = apeNom + " " + ape2.trim();
		if (nom != null) apeNom += ", " + nom.trim();
		
		return apeNom;
	}
	
	public String getApeNomConyuge() {
		String ape1 = getStringValue("01", 952, 15);
		String ape2 = getStringValue("01", 967, 15);
		String nom = getStringValue("01", 982, 15);
		
		String apeNom = "";
		if (ape1 != null) apeNom = apeNom + ape1.trim();
		if (ape2 != null) apeNom = apeNom + " " + ape2.trim();
		if (nom != null) apeNom += ", " + nom.trim();
		
		return apeNom;
	}
	
	public boolean validate() {
		// Each && short-circuits, so the scan stops at the first missing tag; only presence is
		// checked, not order or nesting.
		boolean valid = getDeclaracion().indexOf("<T10001>") >= 0;
		
		valid = valid && (getDeclaracion().indexOf("</T10001>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T10023>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T10023>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T10002>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T10002>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T100020130A0000>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T100020130A0000>") >= 0);
		
		return valid;
	}
		
}
