/*
 * Runs the stub Backend around each test. One test checks that MenuScreen registers for GCM push
 * and sends the registration ID to the backend. The other checks that a GCM receive broadcast
 * starts GcmIntentService, which posts a notification carrying the message text.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Push registration from MenuScreen, and a push turned into a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void startBackend() throws Exception {
		// A new backend is started before every test.
		Backend.start();
	}

	@After
	public void stopBackend() throws Exception {
		// It is stopped after every test, so no test leaves it running.
		Backend.stop();
	}

	@Test
	public void menuRegistersForPush() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MenuScreen.class).setup();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// Registration runs asynchronously, so the test waits until the "gcmRegDone" preference
		// becomes "true" before reading the backend.
		MessageBoardTest.await(() -> "true".equals(pref.getString("gcmRegDone", null)));
		// Registering again with the same sender ID is expected to return the ID the app sent,
		// which must match the "gcmId" of the first recorded registration.
		assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"),
				Backend.registrations().get(0).get("gcmId"));
	}

	@Test
	public void pushBecomesNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The "message" extra is a JSON object with type, message and url fields, and the url is
		// empty.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "{\"type\":\"openapp\",\"message\":\"Your ticket is confirmed\",\"url\":\"\"}"));
		// Running the main looper delivers the broadcast, and that delivery starts the service
		// checked next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());

		// onHandleIntent is called directly because Robolectric records started services without
		// running them.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onHandleIntent(service);
		// posted before the wake lock is given back, which ends onHandleIntent
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Your ticket is confirmed", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}
}
