/*
 * Drives whole booking flows through Robolectric activities. Each screen that a tested activity
 * starts is rebuilt from the recorded intent, and results are fed back with receiveResult as the
 * framework would. The database is first created from the asset, AsyncTasks run inline, and the
 * default zone is moved into booking hours and restored after each test.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.choose;
import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.pick;
import static com.jaldeza.apps.irctcticketbooking.Steps.pickDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A booking is entered on BookingDetails (or from TrainFare) and PassengersDetails builds the BOOK message; the journey is kept in the travel history. */
@RunWith(RobolectricTestRunner.class)
public class BookingEntryTest {

	/**
	 * The zone as it was before setUp changed it; tearDown puts it back so that other tests see
	 * the machine's zone.
	 */
	private TimeZone savedZone;

	@Before
	public void setUp() throws Exception {
		// Loads the station and train tables that the searches and lookups read.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the train search runs at once
		// TrainFare refuses bookings 08:00-11:59 and 23:30-00:29: use a zone where it is 15:xx now.
		savedZone = TimeZone.getDefault();
		MenuScreenTest.openHours();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	@Test
	public void bookingDetailsAndPassengerLeadToPaymentWithBookMessage() {
		BookingDetails booking = Robolectric.buildActivity(BookingDetails.class).setup().get();
		pick(booking.findViewById(R.id.source_stn_txt), " - BCT");
		pick(booking.findViewById(R.id.dest_stn_txt), " - NDLS");
		Calendar day = inDays(10);
		booking.findViewById(R.id.date_btn).performClick();
		pickDate(booking, day);
		booking.findViewById(R.id.trains_btn).performClick();
		idle();

		// The train list is started for a result; its intent carries the trains found in parallel
		// lists such as train_no_alist.
		IntentForResult trainList = shadowOf(booking).getNextStartedActivityForResult();
		TrainsBetStnWithArrDep trains = Robolectric.buildActivity(TrainsBetStnWithArrDep.class, trainList.intent).setup().get();
		((ListView) trains.findViewById(R.id.listView1)).performItemClick(null,
				trainList.intent.getStringArrayListExtra("train_no_alist").indexOf("12953"), 0); // to NZM, same city as NDLS
		// Hands the list's result back to BookingDetails, as returning from the list would.
		shadowOf(booking).receiveResult(trainList.intent, shadowOf(trains).getResultCode(), shadowOf(trains).getResultIntent());
		choose(booking, R.id.class_btn, "AC 3 tier");
		choose(booking, R.id.quota_btn, "Ladies Quota");
		choose(booking, R.id.boarding_stn_btn, "Borivali - BVI");
		booking.findViewById(R.id.next_btn).performClick();

		PassengersDetails passengers = Robolectric.buildActivity(PassengersDetails.class,
				shadowOf(booking).getNextStartedActivity()).setup().get();
		((EditText) passengers.findViewById(R.id.name_edit_1)).setText("Sita");
		((EditText) passengers.findViewById(R.id.age_edit_1)).setText("30");
		choose(passengers, R.id.berth_btn_1, "Lower");
		choose(passengers, R.id.food_pref_btn_1, "Veg");
		passengers.findViewById(R.id.continue_btn).performClick();

		Intent payment = shadowOf(passengers).getNextStartedActivity();
		assertEquals(ChoosePaymentOption.class.getName(), payment.getComponent().getClassName());
		// The message uses the train's own station NZM rather than the picked NDLS, gives AC 3
		// tier as 3A, and writes the date as day then month, two digits each.
		assertEquals("BOOK 12953 BCT NZM BVI " + new SimpleDateFormat("ddMM", Locale.US).format(day.getTime())
				+ " 3A L Sita 30 N L V na na F", payment.getStringExtra("sms_str"));

		// the journey is kept: picked from BookingDetails' history, it fills the screen in again
		BookingDetails again = Robolectric.buildActivity(BookingDetails.class).setup().get();
		again.findViewById(R.id.history_btn).performClick();
		IntentForResult history = shadowOf(again).getNextStartedActivityForResult();
		TravelHistory travels = Robolectric.buildActivity(TravelHistory.class, history.intent).setup().get();
		ListView journeys = travels.findViewById(R.id.listView1);
		// The click goes to the row's travel_layout view rather than to the list item.
		journeys.getAdapter().getView(0, null, journeys).findViewById(R.id.travel_layout).performClick();
		shadowOf(again).receiveResult(history.intent, shadowOf(travels).getResultCode(), shadowOf(travels).getResultIntent());
		// The train button shows name then number, filled in from the saved journey.
		assertEquals("August Kranti Rajdhani Express - 12953", Steps.text(again, R.id.trains_btn));
		assertEquals("AC 3 tier", Steps.text(again, R.id.class_btn));
	}

	@Test
	public void bookFromTrainFareOpensPassengersDetails() {
		// The asserts below show that EnquiryTest.journey gives a TrainFare for a journey from BCT
		// in class 3A on General Quota.
		TrainFare fare = EnquiryTest.journey("fare");
		Calendar day = inDays(5);
		// The booking button opens a date picker; choosing a day starts PassengersDetails straight
		// away.
		fare.findViewById(R.id.booking_btn).performClick();
		pickDate(fare, day);

		Intent started = shadowOf(fare).getNextStartedActivity();
		assertEquals(PassengersDetails.class.getName(), started.getComponent().getClassName());
		assertEquals(new SimpleDateFormat("ddMM", Locale.US).format(day.getTime()), started.getStringExtra("date"));
		assertEquals("3A", started.getStringExtra("class"));
		assertEquals("General Quota", started.getStringExtra("quota"));
		assertEquals("BCT", started.getStringExtra("boarding"));
		// Building it from the same intent checks that it reads these extras without crashing.
		Robolectric.buildActivity(PassengersDetails.class, started).setup(); // opens without failing
	}

	@Test
	public void datePickerStaysOpenWhenTheScreenTurns() {
		ActivityController<BookingDetails> controller = Robolectric.buildActivity(BookingDetails.class).setup();
		controller.get().findViewById(R.id.date_btn).performClick();
		idle();
		// recreate mimics a screen turn; the date picker must come back with the new activity for
		// pickDate to find it.
		controller.recreate();
		Calendar day = inDays(10);
		pickDate(controller.get(), day);
		assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime()),
				Steps.text(controller.get(), R.id.date_btn));
	}

	@Test
	public void trainListShowsTheCodeOfAStationWithoutName() {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), TrainsBetStnWithArrDep.class)
				.putStringArrayListExtra("train_no_alist", list("12951", "12953"))
				.putStringArrayListExtra("train_name_alist", list("Mumbai Rajdhani Express", "August Kranti Rajdhani Express"))
				.putStringArrayListExtra("arr_alist", list("08:32", "10:55"))
				.putStringArrayListExtra("dep_alist", list("17:00", "17:40"))
				.putStringArrayListExtra("source_stn_code_alist", list("XYZ", "BCT"))
				.putStringArrayListExtra("dest_stn_code_alist", list("NDLS", "NZM"));
		TrainsBetStnWithArrDep trains = Robolectric.buildActivity(TrainsBetStnWithArrDep.class, list).setup().get();
		ListView rows = trains.findViewById(R.id.listView1);
		// XYZ is not in the station table, so the row shows the code itself; BCT, NDLS and NZM get
		// their names.
		assertEquals("XYZ - New Delhi", Steps.text(rows.getAdapter().getView(0, null, rows), R.id.station_txt));
		assertEquals("Mumbai Central - Hazrat Nizamuddin",
				Steps.text(rows.getAdapter().getView(1, null, rows), R.id.station_txt));
	}

	private static ArrayList<String> list(String... items) {
		// A real ArrayList copy, since putStringArrayListExtra takes an ArrayList and
		// Arrays.asList does not return one.
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static Calendar inDays(int days) {
		// Uses the default zone, which setUp has moved, so today is today in the test zone;
		// negative days give past dates, and month ends roll over.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}
}
