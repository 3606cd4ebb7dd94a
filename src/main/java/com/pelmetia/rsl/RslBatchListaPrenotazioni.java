/*
 * Fetches a list of bookings in the background. doInBackground builds a GET URL from the request
 * object, using the shared model's driver flag to choose the identity parameter, then reads the
 * body through getData and parses it with Gson into RslObjPrenotazione items. On the UI thread,
 * onPostExecute hands the list and a success flag to the listener, onCancelled reports an error
 * instead, and onProgressUpdate forwards progress values unchanged.
 */
package com.pelmetia.rsl;

import android.net.Uri;
import android.os.AsyncTask;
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

public class RslBatchListaPrenotazioni extends AsyncTask <Object, Integer, Boolean> {

    String LOGTAG = "NCCBatchListaPrenotazio";
    private RslModel.RslBatchListaPrenotazioniCallbackInterface listner;

    /**
     * Stays the initial empty list when the request fails and becomes null when parsing throws, so
     * the listener must handle both.
     */
    List<RslObjPrenotazione> mResponse = new ArrayList<RslObjPrenotazione>();
    RslObjPrenotazione mRequest = null;

    public RslBatchListaPrenotazioni(RslModel.RslBatchListaPrenotazioniCallbackInterface listner) {
        this.listner=listner;
    }

    @Override
    protected Boolean doInBackground(Object... param) {

        Boolean result = true;
        Gson gson = new Gson();
        Reader jsonReader=null;

        // Expected params: index 0 the base URL, index 2 the RslObjPrenotazione with command,
        // identity, state and email, and index 3 the language code.
        String url=(String)param[0];
        mRequest = (RslObjPrenotazione)param[2];
        String lingua = (String)param[3];
        String stato;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Uri uri = null;

        // State 99 sends an empty stato parameter; for example 99 becomes "stato=" while 2 becomes
        // "stato=2".
        if (mRequest.getStato()==99)
            stato = "";
        else
            stato = Integer.toString(mRequest.getStato());

        // Only the identity differs between the branches, sent as idautista for a driver and as
        // idutente for a customer.
        if (RslModel.getInstance().getIsAutista()) {
            // Prepara chiamata come autista
            uri = builder.appendQueryParameter("cmd", mRequest.getCommand())
                    .appendQueryParameter("idautista", mRequest.getIdautista())
                    .appendQueryParameter("stato", stato)
                    .appendQueryParameter("lingua", lingua)
                    .appendQueryParameter("email", mRequest.getEmail())
                    .build();
        } else {
            // Prepara chiamata come cliente
            uri = builder.appendQueryParameter("cmd", mRequest.getCommand())
                    .appendQueryParameter("idutente", mRequest.getIdutente())
                    .appendQueryParameter("stato", stato)
                    .appendQueryParameter("lingua", lingua)
                    .appendQueryParameter("email", mRequest.getEmail())
                    .build();
        }

        Log.d(LOGTAG, "Url= " + uri.toString());
        jsonReader = getData(uri);
        if (jsonReader != null) {
            Log.d(LOGTAG, "Parsing response...");
            try {

                // The anonymous TypeToken subclass keeps the generic List type, so Gson builds
                // elements of RslObjPrenotazione.
                mResponse = gson.fromJson(jsonReader, new TypeToken<List<RslObjPrenotazione>>() {}.getType());

            } catch (Exception ex) {
                Log.e(LOGTAG, "Errore parsing response: " + ex.getMessage());
                mResponse = null;
                return false;
            }
        } else {
            Log.e(LOGTAG, "Errore chiamata al server: " + url);
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The flag is false both on request failure, with the list empty, and on parse failure,
        // with the list null.
        listner.onListaPrenotazioniCallback(mResponse, result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listner.onListaPrenotazioniCallbackProgress(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls this instead of onPostExecute after cancellation, so the listener then
        // gets no list.
        listner.onListaPrenotazioniCallbackError();
    }

    /**
     * Runs a GET and returns the whole body in a StringReader, decoded with the platform default
     * charset; any exception while executing or reading yields null, which doInBackground treats
     * as a failed call.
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
