/*
 * Wraps a list of RslObjDati entries in the public risposta field.
 */
package com.pelmetia.rsl;

import java.util.ArrayList;

public class RslObjResponseNuovaPrenotazione {
	public ArrayList<RslObjDati> risposta;
}
