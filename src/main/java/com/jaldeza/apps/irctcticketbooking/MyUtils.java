/*
 * Static helpers shared by the screens. They read the newest inbox SMS and pull a six-digit OTP
 * from it, read device and account facts with empty-string fallbacks, and show message, share and
 * rate dialogs. MOBIKWIK_OTP is the only shared state.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtils {

	/** OTP digits collected by SMSMobikwikService for MakePayment. */
	public static String MOBIKWIK_OTP = "";

	/**
	 * Returns [sender, body, date in ms] of the newest inbox message, or an empty list when the
	 * inbox is empty or cannot be read.
	 */
	public static ArrayList<String> getSmsDetails(Context context) {
		ArrayList<String> details = new ArrayList<String>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "address", "body", "date" }, null, null, "date DESC");
			if (c != null && c.moveToFirst()) {
				details.add(c.getString(0));
				details.add(c.getString(1));
				details.add(c.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return details;
	}

	/** The first 6-digit number in the message, or "" if there is none. */
	public static String fetchOTP(String body) {
		// The \b boundaries reject longer runs: "code 123456 ok" gives 123456, but "1234567" gives
		// "" because no six digits stand alone.
		Matcher m = Pattern.compile("\\b\\d{6}\\b").matcher(body);
		return m.find() ? m.group() : "";
	}

	public static String getDeviceMake() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getMobileOS() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			// Any lookup failure reports version "0".
			return "0";
		}
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null becomes "", so callers can join the value into text without a check.
		return id == null ? "" : id;
	}

	public static String getIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// Empty when the id is absent, or, through the catch, when the call throws, for
			// instance without the phone permission.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getEmail(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			// Only the first account of type com.google is used; with none, the result is "".
			return accounts.length > 0 ? accounts[0].name : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static void showMsgDialog(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void openShareViaApps(Activity activity, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lists every app that accepts plain text, each time.
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via_title)));
	}

	/** Offers to open this app's store page, as the menu's exit dialog does. */
	public static void showRateDialog(final Activity activity) {
		AlertDialog.Builder d = new AlertDialog.Builder(activity);
		d.setTitle(R.string.rate_app_title);
		d.setMessage(R.string.rate_app_msg);
		d.setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pkg = activity.getPackageName();
				try {
					// The store app's scheme is tried first; without a handler for it, the same
					// page opens over the web.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
				} catch (ActivityNotFoundException e) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
				}
			}
		});
		d.setNegativeButton(R.string.rate_app_later, null);
		d.show();
	}
}
