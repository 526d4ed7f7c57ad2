/*
 * Checks the hours at which MenuScreen and TrainFare refuse booking or cancelling, testing just
 * inside and just outside each closed span. The screens read the real clock, so at() moves the JVM
 * default time zone until local time is the wanted hour and minute. restoreZone puts the captured
 * zone back after every test. assertRefused and trainFare are static so other test classes can
 * reuse them.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Booking and cancelling are refused at some hours of the day (the screens read the real clock). */
@RunWith(RobolectricTestRunner.class)
public class OpeningHoursTest {

	/**
	 * Captured when JUnit builds the test instance, which happens before any at() call in that
	 * test, so it holds the zone the run started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@After
	public void restoreZone() {
		// Without this, the shifted zone would leak into later tests that read local time.
		TimeZone.setDefault(zone);
	}

	/** Picks a default zone in which it is now hour:minute, for at least two seconds. */
	static void at(int hour, int minute) {
		// Working in UTC makes the result independent of whatever default zone an earlier at()
		// call left behind.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// In the last two seconds of a minute, the chosen zone could show the next minute before
		// the screen reads the clock. The loop therefore parks for 100 ms and re-reads until that
		// window has passed.
		while (utc.get(Calendar.SECOND) > 57) {
			LockSupport.parkNanos(100000000L);
			utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		}
		int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
		// Gives the minutes to add to UTC, normalised into -720..719. For example, to get 8:29
		// when UTC is 20:00: 509-1200 = -691, and -691 % 1440 = -691. Then -691+1440+720 = 1469,
		// 1469 % 1440 = 29, and 29-720 = -691, which is GMT-11:31. The +1440 is needed because
		// Java's % keeps the sign of a negative dividend.
		int offset = ((hour * 60 + minute - now) % 1440 + 1440 + 720) % 1440 - 720;
		// Builds a custom zone ID such as "GMT-11:31" from the sign, the hours and the minutes of
		// the offset. %02d keeps both fields at two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** The screen shows an alert with message (and nothing after it) and starts no next screen. */
	static void assertRefused(Activity screen, String message) {
		// The latest alert must be showing and must also be the latest dialog of any kind, which
		// proves that no other dialog opened after it.
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert != null && alert.isShowing());
		assertSame(alert, ShadowDialog.getLatestDialog());
		assertEquals(message, shadowOf(alert).getMessage().toString());
		// Dismissing the alert lets the same screen be clicked again in the next loop iteration.
		alert.dismiss();
		// getNextStartedActivity takes the intent off the queue, so null means the click started
		// nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void menuRefusesBookingInItsClosedHalfHours() {
		Activity menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
		// Each time lies just inside a closed span: one minute before a half-hour opening, or the
		// first and last minute of the late-night window.
		for (int[] time : new int[][] { { 8, 29 }, { 10, 29 }, { 11, 29 }, { 23, 30 }, { 0, 29 } }) {
			at(time[0], time[1]);
			menu.findViewById(R.id.booking_btn).performClick();
			assertRefused(menu, menu.getString(R.string.book_time_limit_txt));
		}
		// The edges on the open side, 8:30 and 23:29, must start a screen. Taking the started
		// intent off the queue also keeps it from counting against the next check.
		for (int[] time : new int[][] { { 8, 30 }, { 23, 29 } }) {
			at(time[0], time[1]);
			menu.findViewById(R.id.booking_btn).performClick();
			assertNotNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void menuRefusesCancellingFromHalfPastElevenToHalfPastMidnight() {
		Activity menu = Robolectric.buildActivity(MenuScreen.class).setup().get();
		// 23:30 and 0:29 are the first and last minutes of the cancel ban. 23:29 and 0:30 are the
		// neighbours on the open side.
		for (int[] time : new int[][] { { 23, 30 }, { 0, 29 } }) {
			at(time[0], time[1]);
			menu.findViewById(R.id.cancel_ticket_btn).performClick();
			assertRefused(menu, menu.getString(R.string.cancel_time_limit_txt));
		}
		for (int[] time : new int[][] { { 23, 29 }, { 0, 30 } }) {
			at(time[0], time[1]);
			menu.findViewById(R.id.cancel_ticket_btn).performClick();
			assertEquals(CancellationScreen.class.getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void trainFareRefusesBookingFromEightToNoonAndAroundMidnight() {
		TrainFare fare = Robolectric.buildActivity(TrainFare.class, trainFare()).setup().get();
		// 11:59 is the last minute of the morning ban, and 23:30 and 0:29 bound the night ban. The
		// message is compared as a literal rather than a resource.
		for (int[] time : new int[][] { { 11, 59 }, { 23, 30 }, { 0, 29 } }) {
			at(time[0], time[1]);
			fare.findViewById(R.id.booking_btn).performClick();
			assertRefused(fare, "Please note the ticket booking facility is not available from 8:00 am to 12:00 pm"
					+ " and 11:30 pm to 12:30 am");
			// A refused click must not open the date picker either.
			assertNull(fare.getSupportFragmentManager().findFragmentByTag("datePicker"));
		}
		// Noon exactly is the first open minute, so the date picker fragment is expected.
		at(12, 0);
		fare.findViewById(R.id.booking_btn).performClick();
		idle();
		assertNotNull(fare.getSupportFragmentManager().findFragmentByTag("datePicker"));
	}

	/** TrainFare as TrainsBetweenStation starts it. */
	static Intent trainFare() {
		return new Intent(RuntimeEnvironment.getApplication(), TrainFare.class)
				.putExtra("source_stn_str", "Mumbai Central").putExtra("source_stn_code_str", "BCT")
				.putExtra("destination_stn_str", "New Delhi").putExtra("destination_stn_code_str", "NDLS")
				.putExtra("train_name", "Mumbai Rajdhani Express").putExtra("train_no", "12951")
				.putExtra("days_of_run_str", "").putExtra("scheduled_source_time_str", "")
				.putExtra("scheduled_dest_time_str", "");
	}
}
