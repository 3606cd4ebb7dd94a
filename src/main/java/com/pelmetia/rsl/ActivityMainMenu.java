package com.pelmetia.rsl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Main menu: holds a PlaceholderFragment, section 1 on start; the menu of section 1 opens the
 * settings and sections 6 (info) and 7 (terms).
 */
public class ActivityMainMenu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		RslModel mRslModel = RslModel.getInstance();
		mRslModel.initPreferences(this);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, PlaceholderFragment.newInstance(1))
					.commit();
		}
		mRslModel.runSettings(this);
	}

	/**
	 * Back from another screen (the settings, a booking) the section is built again, so that it
	 * shows the new configuration and driver mode.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Fragment section = getFragmentManager().findFragmentById(R.id.container);
		getFragmentManager().beginTransaction().detach(section).commit();
		getFragmentManager().executePendingTransactions();
		getFragmentManager().beginTransaction().attach(section).commit();
	}

	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			setTitle(R.string.title_section1);
			break;
		case 6:
			setTitle(R.string.title_section6);
			break;
		case 7:
			setTitle(R.string.title_section7);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(this, ActivitySettings.class));
		} else if (id == R.id.action_info || id == R.id.action_termini) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, PlaceholderFragment.newInstance(id == R.id.action_info ? 6 : 7))
					.addToBackStack(null)
					.commit();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
