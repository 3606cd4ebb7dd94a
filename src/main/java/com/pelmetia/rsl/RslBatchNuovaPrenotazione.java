/*
 * Sends one booking-related command to the web service and returns a single response object.
 * doInBackground takes a list of RslObjPrenotazione, and the command of the first element chooses
 * the URL: the whole list as JSON, a login with stored credentials, or a state update for one
 * booking id. It then runs a GET and parses the body with Gson into
 * RslObjResponseNuovaPrenotazione. Progress text and the response go to the callback passed as
 * parameter 1.
 */
package com.pelmetia.rsl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class RslBatchNuovaPrenotazione extends AsyncTask <Object, Integer, Boolean> {

    private final String LOGTAG = "RSLBatch";

    /**
     * Set from param[1] in doInBackground; no constructor stores a callback, so the caller must
     * pass it as a parameter.
     */
    RslModel.RslBatchNuovaPrenotazioneCallbackInterface mCaller = null;
    RslObjPrenotazione mRequest = null;
    ArrayList<RslObjPrenotazione> mRequestList = new ArrayList<RslObjPrenotazione>();
    /**
     * Stays null unless parsing succeeds, so the callback receives null on any failure.
     */
    RslObjResponseNuovaPrenotazione mResponse = null;


    @Override
    protected Boolean doInBackground(Object... param) {

        Boolean result = true;
        Gson gson = new Gson();
        Uri uri = null;

        String url=(String)param[0];
        mCaller = (RslModel.RslBatchNuovaPrenotazioneCallbackInterface)param[1];
        // Unchecked cast; the list needs at least one element because its first entry is read
        // right after.
        mRequestList = (ArrayList<RslObjPrenotazione>)param[2];

        Uri.Builder builder = Uri.parse(url).buildUpon();

        mRequest = mRequestList.get(0);

        // The whole list is serialized, but the JSON is sent only with the CMD_PRENOTA_JSON
        // command.
        String jSonRequest = gson.toJson(mRequestList, new TypeToken<List<RslObjPrenotazione>>() {}.getType());
        // compareTo returning 0 means the strings are equal; the command must not be null.
        if (mRequest.getCommand().compareTo(RslModel.CMD_PRENOTA_JSON) == 0) {
            uri = builder
                    .appendQueryParameter("cmd", mRequest.getCommand())
                    .appendQueryParameter("prenotazioni", jSonRequest)
                    .build();
        } else if (mRequest.getCommand().compareTo(RslModel.CMD_LOGIN) == 0) {
            // Credentials come from the default shared preferences and default to empty strings;
            // reading them requires the callback to be an Activity.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Activity) mCaller);
            uri = builder
                    .appendQueryParameter("cmd", mRequest.getCommand())
                    .appendQueryParameter("utente", sp.getString("pref_aut_utente", ""))
                    .appendQueryParameter("password", sp.getString("pref_aut_password", ""))
                    .appendQueryParameter("livello", "3")
                    .build();
        } else if (mRequest.getCommand().compareTo(RslModel.CMD_UPDATE_PRENOTA) == 0) {
            // The update is sent with cmd set to CMD_PRENOTA rather than the request's own
            // command, carrying only the id and the new state.
            uri = builder
                    .appendQueryParameter("cmd", RslModel.CMD_PRENOTA)
                    .appendQueryParameter("id", mRequest.getId())
                    .appendQueryParameter("stato", Integer.toString(mRequest.getStato()))
                    .build();
        }

        Log.d(LOGTAG, "Url= " + uri.toString());
        publishProgress(0);
        Reader jsonReader = getData(uri);
        if (jsonReader != null) {
            Log.d(LOGTAG, "Parsing response...");
            publishProgress(1);
            try {

                // The body is parsed as a single object, unlike the list responses of the other
                // batch tasks.
                mResponse = gson.fromJson(jsonReader, RslObjResponseNuovaPrenotazione.class);

            } catch (Exception ex) {
                Log.e(LOGTAG, "Errore parsing response: " + ex.getMessage());
                mResponse = null;
                return false;
            }
        } else {
            publishProgress(2);
            Log.e(LOGTAG, "Errore chiamata al server: " + url);
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Called whatever the result; a null response signals failure.
        mCaller.callBack(mResponse);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Turns the progress codes into status text: 0 request started, 1 parsing, 2 request
        // failed.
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
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs a GET and returns the body in a StringReader decoded with the default charset, or null
     * if any exception occurs during the call.
     */
    public Reader getData(Uri url){
        Reader reader=null;
        HttpClient httpclient = WebServiceUtils.getHttpClient();
        HttpResponse r = null;

        try {
            HttpGet del = new HttpGet(url.toString());
            r = httpclient.execute(del);
            HttpEntity entity = r.getEntity();
            reader = new StringReader(EntityUtils.toString(entity, Charset.defaultCharset().name()));
        } catch (Exception e){
            Log.i(LOGTAG,"While getting server response server generate error. ");
        }

        return reader;
    }
}
