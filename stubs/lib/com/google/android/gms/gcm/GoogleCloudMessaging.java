/*
 * Stand-in for the registration part of Google Cloud Messaging
 * (com.google.android.gms.gcm.GoogleCloudMessaging, from play-services-gcm, which no registry here
 * serves). The real class asks the push host (the push service) for a registration id. This
 * stand-in talks to no host and sends nothing anywhere: it makes the id itself, from the package
 * name and a random UUID, and answers the same id for the same senders while the process lives,
 * as the host does for an app that is already registered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	private final String mPackageName;
	private final Map<String, String> mRegistrations = new HashMap<String, String>();

	private GoogleCloudMessaging(Context context) {
		mPackageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return sInstance;
	}

	/**
	 * Answers the registration id of this app for the given sender ids. Throws IOException, as the
	 * real call does, when no sender id is given.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender id");
		}
		String[] sorted = senderIds.clone();
		Arrays.sort(sorted);
		String key = Arrays.toString(sorted);
		String regId = mRegistrations.get(key);
		if (regId == null) {
			regId = mPackageName + ":" + UUID.randomUUID().toString();
			mRegistrations.put(key, regId);
		}
		return regId;
	}
}
