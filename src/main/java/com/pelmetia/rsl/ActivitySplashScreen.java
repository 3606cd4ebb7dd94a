/*
 * Sets up crash reporting, starts a background registration for push messages, shows the splash
 * layout and, after a fixed delay, opens the main menu. The background task gets a token from
 * GoogleCloudMessaging and stores it through GCMPreference. It then reports the token and device
 * details to the server URL from RslModel as query parameters of an HTTP GET. The registration
 * task and the delayed start run independently, so the menu can open before registration ends.
 * Registration errors are only logged and never reach the user.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.fabric.sdk.android.Fabric;

import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Splash screen: registers the device for push notifications and then
 * opens the main menu after a short delay.
 */
public class ActivitySplashScreen extends Activity {

	/**
	 * Assigned in onCreate before registerGCM, because the background task reads it off the main
	 * thread.
	 */
	private GoogleCloudMessaging gcm;
	/**
	 * Kept so the background task can pass the activity to getDeviceId.
	 */
	private Activity mActivity = null;
	
	private static final String LOGTAG = "NCC_Splash";
	
	/**
	 * Delay in milliseconds before the main menu is opened.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		
		Fabric.with(this, new Crashlytics());

		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		GCMPreference.getRegistrationId(getApplicationContext());
		
		// Must follow the assignment of gcm above; otherwise register would hit a null reference,
		// and the outer catch would only log it.
		registerGCM();

		getActionBar().hide();
		setContentView(R.layout.activity_splash);

		// After 3000 ms the main menu is started and the splash is finished, so Back does not
		// return to it. A splash that the user closed first, with Back, starts nothing.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing())
					return;
				Intent mainIntent = new Intent(ActivitySplashScreen.this,
						ActivityMainMenu.class);
				ActivitySplashScreen.this.startActivity(mainIntent);
				ActivitySplashScreen.this.finish();
			}
		}, AUTO_HIDE_DELAY_MILLIS);
	}

	private void registerGCM() {
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				try {
					RslModel mRslModel = RslModel.getInstance();
					// register blocks, so it runs in doInBackground. If it throws, the outer catch
					// skips both storing the token and the server call.
					String regid = gcm.register(RslModel.NotificationProject);

					GCMPreference.setRegistrationId(getApplicationContext(),
							regid);
					Log.i(LOGTAG, "GCM Registration ID : " + regid);

					// appendQueryParameter encodes each value. For example, SDK level 23 is sent
					// as the string "23", and spaces in Build.MODEL are escaped.
					Uri.Builder builder = Uri.parse(mRslModel.getUrlRegistration()).buildUpon();

					builder.appendQueryParameter("azione",
							"registerdevice")
							.appendQueryParameter("appname",
									"Demo Hire")
							.appendQueryParameter(
									"appversion",
									"1")
							.appendQueryParameter(
									"deviceuid",
									mRslModel.getDeviceId(mActivity))
							.appendQueryParameter(
									"devicetoken", regid)
							.appendQueryParameter(
									"devicemodel",
									Build.MODEL)
							.appendQueryParameter(
									"devicename",
									Build.MANUFACTURER)
							.appendQueryParameter(
									"deviceversion",
									Integer.toString(Build.VERSION.SDK_INT))
							.appendQueryParameter(
									"pushbadge", "enabled")
							.appendQueryParameter("pushalert", "enabled")
							.appendQueryParameter("pushsound", "enabled")
							.appendQueryParameter("os", "GCM")
							.appendQueryParameter("path", "DEMO");
					
					Uri urlToPost = builder.build();

					Log.i(LOGTAG, "Registration Url: " + urlToPost.toString());
					HttpClient mHttpClient = WebServiceUtils.getHttpClient();

					// The inner try keeps an HTTP failure apart from a registration failure: the
					// token is already stored when this request fails, and the log line carries no
					// exception message.
					try {
						HttpGet httpget = new HttpGet(urlToPost.toString());
						
						HttpResponse response = mHttpClient.execute(httpget);

						// pull content stream from response; closing it releases the connection
						HttpEntity entity = response.getEntity();

						new InputStreamReader(entity.getContent()).close();

					} catch (Exception ex) {
						Log.i(LOGTAG,"While registering device");
					}

				} catch (Exception ex) {
					Log.e(LOGTAG, "" + ex.getMessage());
				}
				// The result is discarded, since the task defines no onPostExecute.
				return null;
			}

		}.execute();
	}
}
