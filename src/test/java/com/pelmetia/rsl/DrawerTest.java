package com.pelmetia.rsl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTest {

	private NavigationDrawer drawer;

	private View shown(String text) {
		ArrayList<View> found = new ArrayList<View>();
		drawer.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	private String opened(String section) {
		shown(section).performClick();
		return shadowOf(drawer).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void drawerShowsItsHeaderAndSectionsOpenTheirScreens() {
		drawer = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
		shown("My App Name");
		shown("My version build");
		assertEquals(ActivityPrenotazione.class.getName(), opened("Section 1"));
		assertEquals(ActivitySettings.class.getName(), opened("Section 3"));
		assertEquals(ActivitySettings.class.getName(), opened("Bottom Section"));
	}
}
