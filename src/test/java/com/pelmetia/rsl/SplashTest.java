package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashOpensMainMenuAfterThreeSeconds() {
		ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class, next).setup().get();
		assertEquals(menu.getString(R.string.title_section1), menu.getTitle());
		assertNotNull(menu.findViewById(R.id.imageViewButtonPrenota));
	}
}
