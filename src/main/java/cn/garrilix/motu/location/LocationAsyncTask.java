/*
 * Runs a location lookup on a background thread and reports the outcome to a listener.
 * doInBackground picks the device language, tries the cell lookups, falls back to
 * WifiLocationUtils, stores the MyLocation and returns its text or null. onPostExecute maps null
 * to FIALED and any text to OK. Both callbacks call the listener directly, so one has to be set
 * before execute.
 */
package cn.garrilix.motu.location;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

public class LocationAsyncTask extends AsyncTask<Context, Void, String> {
	public static final int OK = 0;
	public static final int FIALED = 1;
	public interface OnLocationFinishListener {
		public void OnLocationFinish(int state);
		public void OnLocationCancel();
	}
	
	private OnLocationFinishListener mOnLocationFinishListener;
	/**
	 * Written on the background thread and meant to be read through getLocation once
	 * OnLocationFinish reports OK.
	 */
	private MyLocation location = null;
	private String language;
	
	public void setOnLocationFinishListener(OnLocationFinishListener listener){
		mOnLocationFinishListener = listener;
	}
	
	public MyLocation getLocation(){
		return location;
	}
	
	/**
	 * Usually a bare language code such as "en"; if reading the resources throws, the system
	 * settings locale is used, and its toString gives a longer form such as "en_US".
	 */
	private String getLanguage(Context context){
		String language = null;
		try{
			language = context.getResources().getConfiguration().locale.getLanguage();
		}catch(Exception e){
			Configuration mConf = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(),  mConf); 
			if(mConf!=null && mConf.locale!=null)
			{
				language = mConf.locale.toString();
			}
		}
		return language;
	}

	@Override
	protected String doInBackground(Context... params) {
		language = getLanguage(params[0]);
		// Above ECLAIR, GSM is tried and then CDMA; otherwise only GSM is tried.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
		{
			location = MutilLocationUtils.getLocation(params[0], language);
		}
		else
		{
			location = GsmLocationUtils.getLocation(params[0], language);
		}
		 
		if(location == null){
			// The Wi-Fi fallback takes no language argument because it reads the locale itself.
			location = WifiLocationUtils.getLocation(params[0]);
		}
		
		if(location == null)
		{
			return null;
		}
		return location.toString();
	}

	@Override
	protected void onCancelled() {
		mOnLocationFinishListener.OnLocationCancel();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the null check decides the state, so a found location is always reported as OK.
		if(result == null)
		{
			mOnLocationFinishListener.OnLocationFinish(FIALED);
		}
		else
		{
			mOnLocationFinishListener.OnLocationFinish(OK);
		}
		super.onPostExecute(result);
	}
}
