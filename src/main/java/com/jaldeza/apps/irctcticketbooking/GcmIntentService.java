/*
 * Turns incoming GCM messages into system notifications. onHandleIntent takes the "message" extra
 * of a regular message and runs CreateNotification, waiting until it finishes. That task calls
 * generateNotification, which parses the text as JSON and uses the big-picture builder for types
 * containing "imagenotif" and the big-text builder otherwise. Both builders map the type to what a
 * tap opens: MenuScreen, the given URL, or the app's store page. The wake lock is released in the
 * finally block, whatever the outcome.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This {@code IntentService} handles incoming GCM messages and posts them as
 * notifications. When finished, it calls {@code completeWakefulIntent()} on
 * {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {

	/**
	 * The name is given to the IntentService worker thread, which handles queued intents one at a
	 * time.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final String TAG = "GcmIntentService";
	public static ArrayList<String> messageArrayList = new ArrayList<String>();

	/**
	 * Used as the PendingIntent request code; with FLAG_UPDATE_CURRENT, a later matching intent
	 * replaces the extras of an earlier pending one.
	 */
	public static int NOTIFICATION_ID = 1;
	private PendingIntent contentIntent;

	static final String GROUP_KEY_FREEB_NOTIFICATIONS = "group_key_freeb_notifications";

	private NotificationCompat.Builder mBuilder;

	private NotificationManagerCompat mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		try {

			Log.d("GCMIntentService", "in gcm intent service");

			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(GcmIntentService.this);

			String messageType = gcm.getMessageType(intent);

			// Empty extras, or a message type other than a regular message, post nothing; the
			// finally block still releases the wake lock.
			if (!extras.isEmpty()) {
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {

					// A missing "message" extra throws here and is caught below, so no
					// notification is posted.
					final String message = extras.getString("message")
							.toString();

					Log.d("gcm", message);
					// Built in an AsyncTask because the big-picture style downloads its image over
					// the network. It is waited for, so the wake lock is held until it is posted.
					new CreateNotification(GcmIntentService.this, message)
							.execute().get();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Release the wake lock.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	// Put the message into a notification and post it.
	private static void generateNotification(Context context,
			final String msg_received) {
		
		// Type, message and url are all required, and a missing key throws a JSONException that is
		// caught below. For {"type":"openapp","message":"Hi","url":""} a big-text notification
		// that opens MenuScreen is posted.
		try {
			final JSONObject job;
			job = new JSONObject(msg_received);
			final String type = job.getString("type");
			final String message = job.getString("message");
			final String url = job.getString("url");
			final NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification noti;
			// Any type containing "imagenotif" also needs imgUrl.
			if (type.contains("imagenotif")) {
				final String imgUrl = job.getString("imgUrl");
				noti = setBigPictureStyleNotification(context, type, message,
						url, imgUrl);
			} else {
				noti = setBigTextStyleNotification(context, type, message, url);
			}
			// Adds the default lights, vibration and sound to the built notification;
			// FLAG_ONLY_ALERT_ONCE keeps updates to it from alerting again.
			noti.defaults |= Notification.DEFAULT_LIGHTS;
			noti.defaults |= Notification.DEFAULT_VIBRATE;
			noti.defaults |= Notification.DEFAULT_SOUND;
			noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

			// Every notification uses id 0, so each new one replaces the one already shown.
			mNotificationManager.notify(0, noti);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the type without regard to case to pick the tap target: an unknown type opens
	 * MenuScreen, and "openappwithdialog" passes the message as the "dialogtext" extra.
	 */
	private static Notification setBigTextStyleNotification(Context context,
			String type, String message, String url) {
		Intent i;
		Bitmap largeIcon = null;
		NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
		notiStyle.setBigContentTitle(context.getString(R.string.app_name));
		notiStyle.bigText(message);
		largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.launcher_icon);

		if (type.equalsIgnoreCase("openapp")) {
			i = new Intent(context, MenuScreen.class);

		} else if (type.equalsIgnoreCase("openappwithdialog")) {
			i = new Intent(context, MenuScreen.class);
			i.putExtra("dialogtext", message);
		} else if (type.equalsIgnoreCase("playstore")) {
			// "playstore" and "browser" build the same VIEW intent on url.
			i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		} else if (type.equalsIgnoreCase("browser")) {
			i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		} else if (type.equalsIgnoreCase("rating")) {
			try {
				// The market URI is tried first; if no app can handle it, the thrown exception
				// switches to the web page for the same package.
				i = new Intent("android.intent.action.VIEW", Uri
						.parse("market://details?id=" + context.getPackageName()));
				// Without a store app the page opens in the browser below.
				if (i.resolveActivity(context.getPackageManager()) == null)
					throw new ActivityNotFoundException();
			} catch (Exception e) {
				e.printStackTrace();
				i = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ context.getPackageName()));
			}
		} else {
			i = new Intent(context, MenuScreen.class);
		}

		// FLAG_ONE_SHOT lets the tap intent be used only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		Notification noti = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.launcher_icon).setAutoCancel(true)
				.setLargeIcon(largeIcon).setContentIntent(contentIntent)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setStyle(notiStyle).build();
		return noti;

	}

	private static Notification setBigPictureStyleNotification(Context context,
			String type, String message, String url, String imgUrl) {
		Intent i;
		Bitmap remote_picture = null;
		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(context.getString(R.string.app_name));

		try {
			// Downloaded on the AsyncTask thread; an IOException, including a malformed URL,
			// leaves the picture null and the notification is still built.
			InputStream in = (InputStream) new URL(imgUrl).getContent();
			remote_picture = BitmapFactory.decodeStream(in);
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		notiStyle.bigPicture(remote_picture);
		notiStyle.setBigContentTitle(context.getString(R.string.app_name));
		notiStyle.setSummaryText(message);

		// Here the types carry the "imagenotif_" prefix; a plain "imagenotif" falls to the else
		// branch and opens MenuScreen.
		if (type.equalsIgnoreCase("imagenotif_openapp")) {
			i = new Intent(context, MenuScreen.class);

		} else if (type.equalsIgnoreCase("imagenotif_openappwithdialog")) {
			i = new Intent(context, MenuScreen.class);
			i.putExtra("dialogtext", message);
		} else if (type.equalsIgnoreCase("imagenotif_playstore")) {
			i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		} else if (type.equalsIgnoreCase("imagenotif_browser")) {
			i = new Intent("android.intent.action.VIEW", Uri.parse(url));
		} else if (type.equalsIgnoreCase("imagenotif_rating")) {
			try {
				i = new Intent("android.intent.action.VIEW", Uri
						.parse("market://details?id=" + context.getPackageName()));
				// Without a store app the page opens in the browser below.
				if (i.resolveActivity(context.getPackageManager()) == null)
					throw new ActivityNotFoundException();
			} catch (Exception e) {
				e.printStackTrace();
				i = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ context.getPackageName()));
			}
		} else {
			i = new Intent(context, MenuScreen.class);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, i, PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.launcher_icon);

		Notification noti = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.launcher_icon).setAutoCancel(true)
				.setLargeIcon(largeIcon).setContentIntent(contentIntent)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message).setStyle(notiStyle).build();
		return noti;
		
	}

	/**
	 * Runs generateNotification on the AsyncTask background thread, while onHandleIntent blocks on
	 * get() until it returns.
	 */
	private static class CreateNotification extends
			AsyncTask<Void, Void, Void> {

		String message;
		Context context;

		private CreateNotification(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			generateNotification(context, message);
			return null;
		}
	}
}
