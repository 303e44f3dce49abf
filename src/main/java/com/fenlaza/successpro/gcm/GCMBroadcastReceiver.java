package com.fenlaza.successpro.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes the push service delivers (action com.google.android.c2dm.intent.RECEIVE)
 * and hands each to ProcessNotification as the JSON string of extra "NOTIFICATION_MESSAGE".
 *
 * The push service puts each data field of a push into an extra of the same name. The JSON is
 * taken from the field "NOTIFICATION_MESSAGE", or else from "message" when that holds a JSON
 * object; a push whose fields are the payload keys themselves (phoneno, task, ...) is turned
 * into one JSON object. Service messages (message_type other than "gcm") carry no payload and
 * are dropped.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";
	static final String EXTRA_MESSAGE = "NOTIFICATION_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {

		String json = payloadOf(intent);
		if (json == null) {
			Log.w(TAG, "Push without payload ignored");
			return;
		}

		Intent process = new Intent(context, ProcessNotification.class);
		process.putExtra(EXTRA_MESSAGE, json);
		context.startService(process);

		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
	}

	private static String payloadOf(Intent intent) {

		Bundle extras = intent.getExtras();
		if (extras == null || extras.isEmpty())
			return null;

		String type = extras.getString("message_type");
		if (type != null && !type.equals("gcm"))
			return null;

		String json = extras.getString(EXTRA_MESSAGE);
		if (json != null)
			return json;

		String message = extras.getString("message");
		if (message != null && isJsonObject(message))
			return message;

		if (!extras.containsKey("task"))
			return null;

		JSONObject fields = new JSONObject();
		try {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				if (value != null && !key.equals("from") && !key.equals("collapse_key")
						&& !key.startsWith("google."))
					fields.put(key, value.toString());
			}
		} catch (JSONException e) {
			return null;
		}
		return fields.toString();
	}

	private static boolean isJsonObject(String text) {
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
