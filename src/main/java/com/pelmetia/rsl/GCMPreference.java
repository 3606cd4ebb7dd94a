package com.pelmetia.rsl;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the push registration id in the app's preferences.
 */
public class GCMPreference {
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Returns "" when there is no registration id.
	 */
	public static String getRegistrationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String regId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
