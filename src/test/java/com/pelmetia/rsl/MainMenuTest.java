/*
 * Drives the main menu through Robolectric for a configured customer, an unconfigured user and a
 * driver, and checks the call, tour and options-menu actions. Each test builds the activity with
 * startMenu or its own controller, then checks which buttons are enabled, the dialogs shown and
 * the intents the activity started. Results that depend on the server are polled with waitFor
 * rather than read at once.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends AppTest {

	private ActivityMainMenu menu;

	/**
	 * Keeps the built activity in menu, which enabled and the assertions read.
	 */
	private ActivityMainMenu startMenu() {
		return menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
	}

	private boolean enabled(int id) {
		return menu.findViewById(id).isEnabled();
	}

	@Test
	public void configuredUserGetsTheServiceTypesAndCanBook() throws Exception {
		configure();
		startMenu();
		// The service types come from the server, so the test waits until the model holds all six
		// before it looks one up by label.
		waitFor(() -> model.mListaServizi != null && model.mListaServizi.size() == 6);
		assertEquals("TSF_BRE", model.getTipo("Short transfer").getCodice());
		assertTrue(enabled(R.id.imageViewButtonPrenota));
		assertTrue(enabled(R.id.imageViewButtonElenco));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.TextViewNew).getVisibility());
		// A configured user is not sent on to any other screen.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void unconfiguredUserIsSentToTheSettingsAndFindsBookingOnAfterFillingThem() throws Exception {
		// Keeps the controller so the same activity can be stopped and restarted once the settings
		// are filled.
		ActivityController<ActivityMainMenu> controller = Robolectric.buildActivity(ActivityMainMenu.class).setup();
		menu = controller.get();
		assertFalse(enabled(R.id.imageViewButtonPrenota));
		assertFalse(enabled(R.id.imageViewButtonElenco));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.dia_non_configurato), shadowOf(dialog).getMessage());
		assertEquals(ActivitySettings.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// The activity is stopped before configuring and restarted after it, as when the user
		// comes back from the settings; the test expects that restart to re-check the
		// configuration and enable booking.
		controller.pause().stop();
		configure();
		controller.restart().start().resume();
		waitFor(() -> enabled(R.id.imageViewButtonPrenota));
		assertEquals(6, model.mListaServizi.size());
	}

	@Test
	public void driverCannotBookNorTour() throws Exception {
		configure();
		// The driver flag is written straight into the default preferences before the menu is
		// created, so the menu finds it when it starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_aut_is_autista", true).commit();
		startMenu();
		waitFor(() -> enabled(R.id.imageViewButtonElenco));
		assertFalse(enabled(R.id.imageViewButtonPrenota));
		assertFalse(enabled(R.id.ImageViewButtonTour));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.TextViewTour).getVisibility());
	}

	@Test
	public void callAsksThenDialsTheService() {
		startMenu();
		// Clears any dialog left from start-up, so the latest dialog is the one the call button
		// opens.
		ShadowAlertDialog.reset();
		menu.findViewById(R.id.imageViewButtonCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.dia_call_confirm), shadowOf(dialog).getMessage());
		// Drops intents queued at start-up, so the next one read is the one the positive button
		// starts.
		shadowOf(menu).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers a button click through a message on the main looper, so the looper
		// is idled before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(model.getNumeroVerde(menu), dial.getDataString());
	}

	@Test
	public void tourOpensItsPage() {
		startMenu();
		// Drops intents queued at start-up, so the next one read comes from the tour button.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.ImageViewButtonTour).performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(model.getmUrlTour(), view.getDataString());
	}

	@Test
	public void menuShowsInfoAndTerms() {
		configure();
		startMenu();
		shadowOf(menu).clickMenuItem(R.id.action_info);
		// Idling the main looper lets the screen change started by the menu item finish before the
		// title and views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(menu.getString(R.string.title_section6), menu.getTitle());
		assertNotNull(menu.findViewById(R.id.container));
		shadowOf(menu).clickMenuItem(R.id.action_termini);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(menu.getString(R.string.title_section7), menu.getTitle());
		WebView terms = (WebView) menu.findViewById(R.id.webView1);
		assertEquals(model.getmUrlTermini(), shadowOf(terms).getLastLoadedUrl());
	}
}
