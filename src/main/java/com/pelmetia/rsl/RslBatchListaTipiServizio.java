/*
 * Loads service types for a city in the background. doInBackground builds a GET URL from command,
 * city and language, reads the body through getData and parses it with Gson into a list of
 * RslObjTipoServizio. onPostExecute hands that list and a success flag to the listener, and the
 * accessor pair reads or replaces the same list field.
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

public class RslBatchListaTipiServizio extends AsyncTask <Object, Integer, Boolean> {

    String LOGTAG = "NCCBatch";

    public static final int  progress_bar_type = 0;
    private RslModel.RslBatchTipiServizioCallbackInterface mListner;
    /**
     * Null after a parse failure, and left as the initial empty list when the request fails.
     */
    private List<RslObjTipoServizio> mListaServizi = new ArrayList<RslObjTipoServizio>();

    public RslBatchListaTipiServizio(RslModel.RslBatchTipiServizioCallbackInterface listner) {
        mListner = listner;
    }

    @Override
    protected Boolean doInBackground(Object... param) {

        Boolean result = true;
        Gson gson = new Gson();

        // Expected params, all strings: index 0 base URL, 1 command, 2 city, 3 language.
        String url=(String)param[0];
        String cmd=(String)param[1];
        String citta=(String)param[2];
        String lingua=(String)param[3];

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Uri uri = builder.appendQueryParameter("cmd", cmd)
                .appendQueryParameter("citta", citta)
                .appendQueryParameter("lingua", lingua)
                .build();

        Log.d(LOGTAG, "Url = " + uri.toString());

        // Progress codes: 0 before the request, 1 once a body was received, 2 when the request
        // failed.
        publishProgress(0);
        Reader jsonReader = getData(uri);
        if (jsonReader != null) {
            Log.d(LOGTAG, "Parsing response...");
            publishProgress(1);
            try {

                // The TypeToken keeps the generic element type, so Gson creates RslObjTipoServizio
                // objects rather than plain maps.
                mListaServizi = gson.fromJson(jsonReader, new TypeToken<List<RslObjTipoServizio>>() {}.getType());

            } catch (Exception ex) {
                Log.e(LOGTAG, "Errore parsing response: " + ex.getMessage());
                mListaServizi = null;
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
        // The flag is false on request failure, with the list empty, and on parse failure, with
        // the list null.
        mListner.onCallback(mListaServizi, result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        switch (values[0]) {
            default:
                break;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Runs a GET and buffers the whole body in a StringReader using the default charset; any
     * exception during the call returns null.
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

    /**
     * Returns whatever doInBackground last stored, so it reflects a finished load only after the
     * task completed.
     */
    public List<RslObjTipoServizio> getmListaServizi() {
        return mListaServizi;
    }

    public void setmListaServizi(List<RslObjTipoServizio> mListaServizi) {
        this.mListaServizi = mListaServizi;
    }
}
