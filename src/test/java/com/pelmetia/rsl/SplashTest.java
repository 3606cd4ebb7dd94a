/*
 * Starts the splash screen and checks, in order: Fabric is set up, the action bar is hidden, the
 * push token is sent to the server's push registration, and the main menu starts only once the
 * main looper's clock passes three seconds.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

	@Test
	public void splashRegistersThePushTokenThenOpensMainMenuAfterThreeSeconds() throws Exception {
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		assertTrue(Fabric.isInitialized());
		assertFalse(splash.getActionBar().isShowing());
		// Polls until the server has recorded exactly one device registration.
		waitFor(() -> server.devices.size() == 1);
		Map<String, String> device = server.devices.values().iterator().next();
		assertEquals(GCMPreference.getRegistrationId(context), device.get("devicetoken"));
		assertFalse(GCMPreference.getRegistrationId(context).isEmpty());

		assertNull(shadowOf(splash).getNextStartedActivity());
		// Robolectric's paused main looper runs delayed tasks only when its clock is moved, so the
		// main menu appears after this step and not before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Builds the menu from the intent the splash sent, as the system would.
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class, next).setup().get();
		assertEquals(menu.getString(R.string.title_section1), menu.getTitle());
		assertNotNull(menu.findViewById(R.id.imageViewButtonPrenota));
	}
}
