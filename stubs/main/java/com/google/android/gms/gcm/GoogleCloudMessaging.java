/*
 * Stand-in for Google Cloud Messaging (GoogleCloudMessaging), which no package registry serves.
 * register() hands out a registration id made from this app's package and the sender ids, the
 * same id each time for the same pair; getMessageType() reads the type a push intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * The library's register() blocks on a request to the GCM servers; this one never leaves the
	 * process.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		return "APA91" + Integer.toHexString(key.hashCode()) + Long.toHexString(key.length());
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
