/*
 * Sends the stored push registration id and device id, with the app id, to the server's
 * registration URL, but only while the device is online. The response is ignored, and nothing is
 * sent or retried when offline.
 */
package com.fenlaza.successpro.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlaza.successpro.commonutitlity.CommonFunctions;
import com.fenlaza.successpro.commonutitlity.UrlBuilder;
import com.fenlaza.successpro.networkoperations.NetworkOperations;

import java.util.HashMap;

public class UpdateRegistrationID extends IntentService{
	
	SharedPreferences prefs;
	
	public UpdateRegistrationID() {
		
		super("Update RegistrationID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(CommonFunctions.isOnline(this)){
			if(prefs != null){
				
				UrlBuilder urlBuilder = new UrlBuilder(getApplicationContext());
				HashMap<String, String> extras = new HashMap<String, String>();

				extras.put("action",	"insert");
				// Ids missing from preferences are sent as empty strings.
				extras.put("reg_id", 	prefs.getString("GCM_REG_ID", ""));
				extras.put("ud_id", 	prefs.getString("DEVICE_ID", ""));
				extras.put("appId", 	CommonFunctions.getAppId(getApplicationContext()));

				// Sending registration ID to application server
				NetworkOperations.returnHttpPostResponse(urlBuilder.getGCMRegistrationUrl(), extras);
			
			}
		}
		
	}

}
