/*
 * Tests the main menu and the screens reached from it: the splash start, calling 139, the exit
 * dialog's rate, share and exit buttons, the first-booking message, help and terms, and analytics
 * hits. Booking is allowed only at some hours, so openHours shifts the default time zone and
 * restoreZone sets it back after every test. Dialogs are fetched through ShadowDialog as the
 * latest one shown, so each button is pressed right after the action that opens its dialog.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	/**
	 * This is read per test instance, before openHours can move it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** A zone in which it is now some minute of 15:00 to 15:59, when booking and cancelling are open. */
	static void openHours() {
		// The current UTC hour decides the whole-hour offset needed to make local time fall in the
		// 15 o'clock hour.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Adding 36 keeps the sum positive before % 24, and subtracting 12 puts the offset in the
		// range -12 to +11. For UTC hour 10 this gives (5 + 36) % 24 - 12 = 5, so GMT+05:00; for
		// hour 20 it gives 31 % 24 - 12 = -5, so GMT-05:00. Both make the local hour 15, and the
		// minutes stay as they are.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
	}

	private static Activity menu() {
		return Robolectric.buildActivity(MenuScreen.class).setup().get();
	}

	@Test
	public void splashBuildsTheDatabaseAndOpensTheMenu() throws Exception {
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// The splash hands over after background work, so the looper is run every 100 ms for up to
		// five seconds until a screen is started; if none is, next stays null and the assertion
		// throws.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MenuScreen.class.getName(), next.getComponent().getClassName());
		MyDatabaseManager db = new MyDatabaseManager(splash);
		db.open();
		// Reading a station by its code shows the database was built during the splash.
		Cursor station = db.getStationNameFromCode("BCT");
		station.moveToFirst();
		assertEquals("Mumbai Central", station.getString(0));
		db.close();
	}

	@Test
	public void call139AsksThenCalls() {
		Activity menu = menu();
		menu.findViewById(R.id.call_btn).performClick();
		// The call is placed only after the confirmation dialog's positive button is pressed; idle
		// runs the start that was posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:139", call.getDataString());
	}

	@Test
	public void exitDialogRatesSharesAndExits() {
		Activity menu = menu();
		// Back opens the exit dialog, and it is opened again before each button so every press
		// works on the latest dialog.
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ratereview_btn).performClick();
		assertEquals("market://details?id=com.jaldeza.apps.irctcticketbooking",
				shadowOf(menu).getNextStartedActivity().getDataString());
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(menu).getNextStartedActivity().getAction());
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rateWorksOnWifiWithoutMobileRadio() {
		Activity menu = menu();
		ConnectivityManager networks = menu.getSystemService(ConnectivityManager.class);
		// With no mobile network info and a connected Wi-Fi one, the rate button must still open
		// the store page.
		shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ratereview_btn).performClick();
		assertEquals("market://details?id=com.jaldeza.apps.irctcticketbooking",
				shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void firstBookingGoesThroughUserRegistrationMessage() {
		openHours();
		Activity menu = menu();
		menu.findViewById(R.id.booking_btn).performClick();
		// The first booking press shows the registration message instead of BookingDetails.
		Intent first = shadowOf(menu).getNextStartedActivity();
		assertEquals(UserRegMessageScreen.class.getName(), first.getComponent().getClassName());
		Activity message = Robolectric.buildActivity(UserRegMessageScreen.class, first).setup().get();
		message.findViewById(R.id.user_reg_continue_btn).performClick();
		assertEquals(BookingDetails.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		// The second press goes straight to BookingDetails, so passing the message once is
		// remembered.
		menu.findViewById(R.id.booking_btn).performClick();
		assertEquals(BookingDetails.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpDialogsHelpScreenAndTermsOpen() {
		Activity menu = menu();
		// Tapping the title bar opens the menu help dialog.
		menu.findViewById(R.id.rel_topTitle).performClick();
		Dialog menuHelp = ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.help_menu_text),
				((TextView) menuHelp.findViewById(R.id.help_dialog_txt)).getText().toString());
		Activity pnr = Robolectric.buildActivity(RailYatra.class).setup().get();
		pnr.findViewById(R.id.help_btn).performClick();
		Intent help = shadowOf(pnr).getNextStartedActivity();
		Activity helpScreen = Robolectric.buildActivity(HelpScreen.class, help).setup().get();
		helpScreen.findViewById(R.id.help_policy_btn).performClick();
		Activity terms = Robolectric.buildActivity(TermsAndPolicy.class,
				shadowOf(helpScreen).getNextStartedActivity()).setup().get();
		assertEquals("Privacy Policy", ((TextView) terms.findViewById(R.id.textView1)).getText().toString());
		// HelpDialog can be shown on any activity; here its text must be help_dialog_text rather
		// than the menu help text.
		new HelpDialog().showDialog(terms);
		assertEquals(menu.getString(R.string.help_dialog_text),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.help_dialog_txt)).getText().toString());
	}

	@Test
	public void screenStartsAndStopsReachAnalytics() {
		EasyTracker tracker = EasyTracker.getInstance(RuntimeEnvironment.getApplication());
		// Hits are counted from this index so that only hits added by this screen's start and stop
		// are looked at.
		int before = tracker.getHits().size();
		Robolectric.buildActivity(MenuScreen.class).setup().pause().stop();
		int starts = 0, stops = 0;
		for (Map<String, String> hit : tracker.getHits().subList(before, tracker.getHits().size())) {
			// &cd names the screen; one setup, pause and stop must give exactly one start hit and
			// one stop hit for MenuScreen.
			if (MenuScreen.class.getName().equals(hit.get("&cd"))) {
				starts += "start".equals(hit.get("screen")) ? 1 : 0;
				stops += "stop".equals(hit.get("screen")) ? 1 : 0;
			}
		}
		assertEquals(1, starts);
		assertEquals(1, stops);
	}
}
