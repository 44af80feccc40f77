/*
 * Reads a 2013 model 714 declaration through the inherited getStringValue and getDoubleValue
 * lookups, which take a record key, a position, a length and, for amounts, a decimal count. The
 * constructor derives the result, the immediate-payment amount and the TIA code from these fields.
 * The literal getters build localized text from the same fields through Enviroment. The
 * payment-type field at key "11", position 101, drives TIA, the domiciliation literal, the result
 * literal and the payment form.
 */
package es.gob.selbezo.dit.ov.renta.pt;

import es.gob.selbezo.dit.ov.renta.Enviroment;

import java.text.DecimalFormat;

/**
 * Declaraciones del modelo 714 del ejercicio 2013.
 * 
 */
public class Declaracion7142013 extends Declaracion {

	/** Posiciones de las cantidades con decimales. */
	private static final int PARTIDAS[][] = {
		{23, 9, 257, 13, 2},
		{24, 9, 270, 13, 2},
		{25, 9, 283, 13, 2},
		{40, 10, 153, 13, 2}
	};
	
	/**
	 * Formats amounts with two decimals in getLitResultado and is created in the constructor.
	 */
	private DecimalFormat nf;
	
	protected Declaracion7142013(String declaracion) {
		// Must run first, because every field lookup below reads the declaration stored by the
		// superclass.
		super(declaracion, 2013, 714);
		this.partidas = PARTIDAS;	// Posiciones de las casillas con decimales
		nf = new DecimalFormat("0.00");
		
		// Resultado de la declaración
		this.resultado = getDoubleValue("11", 62, 13, 2);
		// For a complementary return, the result comes from the position 88 amount instead of the
		// position 62 amount.
		if (getLitComple().length()>0)
			this.resultado = getDoubleValue("11", 88, 13, 2);
		// Importe instantanea
		this.importeNRC = 0.0;
		// importeNRC stays 0.0 when the payment type is "3", because getLitDomi is then non-empty.
		if (getLitDomi().length()==0) {
			// Si no esta domicialiada
			this.importeNRC = getDoubleValue("11", 88, 13, 2);
		}
		
		// Passing null makes setTIA derive the code from the declaration.
		setTIA(null);
	}
	
	@Override
	public void setTIA(String tia) {
		this.TIA = '-';
		// An explicit code wins, and only its first non-blank character is kept: " X1" gives 'X'.
		if (tia!=null && tia.trim().length()>0)
			this.TIA = tia.trim().charAt(0);
		else {
			double resultado = getDoubleValue("11", 62, 13, 2);
			if (resultado>0)
				this.TIA = 'I';
			else if (resultado==0)
				this.TIA = 'N';
			
			// Payment type "3" replaces 'I', 'N' or '-' with 'U'.
			if ("3".equals(getStringValue("11", 101, 1)))
				this.TIA = 'U';
		}
	}

	@Override
	public String getLitTipoPre() {
		return "";
	}

	@Override
	public String getLitTipoDe() {
		Enviroment env = Enviroment.getInstance();
		
		// Uses the result set in the constructor, so for complementary returns the position 88
		// amount decides which literal is returned.
		if (this.resultado>0)
			return env.getString("Declaracion.AIngresar");
		else if (this.resultado==0)
			return env.getString("Declaracion.Negativa");
		else
			return "";
	}

	@Override
	public String getLitDomi() {
		Enviroment env = Enviroment.getInstance();
		
		if ("3".equals(getStringValue("11", 101, 1)))
				return " " + env.getString("Declaracion.Domicilia");
		else
			return "";
	}
	
	@Override
	public String getLitComple() {
		Enviroment env = Enviroment.getInstance();
		
		if ("1".equals(getStringValue("01", 687, 1)))
			return " " + env.getString("Declaracion.Complemen");
		else
			return "";
	}
	

	@Override
	public String getLitResultado() {
		Enviroment env = Enviroment.getInstance();
		
		// Rereads the position 62 amount, so if that amount is zero or negative the method returns
		// an empty string even for a complementary return.
		double resultado = getDoubleValue("11", 62, 13, 2);
		String tipoPago;
		if (resultado>0) {
			// Six 4-character groups from positions 102 to 125, separated by spaces.
			String cuenta = getStringValue("11", 102, 4) + " " +
			getStringValue("11", 106, 4) + " " +
			getStringValue("11", 110, 4) + " " +
			getStringValue("11", 114, 4) + " " +
			getStringValue("11", 118, 4) + " " +
			getStringValue("11", 122, 4);
			
			StringBuffer lit = new StringBuffer();
			
			tipoPago = getStringValue("11", 101, 1);	// Tipo de pago

			lit.append(env.getString("Declaracion.Importe") + ": <strong>" + 
					nf.format(getDoubleValue("11", 88, 13, 2)) + "</strong>");
			
			// Only types "2" and "3" show the account, and any other type adds only the amount
			// line.
			if ("1".equals(tipoPago))
				// Sin domiciliación
				lit.append("<br/>" + env.getString("Declaracion.NoDomici"));
			if ("2".equals(tipoPago))
				lit.append("<br/>" + env.getString("Declaracion.Adeudo") + ": <strong>" + cuenta + "</strong>");
			if ("3".equals(tipoPago))
				lit.append("<br/>" + env.getString("Declaracion.DomiBan") + ": <strong>" + cuenta + "</strong>");
			
			return lit.toString().trim();

		}
		else
			return "";
	}

	@Override
	public int getFormaPago() {
		String tipoPago = getStringValue("11", 101, 1);
		// Any other value, including a blank, maps to 0.
		if ("1".equals(tipoPago))
			return 1;
		else if ("2".equals(tipoPago))
			return 2;
		else if ("3".equals(tipoPago))
			return 3;
		else
			return 0;
    }

	@Override
	public String getNifDeclarante() {
		return getStringValue("01", 10, 9).trim();
	}

	@Override
	public String getNifConyuge() {
		return "";
	}

	@Override
	public String getApellidos() {
		return getStringValue("01", 19, 30).trim();
	}
	
	@Override
	public String getApeNomDeclarante() {
		// Surnames A and B with name C give "A B, C".
		String ape1 = getStringValue("01", 19, 15);
		String ape2 = getStringValue("01", 34, 15);
		String nom = getStringValue("01", 49, 15);
		
		String apeNom = "";
		if (ape1!=null)
			apeNom += ape1.trim();
		if (ape2!=null)
			apeNom += " " + ape2.trim();
		if (nom!=null)
			apeNom += ", " + nom.trim();
		
		return apeNom;
	}
	
	@Override
	public String getApeNomConyuge() {
		return "";
	}
	
	@Override
	public boolean isConjunta() {
		return false;
	}

	@Override
	public boolean isFracciona() {
		return false;
	}
	
	@Override
	public boolean isNoFracciona() {
		return true;
	}

	@Override
	public String getCCC() {
		// Covers the span of the six groups in getLitResultado plus ten more characters, and is
		// not trimmed.
		return getStringValue("11", 102, 34);
	}
	
	@Override
	public boolean validate() {
		boolean valid = true;
		
		// All six opening and closing tags must appear, and evaluation stops at the first missing
		// one.
		valid = valid && this.getDeclaracion().indexOf("<T71401>")>=0;
		valid = valid && this.getDeclaracion().indexOf("</T71401>")>=0;
		valid = valid && this.getDeclaracion().indexOf("<T71411>")>=0;
		valid = valid && this.getDeclaracion().indexOf("</T71411>")>=0;
		valid = valid && this.getDeclaracion().indexOf("<T714020130A0000>")>=0;
		valid = valid && this.getDeclaracion().indexOf("</T714020130A0000>")>=0;
		
		return valid;
	}

	@Override
	public boolean isDomiciliaPago2() {
		return false;
	}
	
}
