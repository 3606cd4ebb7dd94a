/*
 * Wraps a list of bookings, starting empty, that callers read or replace whole through the getter
 * and setter.
 */
package com.pelmetia.rsl;

import java.util.ArrayList;

public class RslObjNuovaPrenotazione {
	ArrayList<RslObjPrenotazione> listaPrenotazioni=new ArrayList<RslObjPrenotazione>();

	public RslObjNuovaPrenotazione() {
	}
	public ArrayList<RslObjPrenotazione> getListaPrenotazioni() {
		return listaPrenotazioni;
	}

	public void setListaPrenotazioni(ArrayList<RslObjPrenotazione> listaPrenotazioni) {
		this.listaPrenotazioni = listaPrenotazioni;
	}

}
