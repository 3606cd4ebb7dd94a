/*
 * Shows the booking that RslModel holds as its current object and offers buttons that change its
 * status. onCreateView binds the views, copies the booking's fields into them, then calls
 * updateUI(0) to decide which buttons and contact panels are visible. Each button writes a new
 * status code into the booking and sends an update command through RslModel, with the host
 * activity as callback. It then shows the progress bar through updateUI(1). The host activity must
 * implement RslModel.RslBatchCallbackInterface, because the cast happens when a button is pressed.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

// A fragment showing the details of a single booking.
public class DettaglioFragment extends Fragment {

    
	Activity mCallerActivity;
	Boolean mCall = false;
	/**
	 * Taken from the model each time the view is created. When it is null the views keep their
	 * layout contents, and the button handlers are never wired to a visible button.
	 */
	RslObjPrenotazione item;

    ProgressBar mPbD;
    
	EditText mTipoPartenza;
	EditText mDettaglioPartenza;
	EditText mTipoArrivo;
	EditText mDettaglioArrivo;
	TextView mData;
	TextView mOra;
	TextView mStato;
	TextView mCosto;
	TextView mPersone;
	TextView mBagagli;
	EditText mNote;
	Button mAccetta;
    Button mRifiuta;
    Button mAnnulla;
    RelativeLayout mLayoutBottoni;
    
    TextView mTitolo;
    TextView mPagamento;
    TextView mNoteCallCenter;
    
    LinearLayout mAutistaDettaglio;
    TextView mAutistaNome;
    TextView mAutistaEmail;
    TextView mAutistaTelefono;
    
    LinearLayout mUtenteDettaglio;
    TextView mUtenteNome;
    TextView mUtenteEmail;
    TextView mUtenteTelefono;
    
    RslModel mRslModel;
    
	
	
	
	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public DettaglioFragment() {
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

    	// attachToRoot is false because the container adds the returned view itself.
    	View rootView = inflater.inflate(R.layout.fragment_dettaglio_prenotazione, container, false);
		
    	mCallerActivity = getActivity();
    	mRslModel = RslModel.getInstance();
    	item = mRslModel.getObj();
		
		mTipoPartenza = (EditText) rootView.findViewById(R.id.editPrenotazioneTipoPartenza);
		mDettaglioPartenza = (EditText) rootView.findViewById(R.id.editPrenotazioneDettaglioPartenza);
		mTipoArrivo = (EditText) rootView.findViewById(R.id.editPrenotazioneTipoDestinazione);
		mDettaglioArrivo = (EditText) rootView.findViewById(R.id.editPrenotazioneDettaglioDestinazione);
		mData = (TextView) rootView.findViewById(R.id.textViewData);
		mOra = (TextView) rootView.findViewById(R.id.textViewOra);
		mStato = (TextView) rootView.findViewById(R.id.textViewStato);
		mCosto = (TextView) rootView.findViewById(R.id.textViewCosto);
		mPersone = (TextView) rootView.findViewById(R.id.TextViewPersoneValue);
    	mBagagli = (TextView) rootView.findViewById(R.id.TextViewBagagliValue);
    	mNote = (EditText) rootView.findViewById(R.id.editPrenotazioneNote);
    	mAccetta = (Button) rootView.findViewById(R.id.buttonPrenotazioneAccetta);
    	mRifiuta = (Button) rootView.findViewById(R.id.buttonPrenotazioneRifiuta);
    	mAnnulla = (Button) rootView.findViewById(R.id.ButtonPrenotazioneAnnulla);
    	mLayoutBottoni = (RelativeLayout) rootView.findViewById(R.id.layoutBottoni);
    	mPbD = (ProgressBar) rootView.findViewById(R.id.progressBarDettaglio);
    	mTitolo = (TextView) rootView.findViewById(R.id.textPrenotazioneTitolo);
    	mNoteCallCenter = (TextView) rootView.findViewById(R.id.txtNoteCallCenter);
    	
    	mAutistaDettaglio = (LinearLayout) rootView.findViewById(R.id.frameDettagliAutista);
    	mAutistaNome = (TextView) rootView.findViewById(R.id.textAutistaAnagrafica);
    	mAutistaEmail = (TextView) rootView.findViewById(R.id.textAutistaEmail);
    	mAutistaTelefono = (TextView) rootView.findViewById(R.id.textAutistaTelefono);
    	
    	mUtenteDettaglio = (LinearLayout) rootView.findViewById(R.id.frameDettagliUtente);
    	mUtenteNome = (TextView) rootView.findViewById(R.id.textUtenteAnagrafica);
    	mUtenteEmail = (TextView) rootView.findViewById(R.id.textUtenteEmail);
    	mUtenteTelefono = (TextView) rootView.findViewById(R.id.textUtenteTelefono);
    	
    	mPagamento = (TextView) rootView.findViewById(R.id.TextPagamento);
    	
    	if (item != null) {
    		// The title string is looked up by resource name at run time and followed by the
    		// booking number, e.g. "<title> 42".
    		mTitolo.setText(getResources().getString(getResources().getIdentifier("DettaglioPrenotazione_title", "string", mCallerActivity.getPackageName())) + " " + item.getNumero());
    		
	        mTipoPartenza.setText(item.getPartenzaEstesa());
	    	mDettaglioPartenza.setText(item.getPartenzaEstesa());
	    	mTipoArrivo.setText(item.getDestinazioneEstesa());
	    	mDettaglioArrivo.setText(item.getDestinazioneEstesa());
	    	
	    	
	    	mData.setText(item.getDataLocalized(mCallerActivity));
	    	mOra.setText(item.getOrarioLocalized(mCallerActivity));
	    	mStato.setText(item.getStatoDescrizione(item.getStato(), mCallerActivity));
	    	mPagamento.setText(item.getPagamento(mCallerActivity));
	    	// The cost is formatted with two decimals in the default locale. For example, 12.5
	    	// becomes "€ 12.50", or "€ 12,50" in a locale that uses a decimal comma.
	    	mCosto.setText("€ " + String.format("%.2f", item.getCosto()));
	    	mPersone.setText(Integer.toString(item.getPersone()));
	    	mBagagli.setText(Integer.toString(item.getBagagli()));
	    	mNote.setText(item.getNote());
	    	
	    	
	    	// Driver users see the driver-side info text; all other users see the general info
	    	// text.
	    	if (!mRslModel.getIsAutista())
	    		mNoteCallCenter.setText(item.getInfo());
	    	else
	    		mNoteCallCenter.setText(item.getInfoautista());
	    	
	    	mAutistaNome.setText(item.getAut_anagrafica());
	    	mAutistaEmail.setText(item.getAut_email());
	    	mAutistaTelefono.setText(item.getAut_telefono());
	    	
	    	mUtenteNome.setText(item.getAnagrafica());
	    	mUtenteEmail.setText(item.getEmail());
	    	// The prefix and number are joined with one space.
	    	mUtenteTelefono.setText(item.getPrefix() + " " + item.getTelefono());
    	}
    	
    	// The font is loaded from assets on every view creation, and only the three status buttons
    	// use it.
    	Typeface font = Typeface.createFromAsset(mCallerActivity.getAssets(), RslModel.C_FONT_TYPE);
        mAccetta.setTypeface(font);
        mRifiuta.setTypeface(font);
        mAnnulla.setTypeface(font);
        
        // State 0 sets up the buttons and contact panels from the booking's current status; with no
        // booking the layout keeps them hidden.
        if (item != null)
        	updateUI(0);
        
        // Buttons that change the booking status
    	mAccetta.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
        		
        		// Each button follows the same order: send the change first, then show the
        		// progress bar.
        		cambiaStatoPrenotazione(2);
    			updateUI(1);
    		}
    	});
    	  	
    	mRifiuta.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
        		
        		cambiaStatoPrenotazione(3);
    			updateUI(1);
    		}
    	});
    	
    	mAnnulla.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
        		
        		cambiaStatoPrenotazione(4);
    			updateUI(1);
    		}
    	});

    	
    	return rootView;
    }
 
	
	/**
	 * Changes the shared booking object in place, so later reads of its status, including by
	 * updateUI, see the new value before the server replies. Resetting the selected item to -1
	 * clears the model's selection. This method requires item to be non-null.
	 */
	private void cambiaStatoPrenotazione(int NuovoStato) {
		
		item.setStato(NuovoStato);
		item.setCommand(RslModel.CMD_UPDATE_PRENOTA);
		// The cast throws ClassCastException if the host activity does not implement the callback
		// interface.
		mRslModel.NuovaPrenotazione((RslModel.RslBatchCallbackInterface)mCallerActivity, item);
		mCall= true;
		
		mRslModel.setItemSelected(-1);		
		
	}
	
        
	/**
	 * Status 0 configures the buttons and panels from the booking and requires a non-null item.
	 * Status 1 only shows the progress bar, and any other value does nothing. The method is
	 * public, so the host can call it once the server answers.
	 */
	public void updateUI(int status) {
		
		
		switch (status) {
		case 0:
			// Starts as GONE and becomes VISIBLE if either the accept pair or the cancel button is
			// visible. For example, accept GONE with cancel VISIBLE leaves the button bar shown;
			// the bar is hidden only when all three buttons are hidden.
			int Visibility = View.GONE;

			mPbD.setVisibility(View.GONE);
			
			mAccetta.setVisibility(mRslModel.checkStatoAccettazione(item, getActivity()));
			// The reject button always mirrors the accept button's visibility.
			mRifiuta.setVisibility(mAccetta.getVisibility());
	    	if (mRslModel.checkStatoAccettazione(item, getActivity()) == View.VISIBLE) {
	    		Visibility = View.VISIBLE;		    		
	    		mLayoutBottoni.setVisibility(mRslModel.checkStatoAccettazione(item, getActivity()));
	    	}
	    	
			mAnnulla.setVisibility(mRslModel.checkStatoAnnulla(item, getActivity()));
			if (mRslModel.checkStatoAnnulla(item, getActivity()) == View.VISIBLE)
				Visibility = View.VISIBLE;
			mLayoutBottoni.setVisibility(Visibility);
			
			mStato.setText(item.getStatoDescrizione(item.getStato(), getActivity()));
			
			// Drivers see the customer panel and never the driver panel. Other users see the
			// driver panel only from status 6 up; for example, status 5 hides it and status 6
			// shows it.
			if (mRslModel.getIsAutista()) {
				mUtenteDettaglio.setVisibility(View.VISIBLE);
				mAutistaDettaglio.setVisibility(View.GONE);
			}
			else {
				mUtenteDettaglio.setVisibility(View.GONE);
				
		    	if (item.getStato()>= 6)
		    		mAutistaDettaglio.setVisibility(View.VISIBLE);
		    	else 
		    		mAutistaDettaglio.setVisibility(View.GONE);	    	
			}

			break;
		case 1:
			// Setta parametri durante la chiamata al server di conferma o annulla
			mPbD.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		 
	}
	 
	 	
}
