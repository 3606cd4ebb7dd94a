/*
 * Background task that sends one HTTP GET to the booking server and parses the JSON reply into
 * RslObjResponse. execute needs three params in this order: the base URL string, a caller that
 * implements RslBatchCallbackInterface and is also an Activity, and an RslObjPrenotazione whose
 * command decides which query parameters are added. doInBackground publishes progress codes 0, 1
 * or 2, which onProgressUpdate turns into status text for the caller, and fetches the body through
 * getData. onPostExecute then passes mResponse, which is null after any failure, to the caller's
 * callBack.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class RslBatch extends AsyncTask<Object, Integer, Boolean> {
	
	/**
	 * Set on the background thread in doInBackground, then used on the UI thread by
	 * onProgressUpdate and onPostExecute.
	 */
	RslModel.RslBatchCallbackInterface mCaller = null;
	private final String LOGTAG = "RSLBatch";
	RslObjResponse   mResponse = null;
	RslObjPrenotazione mRequest = null;


	@Override
	protected Boolean doInBackground(Object... params) {
	    
		Gson gson = new Gson();
		String url = (String) params[0];
		this.mCaller = (RslModel.RslBatchCallbackInterface) params[1];
		this.mRequest = (RslObjPrenotazione) params[2];

		Uri        uri = null;
		Boolean    bRetVal = null;

		Uri.Builder b = Uri.parse(url).buildUpon();
		
	    // The caller is used as the Context for the default preferences, which supply the user
	    // data sent with a booking and the driver's credentials sent with a login.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Activity)this.mCaller);
	    
	    // compareTo == 0 tests string equality. The command must match one of the three branches,
	    // or uri stays null when it is logged below.
	    if(mRequest.getCommand().compareTo(RslModel.CMD_PRENOTA)  == 0)
	    {
			// A booking sends every request field, with numbers turned into text. The name joins
			// pref_nome and pref_cognome with a space, so an unset one leaves only a leading or
			// trailing space. Preferences that are not set are sent as empty strings.
			uri = b.appendQueryParameter("cmd", mRequest.getCommand())
					.appendQueryParameter("id", mRequest.getId())
					.appendQueryParameter("pagamento", mRequest.getPagamento())
					.appendQueryParameter("numero", mRequest.getNumero())
					.appendQueryParameter("idutente", mRequest.getIdutente())
					.appendQueryParameter("idautista", mRequest.getIdautista())
					.appendQueryParameter("persone", Integer.toString(mRequest.getPersone()))
					.appendQueryParameter("bagagli", Integer.toString(mRequest.getBagagli()))
					.appendQueryParameter("tiposerviziopartenza", mRequest.getTipoServizioPartenza())
					.appendQueryParameter("tiposerviziodestinazione", mRequest.getTipoServizioDestinazione())
					.appendQueryParameter("partenza", mRequest.getPartenza())
					.appendQueryParameter("destinazione", mRequest.getDestinazione())
					.appendQueryParameter("stato", Integer.toString(mRequest.getStato()))
					.appendQueryParameter("data", mRequest.getData())
					.appendQueryParameter("costo", Float.toString(mRequest.getCosto()))
					.appendQueryParameter("orario", mRequest.getOrario())
					.appendQueryParameter("app", "2")
					.appendQueryParameter("note", mRequest.getNote())
					.appendQueryParameter("anagrafica", sp.getString("pref_nome", "") + " " + sp.getString("pref_cognome", ""))
					.appendQueryParameter("prefix", sp.getString("pref_prefix_list", ""))
					.appendQueryParameter("telefono", sp.getString("pref_telefono", ""))
					.appendQueryParameter("email", sp.getString("pref_email", ""))
					.build();
	    }
	    else if(mRequest.getCommand().compareTo(RslModel.CMD_LOGIN)  == 0)
        {
	    	uri = b.appendQueryParameter("cmd", mRequest.getCommand())
					.appendQueryParameter("utente", sp.getString("pref_aut_utente", ""))
					.appendQueryParameter("password", sp.getString("pref_aut_password", ""))
					.appendQueryParameter("livello","3")
					.build();
        }
	    else if(mRequest.getCommand().compareTo(RslModel.CMD_UPDATE_PRENOTA)  == 0)
	    {
	    	// The update is sent as a booking command carrying only id and state
	    	uri = b.appendQueryParameter("cmd", RslModel.CMD_PRENOTA)
					.appendQueryParameter("id", mRequest.getId())
					.appendQueryParameter("stato", Integer.toString(mRequest.getStato()))
					.build();
	    }
		
		Log.d(LOGTAG, "Url= " + uri.toString() );
		
		// Code 0 is sent before the request, 1 before parsing and 2 when there is no body.
		publishProgress(0);
		Reader jsonReader = getData(uri);
		if(jsonReader != null)
		{
			Log.d(LOGTAG, "Parsing response...");
			publishProgress(1);
			try {
				// Gson leaves fields that are missing from the JSON at their default values, so
				// success here does not mean every field is filled.
				mResponse = gson.fromJson(jsonReader, RslObjResponse.class);
				bRetVal = true;
			} catch (Exception ex) {
				Log.e(LOGTAG, "Errore parsing response: " + ex.getMessage() );
				mResponse = null;
				bRetVal = false;
			}
		}
		else
		{
			publishProgress(2);
			Log.e(LOGTAG, "Errore chiamata al server: " + url );
			bRetVal = false;
		}
		
		return bRetVal;
	}

	@Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The Boolean result is not passed on, so the caller can only detect failure by a null
        // response.
        mCaller.callBack(this.mResponse);    	
    }

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		switch (values[0]) {
		case 0:
			mCaller.callBackProgress("Inizio Chiamata");
			break;
		case 1:
			mCaller.callBackProgress("Parsing risposta");
			break;
		case 2:
			mCaller.callBackProgress("Errore Chiamata");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Returns null on any exception. The body is read whole, which releases the connection, and
	 * decoded with the charset that the reply declares, else the platform default.
	 */
	public Reader getData(Uri url){
      Reader reader = null;
      // The client comes from WebServiceUtils; every request made here uses that client.
      HttpClient httpClient = WebServiceUtils.getHttpClient();
      HttpGet request = null;
      try{
    	  request = new HttpGet(url.toString());
        
        HttpResponse response = httpClient.execute(request);
        HttpEntity entity = response.getEntity();
        reader = new StringReader(EntityUtils.toString(entity, Charset.defaultCharset().name()));
	      }catch (Exception e) {
	      // The exception itself is not logged, so the null return is the only sign of failure.
	      Log.i(LOGTAG, "While getting server response server generate error. ");
	      }
	      
	       return reader;
	}
 }
