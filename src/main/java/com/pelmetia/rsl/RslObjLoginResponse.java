/*
 * Holds one driver's fields from the login reply, all as strings, filled only by setters. Nothing
 * is checked or converted, so any field not set stays null.
 */
package com.pelmetia.rsl;

/**
 * A driver of the "login" reply.
 */
public class RslObjLoginResponse {
	private String utente;
	private String password;
	private String id;
	private String anagrafica;
	private String idveicolo;
	private String telefono;
	private String email;
	private String patente;
	private String categoriapatente;
	/**
	 * Kept as the string the reply gave, not parsed as a date.
	 */
	private String scadenzapatente;
	private String numero;
	private String idutente;

	public String getUtente() {
		return utente;
	}

	public void setUtente(String utente) {
		this.utente = utente;
	}

	/**
	 * Password has a setter but no getter, unlike every other field here, so this class never
	 * hands it back out.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnagrafica() {
		return anagrafica;
	}

	public void setAnagrafica(String anagrafica) {
		this.anagrafica = anagrafica;
	}

	public String getIdveicolo() {
		return idveicolo;
	}

	public void setIdveicolo(String idveicolo) {
		this.idveicolo = idveicolo;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPatente() {
		return patente;
	}

	public void setPatente(String patente) {
		this.patente = patente;
	}

	public String getCategoriapatente() {
		return categoriapatente;
	}

	public void setCategoriapatente(String categoriapatente) {
		this.categoriapatente = categoriapatente;
	}

	public String getScadenzapatente() {
		return scadenzapatente;
	}

	public void setScadenzapatente(String scadenzapatente) {
		this.scadenzapatente = scadenzapatente;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getIdutente() {
		return idutente;
	}

	public void setIdutente(String idutente) {
		this.idutente = idutente;
	}
}
