/*
 * Keeps app-wide state for a booking client in one shared instance: service types, bookings,
 * filters, the selected item, the driver record and the server URLs. Booking, list, login and
 * service-type requests go to background batch classes, which report back through the callback
 * interfaces declared here. Before a request is sent, these methods add the device id and, in
 * driver mode, the stored driver id and remapped state codes. Driver mode starts off and is turned
 * on only by setAutista, setIsAutista or initPreferences. It also changes the filter labels and
 * which action buttons show. Static helpers convert server date and time strings to and from the
 * device's local formats.
 */
package com.pelmetia.rsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Callers get the single instance through getInstance, so every field below is shared by all
 * screens.
 */
public class RslModel {

	private String mForwardedHost = "";
	/**
	 * Prefix for the API, service-list, privacy and terms URLs built by the getters below, so
	 * changing it moves all of them.
	 */
	private String mHost = "http://www.shuttle-service.example";
	private String mDocsPath = "/private/docs";

	private String mBaseUrl = "/private/php/api.php";
	/**
	 * Already carries its query string with city and language fixed, while initListaServizi passes
	 * the same values to the batch as well.
	 */
	private String mBaseUrlServizi = "/private/php/api.php?cmd=servizi&citta=RM&lingua=IT";

	private String mUrlCommenti = "http://www.tripadvisor.it/Attraction_Review-g187791-d0000000-Reviews-Example_Day_Tours-Rome_Lazio.html";
	private String mUrlHome = "http://www.shuttle-service.example";
	private String mUrlPrivacy = "/privacy.html";
	private String mUrlTermini = "/terminiGoogle.html";
	private String mUrlTour = "http://www.shuttle-service.example/?page_id=2266#Tour";

	private String mUrlRegistration = "http://push.example:44444/pushMessages/push.php";

	static String CMD_LOGIN = "login";
	static String CMD_PRENOTA = "prenota";
	static String CMD_PRENOTA_JSON = "prenotaWithJSON";
	static String CMD_ELENCO = "elencoPrenotazioni";
	static String CMD_SERVIZI = "servizi";
	static String CMD_UPDATE_PRENOTA = "updateprenota";

	static String CMD_REGISTRA_DEVICE_AUTISTA = "registraDeviceAutista";

	/**
	 * Minimum number of hours between now and departure for the user's cancel action to show, used
	 * by checkStatoAnnulla.
	 */
	static int C_ORA_LIMITE = 12;
	/**
	 * Minimum number of hours ahead of departure for the user's accept action to show, used by
	 * checkStatoAccettazione.
	 */
	static int C_ORA_LIMITE_ACCETTAZIONE = 2;

	static String C_FONT_TYPE = "fonts/HelveticaNeue-Light.ttf";

	static String NotificationProject = "YOUR_GCM_SENDER_ID";

	/**
	 * getListaTipi, getTipo and getDescrizioneFromTipo all read this list in its stored order.
	 */
	public List<RslObjTipoServizio> mListaServizi = new ArrayList<RslObjTipoServizio>();
	public List<RslObjPrenotazione> mListaPrenotazioni = new ArrayList<RslObjPrenotazione>();
	public List<String> mListaFiltri = new ArrayList<String>();

	private List<FragmentPrenotazione> prenotazioni = new ArrayList<FragmentPrenotazione>();
	/**
	 * Results of RslBatch; a caller of NuovaPrenotazione with this type must also be an Activity,
	 * because the model casts it to read preferences and the device id.
	 */
	public interface RslBatchCallbackInterface {
		void callBack(RslObjResponse response);

		void callBackError(RslObjResponse dataError);

		void callBackProgress(String progress);
	}

	/**
	 * Results of RslBatchNuovaPrenotazione; the same Activity cast applies to implementers.
	 */
	public interface RslBatchNuovaPrenotazioneCallbackInterface {
		public void callBack(RslObjResponseNuovaPrenotazione response);

		public void callBackError(RslObjResponse dataError);

		public void callBackProgress(String progress);
	}

	public interface RslBatchListaPrenotazioniCallbackInterface {
		public void onListaPrenotazioniCallback(
				List<RslObjPrenotazione> prenotazioni, Boolean success);

		public void onListaPrenotazioniCallbackProgress(
				Integer[] vect_msgprogress);

		public void onListaPrenotazioniCallbackError();
	}

	/**
	 * Callback that initListaServizi hands to RslBatchListaTipiServizio.
	 */
	public interface RslBatchTipiServizioCallbackInterface {
		public void onProgressUpdate(Integer progress);

		public void onCallback(List<RslObjTipoServizio> listaservizi,
				Boolean success);

		public void onCallbackErr(Exception e);
	}

	/**
	 * Host joined with the API path; the booking, list, login and user requests in this class all
	 * use this URL.
	 */
	public String getmBaseUrl() {
		return mHost + mBaseUrl;
	}

	public String getmBaseUrlServizi() {
		return mHost + mBaseUrlServizi;
	}

	public String getUrlRegistration() {
		return mUrlRegistration;
	}

	public String getmUrlCommenti() {
		return mUrlCommenti;
	}

	public String getmUrlHome() {
		return mUrlHome;
	}

	public String getmUrlTour() {
		return mUrlTour;
	}

	/**
	 * Picks the folder from the first two letters of the lowercased locale, so it_IT gives mHost +
	 * mDocsPath + "/it" + mUrlPrivacy. A locale string shorter than two characters makes substring
	 * throw.
	 */
	public String getmUrlPrivacy() {
		return mHost
				+ mDocsPath
				+ "/"
				+ Locale.getDefault().toString()
						.toLowerCase(Locale.getDefault()).substring(0, 2)
				+ mUrlPrivacy;
	}

	/**
	 * Uses the same locale rule as getmUrlPrivacy, ending in the terms page.
	 */
	public String getmUrlTermini() {
		return mHost
				+ mDocsPath
				+ "/"
				+ Locale.getDefault().toString()
						.toLowerCase(Locale.getDefault()).substring(0, 2)
				+ mUrlTermini;
	}

	/**
	 * Driver mode flag; it changes state mapping, filter labels and button visibility throughout
	 * this class.
	 */
	private Boolean isAutista = false;
	/**
	 * Offset added to a driver's filter index in ListaPrenotazioni, so driver filters map onto
	 * higher server state codes.
	 */
	private final int deltaAutista = 5;

	private RslObjPrenotazione obj;
	private RslObjLoginResponse mAutista;
	private static RslModel instance = null;
	/**
	 * Index of the selected item, where -1 means none; both NuovaPrenotazione overloads reset it
	 * to -1 after sending.
	 */
	private int itemSelected = -1;

	public int getItemSelected() {
		return itemSelected;
	}

	public void setItemSelected(int itemSelected) {
		this.itemSelected = itemSelected;
	}

	public String getForwardedHost() {
		return mForwardedHost;
	}

	public void setForwardedHost(String ForwardedHost) {
		this.mForwardedHost = ForwardedHost;
	}

	private RslModel() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static RslModel getInstance() {
		if (instance == null) {
			instance = new RslModel();
		}
		return instance;
	}

	public RslObjPrenotazione getObj() {
		return obj;
	}

	public void setObj(RslObjPrenotazione obj) {
		this.obj = obj;
	}

	/**
	 * In driver mode, copies the driver id from preferences and maps the state: 2 to 6, 3 to 7 and
	 * any other value to 0. The device id is always set as the user id. Returns true once the task
	 * is started, not when it finishes.
	 */
	public Boolean NuovaPrenotazione(RslBatchCallbackInterface callerActivity,
			RslObjPrenotazione req) {
		if (isAutista) {
			int stato = 0;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences((Activity) callerActivity);
			req.setIdautista(sp.getString("pref_aut_id", ""));
			if (req.getStato() == 2)
				stato = 6;
			if (req.getStato() == 3)
				stato = 7;
			req.setStato(stato);
		}
		req.setIdutente(getDeviceId((Activity) callerActivity));
		RslBatch batch = new RslBatch();
		batch.execute(getmBaseUrl(), callerActivity, req);
		itemSelected = -1;
		return true;
	}

	/**
	 * Only the first element gets the driver id, the mapped state and the device id. An empty list
	 * throws IndexOutOfBoundsException at req.get(0).
	 */
	public Boolean NuovaPrenotazione(
			RslBatchNuovaPrenotazioneCallbackInterface callerActivity,
			List<RslObjPrenotazione> req) {
		if (isAutista) {
			int stato = 0;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences((Activity) callerActivity);
			req.get(0).setIdautista(sp.getString("pref_aut_id", ""));
			if (req.get(0).getStato() == 2)
				stato = 6;
			if (req.get(0).getStato() == 3)
				stato = 7;
			req.get(0).setStato(stato);
		}
		req.get(0).setIdutente(getDeviceId((Activity) callerActivity));
		RslBatchNuovaPrenotazione batch = new RslBatchNuovaPrenotazione();
		batch.execute(getmBaseUrl(), callerActivity, req);
		itemSelected = -1;
		return true;
	}

	public Boolean ListaPrenotazioni(
			RslBatchListaPrenotazioniCallbackInterface callerActivity,
			RslObjPrenotazione req) {

		RslBatchListaPrenotazioni batch = new RslBatchListaPrenotazioni(
				callerActivity);

		// filter index 0 means "all" (99); driver states are shifted by deltaAutista
		int stato = req.getStato();
		// A driver choosing index 3 sends 3 + 5 - 1 = 7, and index 1 sends 5. A user choosing
		// index 3 sends 2. Index 0 sends 99 in both modes.
		if (isAutista) {
			if (stato == 0)
				stato = 99;
			else
				stato = stato + deltaAutista - 1;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences((Activity) callerActivity);
			req.setIdautista(sp.getString("pref_aut_id", ""));
			req.setEmail(sp.getString("pref_email", ""));
		} else {
			if (stato == 0)
				stato = 99;
			else
				stato = stato - 1;
			req.setIdutente(getDeviceId((Activity) callerActivity));
			req.setEmail(PreferenceManager.getDefaultSharedPreferences(
					(Activity) callerActivity).getString("pref_email", ""));
		}
		req.setStato(stato);
		// The last argument is the uppercase two-letter language, for example IT from it_IT.
		batch.execute(getmBaseUrl(), callerActivity,
				req,
				Locale.getDefault().toString()
						.toUpperCase(Locale.getDefault()).substring(0, 2));

		return true;
	}

	/**
	 * Hands the credentials to RslBatchLogin. The result arrives on the callback, and the returned
	 * true only means the task was started.
	 */
	public Boolean Login(String user, String password,
			RslBatchLogin.RslBatchLoginCallbackInterface callerActivity) {
		RslBatchLogin batch = new RslBatchLogin(callerActivity);
		batch.execute(getmBaseUrl(), callerActivity,
				user, password);
		return true;
	}

	public void PrenotazioneAction(RslObjPrenotazione Prenotazione,
			String Action) {

	}

	public static UUID getUUID() {
		return UUID.randomUUID();
	}

	public Boolean VerificaUtente(Activity callerActivity,
			RslObjPrenotazione req, String Autista) {
		RslBatch batch = new RslBatch();
		batch.execute(getmBaseUrl(), callerActivity, req);
		return true;
	}

	/**
	 * Secure ANDROID_ID uppercased with the default locale; the booking and list requests send it
	 * as the user id.
	 */
	public String getDeviceId(Activity context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
				.toUpperCase(Locale.getDefault());
	}

	/**
	 * Requests the service types for city code RM in the uppercase device language, such as IT;
	 * the results arrive on the callback.
	 */
	public void initListaServizi(RslBatchTipiServizioCallbackInterface context) {
		RslBatchListaTipiServizio batchTipiServizio = new RslBatchListaTipiServizio(
				context);
		batchTipiServizio.execute(this.getmBaseUrlServizi(), CMD_SERVIZI, "RM",
				Locale.getDefault().toString()
						.toUpperCase(Locale.getDefault()).substring(0, 2));
	}

	/**
	 * Clears the filters, then adds a single "0" entry only in driver mode.
	 */
	public void initFiltri() {
		mListaFiltri.clear();
		if (isAutista)
			mListaFiltri.add("0");
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	public String getLocalResource(String name, Activity activity) {
		// Returns a string resource given the Java field name in the format
		// example: R.string.ciao can be read as
		// getLocalResource(ciao,this)
		String s = "Unconfigured string: " + name;
		String pack = activity.getPackageName();
		Resources res = activity.getResources();
		int i = res.getIdentifier(name, "string", pack);
		s = res.getString(i);
		return s;
	}

	/**
	 * Descriptions follow the order of mListaServizi, so a position in this list is a valid index
	 * for getTipo(int).
	 */
	public List<String> getListaTipi() {
		Iterator<RslObjTipoServizio> it = mListaServizi.iterator();
		List<String> tipo = new ArrayList<String>();
		while (it.hasNext()) {
			tipo.add(it.next().getDescrizione());
		}
		return tipo;
	}

	public List<String> getListaPagamenti(Activity callerActivity) {
		List<String> tipo = new ArrayList<String>();
		tipo.add(callerActivity.getString(R.string.pay_1));
		tipo.add(callerActivity.getString(R.string.pay_2));
		return tipo;
	}

	/**
	 * Driver mode gives five labels and user mode seven. Position 0 is the "all" entry, and a
	 * position is the filter index that ListaPrenotazioni turns into a state code.
	 */
	public List<String> getFiltroPrenotazioni(Activity context) {
		List<String> filtro = new ArrayList<String>();

		if (isAutista) {
			filtro = Arrays.asList(new String[] {
					getLocalResource("model_statoautista_tutte", context),
					getLocalResource("model_statoautista_in_attesa", context),
					getLocalResource("model_statoautista_quotata", context),
					getLocalResource("model_statoautista_accettata", context),
					getLocalResource("model_statoautista_rifiutata", context) });

		} else {
			filtro = Arrays.asList(new String[] {
					getLocalResource("model_statoutente_tutte", context),
					getLocalResource("model_statoutente_in_attesa", context),
					getLocalResource("model_statoutente_quotata", context),
					getLocalResource("model_statoutente_accettata", context),
					getLocalResource("model_statoutente_rifiutata", context),
					getLocalResource("model_statoutente_annullata", context),
					getLocalResource("model_statoutente_completata", context) });
		}
		return filtro;
	}

	/**
	 * Returns the first service whose description matches exactly (case-sensitive compareTo), or
	 * null when none does.
	 */
	public RslObjTipoServizio getTipo(String descrizione) {

		RslObjTipoServizio tipo = null;
		Iterator<RslObjTipoServizio> it = mListaServizi.iterator();
		while (it.hasNext()) {
			tipo = it.next();
			if (tipo.getDescrizione().compareTo(descrizione) == 0)
				return tipo;
		}
		return null;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside mListaServizi.
	 */
	public RslObjTipoServizio getTipo(int index) {
		return mListaServizi.get(index);
	}

	/**
	 * Returns the description of the first service with this code, or an empty string when no code
	 * matches.
	 */
	public String getDescrizioneFromTipo(String codice) {
		RslObjTipoServizio tipo = null;
		String out = "";
		Iterator<RslObjTipoServizio> it = mListaServizi.iterator();
		while (it.hasNext()) {
			tipo = it.next();
			if (tipo.getCodice().compareTo(codice) == 0) {
				out = tipo.getDescrizione();
				break;
			}
		}
		return out;
	}

	/**
	 * Parses a server date in yyyy-MM-dd and formats it with the device's long date format. Any
	 * exception gives an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formattaData(Activity context, String data) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		String out = "";
		try {
			Date date = sdf.parse(data);
			out = dateFormat.format(date);
		} catch (Exception e) {

		}
		return out;
	}

	/**
	 * Reverse of formattaData: parses a date in the device long format and returns yyyy-MM-dd, or
	 * "no-date" when parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateFromLocal(String inputDate, Activity context) {
		String formattedDate = "no-date";
		try {
			DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
			SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = dateFormat.parse(inputDate);
			formattedDate = targetFormat.format(date);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Turns HH:mm into the device time format, for example 20:05 into 8:05 PM on a 12-hour device.
	 * A ParseException gives an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formattaOra(Activity context, String ora) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		String out = "";
		try {
			Date date = sdf.parse(ora);
			out = timeFormat.format(date);
		} catch (ParseException e) {

		}
		return out;
	}

	/**
	 * Same conversion as formattaOra, but a failure returns "no-time" and prints the stack trace.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeFromLocal(String inputTime, Activity context) {
		String formattedDate = "no-time";
		try {
			DateFormat targetFormat = android.text.format.DateFormat.getTimeFormat(context);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Date date = timeFormat.parse(inputTime);
			formattedDate = targetFormat.format(date);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Parses a time in the device format and returns HH:mm, for example 8:05 PM to 20:05, or
	 * "no-time" on failure.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeFromLocalToInternal(String inputTime,
			Activity context) {
		String formattedDate = "no-time";
		try {
			DateFormat sourceFormat = android.text.format.DateFormat.getTimeFormat(context);
			SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
			Date date = sourceFormat.parse(inputTime);
			formattedDate = targetFormat.format(date);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return formattedDate;
	}

	/**
	 * Builds the last-update label from the current date and time in the device formats.
	 */
	public static String getTimestamp(Activity context) {
		DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		Date data = Calendar.getInstance().getTime();
		return context.getString(R.string.ultimo_aggiornamento) + " "
				+ dateFormat.format(data) + " " + timeFormat.format(data);
	}

	/**
	 * The accept action shows for drivers on state 5 and for users on state 1; every other case is
	 * GONE.
	 */
	public int checkStatoAccetta(RslObjPrenotazione item) {
		int i = View.GONE;
		if (isAutista && item.getStato() == 5) {
			i = View.VISIBLE;
		} else if (!isAutista && item.getStato() == 1) {
			i = View.VISIBLE;
		}
		return i;
	}

	/**
	 * Cancel shows only for users, on states 0, 2, 3, 5, 6 or 7, and only when departure is at
	 * least C_ORA_LIMITE hours away.
	 */
	public int checkStatoAnnulla(RslObjPrenotazione item, Context context) {
		int i = View.GONE;
		int stato = item.getStato();
		if (!isAutista
				&& (stato == 0 || stato == 2 || stato == 3 || stato == 5
						|| stato == 6 || stato == 7)) {

			Date ora = item.getOrarioTyped(context);
			Calendar cal = Calendar.getInstance();
			Calendar orario = Calendar.getInstance();
			Calendar actual = Calendar.getInstance();
			orario.setTime(ora);
			cal.setTime(item.getDataTyped(context));
			// Departure is rebuilt by adding the hour and minute of the separate time value to the
			// booking date. With a booking tomorrow at 20:30 and now 10:00 today, the limit is
			// 22:00 today; departure is later, so cancel is VISIBLE.
			cal.add(Calendar.HOUR_OF_DAY, orario.get(Calendar.HOUR_OF_DAY));
			cal.add(Calendar.MINUTE, orario.get(Calendar.MINUTE));
			ora = cal.getTime();
			actual.add(Calendar.HOUR_OF_DAY, C_ORA_LIMITE);
			Log.d("MODEL", actual.getTime().toString());
			Log.d("MODEL", ora.toString());
			if (ora.compareTo(actual.getTime()) >= 0)
				i = View.VISIBLE;

		}
		return i;
	}

	/**
	 * Drivers see it only on state 5, with no time check. Users see it only on state 1, and only
	 * when departure is at least C_ORA_LIMITE_ACCETTAZIONE hours away.
	 */
	public int checkStatoAccettazione(RslObjPrenotazione item, Context context) {
		int i = View.VISIBLE;
		int stato = item.getStato();
		if (isAutista && stato != 5) {
			i = View.GONE;
		} else if (isAutista) {
		} else if (stato != 1) {
			i = View.GONE;
		} else if (stato == 1) {

			Date ora = item.getOrarioTyped(context);
			Calendar cal = Calendar.getInstance();
			Calendar orario = Calendar.getInstance();
			Calendar actual = Calendar.getInstance();
			orario.setTime(ora);
			cal.setTime(item.getDataTyped(context));
			cal.add(Calendar.HOUR_OF_DAY, orario.get(Calendar.HOUR_OF_DAY));
			cal.add(Calendar.MINUTE, orario.get(Calendar.MINUTE));
			ora = cal.getTime();
			actual.add(Calendar.HOUR_OF_DAY, C_ORA_LIMITE_ACCETTAZIONE);
			Log.d("MODEL", actual.getTime().toString());
			Log.d("MODEL", ora.toString());
			// With departure at 11:30 today and now 10:00, the limit is 12:00; departure is
			// earlier, so the view is GONE.
			if (ora.compareTo(actual.getTime()) < 0)
				i = View.GONE;

		}
		return i;
	}

	public String getNumeroVerde(Activity context) {
		return "tel:+390000000000";
	}

	public Boolean getIsAutista() {
		return isAutista;
	}

	public void setIsAutista(Boolean isAutista) {
		this.isAutista = isAutista;
	}

	public RslObjLoginResponse getAutista() {
		return mAutista;
	}

	/**
	 * Turns on driver mode and stores the driver record, so initPreferences can restore it on a
	 * later start. commit writes synchronously before returning.
	 */
	public void setAutista(RslObjLoginResponse Autista, Activity context) {
		this.mAutista = Autista;
		this.isAutista = true;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("pref_aut_is_autista", true);

		edit.putString("pref_aut_utente", mAutista.getUtente());
		// pref_aut_id is the key that NuovaPrenotazione and ListaPrenotazioni read as the driver
		// id.
		edit.putString("pref_aut_id", mAutista.getId());
		edit.putString("pref_aut_anagrafica", mAutista.getAnagrafica());
		edit.putString("pref_aut_idveicolo", mAutista.getIdveicolo());
		edit.putString("pref_aut_telefono", mAutista.getTelefono());
		edit.putString("pref_aut_email", mAutista.getEmail());
		edit.putString("pref_aut_patente", mAutista.getPatente());
		edit.putString("pref_aut_categoriapatente",
				mAutista.getCategoriapatente());
		edit.putString("pref_aut_scadenzapatente",
				mAutista.getScadenzapatente());
		edit.putString("pref_aut_numero", mAutista.getNumero());
		edit.putString("pref_aut_idutente", mAutista.getIdutente());

		edit.commit();

	}

	/**
	 * Restores driver mode from pref_aut_is_autista. When that flag is true, an existing mAutista
	 * object is refilled rather than replaced; when it is false, mAutista is left as it was.
	 */
	public void initPreferences(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		isAutista = sp.getBoolean("pref_aut_is_autista", false);
		if (isAutista) {
			if (mAutista == null)
				mAutista = new RslObjLoginResponse();
			mAutista.setUtente(sp.getString("pref_aut_utente", ""));
			mAutista.setPassword(sp.getString("pref_aut_password", ""));
			mAutista.setId(sp.getString("pref_aut_id", ""));
			mAutista.setAnagrafica(sp.getString("pref_aut_anagrafica", ""));
			mAutista.setIdveicolo(sp.getString("pref_aut_idveicolo", ""));
			mAutista.setTelefono(sp.getString("pref_aut_telefono", ""));
			mAutista.setEmail(sp.getString("pref_aut_email", ""));
			mAutista.setPatente(sp.getString("pref_aut_patente", ""));
			mAutista.setCategoriapatente(sp.getString("pref_aut_categoriapatente",
					""));
			mAutista.setScadenzapatente(sp.getString("pref_aut_scadenzapatente",
					""));
			mAutista.setNumero(sp.getString("pref_aut_numero", ""));
			mAutista.setIdutente(sp.getString("pref_aut_idutente", ""));

		}
	}

	/**
	 * True only when name, surname, prefix, phone and email are all non-empty and the legal terms
	 * are accepted; a null context gives false.
	 */
	public Boolean isConfigured(Context context) {
		Boolean b;
		if (context != null) {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			b = sp.getString("pref_nome", "").length() != 0
					&& sp.getString("pref_cognome", "").length() != 0
					&& sp.getString("pref_prefix_list", "").length() != 0
					&& sp.getString("pref_telefono", "").length() != 0
					&& sp.getString("pref_email", "").length() != 0
					&& sp.getBoolean("pref_accettazione_legals", false) ? true
					: false;
		} else
			b = false;
		return b;
	}

	/**
	 * When the profile is incomplete, shows a short toast and opens ActivitySettings; otherwise
	 * does nothing.
	 */
	public void runSettings(Activity caller) {
		if (!isConfigured(caller)) {
			Toast.makeText(caller, caller.getString(R.string.mess_configurare),
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent(caller, ActivitySettings.class);
			caller.startActivity(i);
		}
	}

	public List<FragmentPrenotazione> getPrenotazioni() {
		return prenotazioni;
	}

	public void setPrenotazioni(List<FragmentPrenotazione> prenotazioni) {
		this.prenotazioni = prenotazioni;
	}

	private RslObjPrenotazione andata;

	public RslObjPrenotazione getAndata() {
		return andata;
	}

	public void setAndata(RslObjPrenotazione andata) {
		this.andata = andata;
	}

}
