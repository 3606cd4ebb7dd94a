package com.pelmetia.rsl;

/**
 * A service type of the "servizi" reply. visibile tells where its detail field shows: 0 both ends,
 * 1 departure only, 2 arrival only, any other value nowhere.
 */
public class RslObjTipoServizio {
	private String codice;
	private String descrizione;
	private String camporiferimento;
	private int visibile;

	public String getCodice() {
		return codice;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getCamporiferimento() {
		return camporiferimento;
	}

	public int getVisibile() {
		return visibile;
	}
}
