/*
 * Background task that sends one authenticated HTTP GET and passes the parsed RslObjResponse, or
 * null after any failure, to the caller's callBack. It reports progress codes 0 to 2 as status
 * text along the way. Because the URI does not depend on the command, every command produces a
 * request.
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

/**
 * Same flow as RslBatch, and it takes the same three params. Only cmd comes from the request;
 * the credentials come from the driver's settings.
 */
public class RslBatchHost extends AsyncTask<Object, Integer, Boolean> {
	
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
		
	    // The caller is cast to Activity to use it as the Context for the default preferences, so
	    // a caller that is not an Activity throws ClassCastException here.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Activity)this.mCaller);
	    
	    // Every command gets the driver's utente and password from the settings, and livello 3.
	    uri = b.appendQueryParameter("cmd", mRequest.getCommand())
	    		.appendQueryParameter("utente", sp.getString("pref_aut_utente", ""))
	    		.appendQueryParameter("password", sp.getString("pref_aut_password", ""))
	    		.appendQueryParameter("livello","3")
	    		.build();
		
		Log.d(LOGTAG, "Url= " + uri.toString() );
		
		publishProgress(0);
		Reader jsonReader = getData(uri);
		// A null reader means getData caught an exception, so parsing is skipped and code 2 is
		// reported.
		if(jsonReader != null)
		{
			Log.d(LOGTAG, "Parsing response...");
			publishProgress(1);
			try {
				// If parsing throws, mResponse is reset to null so the callback sees the failure.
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
        // Only mResponse reaches the caller; the Boolean result is dropped after super.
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

	public Reader getData(Uri url){
      Reader reader = null;
      HttpClient httpClient = WebServiceUtils.getHttpClient();
      try {
        HttpResponse response = httpClient.execute(new HttpGet(url.toString()));
        HttpEntity entity = response.getEntity();
        // The whole body is read into a string before parsing, so Gson works from memory and not
        // from the open connection.
        reader = new StringReader(EntityUtils.toString(entity, Charset.defaultCharset().name()));
        }catch (Exception e) {
        Log.i(LOGTAG, "While getting server response server generate error. ");
        }
       return reader;
     }
}
