/*
 * Checks that PNRs looked up in RailYatra are listed by PNRNumberHistory, that picking one writes
 * it back into RailYatra's PNR field, and that a starred number can be removed from the starred
 * list by long press. lookUp records a number without sending an SMS. openHistory follows the
 * intent RailYatra actually starts, and row reads a list row's text by building the row view from
 * the adapter.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** PNR numbers looked up in RailYatra are kept in PNRNumberHistory; starred ones in its second list. */
@RunWith(RobolectricTestRunner.class)
public class PnrHistoryTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void numberPickedFromHistoryComesBackToRailYatra() {
		// The controller is kept so that RailYatra can be paused and resumed as if the user
		// returned from the history screen.
		ActivityController<RailYatra> controller = Robolectric.buildActivity(RailYatra.class).setup();
		RailYatra railYatra = controller.get();
		lookUp(railYatra, "1234567890");
		lookUp(railYatra, "2345678901");

		ListView list = openHistory(railYatra).findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Index 1 holds the first lookup, which shows that rows run newest first.
		row(list, 1).performClick(); // the older number
		controller.pause().resume(); // back on RailYatra

		// After the resume, the picked number must be in RailYatra's PNR field.
		assertEquals("1234567890", ((EditText) railYatra.findViewById(R.id.pnr_no_edit_txt)).getText().toString());
	}

	@Test
	public void starredNumberIsDeletedByLongPress() {
		RailYatra railYatra = Robolectric.buildActivity(RailYatra.class).setup().get();
		lookUp(railYatra, "1234567890");
		// PNRDetails is built without extras. The star is expected to apply to the number just
		// looked up, as the first row of the starred list checks.
		PNRDetails details = Robolectric.buildActivity(PNRDetails.class,
				new Intent(railYatra, PNRDetails.class)).setup().get();
		details.findViewById(R.id.fav_btn).performClick(); // star it

		PNRNumberHistory history = openHistory(railYatra);
		history.findViewById(R.id.toggle_btn).performClick(); // starred list
		ListView list = history.findViewById(R.id.listView1);
		assertEquals("1234567890", row(list, 0).getText().toString());
		row(list, 0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending tasks lets the confirmed deletion finish before the
		// list is reopened.
		shadowOf(Looper.getMainLooper()).idle();

		// A fresh PNRNumberHistory reads the lists anew. With the only starred number gone, it
		// shows a single placeholder row with the no_pnr_available text.
		PNRNumberHistory reopened = openHistory(railYatra);
		reopened.findViewById(R.id.toggle_btn).performClick();
		list = reopened.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(reopened.getString(R.string.no_pnr_available), row(list, 0).getText().toString());
	}

	/** Types a PNR, asks for its status and cancels the SMS dialog (nothing is sent). */
	private static void lookUp(RailYatra railYatra, String pnr) {
		((EditText) railYatra.findViewById(R.id.pnr_no_edit_txt)).setText(pnr);
		railYatra.findViewById(R.id.history_btn).performClick(); // this id starts the lookup
		// The lookup opens a dialog, and this button closes it without sending, so the number is
		// recorded but no SMS goes out.
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_btn_custom).performClick();
	}

	private static PNRNumberHistory openHistory(RailYatra railYatra) {
		railYatra.findViewById(R.id.get_pnr_btn).performClick();
		Intent started = shadowOf(railYatra).getNextStartedActivity();
		assertEquals(PNRNumberHistory.class.getName(), started.getComponent().getClassName());
		// Building from the started intent gives the screen exactly the extras RailYatra put.
		return Robolectric.buildActivity(PNRNumberHistory.class, started).setup().get();
	}

	private static TextView row(ListView list, int position) {
		// getView gets a null convertView, so a fresh row is inflated on every call.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.textView1);
	}
}
