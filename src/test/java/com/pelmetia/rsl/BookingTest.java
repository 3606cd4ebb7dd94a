/*
 * Tests the booking form. Before each test a configured main menu, once it has the service types,
 * opens ActivityPrenotazione, and the helpers drive the spinners, text fields and date and time
 * pickers of one leg, a FragmentPrenotazione. The tests check what the server stores, the text of
 * the confirmation dialog, and the checks made by checkInput: same type at both ends, filled
 * detail fields, a return after the outbound, and the bounds on persons and luggage. The main
 * looper is idled after each selection and picker so that posted listeners have run before any
 * assertion.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends AppTest {
	// positions of the service types in the spinners (servizi.json, EN)
	private static final int AIRPORT = 0, HOTEL = 1, STATION = 2, PORT = 3, MUSEUM = 4, SHORT = 5;

	/**
	 * The controller is kept so a test can recreate the activity.
	 */
	private ActivityController<ActivityPrenotazione> controller;
	private ActivityPrenotazione booking;
	/**
	 * The outbound form is entry 0 of booking.prenotazioni.
	 */
	private FragmentPrenotazione andata;

	/** The main menu, once the service types came, opens the booking screen. */
	@Before
	public void openBooking() throws Exception {
		ActivityMainMenu menu = menuWithServiceTypes();
		menu.findViewById(R.id.imageViewButtonPrenota).performClick();
		controller = Robolectric.buildActivity(ActivityPrenotazione.class, shadowOf(menu).getNextStartedActivity()).setup();
		booking = controller.get();
		// Built from the intent the menu started, through the full setup lifecycle.
		andata = booking.prenotazioni.get(0);
	}

	private TextView field(FragmentPrenotazione leg, int id) {
		// Fields are looked up inside the leg's own view, because both legs use the same ids.
		return (TextView) leg.getView().findViewById(id);
	}

	private void choose(FragmentPrenotazione leg, int spinner, int position) {
		((Spinner) leg.getView().findViewById(spinner)).setSelection(position);
		// Idling lets the posted item-selected listener run, which shows or hides the detail
		// fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void trip(FragmentPrenotazione leg, int from, String fromDetail, int to, String toDetail) {
		choose(leg, R.id.spinnerTipoPartenza, from);
		choose(leg, R.id.SpinnerTipoArrivo, to);
		// Texts are set after both spinners, so the visibility the types give is already in place.
		field(leg, R.id.editPartenza).setText(fromDetail);
		field(leg, R.id.editDestinazione).setText(toDetail);
	}

	private void when(FragmentPrenotazione leg, int year, int month, int day, int hour, int minute) {
		field(leg, R.id.editData).performClick();
		// The picker opened by the click is the latest dialog; its month is zero-based, so 0 is
		// stored as month 01.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		field(leg, R.id.EditOra).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void waitForReply() throws Exception {
		// The reply has come once the book button is no longer visible, as after a success, or
		// once an alert dialog shows.
		waitFor(() -> booking.findViewById(R.id.buttonPrenota).getVisibility() != TextView.VISIBLE
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void oneWayRideIsBookedAndGetsItsNumber() throws Exception {
		trip(andata, AIRPORT, "AZ 1234", HOTEL, "Hotel Roma");
		when(andata, 2027, 0, 15, 9, 5);
		booking.findViewById(R.id.buttonPersoneSu).performClick();
		// Persons start at 1, so two taps give the 3 stored below; one luggage tap gives 1.
		booking.findViewById(R.id.buttonPersoneSu).performClick();
		booking.findViewById(R.id.buttonBagagliSu).performClick();
		field(andata, R.id.editNote).setText("seggiolino");
		// Payment position 1 is stored as "2".
		choose(andata, R.id.spinnerPagamento, 1);
		// Reset so that dialogMessage reads the dialog of this booking.
		ShadowAlertDialog.reset();
		booking.findViewById(R.id.buttonPrenota).performClick();
		waitForReply();

		assertEquals(1, server.prenotazioni.size());
		JsonObject stored = server.prenotazioni.get(0);
		// The message is dia_prenotazione_ok followed by the number the server assigned.
		assertEquals(booking.getString(R.string.dia_prenotazione_ok) + " " + stored.get("numero").getAsString(), dialogMessage());
		assertEquals("FCO", stored.get("tiposerviziopartenza").getAsString());
		// The extended destination is the type's description followed by the detail, here Hotel
		// then Hotel Roma.
		assertEquals("Hotel Hotel Roma", stored.get("destinazioneestesa").getAsString());
		assertEquals("2027-01-15", stored.get("data").getAsString());
		assertEquals("09:05", stored.get("orario").getAsString());
		assertEquals(3, stored.get("persone").getAsInt());
		assertEquals(1, stored.get("bagagli").getAsInt());
		assertEquals("seggiolino", stored.get("note").getAsString());
		assertEquals("2", stored.get("pagamento").getAsString());
		assertEquals("Anna Verdi", stored.get("Anagrafica").getAsString());
		assertEquals(model.getDeviceId(booking), stored.get("idutente").getAsString());
		// After a success the book button turns INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, booking.findViewById(R.id.buttonPrenota).getVisibility());
	}

	/** Taps the return switch and lets the pager settle; returns the return form. */
	private FragmentPrenotazione flipReturnSwitch() {
		// Each tap toggles the return leg; idling lets the pager add or drop the second form.
		booking.findViewById(R.id.switchAndataRitorno).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return booking.prenotazioni.get(1);
	}

	@Test
	public void returnTripStartsFromTheOutboundAndIsBookedInTheSameRequest() throws Exception {
		trip(andata, AIRPORT, "AZ 1234", HOTEL, "Hotel Roma");
		when(andata, 2027, 0, 15, 9, 5);
		flipReturnSwitch();
		flipReturnSwitch();
		// Three taps turn the return on, off and on again, so the form found here is the one
		// created last.
		FragmentPrenotazione ritorno = flipReturnSwitch();
		// A new return form is labelled ritorno and starts with the outbound's date and time.
		assertEquals(booking.getString(R.string.ritorno), field(ritorno, R.id.lblAndataRitorno).getText().toString());
		assertEquals(field(andata, R.id.editData).getText().toString(), field(ritorno, R.id.editData).getText().toString());
		assertEquals(field(andata, R.id.EditOra).getText().toString(), field(ritorno, R.id.EditOra).getText().toString());
		trip(ritorno, HOTEL, "Hotel Roma", AIRPORT, "AZ 4321");
		when(ritorno, 2027, 0, 20, 18, 30);
		ShadowAlertDialog.reset();
		booking.findViewById(R.id.buttonPrenota).performClick();
		waitForReply();

		assertEquals(2, server.prenotazioni.size());
		assertEquals("2027-01-20", server.prenotazioni.get(1).get("data").getAsString());
		// Both legs go in one request; the message joins dia_prenotazioni_ok, the first number,
		// dia_ritorno and the second number.
		assertEquals(booking.getString(R.string.dia_prenotazioni_ok) + server.prenotazioni.get(0).get("numero").getAsString()
				+ booking.getString(R.string.dia_ritorno) + server.prenotazioni.get(1).get("numero").getAsString(), dialogMessage());
	}

	/** The form that the pager shows on that page. */
	private FragmentPrenotazione shown(int page) {
		// Looks a page up by the tag FragmentPagerAdapter gives it, so the forms found are the
		// ones shown after recreate.
		return (FragmentPrenotazione) booking.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	@Test
	public void formsShownAfterTurningTheScreenAreBooked() throws Exception {
		trip(andata, AIRPORT, "AZ 1234", HOTEL, "Hotel Roma");
		when(andata, 2027, 0, 15, 9, 5);
		flipReturnSwitch();
		// Recreate rebuilds the activity, and booking must then refer to the new instance.
		booking = controller.recreate().get();
		field(shown(0), R.id.editPartenza).setText("AZ 5678");
		trip(shown(1), HOTEL, "Hotel Roma", AIRPORT, "AZ 4321");
		when(shown(1), 2027, 0, 20, 18, 30);
		ShadowAlertDialog.reset();
		booking.findViewById(R.id.buttonPrenota).performClick();
		waitForReply();

		assertEquals(2, server.prenotazioni.size());
		// The departure typed after recreate is the one stored.
		assertEquals("AZ 5678", server.prenotazioni.get(0).get("partenza").getAsString());
		assertEquals("2027-01-20", server.prenotazioni.get(1).get("data").getAsString());
	}

	@Test
	public void sameTypeAtBothEndsIsRefusedUnlessShortTransfer() {
		trip(andata, HOTEL, "Hotel Roma", HOTEL, "Hotel Milano");
		ShadowAlertDialog.reset();
		// Hotel at both ends is refused with error_field_dest_part_uguali in an alert.
		assertFalse(andata.checkInput());
		assertEquals(booking.getString(R.string.error_field_dest_part_uguali), dialogMessage());
		trip(andata, SHORT, "Via Nazionale 1", SHORT, "Via Veneto 2");
		// The short-transfer type is accepted at both ends.
		assertTrue(andata.checkInput());
	}

	@Test
	public void aVisibleDetailMustBeFilled() {
		trip(andata, STATION, "", MUSEUM, "");
		// Here only the departure detail is shown; the arrival detail is hidden.
		assertEquals(View.VISIBLE, field(andata, R.id.editPartenza).getVisibility());
		assertEquals(View.GONE, field(andata, R.id.editDestinazione).getVisibility());
		assertFalse(andata.checkInput());
		assertNotNull(field(andata, R.id.editPartenza).getError());
		// Only the shown and empty field gets an error.
		assertNull(field(andata, R.id.editDestinazione).getError());
		field(andata, R.id.editPartenza).setText("FR 9512");
		assertTrue(andata.checkInput());
		trip(andata, PORT, "", AIRPORT, "");
		// With these types the departure detail is hidden and the arrival detail is shown and
		// empty, so the check fails there.
		assertEquals(View.GONE, field(andata, R.id.editPartenza).getVisibility());
		assertFalse(andata.checkInput());
		assertNotNull(field(andata, R.id.editDestinazione).getError());
	}

	@Test
	public void returnMayNotComeBeforeTheOutbound() {
		trip(andata, AIRPORT, "AZ 1234", HOTEL, "Hotel Roma");
		when(andata, 2027, 0, 15, 9, 5);
		FragmentPrenotazione ritorno = flipReturnSwitch();
		trip(ritorno, HOTEL, "Hotel Roma", AIRPORT, "AZ 4321");
		// The return still has the outbound's date and time, so it passes.
		assertTrue(ritorno.checkInput());
		when(ritorno, 2027, 0, 14, 23, 0);
		// A day earlier than the outbound fails with the date error.
		assertFalse(ritorno.checkInput());
		assertEquals(booking.getString(R.string.err_dataritorno_minore_datapartenza), dialogMessage());
		when(ritorno, 2027, 0, 15, 9, 0);
		// Same day but 9:00 before the 9:05 outbound fails with the time error.
		assertFalse(ritorno.checkInput());
		assertEquals(booking.getString(R.string.err_oraritorno_minore_orapartenza), dialogMessage());
		when(ritorno, 2027, 0, 20, 18, 30);
		when(andata, 2027, 0, 21, 9, 5);
		// Moving the outbound past the return also fails, so the check reads the outbound's
		// current values.
		assertFalse(ritorno.checkInput());
	}

	@Test
	public void personsStayWithin1To20AndLuggageWithin0To20() {
		View personsDown = booking.findViewById(R.id.buttonPersoneGiu), personsUp = booking.findViewById(R.id.buttonPersoneSu);
		View luggageDown = booking.findViewById(R.id.buttonBagagliGiu), luggageUp = booking.findViewById(R.id.buttonBagagliSu);
		// At 1 person and 0 luggage the down buttons change nothing; 25 taps up stop at 20.
		personsDown.performClick();
		luggageDown.performClick();
		assertEquals("1", field(andata, R.id.editPersone).getText().toString());
		assertEquals("0", field(andata, R.id.editBagagli).getText().toString());
		for (int i = 0; i < 25; i++) {
			personsUp.performClick();
			luggageUp.performClick();
		}
		assertEquals("20", field(andata, R.id.editPersone).getText().toString());
		assertEquals("20", field(andata, R.id.editBagagli).getText().toString());
	}
}
