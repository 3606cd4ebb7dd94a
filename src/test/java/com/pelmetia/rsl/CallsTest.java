/*
 * Tests the model's and batches' calls directly, from a minimal Caller activity that implements
 * the callback interfaces and records what arrives. Each test waits on the Caller's flags and then
 * checks what the server stored or received, the progress messages, the driver's credentials in
 * the query, GyLConnManager's split reply and its failure, and the API URL made from the
 * connection parameters.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.pelmetia.android.reuse.GyLConnManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The calls that a screen of its own hands a callback to. */
public class CallsTest extends AppTest {

	/**
	 * Both booking callbacks set answered; onCallbackExecuted sets it from its output flag
	 * instead.
	 */
	public static class Caller extends Activity implements RslModel.RslBatchCallbackInterface, RslModel.RslBatchNuovaPrenotazioneCallbackInterface, GyLConnManager.GyLCallbackInterface {
		boolean answered;
		RslObjResponse response;
		List<String> progress = new ArrayList<String>();
		List<String> reply;
		boolean failed;

		public void callBack(RslObjResponse response) {
			answered = true;
			this.response = response;
		}

		public void callBack(RslObjResponseNuovaPrenotazione response) {
			answered = true;
		}

		public void callBackError(RslObjResponse dataError) {
		}

		public void callBackProgress(String progress) {
			this.progress.add(progress);
		}

		public void onCallbackProgress(Integer[] progress) {
			this.progress.add(Arrays.toString(progress));
		}

		public void onCallbackExecuted(List<String> result, Boolean output) {
			// A false output leaves answered false, so a wait on it would not end.
			answered = output;
			reply = result;
		}

		public void onCallbackError() {
			failed = true;
		}
	}

	private Caller caller() {
		// The user's preferences are written first, so the calls carry the name, prefix and email
		// checked below.
		configure();
		return Robolectric.buildActivity(Caller.class).setup().get();
	}

	@Test
	public void singleBookingCallSendsEveryField() throws Exception {
		Caller caller = caller();
		// A fresh UUID is the booking id, which the server stores as id.
		RslObjPrenotazione req = new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_PRENOTA);
		req.setTipoServizioPartenza("TRM");
		req.setTipoServizioDestinazione("CVT");
		req.setPartenza("FR 9512");
		req.setDestinazione("Costa Smeralda");
		req.setData("2027-04-02");
		req.setOrario("07:45");
		req.setPersone(4);
		req.setNote("quattro valigie");
		req.setPagamento("2");
		model.NuovaPrenotazione(caller, req);
		waitFor(() -> caller.answered);

		JsonObject stored = server.prenotazioni.get(0);
		// The reply's risposta is the number the server gave the booking.
		assertEquals(stored.get("numero").getAsString(), caller.response.risposta);
		assertEquals(req.getId(), stored.get("id").getAsString());
		// The extended departure is the description of TRM followed by the detail FR 9512.
		assertEquals("Stazione Termini FR 9512", stored.get("partenzaestesa").getAsString());
		assertEquals("Porto di Civitavecchia Costa Smeralda", stored.get("destinazioneestesa").getAsString());
		assertEquals(4, stored.get("persone").getAsInt());
		assertEquals("Anna Verdi", stored.get("Anagrafica").getAsString());
		assertEquals("+39", stored.get("prefix").getAsString());
		assertEquals("anna.verdi@example.com", stored.get("email").getAsString());
		assertEquals(model.getDeviceId(caller), stored.get("idutente").getAsString());
		// Two progress messages, in this order.
		assertEquals(Arrays.asList("Inizio Chiamata", "Parsing risposta"), caller.progress);

		// The flag is cleared before the same caller is used again.
		caller.answered = false;
		req.setCommand(RslModel.CMD_UPDATE_PRENOTA);
		req.setStato(4);
		// Sent with the same id, the update changes the booking already stored and returns its
		// number.
		model.VerificaUtente(caller, req, "");
		waitFor(() -> caller.answered);
		assertEquals(4, stored.get("stato").getAsInt());
		assertEquals(stored.get("numero").getAsString(), caller.response.risposta);
	}

	private void driverCredentials() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_aut_utente", "mario").putString("pref_aut_password", "volante").commit();
	}

	@Test
	public void hostCallSendsTheDriversCredentials() throws Exception {
		Caller caller = caller();
		driverCredentials();
		// The host batch adds the saved driver's user and password and livello 3.
		new RslBatchHost().execute(model.getmBaseUrl(), caller, new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_PRENOTA));
		waitFor(() -> caller.answered);
		JsonObject stored = server.prenotazioni.get(0);
		assertEquals(stored.get("numero").getAsString(), caller.response.risposta);
		assertEquals("mario", stored.get("utente").getAsString());
		assertEquals("volante", stored.get("password").getAsString());
		assertEquals("3", stored.get("livello").getAsString());
		assertEquals(Arrays.asList("Inizio Chiamata", "Parsing risposta"), caller.progress);
	}

	@Test
	public void loginCommandsSendTheDriversCredentials() throws Exception {
		List<String> queries = new CopyOnWriteArrayList<String>();
		// This local server records each raw query and replies 200 with no body.
		HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		api.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		api.start();
		System.setProperty("http.proxyPort", Integer.toString(api.getAddress().getPort()));
		try {
			Caller caller = caller();
			driverCredentials();
			new RslBatch().execute(model.getmBaseUrl(), caller, new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_LOGIN));
			waitFor(() -> caller.answered);
			caller.answered = false;
			new RslBatchNuovaPrenotazione().execute(model.getmBaseUrl(), caller,
					new ArrayList<RslObjPrenotazione>(Arrays.asList(new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_LOGIN))));
			waitFor(() -> caller.answered);
			assertEquals(2, queries.size());
			// Both batches send the same login query, with none of the booking's fields.
			for (String query : queries)
				assertEquals("cmd=login&utente=mario&password=volante&livello=3", query);
		} finally {
			api.stop(0);
		}
	}

	@Test
	public void tokenisedGetHandsOnTheReplySplitOnTags() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/", exchange -> {
			// The reply wraps the received query in device tags.
			byte[] body = ("<device>" + exchange.getRequestURI().getQuery() + "</device>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		// The proxy setting from AppTest is removed before this call.
		System.clearProperty("http.proxyHost");
		try {
			Caller caller = caller();
			new GyLConnManager().execute("http://127.0.0.1:" + echo.getAddress().getPort() + "/token?app=rsl", caller);
			waitFor(() -> caller.answered);
			// The query gets deviceid added; split at the tag brackets, the reply gives "",
			// device, the query and /device.
			assertEquals(Arrays.asList("", "device", "app=rsl&deviceid=3F8A21C04B7D9E65", "/device"), caller.reply);
			assertEquals(Arrays.asList("[1]"), caller.progress);

			// With the server stopped, the next call ends in onCallbackError.
			echo.stop(0);
			new GyLConnManager().execute("http://127.0.0.1:" + echo.getAddress().getPort() + "/token", caller);
			waitFor(() -> caller.failed);
		} finally {
			echo.stop(0);
		}
	}

	@Test
	public void connectionParametersMakeTheUrl() {
		// The API URL built from the connection parameters.
		assertEquals("http://booking.example:44444/private/php/api.php", RslComm.getConnParams());
	}
}
