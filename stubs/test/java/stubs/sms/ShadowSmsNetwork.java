// Stands in for the phone's SMS network under Robolectric: keeps every SMS the app sends, reports
// it sent (the "SMS_SENT" broadcast with RESULT_OK) and hands what goes to 139 to Railway139Service.
// A test may make the network fail its later sends: reported with another code, or refused at once.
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
	private static int report = Activity.RESULT_OK;
	private static boolean refusing;

	/** Later sends in this test are reported with code and go nowhere. */
	public static synchronized void report(int code) {
		fresh();
		report = code;
	}

	/** Later sends in this test throw, as SmsManager does when the phone may not send. */
	public static synchronized void refuse() {
		fresh();
		refusing = true;
	}

	/** The texts sent in this test, oldest first. */
	public static synchronized List<String> sent() {
		fresh();
		return new ArrayList<String>(sent);
	}

	// Screens send from worker threads too: the report and the answer run on the main looper.
	@Implementation
	protected void sendTextMessage(final String destinationAddress, String scAddress, final String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		// Neither the destination nor the text is checked for being empty here, unlike SmsManager,
		// which throws IllegalArgumentException for an empty destinationAddress or text.
		final int code;
		synchronized (ShadowSmsNetwork.class) {
			fresh();
			if (refusing)
				throw new SecurityException("Sending SMS message: not allowed");
			code = report;
		}
		// Only the sent report is fired. deliveryIntent and scAddress are ignored, unlike
		// SmsManager, which broadcasts deliveryIntent once the network reports the message
		// delivered.
		final Intent sentReport = sentIntent == null ? null : shadowOf(sentIntent).getSavedIntent();
		final Context context = RuntimeEnvironment.getApplication();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sentReport != null)
					context.sendOrderedBroadcast(sentReport, null, null, null, code, null, null);
				if (code == Activity.RESULT_OK && "139".equals(destinationAddress))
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
		report = Activity.RESULT_OK;
		refusing = false;
		SmsInbox.clear();
		Railway139Service.clear();
		app = null;
	}
}
