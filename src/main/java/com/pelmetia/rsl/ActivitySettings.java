/*
 * Shows the settings screen built from R.xml.preferences and turns a click on the login entry into
 * a driver login through RslModel, using the user and password saved there. The result comes back
 * through the login callbacks: a driver reply is stored with a confirming toast, a null reply
 * shows the localized failure text, and an error shows its own message.
 */
package com.pelmetia.rsl;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * The user's data that RslModel.isConfigured and the batches read, and the driver's login.
 */
public class ActivitySettings extends PreferenceActivity implements RslBatchLogin.RslBatchLoginCallbackInterface {

	/**
	 * addPreferencesFromResource and findPreference are deprecated on PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("pref_aut_login").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivitySettings.this);
				// The credentials are read at click time, so the last saved values are sent, or
				// empty strings when none are saved; this activity gets the callbacks.
				RslModel.getInstance().Login(sp.getString("pref_aut_utente", ""), sp.getString("pref_aut_password", ""), ActivitySettings.this);
				// True marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * Progress of the login is ignored here.
	 */
	@Override
	public void callBackLoginProgress(String progress) {
	}

	/**
	 * A null driver means wrong credentials or no reply.
	 */
	@Override
	public void callBackLogin(RslObjLoginResponse autista) {
		RslModel mRslModel = RslModel.getInstance();
		if (autista != null) {
			// The driver is stored through the model, with this activity as Context.
			mRslModel.setAutista(autista, this);
			Toast.makeText(this, mRslModel.getLocalResource("dia_dati_aggiornati", this), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, mRslModel.getLocalResource("callback_ko", this), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void callBackLoginError(String message) {
		// The message is shown as it came.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
