/*
 * Wraps a single booking in the public dati field.
 */
package com.pelmetia.rsl;

public class RslObjDati {

	public RslObjDati() {
	}

	public RslObjPrenotazione dati;

}
