/*
 * Calls RslModel and RslObjPrenotazione directly and pins their state mappings, time windows, date
 * and time conversions, payment codes and icon defaults, each first for a customer and then after
 * setIsAutista(true). Caller is there only to give the model a Context and the listener types its
 * calls take. Its callbacks do nothing, so the tests read results from the request objects the
 * model changes in place, not from callbacks.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of RslModel and RslObjPrenotazione that the jobs rest on. */
public class RulesTest extends AppTest {

	public static class Caller extends Activity implements RslModel.RslBatchListaPrenotazioniCallbackInterface, RslModel.RslBatchNuovaPrenotazioneCallbackInterface {
		public void onListaPrenotazioniCallback(List<RslObjPrenotazione> prenotazioni, Boolean success) {
		}

		public void onListaPrenotazioniCallbackProgress(Integer[] vect_msgprogress) {
		}

		public void onListaPrenotazioniCallbackError() {
		}

		public void callBack(RslObjResponseNuovaPrenotazione response) {
		}

		public void callBackError(RslObjResponse dataError) {
		}

		public void callBackProgress(String progress) {
		}
	}

	private Caller caller;

	@Before
	public void startCaller() {
		caller = Robolectric.buildActivity(Caller.class).setup().get();
	}

	/**
	 * Sends a list request whose stato is the screen's filter position and returns the stato the
	 * request holds afterwards, since ListaPrenotazioni rewrites it; for example, position 1 gives
	 * 0 for a customer and 5 for a driver.
	 */
	private int filter(int position) {
		RslObjPrenotazione req = new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_ELENCO);
		req.setStato(position);
		model.ListaPrenotazioni(caller, req);
		return req.getStato();
	}

	/**
	 * Does the same for an answer: a one-booking list goes through NuovaPrenotazione and the stato
	 * left on it is returned, so 2 stays 2 for a customer but becomes 6 for a driver.
	 */
	private int answer(int stato) {
		RslObjPrenotazione req = new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_PRENOTA_JSON);
		req.setStato(stato);
		ArrayList<RslObjPrenotazione> list = new ArrayList<RslObjPrenotazione>();
		list.add(req);
		model.NuovaPrenotazione(caller, list);
		return req.getStato();
	}

	/**
	 * The date is written as ISO yyyy-MM-dd and the time as zero-padded HH:mm with seconds
	 * dropped; toLocalDate keeps the date right when the offset crosses midnight.
	 */
	private RslObjPrenotazione booking(int stato, int hoursAhead) {
		LocalDateTime when = LocalDateTime.now().plusHours(hoursAhead);
		RslObjPrenotazione item = new RslObjPrenotazione(RslModel.getUUID());
		item.setStato(stato);
		item.setData(when.toLocalDate().toString());
		item.setOrario(String.format("%02d:%02d", when.getHour(), when.getMinute()));
		return item;
	}

	@Test
	public void stateFilterOfTheListMapsToServerStates() {
		assertEquals(99, filter(0));
		assertEquals(0, filter(1));
		assertEquals(5, filter(6));
		model.setIsAutista(true);
		assertEquals(99, filter(0));
		assertEquals(5, filter(1));
		assertEquals(8, filter(4));
	}

	@Test
	public void driverAnswersBecomeDriverStates() {
		assertEquals(2, answer(2));
		model.setIsAutista(true);
		assertEquals(6, answer(2));
		assertEquals(7, answer(3));
		assertEquals(0, answer(4));
	}

	@Test
	public void aQuoteCanBeAnsweredUpTo2HoursAhead() {
		// Offsets of 3 and 1 hours sit on either side of the 2-hour limit; here a customer may
		// answer state 1 but not 0, and a driver state 5 but not 1.
		assertEquals(View.VISIBLE, model.checkStatoAccettazione(booking(1, 3), caller));
		assertEquals(View.GONE, model.checkStatoAccettazione(booking(1, 1), caller));
		assertEquals(View.GONE, model.checkStatoAccettazione(booking(0, 3), caller));
		model.setIsAutista(true);
		assertEquals(View.VISIBLE, model.checkStatoAccettazione(booking(5, 1), caller));
		assertEquals(View.GONE, model.checkStatoAccettazione(booking(1, 3), caller));
	}

	@Test
	public void aBookingCanBeCancelledUpTo12HoursAhead() {
		// Offsets of 13 and 11 hours sit on either side of the 12-hour limit; a customer may
		// cancel states 0 and 7 but not 1 or 4, and a driver gets no cancel for state 0.
		assertEquals(View.VISIBLE, model.checkStatoAnnulla(booking(0, 13), caller));
		assertEquals(View.VISIBLE, model.checkStatoAnnulla(booking(7, 13), caller));
		assertEquals(View.GONE, model.checkStatoAnnulla(booking(0, 11), caller));
		assertEquals(View.GONE, model.checkStatoAnnulla(booking(1, 13), caller));
		assertEquals(View.GONE, model.checkStatoAnnulla(booking(4, 13), caller));
		model.setIsAutista(true);
		assertEquals(View.GONE, model.checkStatoAnnulla(booking(0, 13), caller));
	}

	@Test
	public void datesAndTimesGoBetweenServerAndLocalForms() {
		// Robolectric's default en-US locale gives the long US date and a 12-hour time, so each
		// value makes a round trip between the server's yyyy-MM-dd or HH:mm form and that local
		// form.
		String date = RslModel.formattaData(caller, "2027-01-15");
		assertEquals("January 15, 2027", date);
		assertEquals("2027-01-15", RslModel.formatDateFromLocal(date, caller));
		String time = RslModel.formattaOra(caller, "21:05");
		assertTrue(time.startsWith("9:05") && time.endsWith("PM"));
		assertEquals("21:05", RslModel.formatTimeFromLocalToInternal(time, caller));
		assertEquals(time, RslModel.formatTimeFromLocal("21:05", caller));
		// Input that does not parse gives an empty string or the markers no-date and no-time, not
		// an exception.
		assertEquals("", RslModel.formattaData(caller, "15/01/2027"));
		assertEquals("no-date", RslModel.formatDateFromLocal("domani", caller));
		assertEquals("no-time", RslModel.formatTimeFromLocalToInternal("presto", caller));
	}

	@Test
	public void paymentCodesAndLabelsGoBothWays() {
		RslObjPrenotazione item = new RslObjPrenotazione(RslModel.getUUID());
		// A new booking starts with payment code 1. An unknown code such as 9 is shown as it is,
		// while an unknown label falls back to code 1.
		assertEquals(caller.getString(R.string.pay_1), item.getPagamento(caller));
		assertEquals("1", item.getPagamento());
		item.setPagamento("2");
		assertEquals(caller.getString(R.string.pay_2), item.getPagamento(caller));
		item.setPagamento("9");
		assertEquals("9", item.getPagamento(caller));
		item.setPagamentoDescr(caller.getString(R.string.pay_2), caller);
		assertEquals("2", item.getPagamento());
		item.setPagamentoDescr("Bitcoin", caller);
		assertEquals("1", item.getPagamento());
	}

	@Test
	public void customerSeesDriverStatesAsPending() {
		RslObjPrenotazione item = new RslObjPrenotazione(RslModel.getUUID());
		// A customer sees driver-side states 5 and 7 as pending but state 6 under its own label,
		// while a driver sees state 5 under its own label.
		assertEquals(caller.getString(R.string.stato_Pend), item.getStatoDescrizione(5, caller));
		assertEquals(caller.getString(R.string.stato_Pend), item.getStatoDescrizione(7, caller));
		assertEquals(caller.getString(R.string.stato_6), item.getStatoDescrizione(6, caller));
		model.setIsAutista(true);
		assertEquals(caller.getString(R.string.stato_5), item.getStatoDescrizione(5, caller));
	}

	@Test
	public void rowIconDefaultsToTheDeparture() {
		RslObjPrenotazione item = new RslObjPrenotazione(RslModel.getUUID());
		// A null icon name gives the departure icon, while a name with no matching drawable gives
		// 0.
		assertEquals(R.drawable.partenza22, item.getIconaId(null, caller));
		assertEquals(0, item.getIconaId("nessuna", caller));
	}
}
