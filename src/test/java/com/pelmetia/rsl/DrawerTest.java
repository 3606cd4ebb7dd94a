/*
 * Checks the navigation drawer on a small w320dp-h470dp screen: its header texts show, and
 * clicking a section starts the expected activity, read back from Robolectric's record of started
 * activities.
 */
package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class DrawerTest extends AppTest {

	private NavigationDrawer drawer;

	/**
	 * Searches the whole window by text and fails, naming the text, unless exactly one view
	 * carries it, so a label that shows twice also fails.
	 */
	private View shown(String text) {
		ArrayList<View> found = new ArrayList<View>();
		drawer.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	/**
	 * Clicks the one view with that text and returns the class name of the activity the click
	 * started; with nothing started this throws NullPointerException.
	 */
	private String opened(String section) {
		shown(section).performClick();
		return shadowOf(drawer).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void drawerShowsItsHeaderAndSectionsOpenTheirScreens() {
		drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
		shown("My App Name");
		shown("My version build");
		assertEquals(ActivityPrenotazione.class.getName(), opened("Section 1"));
		assertEquals(ActivitySettings.class.getName(), opened("Section 3"));
		View last = shown("Bottom Section");
		// On this short screen the last section starts out of view, so it is scrolled in and must
		// be visible before it is clicked.
		assertFalse(last.getGlobalVisibleRect(new Rect()));
		last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
		assertTrue(last.getGlobalVisibleRect(new Rect()));
		assertEquals(ActivitySettings.class.getName(), opened("Bottom Section"));
	}
}
