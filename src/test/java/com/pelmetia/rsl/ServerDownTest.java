/*
 * Stops the HTTP server, then opens a screen and checks the failure it reports: a toast for the
 * menu, the list and the login, and an error dialog for a booking. failure() waits for a toast and
 * also requires the latest dialog to be closed, so a screen that leaves its waiting dialog open
 * fails.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each screen shows its failure when the booking server doesn't answer. */
public class ServerDownTest extends AppTest {

	private String failure() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void menuCannotGetTheServiceTypes() throws Exception {
		configure();
		server.stop();
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		assertEquals(menu.getString(R.string.callback_ko), failure());
		assertFalse(menu.findViewById(R.id.imageViewButtonPrenota).isEnabled());
	}

	@Test
	public void listCannotGetTheBookings() throws Exception {
		server.stop();
		ActivityListaPrenotazioni list = Robolectric.buildActivity(ActivityListaPrenotazioni.class).setup().get();
		assertEquals(list.getString(R.string.callback_ko), failure());
	}

	@Test
	public void bookingIsNotSent() throws Exception {
		menuWithServiceTypes();
		server.stop();
		ActivityPrenotazione booking = Robolectric.buildActivity(ActivityPrenotazione.class).setup().get();
		// from the airport (its detail field shown) to the museum (none)
		((Spinner) booking.findViewById(R.id.SpinnerTipoArrivo)).setSelection(4);
		// Spinner selection callbacks are posted to the main looper, so idling runs them and sets
		// which detail fields show before the flight code is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) booking.findViewById(R.id.editPartenza)).setText("AZ 1234");
		// Cleared so that the wait below ends only on a dialog raised by this click.
		ShadowAlertDialog.reset();
		booking.findViewById(R.id.buttonPrenota).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(booking.getString(R.string.dia_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.VISIBLE, booking.findViewById(R.id.buttonPrenota).getVisibility());
	}

	@Test
	public void driverCannotLogIn() throws Exception {
		server.stop();
		ActivitySettings settings = login("mario", "volante");
		assertEquals(settings.getString(R.string.callback_ko), ShadowToast.getTextOfLatestToast());
		assertFalse(model.getIsAutista());
	}
}
