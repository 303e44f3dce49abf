/*
 * Posts a parameter map to the server on a worker thread, then hands the response string, or null,
 * to a listener on the main thread along with the caller's apiNo. If the caller passes a URL it is
 * used; otherwise the base URL is used and the version is added to the map. With isSyncAll the
 * response is parsed into local data and nulled if invalid. With isSyncLog, log results are
 * parsed. When offline, the result stays null and a toast is shown.
 */
package com.fenlaza.successpro.networkoperations;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fenlaza.successpro.R;
import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.parser.JsonParser;

import java.util.HashMap;

public class GetHttpResponse extends AsyncTask<HashMap<String, String>, Void, String>{

	private Context context;
	private ProgressDialog pd;
	private int apiNo;
	private HttpResponseListener mHttpResponseListener;
	private boolean isDisplayProgress;
	private boolean isSyncAll;
	private boolean isSyncLog;
	private int msgDisplayToast= 501;
	private boolean isNewContact= false;
	/**
	 * Null means the request goes to the base URL from UrlBuilder.
	 */
	private String url=null;
	
	public boolean isSyncLog() {
		return isSyncLog;
	}

	public void setSyncLog(boolean isSyncLog) {
		this.isSyncLog = isSyncLog;
	}

	public GetHttpResponse(Context ctx, HttpResponseListener httpResponseListener, int apiNo, 
			boolean isDisplayProgress){
		
		this.context = ctx;
		this.apiNo = apiNo;
		this.mHttpResponseListener = httpResponseListener;
		
		pd = new ProgressDialog(context);
		pd.setMessage(ctx.getResources().getString(R.string.loading_data));
		
		this.isDisplayProgress = isDisplayProgress;
	}

	public GetHttpResponse(Context ctx, HttpResponseListener httpResponseListener, int apiNo, 
			boolean isDisplayProgress,String url){
		
		this.context = ctx;
		this.apiNo = apiNo;
		this.mHttpResponseListener = httpResponseListener;
		
		this.isDisplayProgress = isDisplayProgress;
		// The version is appended as "&version=…", so the given url must already carry a query
		// string: "…/api?x=1" becomes "…/api?x=1&version=4.1.63".
		this.url = url+"&version="+"4.1.63";
	}

	public GetHttpResponse(Context ctx, HttpResponseListener httpResponseListener, int apiNo, 
			boolean isDisplayProgress,boolean isSyncAll){
		
		this.context = ctx;
		this.apiNo = apiNo;
		this.mHttpResponseListener = httpResponseListener;
		
		pd = new ProgressDialog(context);
		pd.setTitle(ctx.getResources().getString(R.string.info_title));
		pd.setMessage(ctx.getResources().getString(R.string.loading_data));
		
		this.isDisplayProgress = isDisplayProgress;
		this.isSyncAll = isSyncAll;
	}

	public GetHttpResponse(Context ctx, HttpResponseListener httpResponseListener, int apiNo, 
			boolean isDisplayProgress,boolean isSyncAll, boolean isNewContact){
		
		this.context = ctx;
		this.apiNo = apiNo;
		this.mHttpResponseListener = httpResponseListener;
		
		pd = new ProgressDialog(context);
		pd.setTitle(ctx.getResources().getString(R.string.info_title));
		pd.setMessage(ctx.getResources().getString(R.string.loading_data));
		
		this.isDisplayProgress = isDisplayProgress;
		this.isSyncAll = isSyncAll;
		this.isNewContact = isNewContact;
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		
		String connectUrl;
		String result = null;

		// Only the first map passed to execute is sent.
		if(NetworkOperations.isOnline(context)){
			if(url!=null){
				result=NetworkOperations.returnHttpPostResponse(url, params[0]);
				
			}else{
				UrlBuilder urlBuilder = new UrlBuilder(context);
	
				connectUrl = urlBuilder.getBaseUrl(true);
				HashMap<String, String> map = params[0];
				// This writes into the caller's own map object, which then keeps the "version"
				// key.
				map.put("version", "4.1.63");
			
				result = NetworkOperations.returnHttpPostResponse(connectUrl, map);
			}
			
		}
		else{

			// Runs onProgressUpdate on the main thread; the result stays null, so the listener
			// sees a failure.
			publishProgress();
		}
		
		// isSyncAll takes precedence over isSyncLog. Parsing and its local writes finish on the
		// worker thread before the listener is called.
		if(isSyncAll && result != null && result.length() > 0){
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String loginId = prefs.getString("USER_ID", "0");
			JsonParser mJsonParser = new JsonParser();
		    boolean isValidData = mJsonParser.ParseResult(context, result, loginId, isNewContact);
		    
			// Invalid data is reported as null, the same as a failed request.
			if(!isValidData)
				result = null;
			
		}else if(isSyncLog && result != null && result.length() > 0){
			JsonParser mJsonParser = new JsonParser();
			mJsonParser.parseLogResults(context, result);
		}
		
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		// Toasts need the main thread, so the offline notice is shown from here.
		CommonFunctions.displayToast(context,context.getResources().getString(R.string.no_internet));
	}

	@Override
	protected void onPostExecute(String result) {
        super.onPostExecute(result);

		if(isDisplayProgress && pd != null && pd.isShowing())
			pd.dismiss();
		
		// Called on every run, including a null result, so listeners must handle null.
		mHttpResponseListener.onHttpResponseReturned(result, apiNo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// A fresh dialog is built on each run, replacing any made by a constructor. It has the
		// loading message and no title, and the back key cannot cancel it.
		pd = new ProgressDialog(context);
		pd.setMessage(context.getResources().getString(R.string.loading_data));
		pd.setCancelable(false);
		if(isDisplayProgress && pd != null)
			pd.show();
	}
	
	public interface HttpResponseListener{
		public void onHttpResponseReturned(String response, int apiNo);
	}

}
