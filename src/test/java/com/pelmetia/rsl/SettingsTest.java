/*
 * Fills the settings screen through its Preference objects, as a user would, and checks when the
 * model counts the user as configured. The login tests check what a driver login saves in the
 * default SharedPreferences and on the server, and that a fresh model restores the driver from
 * those preferences alone.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private ActivitySettings settings;

	/**
	 * EditTextPreference.setText also persists the value to the shared preferences, where
	 * isConfigured reads it.
	 */
	private void type(String key, String text) {
		((EditTextPreference) settings.findPreference(key)).setText(text);
	}

	@Test
	public void filledSettingsConfigureTheUser() {
		settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		type("pref_nome", "Anna");
		type("pref_cognome", "Verdi");
		ListPreference prefix = (ListPreference) settings.findPreference("pref_prefix_list");
		assertEquals("+39", prefix.getEntries()[0]);
		prefix.setValueIndex(0);
		type("pref_telefono", "3471234567");
		type("pref_email", "anna.verdi@example.com");
		// All the text fields are filled, yet the user counts as configured only once the legal
		// terms box is checked; clearing the phone undoes it.
		assertFalse(model.isConfigured(settings));
		((CheckBoxPreference) settings.findPreference("pref_accettazione_legals")).setChecked(true);
		assertTrue(model.isConfigured(settings));
		type("pref_telefono", "");
		assertFalse(model.isConfigured(settings));
	}

	@Test
	public void driverLogsInAndStaysADriverAtTheNextStart() throws Exception {
		settings = login("mario", "volante");
		assertEquals(settings.getString(R.string.dia_dati_aggiornati), ShadowToast.getTextOfLatestToast());
		assertTrue(model.getIsAutista());
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("7", sp.getString("pref_aut_id", ""));
		assertEquals(model.getDeviceId(settings), server.deviceAutisti.get("7"));

		// A fresh model still reports the driver only after initPreferences reads the saved
		// preferences.
		newModel();
		model.initPreferences(context);
		assertTrue(model.getIsAutista());
		assertEquals("Mario Rossi", model.getAutista().getAnagrafica());
		assertEquals("7", model.getAutista().getId());
	}

	@Test
	public void wrongCredentialsAreRefused() throws Exception {
		settings = login("mario", "sbagliata");
		assertEquals(settings.getString(R.string.callback_ko), ShadowToast.getTextOfLatestToast());
		assertFalse(model.getIsAutista());
		// Refused credentials register no device for any driver.
		assertTrue(server.deviceAutisti.isEmpty());
	}
}
