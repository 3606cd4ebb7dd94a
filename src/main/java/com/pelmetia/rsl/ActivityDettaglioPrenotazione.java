/*
 * Shows one reservation from the model's shared list in a DettaglioFragment, picked by the
 * "Numero" index that the list screen passes. The index also makes that reservation the model's
 * current object. As the model's batch callback, the activity refreshes the fragment and clears
 * its mCall flag, which blocks the back key while set, then toasts success or failure.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class ActivityDettaglioPrenotazione extends Activity implements  RslModel.RslBatchCallbackInterface{

	RslModel mRslModel;
	Activity mThis;
	RslObjPrenotazione mPrenotazione;
	int mItemSelected;
	DettaglioFragment mFrag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRslModel=RslModel.getInstance();
		mThis = this;
		// Defaults to 0 when no index was passed.
		mItemSelected=getIntent().getIntExtra("Numero",0);
		// An index out of range, or no list, lands in the catch, leaving mPrenotazione null and
		// the model's current object unchanged.
		try {
			mPrenotazione = RslModel.getInstance().mListaPrenotazioni.get(mItemSelected);
			mRslModel.setObj(mPrenotazione);
		}catch (Exception e){
			mPrenotazione=null;
		}
		mFrag=new DettaglioFragment();
		setContentView(R.layout.activity_dettaglio_prenotazione);
		// Added only on first creation; after recreation the fragment manager restores the one
		// already attached, and the callbacks go to that one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, mFrag)
					.commit();
		} else
			mFrag = (DettaglioFragment) getFragmentManager().findFragmentById(R.id.container);
	}

	@Override
	public void onBackPressed () {
        // Back is ignored while the fragment's request is pending, and also when no fragment was
        // found.
        if (mFrag != null && !mFrag.mCall)
		super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void callBack(RslObjResponse result) {
		Log.d("RSL_Dettaglio","In Activity SFrag is "+ (mFrag==null?"null":"not null"));
		try {
			if (mFrag != null) {
				mFrag.updateUI(0);
				// Clearing the flag lets the back key work again.
				mFrag.mCall = false;
			}
			// A null result counts as a failure.
			if (result!= null)
				Toast.makeText(this, mRslModel.getLocalResource("dia_dati_aggiornati", mThis), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, mRslModel.getLocalResource("callback_ko", mThis), Toast.LENGTH_SHORT).show();

		} catch (Exception ex) {
			Log.e("Dettaglio", "" + ex.getMessage());
		}
	}

	@Override
	public void callBackProgress(String result) {
	}

	@Override
	public void callBackError(RslObjResponse result) {
		Log.d("RSL_Dettaglio","In Activity SFrag is "+ (mFrag==null?"null":"not null"));
		try {
			if (mFrag != null) {
				mFrag.updateUI(0);
				mFrag.mCall = false;
			}
			Toast.makeText(this, mRslModel.getLocalResource("callback_ko", mThis), Toast.LENGTH_SHORT).show();

		} catch (Exception ex) {
			Log.e("Dettaglio", "" + ex.getMessage());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
