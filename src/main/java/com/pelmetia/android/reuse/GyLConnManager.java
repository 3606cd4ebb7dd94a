/*
 * Runs one HTTP GET off the UI thread and hands the reply, cut into pieces, back to a caller.
 * doInBackground appends the device's uppercased ANDROID_ID as a deviceid query parameter, fetches
 * the body through getHttpData and splits it into mResponse. AsyncTask then delivers progress and
 * the result to the caller's callbacks on the UI thread. An AsyncTask instance runs only once, so
 * mResponse holds a single reply.
 */
package com.pelmetia.android.reuse;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.pelmetia.rsl.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class GyLConnManager extends AsyncTask<Object, Integer, Boolean>   {
	private static final String LOGTAG = "GyLConnManager";
	public interface GyLCallbackInterface {
		public abstract void onCallbackProgress (Integer[] progress);
		public abstract void onCallbackExecuted (List<String> result, Boolean output);
		public abstract void onCallbackError();
	}
	
	Activity mActivity;
	
	GyLCallbackInterface mCaller = null;
    
	String mUrl;
	
	List<String> mResponse = new ArrayList<String>();
	
	String mDeviceId;
	
	private void publishProgress() {}
    
    @Override
    protected Boolean doInBackground (Object... args) {
    	// Expects the URL first and, second, an Activity that also implements
    	// GyLCallbackInterface, since the same argument is cast to both.
    	mUrl = (String) args[0];
    	mCaller = (GyLCallbackInterface) args[1];
    	mActivity = (Activity) args[1];
        String response = "";   
        Uri.Builder b = Uri.parse(mUrl).buildUpon();
		mDeviceId = Settings.Secure.getString(mActivity.getContentResolver(),Settings.Secure.ANDROID_ID).toUpperCase(Locale.getDefault());
        Uri uriGyL = b.appendQueryParameter("deviceid", mDeviceId).build();
        
        response = getHttpData(uriGyL);
        if (response!= null) {
        	try{
        		Log.d(LOGTAG, "Parsing response...");
        		// Calls AsyncTask's varargs publishProgress, so onCallbackProgress receives [1];
        		// the no-argument call in the catch binds to the empty private method and
        		// publishes nothing.
        		publishProgress(1);
        		// The regex splits at every '<' or '>': "<a>b" gives "", "a", "b", keeping the
        		// leading empty piece and dropping trailing empty ones.
        		String responseArray[]=response.split("<|>");	
        		for (String r: responseArray){
        			mResponse.add(r);
        		}
        	}catch (Exception e){
        		publishProgress();
        	}
        }
        
		// True whenever a body arrived, even if parsing threw.
		return response != null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mCaller.onCallbackProgress(progress);
	}

	/**
	 * Runs on the UI thread: the split reply goes to onCallbackExecuted, a failed request to
	 * onCallbackError.
	 */
	@Override
	protected void onPostExecute(Boolean output) {
		if (output)
			mCaller.onCallbackExecuted(mResponse, output);
		else
			mCaller.onCallbackError();
	}
	
    
    
    /**
     * Returns the reply's body, or null when the request throws; the exception is only logged.
     */
    private String getHttpData (Uri url) {
    	String response=null;
		HttpClient client = WebServiceUtils.getHttpClient();
		HttpGet request = new HttpGet(url.toString());
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request); 
			response=EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.i(LOGTAG, "While getting server response server generate error. ");
		}
		return response;
    }
}
