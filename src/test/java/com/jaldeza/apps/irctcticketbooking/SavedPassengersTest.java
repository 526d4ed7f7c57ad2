/*
 * Robolectric tests that walk the saved-passenger screens one activity at a time. A click that
 * starts another screen only records the intent on the shadow, so the test builds that screen from
 * the recorded intent, fills and submits it, and handBack feeds its result back to the screen that
 * asked. List rows are reached through row(), which asks the adapter for a view instead of using
 * laid-out children. Screens are reopened to check what was stored.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.choose;
import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Saved passengers are kept in PassengerHistory (added and edited in AddPassenger) and fill PassengersDetails. */
@RunWith(RobolectricTestRunner.class)
public class SavedPassengersTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void passengerIsAddedEditedAndDeleted() {
		PassengerHistory history = openHistory();
		history.findViewById(R.id.add_lay).performClick();
		// performClick starts nothing under Robolectric; the shadow keeps the for-result request,
		// and this pops it so AddPassenger can be built from its intent.
		IntentForResult add = shadowOf(history).getNextStartedActivityForResult();
		AddPassenger form = Robolectric.buildActivity(AddPassenger.class, add.intent).setup().get();
		((EditText) form.findViewById(R.id.name_edit_1)).setText("Ravi");
		((EditText) form.findViewById(R.id.age_edit_1)).setText("65");
		choose(form, R.id.gender_btn_1, "Male");
		choose(form, R.id.food_pref_btn_1, "Veg");
		((CheckBox) form.findViewById(R.id.senior_check_1)).setChecked(true);
		// Pressing add sets the form's result, which handBack then reads; calling handBack before
		// this would pass on a result the form never set.
		form.findViewById(R.id.add_button1).performClick();
		handBack(history, add, form);
		ListView list = history.findViewById(R.id.listView1);
		// A row joins name, age and gender with slashes, so the form above gives Ravi/65/Male.
		assertEquals("Ravi/65/Male", rowText(list, 0));

		row(list, 0).findViewById(R.id.edit_btn).performClick();
		IntentForResult edit = shadowOf(history).getNextStartedActivityForResult();
		form = Robolectric.buildActivity(AddPassenger.class, edit.intent).setup().get();
		((EditText) form.findViewById(R.id.age_edit_1)).setText("66");
		form.findViewById(R.id.add_button1).performClick();
		handBack(history, edit, form);
		// Still one row after the edit: saving from an edit request replaces the entry instead of
		// adding a second one.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ravi/66/Male", rowText(list, 0));
		row(list, 0).findViewById(R.id.edit_btn).performClick();
		// This third edit request is only inspected, never opened; its sen_cit extra must still be
		// M after the age change.
		assertEquals("M", shadowOf(history).getNextStartedActivityForResult().intent.getStringExtra("sen_cit"));

		// A long press asks for confirmation in an AlertDialog, whose positive button confirms the
		// delete.
		row(list, 0).findViewById(R.id.pass_lay).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work the confirmation posted to the main looper run before the adapter is
		// counted.
		idle();
		assertEquals(0, list.getAdapter().getCount());
		// A new PassengerHistory reads the stored list again, so this shows the delete reached
		// storage and not only this adapter.
		assertEquals(View.VISIBLE, openHistory().findViewById(R.id.message_txt).getVisibility()); // gone for good
	}

	@Test
	public void savedPassengerFillsPassengersDetails() {
		// Continue on PassengersDetails saves the passenger.
		PassengersDetails first = Robolectric.buildActivity(PassengersDetails.class, booking()).setup().get();
		((EditText) first.findViewById(R.id.name_edit_1)).setText("Sita");
		((EditText) first.findViewById(R.id.age_edit_1)).setText("30");
		choose(first, R.id.gender_btn_1, "Female");
		choose(first, R.id.berth_btn_1, "Lower");
		choose(first, R.id.food_pref_btn_1, "Veg");
		first.findViewById(R.id.continue_btn).performClick();

		// A second screen with the same booking extras, as for the next booking; it can only get
		// Sita from the saved list.
		PassengersDetails next = Robolectric.buildActivity(PassengersDetails.class, booking()).setup().get();
		next.findViewById(R.id.passngr_from_list).performClick();
		IntentForResult pick = shadowOf(next).getNextStartedActivityForResult();
		PassengerHistory history = Robolectric.buildActivity(PassengerHistory.class, pick.intent).setup().get();
		ListView list = history.findViewById(R.id.listView1);
		assertEquals("Sita/30/Female", rowText(list, 0));
		row(list, 0).findViewById(R.id.pass_lay).performClick();
		history.findViewById(R.id.done_btn).performClick();
		handBack(next, pick, history);

		assertEquals("Sita", text(next, R.id.name_edit_1));
		assertEquals("30", text(next, R.id.age_edit_1));
		assertEquals("Female", text(next, R.id.gender_btn_1));
		assertEquals("Veg", text(next, R.id.food_pref_btn_1));
	}

	/** PassengersDetails as BookingDetails starts it. */
	private static Intent booking() {
		// The date travels twice, as ddMM under date and as dd-MM-yyyy under date_str_formated,
		// the same pair SmsSteps.bookingExtras builds.
		return new Intent(RuntimeEnvironment.getApplication(), PassengersDetails.class).putExtra("source", "BCT")
				.putExtra("destination", "NDLS").putExtra("number", "12951").putExtra("date", "0101")
				.putExtra("date_str_formated", "01-01-2030").putExtra("class", "3A")
				.putExtra("quota", "General Quota").putExtra("boarding", "BCT");
	}

	/** PassengerHistory as PassengersDetails starts it. */
	private static PassengerHistory openHistory() {
		return Robolectric.buildActivity(PassengerHistory.class, new Intent(RuntimeEnvironment.getApplication(),
				PassengerHistory.class).putExtra("quota", "General Quota")).setup().get();
	}

	/**
	 * from must already have set its result, since Robolectric otherwise reports code 0 and a null
	 * intent to to.
	 */
	private static void handBack(Activity to, IntentForResult request, Activity from) {
		shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on each call, so a view returned
		// earlier is never updated.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.name_txt)).getText().toString();
	}
}
