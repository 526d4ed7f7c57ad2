/*
 * Robolectric tests of FindTrains in its bytrain mode. A train is chosen from the number box's
 * suggestions, and the StationSelection screen it starts is built from the recorded intent. Two of
 * its stops are tapped, and continue opens TrainFare. The same FindTrains then opens
 * MostUsedStations for the saved train. The second test first inserts its own trains through
 * Steps.addTrain, one with a hyphen in its name and one with an empty route.
 */
package com.jaldeza.apps.irctcticketbooking;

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

/** FindTrains by train lets the user tick two stops of its route, opens TrainFare, and keeps the train as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class TrainByNameTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void trainPickedByNameOpensFareAndShowsInFavourites() {
		FindTrains find = Robolectric.buildActivity(FindTrains.class, new Intent(RuntimeEnvironment.getApplication(),
				FindTrains.class).putExtra("find", "bytrain")).setup().get();
		find.findViewById(R.id.by_train_btn).performClick();
		pick(find.findViewById(R.id.train_no_edit_txt), " - 12123"); // Deccan Queen

		StationSelection stops = Robolectric.buildActivity(StationSelection.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		ListView route = stops.findViewById(R.id.listView1); // CSMT DR TNA LNL PUNE
		// PUNE is tapped before DR, yet the fare below shows DR as source, so the route's order
		// and not the tap order sets the direction.
		tap(route, 4);
		tap(route, 1);
		stops.findViewById(R.id.continue_btn).performClick();
		TrainFare fare = Robolectric.buildActivity(TrainFare.class, shadowOf(stops).getNextStartedActivity()).setup().get();
		// TrainFare joins name and number with a bare hyphen, while the favourites list below uses
		// space-hyphen-space.
		assertEquals("Deccan Queen-12123", text(fare, R.id.train_name_no_txt));
		assertEquals("DR", text(fare, R.id.source_btn));
		assertEquals("PUNE", text(fare, R.id.dest_btn));

		find.findViewById(R.id.most_used_train_btn).performClick();
		MostUsedStations favourites = Robolectric.buildActivity(MostUsedStations.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		ListView trains = favourites.findViewById(R.id.most_used_list);
		// One entry: the only train picked in this test.
		assertEquals(1, trains.getAdapter().getCount());
		assertEquals("Deccan Queen - 12123", trains.getAdapter().getItem(0));
	}

	@Test
	public void trainWhoseNameHasAHyphenOrNoRoute() {
		// Three stops joined by #, so StationSelection must list three rows; the name's own hyphen
		// must survive the name-number join on TrainFare.
		Steps.addTrain("11007", "Mumbai-Pune Deccan Express", "CSMT:Source:06.40:1#DR:06.52:06.54:1#PUNE:09.57:Destination:1",
				"00010010");
		Steps.addTrain("11057", "Amritsar Express", "", "00100100");
		FindTrains find = Robolectric.buildActivity(FindTrains.class, new Intent(RuntimeEnvironment.getApplication(),
				FindTrains.class).putExtra("find", "bytrain")).setup().get();
		find.findViewById(R.id.by_train_btn).performClick();
		pick(find.findViewById(R.id.train_no_edit_txt), " - 11007");
		StationSelection stops = Robolectric.buildActivity(StationSelection.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		ListView route = stops.findViewById(R.id.listView1);
		assertEquals(3, route.getAdapter().getCount());
		tap(route, 2);
		tap(route, 0);
		stops.findViewById(R.id.continue_btn).performClick();
		TrainFare fare = Robolectric.buildActivity(TrainFare.class, shadowOf(stops).getNextStartedActivity()).setup().get();
		assertEquals("Mumbai-Pune Deccan Express-11007", text(fare, R.id.train_name_no_txt));

		// Same FindTrains again; each pick records a new start, which getNextStartedActivity
		// returns in turn.
		find.findViewById(R.id.by_train_btn).performClick();
		pick(find.findViewById(R.id.train_no_edit_txt), " - 11057");
		stops = Robolectric.buildActivity(StationSelection.class, shadowOf(find).getNextStartedActivity()).setup().get();
		// An empty route gives an empty stop list rather than a failure.
		assertEquals(0, ((ListView) stops.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	private static void tap(ListView route, int position) {
		// Clicks relativeLayout1 in a row the adapter builds, the view the stop tapping is wired
		// to.
		route.getAdapter().getView(position, null, route).findViewById(R.id.relativeLayout1).performClick();
	}
}
