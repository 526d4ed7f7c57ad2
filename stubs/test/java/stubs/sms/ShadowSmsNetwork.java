// Stands in for the phone's SMS network under Robolectric: keeps every SMS the app sends, reports
// it sent (the "SMS_SENT" broadcast with RESULT_OK) and hands what goes to 139 to Railway139Service.
package stubs.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsNetwork extends ShadowSmsManager {

	private static final List<String> sent = new ArrayList<String>();
	private static Application app;

	/** The texts sent in this test, oldest first. */
	public static synchronized List<String> sent() {
		fresh();
		return new ArrayList<String>(sent);
	}

	// Screens send from worker threads too: the report and the answer run on the main looper.
	@Implementation
	protected void sendTextMessage(final String destinationAddress, String scAddress, final String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		fresh();
		final Intent report = sentIntent == null ? null : shadowOf(sentIntent).getSavedIntent();
		final Context context = RuntimeEnvironment.getApplication();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (report != null)
					context.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
				if ("139".equals(destinationAddress))
					Railway139Service.receive(text);
			}
		});
		// Kept after posting, so a test that sees it here can run the looper to get the report.
		synchronized (ShadowSmsNetwork.class) {
			sent.add(text);
		}
	}

	/**
	 * Robolectric calls no @Resetter of a shadow named only in robolectric.properties, but it makes a
	 * new Application for every test: state left from an earlier test is dropped here.
	 */
	static synchronized void fresh() {
		if (app != RuntimeEnvironment.getApplication()) {
			reset();
			app = RuntimeEnvironment.getApplication();
		}
	}

	@Resetter
	public static synchronized void reset() {
		sent.clear();
		SmsInbox.clear();
		Railway139Service.clear();
		app = null;
	}
}
