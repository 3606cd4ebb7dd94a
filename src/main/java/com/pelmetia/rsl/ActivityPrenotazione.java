/*
 * Collects a new reservation in a tabbed form: a ViewPager of FragmentPrenotazione pages, one for
 * the outbound trip and, when the switch is on, one for the return. TITLES sets the page count and
 * titles, and prenotazioni holds the form fragments by position. Both are carried across
 * recreation: TITLES in the bundle and the fragments through the model. prenota validates the
 * shown forms, sends their requests in one call to the model and waits for its callback, which
 * fills the result field and opens a dialog with the reservation numbers. updateUI switches the
 * progress bar, the book button and the first menu item between states.
 */
package com.pelmetia.rsl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ActivityPrenotazione extends FragmentActivity implements RslModel.RslBatchNuovaPrenotazioneCallbackInterface {
	protected int mHour, mDay, mMinute, mMonth, mYear;
	Activity mCurrentActivity = null;
	/**
	 * Decides whether prenota sends a return request and whether getAndata returns the outbound
	 * one.
	 */
	private boolean mShowingRitorno = false;
	private EditText vTextResult = null; 
	private ProgressBar vProgressBar=null;
	private TextView vButtonPrenota = null;
	private View focusView = null;
	RslModel mRslModel = null;
	MyPagerAdapter mPagerAdapter;
	ViewPager pager;
	PagerSlidingTabStrip tabs;
	Menu mMenu;
	private Switch vSwitchAR;
	ArrayList<String> TITLES = new ArrayList<String>();
	List<FragmentPrenotazione> prenotazioni = new ArrayList<FragmentPrenotazione>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_prenotazione);
		mCurrentActivity=this;
		mRslModel = RslModel.getInstance();
		if (savedInstanceState == null ){
			// A fresh start shows only the outbound page; its fragment is made when the pager
			// first asks for it.
			TITLES.add(getResources().getString(R.string.andata));
		}else{
			// Both lists are restored before the pager adapter is built. The pager shows the
			// fragments that the manager restored, so each saved slot takes its restored one.
			TITLES= savedInstanceState.getStringArrayList("TITLES");
			prenotazioni = mRslModel.getPrenotazioni();
			// Looks each fragment up by the tag FragmentPagerAdapter gives the fragments it adds:
			// "android:switcher:" plus the pager id and the position.
			for (int i = 0; i < prenotazioni.size(); i++)
				prenotazioni.set(i, (FragmentPrenotazione) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i));
		}
		vButtonPrenota=(TextView) findViewById(R.id.buttonPrenota);
		vTextResult=(EditText) findViewById(R.id.editText1);
		vProgressBar=(ProgressBar) findViewById(R.id.progressBarDettaglio);
		vSwitchAR=(Switch) findViewById(R.id.switchAndataRitorno);

		Typeface font = Typeface.createFromAsset(getAssets(), RslModel.C_FONT_TYPE);

		vButtonPrenota.setTypeface(font);

		// INIT does not touch mMenu, so it can run before onCreateOptionsMenu has set it; ERROR
		// and RESPONSE need the menu.
		updateUI(ST_INIT);
		
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mPagerAdapter);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(pager);

		
		vSwitchAR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setRitorno();
			}
		});
		
		vButtonPrenota.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prenota();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("TITLES", TITLES);
		mRslModel.setPrenotazioni(prenotazioni);
	}

	/**
	 * Runs after the restored forms made their views, which getAndata reads once the return is
	 * shown.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mShowingRitorno = TITLES.size() > 1;
	}

	private void setRitorno() {
		if (vSwitchAR.isChecked()) {
			mShowingRitorno = true;
			mPagerAdapter.addRitorno();
			// Both the adapter and the tab strip are notified, so the pages and the tabs follow
			// TITLES.
			mPagerAdapter.notifyDataSetChanged();
			tabs.notifyDataSetChanged();
		} else {
			mShowingRitorno = false;
			// Goes to the outbound page before the return title is removed.
			pager.setCurrentItem(0, true);
			// Only the title is removed; the return fragment stays in prenotazioni, and the next
			// addRitorno shows it again, as the pager does.
			mPagerAdapter.removeRitorno();
			mPagerAdapter.notifyDataSetChanged();
			tabs.notifyDataSetChanged();
		}
	}

	public void prenota() {
		List<RslObjPrenotazione> reqMultiple = new ArrayList<RslObjPrenotazione>();
		// getItem hands back the stored fragment, making one only when none is stored.
		FragmentPrenotazione andata = (FragmentPrenotazione) mPagerAdapter.getItem(0);
		// Shows each form as it is checked; a failing check stops here and nothing is sent.
		pager.setCurrentItem(0, true);
		if (andata.checkInput()) {
			reqMultiple.add(andata.getPrenotazione());
			if (mShowingRitorno) {
				FragmentPrenotazione ritorno = (FragmentPrenotazione) mPagerAdapter.getItem(1);
				pager.setCurrentItem(1, true);
                // Both forms must pass; if the return fails, neither request is sent and the state
                // stays as it was.
                if (ritorno.checkInput()) {
					reqMultiple.add(ritorno.getPrenotazione());
					// NuovaPrenotazione's result picks the state: true shows the progress bar,
					// false the error state.
					if (mRslModel.NuovaPrenotazione((RslModel.RslBatchNuovaPrenotazioneCallbackInterface) mCurrentActivity, reqMultiple)) {
						updateUI(ST_CALLED);
					} else {
						updateUI(ST_ERROR);
					}
				}
			} else {
				if (mRslModel.NuovaPrenotazione((RslModel.RslBatchNuovaPrenotazioneCallbackInterface) mCurrentActivity,reqMultiple)) {
					updateUI(ST_CALLED);
				} else {
					updateUI(ST_ERROR);
				}
			}
		}
	}

	@Override
	public void callBack(RslObjResponseNuovaPrenotazione result) {
		if (result!=null){
			// The first reply's id goes into the result field.
			vTextResult.setText(result.risposta.get(0).dati.getId());
			updateUI(ST_RESPONSE);
			String msg;
			// One reply gives the localized text, a space and its number; two give the outbound
			// text and number, then the return text and number, with no spaces added.
			if (result.risposta.size() == 1){
				msg = mRslModel.getLocalResource("dia_prenotazione_ok", this) + " " + result.risposta.get(0).dati.getNumero();
			}else{
				msg = getResources().getString(R.string.dia_prenotazioni_ok) + result.risposta.get(0).dati.getNumero() +
						getResources().getString(R.string.dia_ritorno) + result.risposta.get(1).dati.getNumero();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			// A null result shows the error text both in the field and in a dialog.
			vTextResult.setText(mRslModel.getLocalResource("dia_error", this));
			updateUI(ST_ERROR);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(mRslModel.getLocalResource("dia_error", this))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void callBackProgress(String result) {
		// Progress text from the model is shown as it is.
		vTextResult.setText(result);
	}

	@Override
	public void callBackError(RslObjResponse result) {
		updateUI(ST_ERROR);
		vTextResult.setText(mRslModel.getLocalResource("dia_error",this));
	}

	/**
	 * Shows the count of a loaded list, e.g. "Num. elementi: 3", or the error text on null.
	 */
	public void onLoadedUrlList(List<RslObjPrenotazione> result) {
		updateUI(ST_RESPONSE);
		if (result != null) {
			vTextResult.setText("Num. elementi: " + Integer.toString(result.size()));
		} else {
			vTextResult.setText(mRslModel.getLocalResource("dia_error",this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.prenotazione, menu);
		restoreActionBar();
		mMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, ActivitySettings.class);
			startActivity(intent);
		}else if (id == R.id.action_prenota){
			prenota();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sets a fixed title on the action bar; called when the menu is built.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle("Prenotazione");
	}

	private static final String ST_INIT = "INIT";
	private static final String ST_CALLED = "CALLED";
	private static final String ST_ERROR = "ERROR";
	private static final String ST_RESPONSE = "RESPONSE";
	
	/**
	 * Strings pick the state; "PARSING" only sets the text, and unknown states do nothing.
	 */
	private void updateUI(String state) {
		switch (state) {
		case ST_INIT:

			vProgressBar.setVisibility(View.INVISIBLE);
			vTextResult.setText("");
			break;
		case ST_CALLED:
			vProgressBar.setVisibility(View.VISIBLE);
			vTextResult.setText("Downloading...");
			break;
		case "PARSING":
			vTextResult.setText("Parsing...");
			break;
		case ST_ERROR:
			vProgressBar.setVisibility(View.INVISIBLE);
			vButtonPrenota.setVisibility(View.VISIBLE);
			// The first item of the inflated menu follows the book button: it is shown again on
			// error and hidden after a reply.
			mMenu.getItem(0).setVisible(true);
			vButtonPrenota.setActivated(true);
			vTextResult.setText("Errore");
			break;
		case ST_RESPONSE:
			vProgressBar.setVisibility(View.INVISIBLE);
			vButtonPrenota.setVisibility(View.INVISIBLE);
			vButtonPrenota.setActivated(false);
			mMenu.getItem(0).setVisible(false);
			break;
		}
	}

	/**
	 * Returns null unless the return page is shown.
	 */
	public RslObjPrenotazione getAndata(){
		RslObjPrenotazione andata = null;
		if (mShowingRitorno){
			andata = prenotazioni.get(0).getPrenotazione();
		}
		return andata;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES.get(position);
		}

		@Override
		public int getCount() {
			return TITLES.size();
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("MyPagerAdapter", "getItem - Call");
			Fragment out;
			// Makes a form when the list is empty or the slot is null; on a fresh start, page 0
			// gets a new form titled with the outbound string, stored at index 0.
			if (prenotazioni.size() == 0 || prenotazioni.get(position) == null) {
				out = FragmentPrenotazione.newInstance(TITLES.get(position));
				prenotazioni.add(position, (FragmentPrenotazione) out);
			} else {
				out = prenotazioni.get(position);
			}
			return out;
		}

		public Fragment addRitorno() {
			TITLES.add(getResources().getString(R.string.ritorno));
			Log.d("MyPagerAdapter", "add Ritorno");
			// Inserting at 1 keeps the outbound fragment at index 0; a return form kept from before
			// is reused.
			if (prenotazioni.size() < 2)
				prenotazioni.add(1, FragmentPrenotazione.newInstance(TITLES.get(1)));
			return prenotazioni.get(1);
		}

		public void removeRitorno() {
			// Requires two titles; removing index 1 with only one would throw.
			TITLES.remove(1);
			Log.d("MyPagerAdapter", "remove Ritorno");
		}
	}

	/**
	 * Replaces the placeholder with targetFragment. A fragment whose class name equals the fixed
	 * name gets a fade. Any other first gets an ObjectAnimator on its "x" property from 1 to 0
	 * over 500 ms, then a replace with the enter and exit animations.
	 */
	public void changeFragment(Fragment targetFragment) {
		final int enter_anim= R.anim.enter_anim;
		final int exit_anim= R.anim.exit_anim;

		if(targetFragment.getClass().getName().compareTo("com.enkeli.android.aideco.HomeFragment") == 0) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.placeholder_prenotazione, targetFragment, "fragment")
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}else{
			ObjectAnimator anim = ObjectAnimator.ofFloat(targetFragment, "x", 1f, 0f);
			long delay=500;
			anim.setDuration(delay);
			AnimatorSet as = new AnimatorSet();
			as.play(anim);
			as.start();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(enter_anim, exit_anim);
			fragmentTransaction.replace(R.id.placeholder_prenotazione, targetFragment, "fragment").commit();
		}
	}
}
