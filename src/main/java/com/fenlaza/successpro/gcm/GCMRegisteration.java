package com.fenlaza.successpro.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenlaza.successpro.commonutitlity.Constants;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the app with the push service in the background and stores the registration id under
 * Constants.PROPERTY_REG_ID (GCM_REG_ID), where the login request and UpdateRegistrationID read
 * it. When sendToServer is true, UpdateRegistrationID is then started to post the id to the
 * server. A failed registration keeps the id stored before, if any.
 */
public class GCMRegisteration extends AsyncTask<Void, Void, String> {

	private static final String TAG = "GCMRegisteration";

	/** Project number of the push service account the server sends through. */
	private static final String SENDER_ID = "000000000000";

	private Context context;
	private boolean sendToServer;

	public GCMRegisteration(Context context, boolean sendToServer) {
		this.context = context.getApplicationContext();
		this.sendToServer = sendToServer;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
		} catch (IOException e) {
			Log.w(TAG, "Push registration failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String regId) {
		super.onPostExecute(regId);

		if (regId == null || regId.length() == 0)
			return;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(Constants.PROPERTY_REG_ID, regId).commit();

		if (sendToServer)
			context.startService(new Intent(context, UpdateRegistrationID.class));
	}
}
