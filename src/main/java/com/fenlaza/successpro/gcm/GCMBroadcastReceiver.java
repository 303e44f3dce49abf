package com.fenlaza.successpro.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushes the push service delivers (action com.google.android.c2dm.intent.RECEIVE)
 * and hands each to ProcessNotification: the push's data field "NOTIFICATION_MESSAGE" holds the
 * JSON payload, which goes on as the extra of the same name.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	static final String EXTRA_MESSAGE = "NOTIFICATION_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {

		String json = intent.getStringExtra(EXTRA_MESSAGE);
		if (json == null)
			return;

		Intent process = new Intent(context, ProcessNotification.class);
		process.putExtra(EXTRA_MESSAGE, json);
		context.startService(process);

		if (isOrderedBroadcast())
			setResultCode(Activity.RESULT_OK);
	}
}
