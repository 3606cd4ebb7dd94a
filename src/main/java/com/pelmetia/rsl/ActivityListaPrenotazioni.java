/*
 * Lists reservations from the model's shared list, filtered by a status spinner. Choosing a new
 * filter, or the refresh item, sends a list request whose status is the spinner position, and the
 * progress dialog stays open until the model calls back. The callback sorts the new list, stores
 * it in the model and rebuilds the adapter. Tapping a row opens the detail screen with that row's
 * position as its index into the same list.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.android.reuse.ItwProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityListaPrenotazioni extends Activity implements RslModel.RslBatchListaPrenotazioniCallbackInterface{

	TextView mTextUltimoAggiornamento;
	RslModel mRslModel;
	Activity mCurrentActivity;
	ListaPrenotazioniAdapter mAdapter;
	ListView mListView;
	ItwProgressDialog mProgressDialog;
	private Spinner vSpinnerFiltro = null;
	List<String> mFiltro = new ArrayList<String>();
	protected static Handler mHandler;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_prenotazioni);
		mListView = (ListView) findViewById(R.id.listviewPrenotazioni);
        vSpinnerFiltro = (Spinner) findViewById(R.id.spinnerFiltroStati);
		mCurrentActivity=this;
		mRslModel= RslModel.getInstance();
		mFiltro = mRslModel.getFiltroPrenotazioni(mCurrentActivity);
		mTextUltimoAggiornamento = (TextView) findViewById(R.id.textViewUltimoAggiornamento);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mFiltro);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vSpinnerFiltro.setAdapter(adapter);
        // Shows the stored filter. -1, none stored yet, makes the spinner fall back to the first,
        // whose selection then loads the list.
        vSpinnerFiltro.setSelection(mRslModel.getItemSelected());
        vSpinnerFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions equal to the stored one are skipped, so a restored selection does not
				// reload; the new position is stored before the request.
				if (position != mRslModel.getItemSelected()) {
					mRslModel.setItemSelected(position);
					updateLista(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The adapter wraps the list object present now; since the callback swaps in a new list,
		// updateUI builds a new adapter.
		mAdapter=new ListaPrenotazioniAdapter(this, mRslModel.mListaPrenotazioni);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				Intent intent = new Intent(mCurrentActivity, ActivityDettaglioPrenotazione.class);
				// The detail screen reads this position from the model's list, so the rows and
				// that list must be in the same order.
				intent.putExtra("Numero", position);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_lista_prenotazioni, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			startActivity(new Intent(this, ActivitySettings.class));
			return true;
		}else if (id == R.id.action_aggiorna){
			updateLista(vSpinnerFiltro.getSelectedItemPosition());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateLista(int codice){
		// An open dialog marks a request in flight: calls made before it is dismissed send
		// nothing.
		if (mProgressDialog == null) {
			try {
				// A failure building the dialog is only logged, and the request is still sent.
				mProgressDialog= new ItwProgressDialog(this);
				mProgressDialog.setTitle(getResources().getString(
						 getResources().getIdentifier("dia_dwnl_listaPrenotazioni_title", "string",getPackageName()))); 
				 mProgressDialog.setMessage(getResources().getString(
						 getResources().getIdentifier("dia_dwnl_listaPrenotazioni_description", "string",getPackageName())));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
				// This screen feeds no progress values, so the bar stays indeterminate.
				mProgressDialog.setIndeterminate(true);
				
				mProgressDialog.show();
				
		} catch (Exception ex) 
		 {Log.e("ListaPrenotazioni", "" + ex.getMessage());}
			// Each request gets a fresh UUID; the spinner position is passed as the status code.
			RslObjPrenotazione req = new RslObjPrenotazione(RslModel.getUUID(), RslModel.CMD_ELENCO);
        	req.setStato(codice);
        	mRslModel.ListaPrenotazioni(this, req);
		}
		
	}

	@Override
	public void onListaPrenotazioniCallback(List<RslObjPrenotazione> listaPrenotazioni, Boolean result) {
		try {
			// Newest first by getData. A null list or date throws before the list is stored; the
			// catch shows the failure, which also closes the dialog.
			Collections.sort(listaPrenotazioni, new Comparator<RslObjPrenotazione>() {
				public int compare(RslObjPrenotazione data1, RslObjPrenotazione data2) {
					return data2.getData().compareTo(data1.getData());
				}
			});
			// Stored even when result is false; only the success branch rebuilds the adapter.
			mRslModel.mListaPrenotazioni = listaPrenotazioni;
			if (result) {
				updateUI(10);
			} else {
				updateUI(19);
			}
		} catch (Exception ex) { Log.e("Lista", "" + ex.getMessage());
			updateUI(19);
		}
	}

	@Override
	public void onListaPrenotazioniCallbackError() {
		try {
			// Errors reported by the model are shown like a failed result.
			updateUI(19);
		} catch (Exception ex) { Log.e("Lista", "" + ex.getMessage());
		}
	}

	@Override
    public void onListaPrenotazioniCallbackProgress(Integer[] progress) {
	}
	
	/**
	 * 10 means success and 19 failure; both close the dialog, which lets the next request go out.
	 * Other codes do nothing.
	 */
	private void updateUI (int status){
		switch(status){
		case 10:
		{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss(); 
				mProgressDialog = null;
			}
			mAdapter = new ListaPrenotazioniAdapter(this, mRslModel.mListaPrenotazioni);
			mListView.setAdapter(mAdapter);
			mTextUltimoAggiornamento.setText(RslModel.getTimestamp(mCurrentActivity));
			// The toast appends the count, e.g. the callback_ok text followed by " 12" for twelve
			// items.
			Toast.makeText(this, mRslModel.getLocalResource("callback_ok",this) + " " + Integer.toString(mRslModel.mListaPrenotazioni.size()), Toast.LENGTH_SHORT).show();
		}
			break;
		case 19:
		{
			if (mProgressDialog != null) {
				mProgressDialog.dismiss(); 
				mProgressDialog = null;
			}
			Toast.makeText(this, mRslModel.getLocalResource("callback_ko",this), Toast.LENGTH_SHORT).show();
		}
		}
	} 

}
