/*
 * Builds web service URLs by joining string resources onto a base URL. Each public method starts
 * from getBaseUrl(false), which reads the base from the default shared preferences under
 * Constants.BASE_URL and falls back to the prod_url resource. The pieces are joined with no
 * separator, except where the code adds "/" or "?" itself. The preference is read again on every
 * call, so a changed base URL applies to the next URL built without recreating the object.
 */
package com.fenlaza.successpro.commonutitlity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlaza.successpro.R;

/**
 * Builds the web service URLs from string resources.
 * */
public class UrlBuilder {

	private Context mContext;
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs ; 

	public UrlBuilder( Context context) {
		mContext = context;
	}    

	/**
	 * With homePage true the result is base + bitesize_base + home_page; with false it is just the
	 * base, which every other builder here uses as its starting point.
	 */
	public String getBaseUrl ( boolean homePage){
		StringBuilder baseUrl =new StringBuilder(); 
		baseUrl.append(getBaseUrlSetting());
		if(homePage){
			baseUrl.append(getBitesizeBase());
			baseUrl.append(getHomePage());
		}
		return baseUrl.toString();
	}

	public String getGCMRegistrationUrl(){
		StringBuilder gcm = new StringBuilder();
		gcm.append(getBaseUrl(false));
		gcm.append(mContext.getResources().getString(R.string.gcm_register_base));
		return gcm.toString();
	}

	public String getFreeAccountUrl(String appId){
		StringBuilder appRejisterURL = new StringBuilder();
		appRejisterURL.append(getBaseUrl(false));
		appRejisterURL.append(getHomePage());
		appRejisterURL.append("/");
		appRejisterURL.append(getBitesizeApi());
		// The path segment and query name are fixed in code rather than taken from resources, and
		// appId is appended as given.
		appRejisterURL.append("get_registation_url");
		appRejisterURL.append("?");
		appRejisterURL.append("app_id="+appId);
		return appRejisterURL.toString();

	}

	public String getForgotPasswordUrl(){
		StringBuilder forgotUrl = new StringBuilder();
		forgotUrl.append(getBaseUrl(false));
		forgotUrl.append(getBitesizeBase());
		forgotUrl.append(mContext.getResources().getString(R.string.forgot_password_page));
		return forgotUrl.toString();
	}

	/**
	 * Unlike getLogInfoUrl, this adds no "?" before log_id, so the add_logs_base resource must end
	 * with the query separator. For example, logID "42" and height 300 give base + home_page + "/"
	 * + bitesize_api + add_logs_base + "log_id=42&height=300".
	 */
	public String getAddLogUrl(String logID, int height){
		StringBuilder addLogUrl = new StringBuilder();
		addLogUrl.append(getBaseUrl(false));
		addLogUrl.append(getHomePage());
		addLogUrl.append("/");
		addLogUrl.append(getBitesizeApi());
		addLogUrl.append(mContext.getResources().getString(R.string.add_logs_base));
		addLogUrl.append("log_id="+logID);
		addLogUrl.append("&");
		addLogUrl.append("height="+height);
		return addLogUrl.toString();	
	}

	public String getLogInfoUrl(String logID){
		StringBuilder logInfoUrl = new StringBuilder();
		logInfoUrl.append(getBaseUrl(false));
		logInfoUrl.append(getHomePage());
		logInfoUrl.append("/");
		logInfoUrl.append(getBitesizeApi());
		logInfoUrl.append(mContext.getResources().getString(R.string.get_log_info_base));
		logInfoUrl.append("?log_id="+logID);
		return logInfoUrl.toString();
	}

	public String getPartialPaymentUrl(){
		StringBuilder partialUrl = new StringBuilder();
		partialUrl.append(getBaseUrl(false));
		partialUrl.append(getHomePage());
		partialUrl.append("/");
		partialUrl.append(getBitesizeApi());
		partialUrl.append(mContext.getResources().getString(R.string.partial_payment_page));
		return partialUrl.toString();

	}

	//Helpers
	private String getBitesizeBase() {
		return mContext.getResources().getString(R.string.bitesize_base);
	}

	private String getHomePage() {
		return mContext.getResources().getString(R.string.home_page);
	}

	private String getBitesizeApi() {
		return mContext.getResources().getString(R.string.bitesize_api);
	}

	private String getBaseUrlSetting(){
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getString(Constants.BASE_URL, mContext.getResources().getString(R.string.prod_url));
	}
}
