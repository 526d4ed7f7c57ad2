/*
 * Checks the refusals of the booking screens in the order they are tried: missing or equal
 * stations, dates outside the allowed period, and Tatkal rules that depend on the hour set through
 * OpeningHoursTest.at. Each refusal is read with OpeningHoursTest.assertRefused. withTrain builds
 * a BookingDetails that has passed the station, date and train steps, so a test can reach the
 * later checks.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.OpeningHoursTest.assertRefused;
import static com.jaldeza.apps.irctcticketbooking.OpeningHoursTest.at;
import static com.jaldeza.apps.irctcticketbooking.Steps.choose;
import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.pick;
import static com.jaldeza.apps.irctcticketbooking.Steps.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** BookingDetails (and FindTrains, TrainFare) refuse missing stations, bad dates and Tatkal outside its limits. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

	/**
	 * JUnit makes a new instance per test, so this is read before setUp moves the zone, and it is
	 * put back afterwards.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the train search runs at once
		MenuScreenTest.openHours(); // no date changes while a test runs
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void stationsMustBeGivenAndDiffer() {
		BookingDetails booking = Robolectric.buildActivity(BookingDetails.class).setup().get();
		// With nothing filled in, the source station is the first thing found missing.
		booking.findViewById(R.id.next_btn).performClick();
		assertRefused(booking, booking.getString(R.string.enter_source_station));
		pick(booking.findViewById(R.id.source_stn_txt), " - BCT");
		booking.findViewById(R.id.trains_btn).performClick();
		assertRefused(booking, booking.getString(R.string.enter_destination_station));
		pick(booking.findViewById(R.id.dest_stn_txt), " - BCT");
		booking.findViewById(R.id.trains_btn).performClick();
		// Equal codes pass both presence checks and then meet the same-station check.
		assertRefused(booking, "Source and Destination station name can not be the same.");

		FindTrains find = Robolectric.buildActivity(FindTrains.class, new Intent(RuntimeEnvironment.getApplication(),
				FindTrains.class).putExtra("find", "bystation")).setup().get();
		pick(find.findViewById(R.id.source_stn_edit), " - BCT");
		pick(find.findViewById(R.id.destination_stn_edit), " - BCT");
		idle();
		// Picking both stations starts nothing; FindTrains searches only when its button is
		// pressed.
		assertNull(shadowOf(find).getNextStartedActivity()); // no search by itself
		find.findViewById(R.id.find_trains_btn).performClick();
		assertRefused(find, find.getString(R.string.same_source_and_dest_str));
	}

	@Test
	public void journeyDateMustLieInTheBookingPeriod() {
		BookingDetails booking = withTrain("12951", inDays(10));
		setDate(booking, inDays(-1));
		// A past day fails on the train search as well as on going on.
		booking.findViewById(R.id.trains_btn).performClick();
		assertRefused(booking, booking.getString(R.string.previous_date_str));
		booking.findViewById(R.id.next_btn).performClick();
		assertRefused(booking, booking.getString(R.string.previous_date_str));
		setDate(booking, inDays(121));
		booking.findViewById(R.id.next_btn).performClick();
		// 121 days ahead is past the limit; 120 is still inside it.
		assertRefused(booking, booking.getString(R.string.large_date_str));
		setDate(booking, inDays(120));
		booking.findViewById(R.id.next_btn).performClick();
		assertRefused(booking, booking.getString(R.string.select_class)); // 120 days pass, the next check stops it

		TrainFare fare = Robolectric.buildActivity(TrainFare.class, OpeningHoursTest.trainFare()).setup().get();
		choose(fare, R.id.quota_edit, "Tatkal Quota");
		fare.findViewById(R.id.booking_btn).performClick();
		// TrainFare books General Quota only, however right the rest is.
		assertRefused(fare, "You can book ticket only for General Quota.");
		choose(fare, R.id.quota_edit, "General Quota");
		fare.findViewById(R.id.booking_btn).performClick();
		pickDate(fare, inDays(-1));
		assertRefused(fare, "Please select a date which is equal or greater than today's date.");
		fare.findViewById(R.id.booking_btn).performClick();
		pickDate(fare, inDays(61));
		// TrainFare's window is shorter: 61 days ahead is already too far.
		assertRefused(fare, "Please select a date within two months from today's date.");
	}

	@Test
	public void tatkalIsForTomorrowOutsideItsMorningHoursAndAcOnlyFromHalfPastTen() {
		at(9, 15);
		BookingDetails booking = withTrain("12925", inDays(2));
		choose(booking, R.id.class_btn, "AC 3 tier");
		choose(booking, R.id.quota_btn, "Tatkal Quota");
		booking.findViewById(R.id.next_btn).performClick();
		// Tatkal is for the next day only, so a journey two days ahead fails first.
		assertRefused(booking, booking.getString(R.string.tatkal_limit));
		setDate(booking, inDays(1));
		booking.findViewById(R.id.next_btn).performClick();
		// The day is now right, but at 9:15 Tatkal is refused.
		assertRefused(booking, booking.getString(R.string.no_tatkal));

		at(10, 45);
		// At 10:45 the same AC booking goes through to PassengersDetails.
		booking.findViewById(R.id.next_btn).performClick();
		Intent passengers = shadowOf(booking).getNextStartedActivity();
		assertEquals(PassengersDetails.class.getName(), passengers.getComponent().getClassName());
		assertEquals("Tatkal Quota", passengers.getStringExtra("quota"));
		choose(booking, R.id.class_btn, "Sleeper");
		booking.findViewById(R.id.next_btn).performClick();
		// Sleeper at 10:45 is refused with the AC-only message.
		assertRefused(booking, booking.getString(R.string.tatkal_ac_only));
	}

	/** BookingDetails from Mumbai Central to New Delhi on day with train chosen from the list. */
	private static BookingDetails withTrain(String train, Calendar day) {
		BookingDetails booking = Robolectric.buildActivity(BookingDetails.class).setup().get();
		pick(booking.findViewById(R.id.source_stn_txt), " - BCT");
		pick(booking.findViewById(R.id.dest_stn_txt), " - NDLS");
		setDate(booking, day);
		booking.findViewById(R.id.trains_btn).performClick();
		idle();
		IntentForResult list = shadowOf(booking).getNextStartedActivityForResult();
		// Takes the same start off the plain started-activity queue, so a later
		// getNextStartedActivity returns the screen opened after it.
		shadowOf(booking).getNextStartedActivity();
		// The row chosen is the one at the position of train in train_no_alist.
		TrainsBetStnWithArrDep trains = Robolectric.buildActivity(TrainsBetStnWithArrDep.class, list.intent).setup().get();
		((ListView) trains.findViewById(R.id.listView1)).performItemClick(null,
				list.intent.getStringArrayListExtra("train_no_alist").indexOf(train), 0);
		// Returning the list's result to BookingDetails fills in the train.
		shadowOf(booking).receiveResult(list.intent, shadowOf(trains).getResultCode(), shadowOf(trains).getResultIntent());
		return booking;
	}

	private static void setDate(BookingDetails booking, Calendar day) {
		// Opens the date dialog of BookingDetails, which pickDate then answers.
		booking.findViewById(R.id.date_btn).performClick();
		pickDate(booking, day);
	}

	private static Calendar inDays(int days) {
		// Like BookingEntryTest.inDays, counted from today in the test zone.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}
}
