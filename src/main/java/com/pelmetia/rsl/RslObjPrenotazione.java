/*
 * Holds one booking as mutable fields, filled either through setters or by Gson using the
 * @SerializedName keys on five fields. Most accessors are plain, but several convert between
 * stored strings and display or typed forms: payment codes "1"/"2" against the pay_1/pay_2 string
 * resources, time and date parsed as "HH:mm" and "yyyy-MM-dd" or converted through RslModel
 * helpers, and state numbers against "stato_" string resources. These conversions need a Context
 * or Activity. The state lookup also reads the shared RslModel instance to tell drivers from other
 * users.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class RslObjPrenotazione {
	public void setId ( String _id ) { id = _id; }
	public String getId () { return id; }

	/**
	 * Uses the literal text "null" as the command, not a null reference, so getCommand returns a
	 * non-null string.
	 */
	public RslObjPrenotazione(UUID _id) {
		this(_id, "null");
	}

	public String getGetRecord() {
		return getRecord;
	}

	public void setGetRecord(String getRecord) {
		this.getRecord = getRecord;
	}

	/**
	 * Stores the UUID text uppercased with the default locale and sets the defaults of one person,
	 * no bags and an empty numero.
	 */
	public RslObjPrenotazione(UUID _id, String _comando) {
		this._id = _id.toString().toUpperCase(Locale.getDefault());
		// No field initializer sets id, so here it is always null and takes the same uppercased
		// text; only a later setId can make id and _id differ.
		if (id == null) {
			id = this._id;
		}
		this._command = _comando;
		this.persone = 1;
		this.bagagli = 0;
		this.numero = "";
	}

	public String get_Id() {
		return _id;
	}

	public String getPagamento() {
		return pagamento;
	}

	/**
	 * A null code is first replaced by "1" and written back to the field, so this getter changes
	 * state. Code "1" maps to pay_1, "2" to pay_2, and any other value is returned unchanged, so
	 * "3" gives "3".
	 */
	public String getPagamento(Context callerActivity) {
		if (pagamento == null) {
			pagamento = "1";
		}
		return pagamento.compareTo("1") == 0 ? callerActivity.getString(R.string.pay_1) : pagamento.compareTo("2") == 0 ? callerActivity.getString(R.string.pay_2) : pagamento;
	}

	public void setPagamento(String pagamento) {
		this.pagamento = pagamento;
	}

	/**
	 * Reverses getPagamento(Context) by comparing the text against the same two resource strings.
	 * Text matching neither is stored as "1", so a third code passed through for display does not
	 * survive a round trip.
	 */
	public void setPagamentoDescr(String pagamento, Activity callerActivity) {
		if (pagamento.compareTo(callerActivity.getString(R.string.pay_1)) == 0) {
			this.pagamento = "1";
		} else if (pagamento.compareTo(callerActivity.getString(R.string.pay_2)) == 0) {
			this.pagamento = "2";
		} else {
			this.pagamento = "1";
		}
	}

	public String getCommand() {
		return _command;
	}

	public void setCommand(String _command) {
		this._command = _command;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getAnagrafica() {
		return anagrafica;
	}

	public void setAnagrafica(String anagrafica) {
		this.anagrafica = anagrafica;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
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

	public String getOrario() {
		return orario;
	}

	/**
	 * Parses orario as 24-hour "HH:mm" with no date part, so "09:30" yields 09:30 on 1 January
	 * 1970 in the default time zone. Any failure is printed and null is returned.
	 */
	public Date getOrarioTyped(Context mContext) {
		Date date = null;
		try {
			SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
			date = targetFormat.parse(orario);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return date;
	}

	public String getOrarioLocalized(Activity mContext) {
		return RslModel.formatTimeFromLocal(orario, mContext);
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}

	public void setOrarioFromLocalized(String orario, Activity mContext) {
		this.orario = RslModel.formatTimeFromLocalToInternal(orario, mContext);
	}

	public String getGmt() {
		return gmt;
	}

	public void setGmt(String gmt) {
		this.gmt = gmt;
	}

	public String getData() {
		return data;
	}

	/**
	 * Text that does not match "yyyy-MM-dd" yields null instead of throwing.
	 */
	public Date getDataTyped(Context mContext) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date date;
		try {
			date = sdf.parse(data);
		} catch (ParseException e) {
			date = null;
		}
		return date;
	}

	public String getDataLocalized(Activity mContext) {

		return RslModel.formattaData(mContext, data);
	}

	public void setData(String data) {
		this.data = data;

	}

	public void setDataFromLocalized(String data, Activity mContext) {
		this.data = RslModel.formatDateFromLocal(data, mContext);
	}

	public int getPersone() {
		return persone;
	}

	public void setPersone(int persone) {
		this.persone = persone;
	}

	public int getBagagli() {
		return bagagli;
	}

	public void setBagagli(int bagagli) {
		this.bagagli = bagagli;
	}

	public String getPartenza() {
		return partenza;
	}

	public void setPartenza(String partenza) {
		this.partenza = partenza;
	}

	public String getDestinazione() {
		return destinazione;
	}

	public void setDestinazione(String destinazione) {
		this.destinazione = destinazione;
	}

	public float getCosto() {
		return costo;
	}

	public void setCosto(float costo) {
		this.costo = costo;
	}

	public int getStato() {
		return stato;
	}

	public void setStato(int stato) {
		this.stato = stato;
	}

	public String getIdautista() {
		return idautista;
	}

	public void setIdautista(String idautista) {
		this.idautista = idautista;
	}

	public String getIdutente() {
		return idutente;
	}

	public void setIdutente(String idutente) {
		this.idutente = idutente;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTipoServizioPartenza() {
		return tipoServizioPartenza;
	}

	public void setTipoServizioPartenza(String tipoServizioPartenza) {
		this.tipoServizioPartenza = tipoServizioPartenza;
	}

	public String getTipoServizioDestinazione() {
		return tipoServizioDestinazione;
	}

	public void setTipoServizioDestinazione(String tipoServizioDestinazione) {
		this.tipoServizioDestinazione = tipoServizioDestinazione;
	}

	public String getPartenzaEstesa() {
		return partenzaEstesa;
	}

	public void setPartenzaEstesa(String partenzaEstesa) {
		this.partenzaEstesa = partenzaEstesa;
	}

	public String getDestinazioneEstesa() {
		return destinazioneEstesa;
	}

	public void setDestinazioneEstesa(String destinazioneEstesa) {
		this.destinazioneEstesa = destinazioneEstesa;
	}

	/**
	 * Builds a resource name from the state number, so 3 becomes stato_3, and looks it up by name
	 * at runtime, so each state shown needs a matching string. A name with no resource gives id 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	public String getStatoDescrizione(int position, Activity activity) {
		String name;

		RslModel lRslModel = RslModel.getInstance();
		if (!lRslModel.getIsAutista() && (position == 5 || position == 7)) { // non-drivers see states 5 and 7 as pending
			name = "stato_Pend";
		} else {
			name = "stato_" + Integer.toString(position);
		}
		String nomePackage = activity.getPackageName();
		Resources res = activity.getResources();
		int resourceId = res.getIdentifier(name, "string", nomePackage);

		return res.getString(resourceId);
	}

	/**
	 * Looks up a drawable by name at runtime and falls back to partenza22 for a null name.
	 * getIdentifier returns 0 when no drawable has that name, so callers receive 0 rather than an
	 * exception.
	 */
	public int getIconaId(String icona, Activity activity) {
		String nomePackage = activity.getPackageName();
		Resources res = activity.getResources();

		if (icona == null) {
			icona = "partenza22";
		}

		int resourceId = res.getIdentifier(icona, "drawable", nomePackage);

		return resourceId;
	}

	public String getImgpart() {
		return imgpart;
	}

	public void setImgpart(String imgpart) {
		this.imgpart = imgpart;
	}

	public String getImgdest() {
		return imgdest;
	}

	public void setImgdest(String imgdest) {
		this.imgdest = imgdest;
	}

	public String getAut_anagrafica() {
		return aut_anagrafica;
	}

	public void setAut_anagrafica(String aut_anagrafica) {
		this.aut_anagrafica = aut_anagrafica;
	}

	public String getAut_telefono() {
		return aut_telefono;
	}

	public void setAut_telefono(String aut_telefono) {
		this.aut_telefono = aut_telefono;
	}

	public String getAut_email() {
		return aut_email;
	}

	public void setAut_email(String aut_email) {
		this.aut_email = aut_email;
	}

	public Boolean getAr() {
		return ar;
	}

	public void setAr(Boolean ar) {
		this.ar = ar;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfoautista() {
		return infoautista;
	}

	public void setInfoautista(String infoautista) {
		this.infoautista = infoautista;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	/**
	 * These five annotations map differently spelled JSON keys, so JSON "Anagrafica" fills
	 * anagrafica. The Java field names can change freely, but editing an annotation changes which
	 * key is read.
	 */
	@SerializedName("Anagrafica")
    private String anagrafica;
	@SerializedName("tiposerviziopartenza")
	private String tipoServizioPartenza;
	@SerializedName("tiposerviziodestinazione")
	private String tipoServizioDestinazione;
	@SerializedName("destinazioneestesa")
	private String destinazioneEstesa;
	@SerializedName("partenzaestesa")
	private String partenzaEstesa;
	/**
	 * _id holds the uppercased UUID text from the constructor and has no setter. id, further down,
	 * starts with the same value but can be replaced.
	 */
	private String _id;
	private String _command;
	private String numero;
	private String info;
	private String infoautista;
    private String prefix;
    private String telefono;
    private String email;
    /**
     * Holds the stored time that getOrarioTyped parses as "HH:mm". Likewise, data holds the text
     * that getDataTyped parses as "yyyy-MM-dd".
     */
    private String orario;
    private int persone;
    private int bagagli;
    private String data;
    private String partenza;
    private String destinazione;
    private float costo;
    private int stato;
    private String idautista;
    private String idutente;
    private String note;
    private String gmt;
    private String imgpart;
    private String imgdest;

    private String aut_anagrafica;
    private String aut_telefono;
    private String aut_email;
    /**
     * A boxed Boolean, so it stays null until set, unlike the primitive int and float fields,
     * which default to 0.
     */
    private Boolean ar;
    private String id;
    /**
     * Payment code. setPagamentoDescr only ever stores "1" or "2", but setPagamento accepts any
     * string.
     */
    private String pagamento;
    private String app;
    private String getRecord;
    
}
