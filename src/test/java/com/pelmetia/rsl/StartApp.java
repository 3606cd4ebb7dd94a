/*
 * Walks one first-run path: splash, main menu, settings, then back to the menu. Each screen is
 * built from the intent the previous one started. After each step, print idles the main looper,
 * writes the visible view tree, the latest open dialog and toast to standard output, then resets
 * those records, so each screen reports only what it raised itself.
 */
package com.pelmetia.rsl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its users do, under Robolectric, against the booking server stand-in, and
 * prints what each screen shows. Not part of the test run: see the README.
 */
public class StartApp extends AppTest {

	private void print(String screen, Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("\n== " + screen + " (" + activity.getClass().getSimpleName() + ")");
		if (activity.getActionBar() != null && activity.getActionBar().isShowing())
			System.out.println("action bar: " + activity.getActionBar().getTitle());
		print(activity.getWindow().getDecorView(), activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.reset();
		ShadowToast.reset();
	}

	/**
	 * Goes down the view tree depth first and skips any view that is not VISIBLE, with all its
	 * children. Clickable views are named only when they have an id, because getResourceEntryName
	 * throws Resources.NotFoundException for NO_ID.
	 */
	private void print(View view, Activity activity) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view.hasOnClickListeners() && view.getId() != View.NO_ID)
			System.out.println("button " + activity.getResources().getResourceEntryName(view.getId()) + (view.isEnabled() ? ": enabled" : ": disabled"));
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), activity);
	}

	@Test
	public void start() throws Exception {
		// Builds the same MAIN/LAUNCHER intent the home screen sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, ActivitySplashScreen.class);
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class, launcher).setup().get();
		print("splash", splash);
		// Moving the main looper's clock three seconds runs the splash's delayed start of the main
		// menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// On a first run the user is not configured, so the menu starts the settings; that intent
		// is taken next.
		ActivityController<ActivityMainMenu> menu = Robolectric.buildActivity(ActivityMainMenu.class, shadowOf(splash).getNextStartedActivity()).setup();
		print("main menu, first start", menu.get());

		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
		// The menu is paused and stopped while the settings are in front, as Android would do, so
		// the restart below goes through its restart path.
		menu.pause().stop();
		((EditTextPreference) settings.findPreference("pref_nome")).setText("Anna");
		((EditTextPreference) settings.findPreference("pref_cognome")).setText("Verdi");
		((ListPreference) settings.findPreference("pref_prefix_list")).setValueIndex(0);
		((EditTextPreference) settings.findPreference("pref_telefono")).setText("3471234567");
		((EditTextPreference) settings.findPreference("pref_email")).setText("anna.verdi@example.com");
		((CheckBoxPreference) settings.findPreference("pref_accettazione_legals")).setChecked(true);
		System.out.println("\n== settings filled in: configured = " + model.isConfigured(settings));
		// The settings are finished before the menu comes back, as when the user presses back.
		settings.finish();

		menu.restart().start().resume();
		// The booking button is enabled only once the service types have come back from the
		// server.
		waitFor(() -> menu.get().findViewById(R.id.imageViewButtonPrenota).isEnabled());
		print("main menu, back from the settings", menu.get());
		System.out.println("service types from the stand-in: " + model.getListaTipi());
	}
}
