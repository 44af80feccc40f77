/*
 * Reads a 2014 model 100 declaration string and turns it into values and localized text, using the
 * inherited getStringValue and getDoubleValue accessors. Each field is addressed by a section code
 * ("01", "02" or "26"), an offset and a width. Compared with 2013, the result block is "26" and
 * the "02" flags sit at offsets 1204 and 1210 to 1214. The constructor sets resultado, importeNRC
 * and TIA once, and every later literal or code getter branches on them or on single-character
 * codes. validate checks only that the expected tags are present.
 */
package es.gob.selbezo.dit.ov.renta.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;

import java.text.DecimalFormat;

/**
 *  <p>Incluye los datos de las declaraciones del ejercicio 2014 de los modelos 100.</p>
 */
public class Declaracion1002014 extends Declaracion {
	
	/**
	 * Row table assigned to the inherited partidas; the last row's 26, 10, 13, 2 matches the
	 * arguments of the retenciones fallback in the constructor.
	 */
	private static final int PARTIDAS[][] = {
		  {   490,  13,  687, 13, 2 },
	      {   495,  14,   62, 13, 2 },
	      {   527,  15,   49, 13, 2 },
	      {   531,  15,  101, 13, 2 },
	      {   570,  15,  551, 13, 2 },
	      {   571,  15,  564, 13, 2 },
	      {   580,  15,  681, 13, 2 },
	      {   581,  15,  694, 13, 2 },
	      {   582,  15,  707, 13, 2 },
	      {   589,  16,   36, 13, 2 },
	      {   601,  16,  192, 13, 2 },
	      {   605,  16,  205, 13, 2 },
	      {   610,  16,  244, 13, 2 },
	      {   615,  16,  335, 13, 2 },
		  {   620,  26,   10, 13, 2 }
	};
	
    private DecimalFormat nf;

    /**
     * <p>Crea una nueva instancia de <code>Declaracion1002014</code>.</p>
     * @param declaracion MODELO100 DECL
     */
    public Declaracion1002014(String declaracion) {
		// The declaration must be stored by the base constructor before any of the reads that
		// follow.
		super(declaracion, 2014, 100);
		partidas = PARTIDAS;
		nf = new DecimalFormat("0.00");
		resultado = getDoubleValue("26", 24, 13, 2);		// RESULTADO
		// If the result field is zero, the retenciones field replaces it, so resultado ends up
		// zero only when both fields are zero.
		if (resultado == 0) resultado = getDoubleValue("26", 10, 13, 2);	// RETENCIONES E INGRESOS A CUENTA
		importeNRC = 0;
		// getLitDomi is empty unless code 52 is "3"; only then is field 39 stored in importeNRC,
		// otherwise it stays 0.
		if (getLitDomi().length() == 0) importeNRC = getDoubleValue("26", 39, 13, 2);	// IMPORTE PAGO FRACCIONADO
		// Placed last so the null argument can derive TIA from the resultado just computed.
		setTIA(null);
	}	

	public String getLitTipoPre() {
		Enviroment env = Enviroment.getInstance();
		String C1204 = getStringValue("02", 1204, 1);			// TIPO DECLARACIÓN
		
		if (C1204 != null) {
			// A null field yields ""; any non-null value other than "1" yields the conjunta text.
			return ((C1204.equals("1"))? env.getString("Declaracion.Indiv"): env.getString("Declaracion.Conjun"));
		}	
		return "";
	}

	public String getLitTipoDe() {
		Enviroment env = Enviroment.getInstance();
		
		// The sign of resultado selects one of three keys, matching the branches in
		// getLitResultado and setTIA.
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
		String C26052 = getStringValue("26", 52, 1);			// PERMITE DOMICILIAR EL INGRESO 
		if (C26052 != null) {
			if(C26052.equals("3")) return " " + env.getString("Declaracion.Domicilia");		// Domiciliado 
		}
		return "";
	}

	public String getLitComple() {	
		Enviroment env = Enviroment.getInstance();
		String C2002 = getStringValue("02", 1210, 1);			// GRANDES EMPRESAS 
		String C2003 = getStringValue("02", 1211, 1);			// ACTIVIDADES AGRARIAS 
		String C2004 = getStringValue("02", 1212, 1);			// ARRENDAMIENTO_ VIVIENDAS 
		String C2005 = getStringValue("02", 1213, 1);			// IMPORTADORES OPERADORES ART. 75. 
		String C2006 = getStringValue("02", 1214, 1);			// ACTIVIDADES PROFESIONALES
		
		// One "1" among the five flags marks the declaration as complementaria; null or other
		// values count as unset.
		if ("1".equals(C2002) || "1".equals(C2003) || "1".equals(C2004) || "1".equals(C2005) || "1".equals(C2006)) {
			return " " + env.getString("Declaracion.Complemen");	// Complementaria
		}
		return "";
	}

	public String getLitResultado() {
		Enviroment env = Enviroment.getInstance();
		StringBuffer lit = new StringBuffer();
		// Offsets 82, 86, 90, 94, 98 and 102 each give four characters, joined by spaces into a
		// display string of 29 characters.
		String cuenta = getStringValue("26", 82, 4) + " " + 
						getStringValue("26", 86, 4) + " " + 
						getStringValue("26", 90, 4) + " " + 
						getStringValue("26", 94, 4) + " " + 
						getStringValue("26", 98, 4) + " " + 
						getStringValue("26", 102, 4);
		
		if (resultado > 0) {
			String C26052 = getStringValue("26", 52, 1);			// Domiciliado 
			double importe1 = getDoubleValue("26", 39, 13, 2);		// IMPORTE PAGO FRACCIONADO
			double importe2 = getDoubleValue("26", 24, 13, 2);		// RESULTADO
			if (importe2 == 0) importe2 = getDoubleValue("26", 10, 13, 2);	// RETENCIONES E INGRESOS A CUENTA
			// For a 1500.00 result with 500.00 in field 39, the second instalment shown is
			// 1000.00.
			importe2 = importe2 - importe1;
			
			// A INGRESAR
			if ("1".equals(getStringValue("26", 38, 1))) {							/*// FRACCIONADA EL INGRESO*/
				lit.append(env.getString("Declaracion.Importe"));
				// The total is formatted from resultado, while the two instalments use importe1
				// and importe2.
				lit.append(": <strong>" + nf.format(resultado) + "</strong>");
				lit.append("<br/>" + env.getString("Declaracion.Fracciona"));
				lit.append("<br/>" + env.getString("Declaracion.Plazo1"));
				lit.append(": <strong>" + nf.format(importe1) + "</strong>");
				if("1".equals(C26052)) {						/*// No Domiciliado*/
					lit.append(" - " + env.getString("Declaracion.NoDomici"));
				}
				if("2".equals(C26052)) {						/*// ADEUDO EN CUENTA*/
					lit.append(" - " + env.getString("Declaracion.Adeudo"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("3".equals(C26052)) {						/*// Domiciliado*/
					lit.append(" - " + env.getString("Declaracion.DomiBan"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				lit.append("<br/>" + env.getString("Declaracion.Plazo2"));
				lit.append(": <strong>" + nf.format(importe2) + "</strong>");
				// Codes 54 and 53 are tested independently, so both suffixes are appended if both
				// hold "1".
				if("1".equals(getStringValue("26", 54, 1))) {	/*// QUIERE DOMICILIAR EL SEGUNDO PAGO*/
					lit.append(" - " + env.getString("Declaracion.DomiBan"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("1".equals(getStringValue("26", 53, 1))) {	/*// NO DESEA DOMICILIAR EL SEGUNDO PAGO */
					lit.append(" - " + env.getString("Declaracion.NoDomici"));
				}
				

			}
			else {															/*// NO FRACCIONADA EL INGRESO*/
				lit.append(env.getString("Declaracion.Importe"));
				// Without fractioning, the amount printed is field 39, not resultado.
				lit.append(": <strong>" + nf.format(importe1) + "</strong>");
				if("1".equals(C26052)) {						/*// No Domiciliado*/
					lit.append("<br/>" + env.getString("Declaracion.NoDomici"));
				}
				if("2".equals(C26052)) {						/*// ADEUDO EN CUENTA*/
					lit.append("<br/>" + env.getString("Declaracion.Adeudo"));
					lit.append(": <strong>" + cuenta + "</strong>");
				}
				if("3".equals(C26052)) {						/*// Domiciliado*/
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
			String tipoDevo = getStringValue("26", 68, 1);
			
			lit.append(env.getString("Declaracion.Importe"));
			// The refund amount is read from offset 69, and the account is added only when code 68
			// is "1".
			lit.append(": <strong>" + nf.format(getDoubleValue("26", 69, 13, 2)) + "</strong><br/>");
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
		// Any code outside "1" to "3", including null, maps to 0.
		String cod = getStringValue("26", 52, 1);
		
		if ("1".equals(cod)) {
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
		return "1".equals(getStringValue("26", 38, 1));
	}

	public boolean isNoFracciona() {
		return "1".equals(getStringValue("26", 37, 1));
	}
	
	public String getCCC() {
		// Covers offsets 82 to 115 unformatted: the 24 characters used by cuenta plus 10 more.
		return getStringValue("26", 82, 34);
	}
	public boolean isDomiciliaPago2() {
		return "1".equals(getStringValue("26", 54, 1));
	}
	
	public void setTIA(String TIA_DECL) {
		TIA = '-';
		// A non-blank argument overrides everything and is reduced to its first trimmed character.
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
				// Among negative results, code "2" at offset 68 gives 'R'; any other value gives
				// 'D'.
				if ("2".equals(getStringValue("26", 68, 1))) {
					TIA = 'R';	// RENUNCIA
				}
				else {
					TIA = 'D';	// A DEVOLVER
				}
			}
			
			// Checked last, so domiciliación code "3" overrides the sign-based code with 'U'.
			if ("3".equals(getStringValue("26", 52, 1))) {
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
		
		if (nifC == null) nifC = "";
		// Needs type code "2" at offset 1204 and a non-empty trimmed spouse NIF; either missing
		// gives false.
		if ("2".equals(getStringValue("02", 1204, 1)) && nifC.length() > 0) {		// TIPO DECLARACIÓN = Conjunta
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
		
		// Produces "ape1 ape2, nom"; null parts are left out with their separator.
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
		// Every block needs both its opening and closing tag; the check stops at the first tag not
		// found.
		boolean valid = getDeclaracion().indexOf("<T10001>") >= 0;
			
		valid = valid && (getDeclaracion().indexOf("</T10001>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T10026>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T10026>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T10002>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T10002>") >= 0);
		valid = valid && (getDeclaracion().indexOf("<T100020140A0000>") >= 0);
		valid = valid && (getDeclaracion().indexOf("</T100020140A0000>") >= 0);
			
		return valid;
	}
		
}
