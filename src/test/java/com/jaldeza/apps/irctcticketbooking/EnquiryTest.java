/*
 * Exercises each enquiry screen the way the menu opens it. A mode string is stored in the default
 * shared preferences (traininfo or journey), TrainTimeTable or TrainFare is opened, and a button
 * is pressed before Send in the SMS dialog. send runs the main looper long enough for the reply,
 * and open builds whatever screen was started with that screen's own intent so the parsed answer
 * can be read from its views. Tests that move the default time zone rely on restoreZone to put it
 * back. Trains added with Steps.addTrain go into the database created for that test.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.sms.ShadowSmsNetwork;

/** Train enquiries by SMS to 139 (the network stand-in answers), made on the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

	/**
	 * This is captured when the test instance is built, before any test changes the default zone,
	 * so restoreZone can reinstate it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void createDatabase() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void timeTable() throws Exception {
		TrainTimeTable enquiry = trainInfo("time");
		enquiry.findViewById(R.id.time_table_btn).performClick();
		Activity shown = open(send(enquiry));
		assertEquals("12951 Mumbai Rajdhani Express", text(shown, R.id.train_name_no_txt));
		assertEquals("Mumbai Central", text(shown, R.id.source_stn_txt));
		assertEquals("17:00", text(shown, R.id.departure_time_txt));
		assertEquals("New Delhi", text(shown, R.id.destination_stn_str));
		assertEquals("08:32", text(shown, R.id.arrival_time_txt));
	}

	@Test
	public void whereIsMyTrain() throws Exception {
		TrainTimeTable enquiry = trainInfo("spot");
		enquiry.findViewById(R.id.where_is_my_train_btn).performClick();
		Activity shown = open(send(enquiry));
		assertEquals("12951/Mumbai Rajdhani Express", text(shown, R.id.train_name_no_txt));
		assertEquals("New Delhi", text(shown, R.id.dest_stn_txt));
		// Where it is depends on the hour the test runs.
		assertTrue(Arrays.asList("Departed", "Arrived").contains(text(shown, R.id.depart_arriv_stn_heading_txt)));
		// Any station on the route is accepted as where the train was last seen.
		assertTrue(Arrays.asList("Mumbai Central", "Borivali", "Surat", "Vadodara Junction", "Ratlam Junction",
				"Kota Junction", "New Delhi").contains(text(shown, R.id.depart_arriv_stn_txt)));
	}

	@Test
	public void arrivalDeparture() throws Exception {
		Activity stations = kotaOnTheRajdhani();
		Activity shown = open(send(stations));
		assertEquals("Kota Junction", text(shown, R.id.station_name_txt));
		assertEquals("03:15", text(shown, R.id.scheduled_time_txt));
		// The answer dates Kota's 03:15 stop to the next day, shown in the dd-MM-yyyy form built
		// here.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime()), text(shown, R.id.scheduled_date_txt));
	}

	@Test
	public void fare() {
		TrainFare fare = journey("fare");
		fare.findViewById(R.id.train_fate_btn).performClick();
		send(fare);
		// AC 3 tier is offered first: 6 stops from BCT to NDLS.
		assertEquals("Rs 3000", text(fare, R.id.fare_txt));
	}

	@Test
	public void seatAvailability() {
		TrainFare fare = journey("seat");
		fare.findViewById(R.id.seat_availability_btn).performClick();
		Calendar day = Calendar.getInstance();
		// The seat button opens a date dialog, and a date thirty days ahead is picked in it before
		// the SMS is sent.
		day.add(Calendar.DATE, 30);
		Steps.pickDate(fare, day);
		send(fare);
		assertEquals("Class 3A Quota GN: AVAILABLE 54", text(fare, R.id.seat_txt));
	}

	@Test
	public void fareAfterBookingTryAndSeatFromDateButton() {
		// This moves the default zone so the local hour is 15, inside booking hours; restoreZone
		// undoes it afterwards.
		MenuScreenTest.openHours();
		TrainFare fare = journey("fare");
		fare.findViewById(R.id.booking_btn).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 5);
		Steps.pickDate(fare, day);
		// the booking date must not replace the ddMMyy date that FARE sends
		fare.findViewById(R.id.train_fate_btn).performClick();
		send(fare);
		assertEquals("Rs 3000", text(fare, R.id.fare_txt));
		// a date picked from the date button sends SEAT, and its answer is read as one
		fare.findViewById(R.id.date_edit).performClick();
		// Adding 25 to the 5 already added makes the seat query 30 days ahead, the same date
		// seatAvailability uses.
		day.add(Calendar.DATE, 25);
		Steps.pickDate(fare, day);
		send(fare);
		assertEquals("Class 3A Quota GN: AVAILABLE 54", text(fare, R.id.seat_txt));
	}

	@Test
	public void trainWhoseNameHasAHyphen() {
		// The hyphen in the name sits next to the "- " that marks the number in the suggestion
		// text, yet the SMS must carry only the number.
		Steps.addTrain("11007", "Mumbai-Pune Deccan Express", "CSMT:Source:06.40:1#PUNE:09.57:Destination:1", "00010010");
		TrainTimeTable enquiry = trainInfo("time", "11007");
		enquiry.findViewById(R.id.time_table_btn).performClick();
		send(enquiry);
		assertEquals("TIMEFA 11007", SmsSteps.lastSent());
	}

	@Test
	public void trainWithoutStoredRouteOrClasses() throws Exception {
		// An empty route string must give an empty station list rather than a failure.
		Steps.addTrain("11057", "Amritsar Express", "", "00100100");
		TrainTimeTable enquiry = trainInfo("arriv", "11057");
		enquiry.findViewById(R.id.arrival_depart).performClick();
		Activity stations = open(shadowOf(enquiry).getNextStartedActivity());
		assertEquals(0, ((ListView) stations.findViewById(R.id.listView1)).getCount());

		// with no class data stored TrainFare offers every class, as for a train marked "null"
		TrainFare fare = journey("fare", "Amritsar Express", "11058");
		// The first entry is the top of the full class list, which shows every class was offered.
		assertEquals("AC 3 tier", text(fare, R.id.class_edit));
	}

	@Test
	public void arrivalQueryThePhoneMayNotSend() throws Exception {
		Activity stations = kotaOnTheRajdhani();
		// This is set after the station is picked, so only the Send press meets the refusal.
		ShadowSmsNetwork.refuse();
		send(stations);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		// A refused send is reported by a toast rather than an alert.
		assertEquals("Message Sending Failed", ShadowToast.getTextOfLatestToast());
	}

	/** StationsList as TrainTimeTable's arrival/departure button opens it, with Kota Junction picked. */
	private static Activity kotaOnTheRajdhani() throws Exception {
		TrainTimeTable enquiry = trainInfo("arriv");
		enquiry.findViewById(R.id.arrival_depart).performClick();
		Activity stations = open(shadowOf(enquiry).getNextStartedActivity());
		// Picking a station opens the SMS dialog whose Send button the caller presses.
		shadowOf((ListView) stations.findViewById(R.id.listView1)).clickFirstItemContainingText("Kota Junction");
		return stations;
	}

	private static TrainTimeTable trainInfo(String kind) {
		return trainInfo(kind, "12951");
	}

	/** TrainTimeTable as the menu opens it, with the train picked from the suggestions. */
	private static TrainTimeTable trainInfo(String kind, String number) {
		// commit, not apply, is used so the mode is written before the activity reads it during
		// setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("traininfo", kind).commit();
		TrainTimeTable enquiry = Robolectric.buildActivity(TrainTimeTable.class).setup().get();
		AutoCompleteTextView train = enquiry.findViewById(R.id.train_no_edit_txt);
		// The text is set first so the suggestions are filtered to this number before pick chooses
		// the entry containing "- " plus the number.
		train.setText(number);
		Steps.pick(train, "- " + number);
		return enquiry;
	}

	/** TrainFare as StationSelection opens it for Mumbai Central to New Delhi on the Rajdhani. */
	static TrainFare journey(String kind) {
		return journey(kind, "Mumbai Rajdhani Express", "12951");
	}

	private static TrainFare journey(String kind, String name, String number) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("journey", kind).commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrainFare.class)
				.putExtra("source_stn_str", "Mumbai Central").putExtra("source_stn_code_str", "BCT")
				.putExtra("destination_stn_str", "New Delhi").putExtra("destination_stn_code_str", "NDLS")
				.putExtra("train_name", name).putExtra("train_no", number)
				.putExtra("days_of_run_str", "").putExtra("scheduled_source_time_str", "")
				.putExtra("scheduled_dest_time_str", "");
		return Robolectric.buildActivity(TrainFare.class, i).setup().get();
	}

	/** Presses Send in the SMS dialog and waits while the answer comes; returns what the screen starts. */
	private static Intent send(Activity screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.send_btn_custom).performClick();
		// idleFor advances the looper clock as well as running tasks, so reply handling posted
		// with a delay fires without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Builds the screen another one started, with the intent it was given. */
	private static Activity open(Intent started) throws Exception {
		// The class comes from the intent's component, so any started screen can be built;
		// asSubclass throws if it is not an Activity.
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
	}
}
