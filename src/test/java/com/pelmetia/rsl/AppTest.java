package com.pelmetia.rsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;


import bookingserver.BookingServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh RslModel and its own booking server stand-in, reached through
 * WebServiceUtils' proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BookingServer server;
	protected Context context;
	protected RslModel model;

	@Before
	public void startServer() throws Exception {
		newModel();
		context = RuntimeEnvironment.getApplication();
		// A device has its id; Robolectric's has none.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f8a21c04b7d9e65");
		server = new BookingServer("stubs/bookingserver");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.start(0)));
	}

	/** A fresh RslModel, as at the app's next start. */
	protected void newModel() throws Exception {
		Field instance = RslModel.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		model = RslModel.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as background replies arrive. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	protected void configure() {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("pref_nome", "Anna").putString("pref_cognome", "Verdi")
				.putString("pref_prefix_list", "+39").putString("pref_telefono", "3471234567")
				.putString("pref_email", "anna.verdi@example.com")
				.putBoolean("pref_accettazione_legals", true).commit();
	}

	/** A configured user's main menu, once the service types came from the server. */
	protected ActivityMainMenu menuWithServiceTypes() throws InterruptedException {
		configure();
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		waitFor(() -> menu.findViewById(R.id.imageViewButtonPrenota).isEnabled());
		return menu;
	}

	/** Logs in as a driver from the settings, until the toast tells how it went. */
	protected ActivitySettings login(String user, String password) throws InterruptedException {
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		((EditTextPreference) settings.findPreference("pref_aut_utente")).setText(user);
		((EditTextPreference) settings.findPreference("pref_aut_password")).setText(password);
		// the "login" row of the settings list
		settings.getListView().performItemClick(null, 10, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return settings;
	}

	/** Calls the booking API as the call centre would, e.g. "cmd=prenota&id=X&stato=1". */
	protected void callCentre(String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/private/php/api.php?" + query);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}
}
