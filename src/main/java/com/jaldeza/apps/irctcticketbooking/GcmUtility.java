/*
 * Registers the device with GCM and reports the registration id to a backend. It saves
 * "gcmRegDone" as "true" in the default SharedPreferences when the backend answers with error code
 * "0000". setup must run first, because it sets pref and context and checks Google Play Services.
 * Only then does it start registerInBackground, which calls sendRegistrationIdToBackend and then
 * parseJSONResponse on the background thread.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

public class GcmUtility {
	private GoogleCloudMessaging gcm;
	private Context context;

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Static, so an id obtained once is kept for the process and later runs skip the register
	 * call.
	 */
	private static String regid = "";
	private String token;
	SharedPreferences pref;

	public void setup(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		this.context = context;
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.d("IRCTCTicketBooking",
					"No valid Google Play Services APK found.");
		} else {
			gcm = GoogleCloudMessaging.getInstance(context);
			registerInBackground();
		}
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				int exceptionOccurRetry = 0;

				// Up to 5 failures are retried. The inner loop calls register at most 5 times
				// while the id is still empty.
				while (true) {
					if (exceptionOccurRetry >= 5) {
						break;
					}
					try {

						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						int registerAttempts = 0;
						while (true) {
							if (registerAttempts >= 5) {
								break;
							}
							// An empty result counts as an attempt; after five, the outer loop
							// still ends, without a backend call.
							if (regid.length() == 0) {
								regid = gcm.register(SENDER_ID);
								registerAttempts++;
							} else {
								break;
							}
						}
						msg = "Device registered, registration ID=" + regid;
						if (!regid.equals("")) {
							sendRegistrationIdToBackend();
						}
						break;

					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
						exceptionOccurRetry++;
					} catch (Exception e) {
						exceptionOccurRetry++;
					}
				}
				return msg;
			}
			

			@Override
			protected void onPostExecute(String msg) {
			}

		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend() {

		// The param and value arrays are paired by index, 22 entries each: gcmId gets regid,
		// mobileApp gets "true", and several fields are sent empty.
		String param[] = new String[] { "handsetMake", "handsetModel",
				"mobileOs", "mobileAppVersion", "deviceId", "imei", "emailId",
				"mcc", "mnc", "cellId", "gcmId", "accuracy", "mobileApp",
				"mobileNumber", "latitude", "longitude", "udf1", "udf2",
				"udf3", "udf4", "udf5", "uniqueId", };

		String value[] = new String[] { MyUtils.getDeviceMake(),
				MyUtils.getDeviceModel(), MyUtils.getMobileOS(),
				MyUtils.getAppVersionCode(context),
				MyUtils.getAndroidId(context), MyUtils.getIMEI(context),
				MyUtils.getEmail(context), "", "", "", regid, "", "true", "",
				"", "", "", "", "", "", "", "" };

		String url = "https://gcm.service.example/ticketbooking/updateGCM";

		String result = AppAsyncReqUtil.readHTTPPostResp(url, param, value);
		Log.d("GCM Response", result);
		// A result of "ERROR" from readHTTPPostResp skips parsing, so the flag stays unset.
		if (!result.equals("ERROR")) {
			parseJSONResponse(result);
		}
	}

	private void parseJSONResponse(final String json) {

		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing errorCode throws and is caught, which leaves the flag unset.
			String errorCode = jsonObject.getString("errorCode");
			if (errorCode.equalsIgnoreCase("0000")) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("gcmRegDone", "true");
				// commit writes the preference synchronously on this background thread.
				edit.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
