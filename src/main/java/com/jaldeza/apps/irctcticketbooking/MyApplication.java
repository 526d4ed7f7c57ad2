/*
 * Holds one static visibility flag, false until activityStarted and reset by activityStoped, read
 * through isActivityVisible.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Application;

/** Tracks whether MakePayment is on screen, so SMSMobikwikService knows when to notify it. */
public class MyApplication extends Application {

	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityStarted() {
		activityVisible = true;
	}

	public static void activityStoped() {
		activityVisible = false;
	}
}
