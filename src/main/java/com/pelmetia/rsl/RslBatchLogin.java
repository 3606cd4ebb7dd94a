/*
 * Logs a user in against the web service and then registers the device for the returned driver.
 * doInBackground sends the credentials with a fixed level of 3 and parses the body as a list of
 * RslObjLoginResponse. If at least one record comes back, it takes the first as the driver and
 * sends a second request pairing that id with the device id from the shared model. Progress text
 * and the final driver go to the object passed as parameter 1, not to the constructor's listener.
 */
package com.pelmetia.rsl;

import android.app.Activity;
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

public class RslBatchLogin extends AsyncTask <Object, Integer, Boolean> {

    /**
     * Callbacks made on the UI thread: progress text and the logged-in driver, which may be null.
     */
    public interface RslBatchLoginCallbackInterface {
        void callBackLoginProgress(String progress);
        void callBackLogin(RslObjLoginResponse autista);
        void callBackLoginError(String message);
    }

    /**
     * Set from param[1] in doInBackground. Progress and result callbacks use it, and it must also
     * be an Activity because it is cast for the device id lookup.
     */
    RslBatchLoginCallbackInterface mCaller = null;
    String LOGTAG = "RSLBatchLogin";

    List<RslObjLoginResponse> mResponse = new ArrayList<RslObjLoginResponse>();

    /**
     * First record of the login response; stays null when the call fails, parsing throws or the
     * list is empty.
     */
    RslObjLoginResponse mAutista;
    private RslBatchLoginCallbackInterface listner;

    public RslBatchLogin(RslBatchLoginCallbackInterface listner) {
        this.listner=listner;
    }

    @Override
    protected Boolean doInBackground(Object... param) {

        Boolean result = true;
        Gson gson = new Gson();

        // Expected params: 0 base URL, 1 callback Activity, 2 user name, 3 password.
        String url=(String)param[0];
        mCaller = (RslBatchLoginCallbackInterface)param[1];
        String utente = (String)param[2];
        String password = (String)param[3];

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Uri uri = builder.appendQueryParameter("cmd", RslModel.CMD_LOGIN)
                .appendQueryParameter("utente", utente)
                .appendQueryParameter("password", password)
                .appendQueryParameter("livello", "3")
                .build();

        // Il log riporta solo l'URL di base, senza le credenziali
        Log.d(LOGTAG, "Url= " + url);
        publishProgress(0);
        Reader jsonReader = getData(uri);
        if (jsonReader != null) {
            Log.d(LOGTAG, "Parsing response...");
            publishProgress(1);
            try {

                mResponse = gson.fromJson(jsonReader, new TypeToken<List<RslObjLoginResponse>>() {}.getType());

            } catch (Exception ex) {
                Log.e(LOGTAG, "Errore parsing response: " + ex.getMessage());
                mResponse = null;
                return false;
            }

            // Controllo se ha tornato un record
            if (mResponse!=null && mResponse.size()>0) {
                mAutista = mResponse.get(0);
                // Acquisisci l'id del device ....
                RslModel mModel = RslModel.getInstance();
                Activity lCaller = (Activity) mCaller;
                builder = Uri.parse(url).buildUpon();
                uri = builder.appendQueryParameter("cmd", RslModel.CMD_REGISTRA_DEVICE_AUTISTA)
                        .appendQueryParameter("idautista", mAutista.getId())
                        .appendQueryParameter("deviceuid", mModel.getDeviceId(lCaller))
                        .build();
                // The registration response is discarded and its failure leaves result unchanged,
                // so the login still counts as successful.
                getData(uri);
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
        // Called for success and failure alike; the caller tells them apart by a null driver.
        mCaller.callBackLogin(mAutista);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Maps the codes published in doInBackground to status text: 0 request started, 1 parsing,
        // 2 request failed.
        switch (values[0]) {
            case 0:
                mCaller.callBackLoginProgress("Inizio Chiamata");
                break;
            case 1:
                mCaller.callBackLoginProgress("Parsing risposta");
                break;
            case 2:
                mCaller.callBackLoginProgress("Errore Chiamata");
                break;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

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
