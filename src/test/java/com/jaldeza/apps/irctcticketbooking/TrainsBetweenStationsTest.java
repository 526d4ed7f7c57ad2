/*
 * Robolectric test of FindTrains in bystation mode: picking both stations starts a search, and its
 * result opens TrainsBetweenStation. Clicking a train there opens TrainFare, and the same
 * FindTrains then lists the searched pair in MostUsedStations.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.pick;
import static com.jaldeza.apps.irctcticketbooking.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** FindTrains by stations lists the trains between them, opens TrainFare for one, and remembers the pair. */
@RunWith(RobolectricTestRunner.class)
public class TrainsBetweenStationsTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		// An executor that runs each task on the calling thread makes the background part finish
		// inside execute(); the result still comes back through the main looper, hence the idle()
		// below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the search runs at once
	}

	@Test
	public void trainBetweenStationsOpensFareAndPairShowsInMostUsed() {
		FindTrains find = Robolectric.buildActivity(FindTrains.class, new Intent(RuntimeEnvironment.getApplication(),
				FindTrains.class).putExtra("find", "bystation")).setup().get();
		pick(find.findViewById(R.id.source_stn_edit), " - BCT");
		pick(find.findViewById(R.id.destination_stn_edit), " - NDLS"); // the search starts by itself
		idle();

		Intent found = shadowOf(find).getNextStartedActivity();
		TrainsBetweenStation trains = Robolectric.buildActivity(TrainsBetweenStation.class, found).setup().get();
		ListView list = trains.findViewById(R.id.listView1);
		// The row position comes from the train_no_alist extra, so the test does not depend on how
		// the search ordered the trains.
		list.performItemClick(null, found.getStringArrayListExtra("train_no_alist").indexOf("12951"), 0);
		TrainFare fare = Robolectric.buildActivity(TrainFare.class, shadowOf(trains).getNextStartedActivity()).setup().get();
		assertEquals("Mumbai Rajdhani Express-12951", text(fare, R.id.train_name_no_txt));
		assertEquals("BCT", text(fare, R.id.source_btn));
		assertEquals("NDLS", text(fare, R.id.dest_btn));

		find.findViewById(R.id.most_used_btn).performClick();
		MostUsedStations mostUsed = Robolectric.buildActivity(MostUsedStations.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		ListView used = mostUsed.findViewById(R.id.most_used_list);
		assertEquals(1, used.getAdapter().getCount());
		// The pair is kept as both station names with their codes, source first.
		assertEquals("Mumbai Central (BCT) - New Delhi (NDLS)", used.getAdapter().getItem(0));
	}
}
