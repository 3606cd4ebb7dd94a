package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging: register makes a registration token from the sender ids
 * and the device, with no network.
 */
public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((String.join(",", senderIds) + "@" + device).getBytes()).toString();
	}
}
