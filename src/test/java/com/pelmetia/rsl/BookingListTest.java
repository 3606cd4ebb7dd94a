/*
 * Tests the booking list and detail screens for a customer and for a driver. Each test seeds
 * bookings through the call-centre API, opens ActivityListaPrenotazioni and waits for the toast
 * that signals the list reply, then checks the rows, the state filter, and the state each detail
 * action stores on the server. Driver mode is switched on by writing preferences and reading them
 * into the model again.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingListTest extends AppTest {

	private ActivityListaPrenotazioni list;
	/**
	 * Both fields are set by openList, which any test reading rows must call first.
	 */
	private ListView rows;

	/** Books a ride for this device, daysAhead from today at 10:00, as the app would. */
	private void seed(String id, int daysAhead, String idutente) throws Exception {
		// One booking as a JSON array, dated daysAhead from today in yyyy-MM-dd form at 10:00,
		// from type FCO to HTL.
		String json = "[{\"id\":\"" + id + "\",\"idutente\":\"" + idutente + "\",\"data\":\"" + LocalDate.now().plusDays(daysAhead)
				+ "\",\"orario\":\"10:00\",\"tiposerviziopartenza\":\"FCO\",\"tiposerviziodestinazione\":\"HTL\",\"partenza\":\"AZ 1\",\"destinazione\":\"Hotel Roma\",\"Anagrafica\":\"Anna Verdi\",\"persone\":2}]";
		// The JSON is URL-encoded so its quotes and braces survive in the query string.
		callCentre("cmd=prenotaWithJSON&prenotazioni=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
	}

	private void seed(String id, int daysAhead) throws Exception {
		// The default idutente is the upper-case form of the ANDROID_ID that AppTest sets, so the
		// booking counts as this device's.
		seed(id, daysAhead, "3F8A21C04B7D9E65");
	}

	private void openList() throws Exception {
		// Reset first, so the wait below sees only the toast of this list's own reply and not an
		// older one.
		ShadowToast.reset();
		list = Robolectric.buildActivity(ActivityListaPrenotazioni.class).setup().get();
		rows = (ListView) list.findViewById(R.id.listviewPrenotazioni);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private String row(int position, int id) {
		// A fresh row is built from the adapter with no recycled view, so it reflects the
		// adapter's current data.
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ActivityDettaglioPrenotazione openDetail(int position) {
		rows.performItemClick(null, position, 0);
		// The click only records the started intent; the detail screen is built from that intent
		// so it gets the selected booking.
		return Robolectric.buildActivity(ActivityDettaglioPrenotazione.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private void drive() {
		// Id 7 matches idautista=7 in the callCentre calls; initPreferences runs again because the
		// model read the preferences before.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aut_is_autista", true).putString("pref_aut_id", "7").commit();
		model.initPreferences(context);
	}

	@Test
	public void customerSeesHisBookingsNewestFirstAndFiltersThem() throws Exception {
		seed("A", 10);
		seed("B", 40);
		seed("C", 20);
		// D belongs to another device and must not be listed; A, B and C get numbers 1001, 1002
		// and 1003 in seeding order.
		seed("D", 30, "ALTRO-DEVICE");
		ActivityMainMenu menu = menuWithServiceTypes();
		assertTrue(menu.findViewById(R.id.imageViewButtonElenco).isEnabled());
		menu.findViewById(R.id.imageViewButtonElenco).performClick();
		assertEquals(ActivityListaPrenotazioni.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		openList();

		assertEquals(list.getString(R.string.callback_ok) + " 3", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows.getAdapter().getCount());
		// Newest date first: B at 40 days is 1002, C at 20 is 1003, A at 10 is 1001.
		assertEquals("1002", row(0, R.id.textViewNuova));
		assertEquals("1003", row(1, R.id.textViewNuova));
		assertEquals("1001", row(2, R.id.textViewNuova));
		assertEquals(list.getString(R.string.stato_0), row(0, R.id.textStato));
		assertEquals(RslModel.formattaData(list, LocalDate.now().plusDays(40).toString()), row(0, R.id.textData));
		assertTrue(((TextView) list.findViewById(R.id.textViewUltimoAggiornamento)).getText().toString()
				.startsWith(list.getString(R.string.ultimo_aggiornamento)));

		// C becomes state 1 with cost 45.5, which the row shows with two decimals as 45.50.
		callCentre("cmd=prenota&id=C&stato=1&costo=45.5");
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.action_aggiorna);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(R.string.stato_1), row(1, R.id.textStato));
		assertEquals(list.getString(R.string.lista_prenotazioni_prefix_costo) + " 45.50", row(1, R.id.textImporto));

		ShadowToast.reset();
		((Spinner) list.findViewById(R.id.spinnerFiltroStati)).setSelection(2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("1003", row(0, R.id.textViewNuova));

		// back to the list later: the stored filter is shown and kept
		ActivityListaPrenotazioni again = Robolectric.buildActivity(ActivityListaPrenotazioni.class).setup().get();
		// Idling lets the spinner's posted selection run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerFiltroStati)).getSelectedItemPosition());
		// The filter survives in the model as position 2.
		assertEquals(2, model.getItemSelected());
	}

	@Test
	public void driverSeesTheRidesGivenToHim() throws Exception {
		seed("A", 10);
		seed("B", 20);
		// Only B is given to driver 7, so the driver's list holds one row.
		callCentre("cmd=prenota&id=B&stato=5&idautista=7");
		drive();
		openList();
		assertEquals(1, rows.getAdapter().getCount());
		// A driver's row shows the customer's name with the booking number in brackets.
		assertEquals("Anna Verdi (1002)", row(0, R.id.textViewNuova));
		assertEquals(list.getString(R.string.stato_5), row(0, R.id.textStato));
		shadowOf(list).clickMenuItem(R.id.action_settings);
		assertEquals(ActivitySettings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customerAcceptsAQuote() throws Exception {
		configure();
		seed("A", 10);
		// State 1 with a cost is a quote the customer can accept or refuse.
		callCentre("cmd=prenota&id=A&stato=1&costo=80");
		openList();
		ActivityDettaglioPrenotazione detail = openDetail(0);
		assertEquals(detail.getString(R.string.DettaglioPrenotazione_title) + " 1001",
				((TextView) detail.findViewById(R.id.textPrenotazioneTitolo)).getText().toString());
		assertEquals("Aeroporto di Fiumicino AZ 1", ((TextView) detail.findViewById(R.id.editPrenotazioneTipoPartenza)).getText().toString());
		// For a quote, cancel is hidden and refuse is shown.
		assertEquals(View.GONE, detail.findViewById(R.id.ButtonPrenotazioneAnnulla).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonPrenotazioneRifiuta).getVisibility());
		ShadowToast.reset();
		detail.findViewById(R.id.buttonPrenotazioneAccetta).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(detail.getString(R.string.dia_dati_aggiornati), ShadowToast.getTextOfLatestToast());
		// Accepting stores state 2 on the server.
		assertEquals(2, server.prenotazioni.get(0).get("stato").getAsInt());
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.action_aggiorna);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(R.string.stato_2), row(0, R.id.textStato));
	}

	@Test
	public void customerCancelsABookingMoreThan12HoursAhead() throws Exception {
		configure();
		// Two days ahead is more than 12 hours away, so cancelling is offered.
		seed("A", 2);
		openList();
		rows.performItemClick(null, 0, 0);
		// the screen is turned before the tap
		ActivityDettaglioPrenotazione detail = Robolectric.buildActivity(ActivityDettaglioPrenotazione.class, shadowOf(list).getNextStartedActivity())
				.setup().recreate().get();
		// A booking in state 0 offers no accept button.
		assertEquals(View.GONE, detail.findViewById(R.id.buttonPrenotazioneAccetta).getVisibility());
		ShadowToast.reset();
		detail.findViewById(R.id.ButtonPrenotazioneAnnulla).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Cancelling stores state 4, and the progress bar is hidden once the reply came.
		assertEquals(4, server.prenotazioni.get(0).get("stato").getAsInt());
		assertEquals(View.GONE, detail.findViewById(R.id.progressBarDettaglio).getVisibility());
	}

	@Test
	public void detailWithNoSelectedBookingOffersNoAction() {
		// Built with no intent, the screen has no booking and hides the whole button row.
		ActivityDettaglioPrenotazione detail = Robolectric.buildActivity(ActivityDettaglioPrenotazione.class).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.layoutBottoni).getVisibility());
	}

	@Test
	public void ridesWithNoDateNeitherCrashNorBlockTheList() throws Exception {
		// A ride made by prenota without seed has no date, and its row shows an empty date.
		callCentre("cmd=prenota&id=A&stato=5&idautista=7");
		drive();
		openList();
		assertEquals("", row(0, R.id.textData));
		callCentre("cmd=prenota&id=B&stato=5&idautista=7");
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.action_aggiorna);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A second dateless ride makes the refresh end with the callback_ko toast, and the
		// progress dialog is no longer showing.
		assertEquals(list.getString(R.string.callback_ko), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void driverRejectsARideGivenToHim() throws Exception {
		seed("A", 3);
		callCentre("cmd=prenota&id=A&stato=5&idautista=7");
		drive();
		openList();
		ActivityDettaglioPrenotazione detail = openDetail(0);
		// A driver sees the customer's details but cannot cancel.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.frameDettagliUtente).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ButtonPrenotazioneAnnulla).getVisibility());
		ShadowToast.reset();
		detail.findViewById(R.id.buttonPrenotazioneRifiuta).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A driver's refusal stores state 7.
		assertEquals(7, server.prenotazioni.get(0).get("stato").getAsInt());
	}
}
