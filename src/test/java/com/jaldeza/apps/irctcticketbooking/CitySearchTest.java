/*
 * Checks that a search between two stations widens each end to the stations of its city. It does
 * this from two entry points: BookingDetails with a date ten days ahead, and FindTrains opened
 * with the bystation extra. Both pass their results to the next screen as parallel string lists in
 * the intent, which row() reads by the index of a train number. The AsyncTask executor is replaced
 * so the search finishes inside the click, and idle then delivers the started intent.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.pick;
import static com.jaldeza.apps.irctcticketbooking.Steps.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A search between two stations takes in every station of both cities (same STD code), one way only. */
@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the search runs at once
	}

	@Test
	public void bookingSearchFindsTrainsOfBothCities() {
		BookingDetails booking = Robolectric.buildActivity(BookingDetails.class).setup().get();
		pick(booking.findViewById(R.id.source_stn_txt), " - BCT");
		pick(booking.findViewById(R.id.dest_stn_txt), " - NDLS");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		booking.findViewById(R.id.date_btn).performClick();
		pickDate(booking, day);
		booking.findViewById(R.id.trains_btn).performClick();
		idle();
		assertMumbaiToDelhi(shadowOf(booking).getNextStartedActivity());
	}

	@Test
	public void trainsBetweenStationsFindsTrainsOfBothCities() {
		FindTrains find = Robolectric.buildActivity(FindTrains.class, new Intent(RuntimeEnvironment.getApplication(),
				FindTrains.class).putExtra("find", "bystation")).setup().get();
		pick(find.findViewById(R.id.source_stn_edit), " - BCT");
		pick(find.findViewById(R.id.destination_stn_edit), " - NDLS");
		idle();
		assertMumbaiToDelhi(shadowOf(find).getNextStartedActivity());
	}

	/** The list handed to the train list screen: the chosen stations come first, the other way is left out. */
	private static void assertMumbaiToDelhi(Intent list) {
		assertEquals("BCT 17.00 NDLS 08.32", row(list, "12951")); // not from Borivali, also on its route
		// This train ends at NZM, not at the chosen NDLS, so it comes in through the destination
		// city.
		assertEquals("BCT 17.40 NZM 10.55", row(list, "12953"));
		// This train starts at BDTS, not at BCT, so it comes in through the source city.
		assertEquals("BDTS 11.25 NDLS 09.15", row(list, "12925"));
		assertFalse(list.getStringArrayListExtra("train_no_alist").contains("12952")); // New Delhi to Mumbai
	}

	private static String row(Intent list, String train) {
		// The lists are parallel, so one index gives a single train's source, departure,
		// destination and arrival. An absent train gives -1, and get then throws, so the test
		// fails with an exception rather than a mismatch.
		int i = list.getStringArrayListExtra("train_no_alist").indexOf(train);
		return String.join(" ", list.getStringArrayListExtra("source_stn_code_alist").get(i),
				list.getStringArrayListExtra("dep_alist").get(i), list.getStringArrayListExtra("dest_stn_code_alist").get(i),
				list.getStringArrayListExtra("arr_alist").get(i));
	}
}
