/*
 * Fragment that shows one numbered section of the main menu; newInstance stores the number in the
 * arguments bundle, and onCreateView and onAttach read it back. Section 1 wires four image
 * buttons, two that start activities, one that dials a number after a confirm dialog and one that
 * opens a web page, and asks the shared RslModel singleton to download the service-type list
 * behind a progress dialog. The model answers through onCallback or onCallbackErr, which pass a
 * status code to updateUI: 0 startup, 10 list loaded, 19 error, 99 not configured. Section 6 only
 * inflates a layout, and section 7 also loads a terms URL into a WebView.
 */
package com.pelmetia.rsl;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.android.reuse.ItwProgressDialog;

import java.util.List;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment implements RslModel.RslBatchTipiServizioCallbackInterface {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    
	/**
	 * Created only in updateListaTipi, so it is still null if no download was started; updateUI
	 * cases 10 and 19 check for that before dismissing it.
	 */
	ItwProgressDialog mProgressDialog;
	private ImageView mButtonElenco;
	private ImageView mButtonPrenota;
	private ImageView mButtonCall;
	private ImageView mButtonTour;
	private TextView mTextNew;
	private TextView mTextElenco;
	private TextView mTextCall;
	private TextView mTextTour;

	/**
	 * Chosen per section in onCreateView and put on the action bar by restoreActionBar; it stays
	 * null for sections other than 1, 6 and 7.
	 */
	private CharSequence mTitle;
	/**
	 * Assigned in section 1 of onCreateView or lazily by updateListaTipi; the callbacks and
	 * updateUI dereference it without a null check.
	 */
	private RslModel mRslModel;
    private ImageView mImageViewNewBackground;
    /**
     * Copied from the arguments in onCreateView so onCreateOptionsMenu can tell which section it
     * belongs to.
     */
    private int SectionNumber;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        // Passing the number through setArguments rather than a constructor lets the platform
        // restore it when it recreates the fragment.
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
 
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Only section 1 inflates the main menu items, but every section restores its title.
    	if (SectionNumber == 1) {
    		inflater.inflate(R.menu.main_menu, menu);
    	}
        restoreActionBar();
    }
 
    public void restoreActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);

	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = null;
        SectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    	// Without this call onCreateOptionsMenu is never invoked for this fragment.
    	setHasOptionsMenu(true);
    	// A number other than 1, 6 or 7 leaves rootView null, so the fragment has no view.
    	switch(SectionNumber) {
    		case 1:
    			rootView = inflater.inflate(R.layout.fragment_main_menu_section1, container, false);
    			mTitle = getString(R.string.title_section1);
    			
    			mButtonCall = (ImageView) rootView.findViewById(R.id.imageViewButtonCall);
    			mButtonPrenota = (ImageView) rootView.findViewById(R.id.imageViewButtonPrenota);
    			mButtonElenco = (ImageView) rootView.findViewById(R.id.imageViewButtonElenco);
    			mButtonTour = (ImageView) rootView.findViewById(R.id.ImageViewButtonTour);
    			mTextNew = (TextView) rootView.findViewById(R.id.TextViewNew);
    			mTextCall = (TextView) rootView.findViewById(R.id.TextViewCall);
    			mTextElenco = (TextView) rootView.findViewById(R.id.TextViewElenco);
    			mTextTour = (TextView) rootView.findViewById(R.id.TextViewTour);
    			mImageViewNewBackground = (ImageView) rootView.findViewById(R.id.imageDettPartenza);
	    		
    			// One typeface loaded from the assets path in RslModel.C_FONT_TYPE is applied to
    			// all four labels.
    			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), RslModel.C_FONT_TYPE );
	    		mTextElenco.setTypeface(font);
	    		mTextNew.setTypeface(font);
	    		mTextCall.setTypeface(font);
	    		mTextTour.setTypeface(font);
	    		
	    		// The model must be set before the next two calls use it. updateListaTipi may
	    		// start an asynchronous download whose callback later calls updateUI(10) or
	    		// updateUI(19), while updateUI(0) sets the initial state at once from whatever
	    		// list the model already holds.
	    		mRslModel = RslModel.getInstance();
	    		updateListaTipi(false);
	    		updateUI(0);
	    		
	    		// Prenota button
				mButtonPrenota.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityPrenotazione.class);
						startActivity(intent);
					}
				});
				// Lista button
				mButtonElenco.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						mRslModel.setItemSelected(-1); // reset selezione
						Intent intent = new Intent(getActivity(), ActivityListaPrenotazioni.class);
						startActivity(intent);
					}
				});
				// Call button
		        mButtonCall.setOnClickListener(new View.OnClickListener() {
	            	@SuppressWarnings("deprecation")
					public void onClick(View v) {
	         	       // The number is dialled only after the user confirms; ACTION_DIAL opens the
	         	       // dialer with it filled in and places no call by itself.
	         	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	         	       builder.setMessage(mRslModel.getLocalResource("dia_call_confirm", getActivity()))
	         	    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	         	       			public void onClick(DialogInterface dialog, int id) {
	         	    	       		dialog.cancel();
	         	    	       		
		         	    	       	 String my_number =   mRslModel.getNumeroVerde(getActivity()  );
		            					// Uri.parse takes the string as is, so getNumeroVerde must
		            					// return it already in a form the dialer accepts.
		            					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(my_number));
		            					startActivity(callIntent);
	         	       			}
	         	       	})
	         	       	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	         	       			public void onClick(DialogInterface dialog, int id) {
	         	    	       		dialog.cancel();
	         	       			}
	         	       	});
	         	       	AlertDialog alert = builder.create();
	         	       	alert.show();
	            	}
		        });
				
		        mButtonTour.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {
						// Any app that handles ACTION_VIEW for the tour URL from the model opens
						// it.
						Intent ic = new Intent(Intent.ACTION_VIEW);
						ic.setData(Uri.parse( RslModel.getInstance().getmUrlTour() ));
						startActivity(ic);
					}
				});
    			break;
    		case 6:
    			rootView = inflater.inflate(R.layout.fragment_main_menu_section6, container, false);
    			mTitle = getString(R.string.title_section6);
    			break;
    		case 7:
    			rootView = inflater.inflate(R.layout.fragment_main_menu_section7, container, false);
    			mTitle = getString(R.string.title_section7);
				WebView wv = (WebView) rootView.findViewById(R.id.webView1);
				// Only this section shows a WebView; it loads the terms URL held by the model.
				wv.loadUrl(RslModel.getInstance().getmUrlTermini());
				break;
    		default:
    			break;
    	}
        return rootView;
    }
 
    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be ActivityMainMenu; any other host throws
        // ClassCastException here.
        super.onAttach(activity);
        ((ActivityMainMenu) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
    
	/**
	 * Progress reports from the model are ignored; the progress dialog stays indeterminate.
	 */
	@Override
	public void onProgressUpdate(Integer i) {
	}

	@Override
	public void onCallback(List<RslObjTipoServizio> ListaServizi, Boolean esito) {
		// On success the downloaded list replaces the model's shared list. On failure the previous
		// list is kept, but the UI still moves to error state 19.
		if (esito) {
			mRslModel.mListaServizi = ListaServizi;
			updateUI(10);
		}
		else
			updateUI(19);
	}

	@Override
	public void onCallbackErr(Exception e) {
		// Unlike a failed result, an exception clears the shared list, so a later
		// updateListaTipi(false) will try again.
		mRslModel.mListaServizi = null;
		updateUI(19);
	}
	
	/**
	 * Downloads only when the model is configured and the list is null or empty, or forceUpdate is
	 * true. For example, with 3 cached items and forceUpdate false nothing is started and no
	 * callback follows.
	 */
	public void updateListaTipi(Boolean forceUpdate) {
		if (mRslModel == null)
			mRslModel = RslModel.getInstance();
		
		if ( (mRslModel.isConfigured(getActivity())) && 
			 ((mRslModel.mListaServizi == null) || (mRslModel.mListaServizi.size() == 0) || (forceUpdate))
			 ) {
			mProgressDialog = new ItwProgressDialog(getActivity());
		    // The title and message strings are looked up by resource name at run time through
		    // getIdentifier.
		    mProgressDialog.setTitle(getResources().getString(getActivity().getResources().getIdentifier("dia_dwnl_tipiServizio_title", "string", getActivity().getPackageName())));
    		mProgressDialog.setMessage(getResources().getString(getActivity().getResources().getIdentifier("dia_dwnl_tipiServizio_description", "string", getActivity().getPackageName())));
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		mProgressDialog.setIndeterminate(true);
    		mProgressDialog.show();
			// Called after show() so the dialog exists before any callback tries to dismiss it.
			mRslModel.initListaServizi(this);
		}
	}
	
	/**
	 * Each case has its own try/catch, so a missing view or a null model is logged instead of
	 * crashing. Cases 0 and 10 hand over to 99 when the model is not configured, and an unknown
	 * code does nothing.
	 */
	public void updateUI(int status) {
		Activity act = getActivity();
		switch(status)
		{
			case 0: // Startup view
				try
				{
					mTextNew.setVisibility(View.VISIBLE);
					mButtonPrenota.setEnabled(true);
					// Alpha 0.5 dims the background image; 0 makes it fully transparent.
					mImageViewNewBackground.setAlpha(Float.parseFloat("0.5"));
					// With no list, or no configuration, booking and the list stay disabled and
					// their labels hidden, whatever was set just above.
					if((mRslModel.mListaServizi == null) || (mRslModel.mListaServizi.size() == 0) || (!mRslModel.isConfigured(act)))
					{
						mButtonPrenota.setEnabled(false);
						mButtonElenco.setEnabled(false);
						mTextNew.setVisibility(View.INVISIBLE);
						mTextElenco.setVisibility(View.INVISIBLE);
					}
					// The getIsAutista check comes after the list check and only disables and
					// hides, so either condition on its own turns booking off.
					if(mRslModel.getIsAutista())
					{
						mButtonPrenota.setEnabled(false);
						mButtonTour.setEnabled(false);
						mTextNew.setVisibility(View.INVISIBLE);
						mTextTour.setVisibility(View.INVISIBLE);
						mImageViewNewBackground.setAlpha(Float.parseFloat("0"));
					}

					if(!mRslModel.isConfigured(act)) updateUI(99);
				}
				catch(Exception ex)
				{
					Log.e("Menu","Error", ex);
				}
				break;
			case 10: // callback for TipiServizio
				try
				{
					if(mProgressDialog != null) if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
					// getActivity() returns null once the fragment is detached, which can happen
					// before an asynchronous callback arrives, so the toast is skipped then.
					if(act != null) Toast.makeText(act, mRslModel.getLocalResource("dia_dati_aggiornati", act), Toast.LENGTH_SHORT).show();
					// Both buttons are re-enabled first, and the getIsAutista branch below then
					// decides which of them stay on.
					mButtonPrenota.setEnabled(true);
					mButtonElenco.setEnabled(true);
					if(mRslModel.getIsAutista())
					{
						mTextNew.setVisibility(View.INVISIBLE);
						mButtonPrenota.setEnabled(false);
						mTextTour.setVisibility(View.INVISIBLE);
						mButtonTour.setEnabled(false);
						mTextElenco.setVisibility(View.VISIBLE);
						mImageViewNewBackground.setAlpha(Float.parseFloat("0"));
					}
					else
					{
						mTextNew.setVisibility(View.VISIBLE);
						mButtonPrenota.setEnabled(true);
						mTextTour.setVisibility(View.VISIBLE);
						mButtonTour.setEnabled(true);
						mTextElenco.setVisibility(View.VISIBLE);
						mImageViewNewBackground.setAlpha(Float.parseFloat("0.5"));
					}
					if(!mRslModel.isConfigured(act)) updateUI(99);
				}
				catch(Exception ex)
				{
					Log.e("Menu",ex.getMessage());
				}
				break;
			case 19://Error (Callback)
				try
				{
					if(mProgressDialog != null) if(mProgressDialog.isShowing()) mProgressDialog.dismiss();
					if(act != null) Toast.makeText(act, mRslModel.getLocalResource("callback_ko", act), Toast.LENGTH_SHORT).show();
					// The error state turns off booking and the list but leaves the tour and call
					// buttons as they were.
					mButtonPrenota.setEnabled(false);
					mButtonElenco.setEnabled(false);
					mTextNew.setVisibility(View.INVISIBLE);
					mTextElenco.setVisibility(View.INVISIBLE);
					mImageViewNewBackground.setAlpha(Float.parseFloat("0"));
				}
				catch(Exception ex)
				{
					Log.e("Menu",ex.getMessage());
				}
				break;
			case 99: // Not Configured
				try
				{
					// Configuration is checked again, so updateUI(99) on a configured model
					// changes nothing.
					if  (!mRslModel.isConfigured(act)) {
						mButtonPrenota.setEnabled(false);
						mButtonElenco.setEnabled(false);
						mTextNew.setVisibility(View.INVISIBLE);
						mTextElenco.setVisibility(View.INVISIBLE);
						mImageViewNewBackground.setAlpha(Float.parseFloat("0"));
						if(mRslModel.getIsAutista())
						{
							mTextNew.setVisibility(View.INVISIBLE);
							mImageViewNewBackground.setAlpha(Float.parseFloat("0"));
						}
						// The dialog needs an attached activity as its context, so it is shown
						// only when act is not null.
						if(act != null)
						{
		         	       AlertDialog.Builder builder = new AlertDialog.Builder(act);
		         	       builder.setMessage(mRslModel.getLocalResource("dia_non_configurato", act))
		         	    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         	       			public void onClick(DialogInterface dialog, int id) {
		         	    	       		dialog.cancel();
		         	       			}
		         	       	});
		         	       	AlertDialog alert = builder.create();
		         	       	alert.show();
						}
					}
				}
				catch(Exception ex)
				{
					Log.e("Menu",ex.getMessage());
				}
				break;
		}
	}

}
