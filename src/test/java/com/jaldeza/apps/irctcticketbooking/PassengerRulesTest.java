/*
 * Tests the passenger checks of PassengersDetails and AddPassenger: name length, age range and the
 * senior tick by gender and age. It also tests Tatkal's four-passenger limit in PassengersDetails
 * and PassengerHistory. Each screen is built with the extras its caller puts, fields are filled
 * through type and Steps.choose, and refusals go through OpeningHoursTest.assertRefused.
 * Passengers saved by AddPassenger are read back through PassengerHistory, whose edit button
 * starts AddPassenger with a "sen_cit" extra.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.OpeningHoursTest.assertRefused;
import static com.jaldeza.apps.irctcticketbooking.Steps.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Passenger names, ages and the senior citizen tick (PassengersDetails, AddPassenger), and Tatkal's four passengers. */
@RunWith(RobolectricTestRunner.class)
public class PassengerRulesTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void nameNeedsThreeLettersAndAgeFiveTo125() {
		// Pressing Continue on an empty form comes first, so the general "enter details" alert is
		// checked before any field rule.
		PassengersDetails form = passengers("General Quota");
		form.findViewById(R.id.continue_btn).performClick();
		assertRefused(form, form.getString(R.string.please_enter_pass_details_str));
		// Everything is valid except the two-letter name, so only the name rule can refuse.
		type(form, R.id.name_edit_1, "Al");
		type(form, R.id.age_edit_1, "30");
		choose(form, R.id.gender_btn_1, "Male");
		choose(form, R.id.berth_btn_1, "Lower");
		choose(form, R.id.food_pref_btn_1, "Veg");
		form.findViewById(R.id.continue_btn).performClick();
		assertRefused(form, form.getString(R.string.pass_name_less_str));
		// With a valid three-letter name, only the age of 4, one below the lowest allowed, can
		// cause the refusal.
		type(form, R.id.name_edit_1, "Ali");
		type(form, R.id.age_edit_1, "4");
		form.findViewById(R.id.continue_btn).performClick();
		assertRefused(form, form.getString(R.string.pass_age_check_str));

		// AddPassenger repeats both checks, this time with 126, one above the top of the range.
		AddPassenger add = addPassenger("Al", "30", "Male");
		add.findViewById(R.id.add_button1).performClick();
		assertRefused(add, add.getString(R.string.pass_name_less_str));
		type(add, R.id.name_edit_1, "Ali");
		type(add, R.id.age_edit_1, "126");
		add.findViewById(R.id.add_button1).performClick();
		assertRefused(add, add.getString(R.string.pass_age_check_str));
		// Still not finishing means the refused passenger was neither saved nor closed.
		assertFalse(add.isFinishing());
	}

	@Test
	public void seniorTickNeedsMenOf60AndWomenOf58() {
		PassengersDetails form = passengers("General Quota");
		// Choosing 2 brings the second passenger's fields into use, so a man and a woman can be
		// checked on one form.
		choose(form, R.id.no_of_pass_btn, "2");
		type(form, R.id.name_edit_1, "Ravi");
		type(form, R.id.age_edit_1, "59");
		choose(form, R.id.gender_btn_1, "Male");
		choose(form, R.id.berth_btn_1, "Lower");
		choose(form, R.id.food_pref_btn_1, "Veg");
		// A 59-year-old man is refused the tick and the box stays clear. At 60 the same click is
		// accepted.
		tickRefused(form, R.id.senior_check_1, R.string.senior_citizen_male);
		type(form, R.id.age_edit_1, "60");
		form.findViewById(R.id.senior_check_1).performClick();
		type(form, R.id.name_edit_2, "Sita");
		type(form, R.id.age_edit_2, "57");
		choose(form, R.id.gender_btn_2, "Female");
		choose(form, R.id.berth_btn_2, "Upper");
		choose(form, R.id.food_pref_btn_2, "Veg");
		// A 57-year-old woman is refused with the female message. At 58 the tick is accepted.
		tickRefused(form, R.id.senior_check_2, R.string.senior_citizen_female);
		type(form, R.id.age_edit_2, "58");
		form.findViewById(R.id.senior_check_2).performClick();
		form.findViewById(R.id.continue_btn).performClick();
		// The SMS tail lists both passengers with name, age and gender code. The ticked man's
		// entry ends in M and the ticked woman's in F.
		assertTrue(shadowOf(form).getNextStartedActivity().getStringExtra("sms_str")
				.endsWith(" Ravi 60 M L V na na M Sita 58 W U V F"));

		// AddPassenger keeps the same rule for the passenger it stores.
		AddPassenger add = addPassenger("Sita", "59", "Male");
		// The passenger starts as Male at 59, so the male message appears. Switching to Female at
		// 57 then brings the female message, and 58 is accepted.
		tickRefused(add, R.id.senior_check_1, R.string.senior_citizen_male);
		choose(add, R.id.gender_btn_1, "Female");
		type(add, R.id.age_edit_1, "57");
		tickRefused(add, R.id.senior_check_1, R.string.senior_citizen_female);
		type(add, R.id.age_edit_1, "58");
		add.findViewById(R.id.senior_check_1).performClick();
		add.findViewById(R.id.add_button1).performClick();
		// Finishing after Add is taken as the passenger being saved, which the history check then
		// relies on.
		assertTrue(add.isFinishing());
		PassengerHistory history = history("General Quota");
		ListView list = history.findViewById(R.id.listView1);
		// A row view is built straight from the adapter. Its edit button starts AddPassenger for a
		// result, and the "sen_cit" extra carries W for the saved senior woman.
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_btn).performClick();
		assertEquals("W", shadowOf(history).getNextStartedActivityForResult().intent.getStringExtra("sen_cit"));
	}

	@Test
	public void genderChangeAfterSeniorTickSendsTheNewGendersCode() {
		// Two forms reach the same final state by different paths. picked ticks as Male, while
		// changed ticks as Female and then switches to Male. Equal SMS texts show that the tick's
		// code follows the gender chosen last.
		PassengersDetails picked = passengers("General Quota");
		fill(picked, "Male");
		PassengersDetails changed = passengers("General Quota");
		fill(changed, "Female");
		choose(changed, R.id.gender_btn_1, "Male");
		picked.findViewById(R.id.continue_btn).performClick();
		changed.findViewById(R.id.continue_btn).performClick();
		String sms = shadowOf(picked).getNextStartedActivity().getStringExtra("sms_str");
		assertTrue(sms.contains(" Asha 62 M L V ")); // a senior man
		assertEquals(sms, shadowOf(changed).getNextStartedActivity().getStringExtra("sms_str"));

		// AddPassenger gets the same check: ticked as Female, switched to Male, and stored with
		// "sen_cit" M.
		AddPassenger add = addPassenger("Asha", "62", "Female");
		add.findViewById(R.id.senior_check_1).performClick();
		choose(add, R.id.gender_btn_1, "Male");
		add.findViewById(R.id.add_button1).performClick();
		PassengerHistory history = history("General Quota");
		ListView list = history.findViewById(R.id.listView1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_btn).performClick();
		assertEquals("M", shadowOf(history).getNextStartedActivityForResult().intent.getStringExtra("sen_cit"));
	}

	/** One passenger of 62 with the senior tick. */
	private static void fill(PassengersDetails form, String gender) {
		// The senior tick is clicked last, after the gender, so the tick is checked against the
		// gender and age already set.
		type(form, R.id.name_edit_1, "Asha");
		type(form, R.id.age_edit_1, "62");
		choose(form, R.id.gender_btn_1, gender);
		choose(form, R.id.berth_btn_1, "Lower");
		choose(form, R.id.food_pref_btn_1, "Veg");
		form.findViewById(R.id.senior_check_1).performClick();
	}

	@Test
	public void tatkalTakesAtMostFourPassengersAndNoSeniors() {
		// A Tatkal form offers only four passenger counts in the count dialog and hides the first
		// senior tick.
		PassengersDetails form = passengers("Tatkal Quota");
		form.findViewById(R.id.no_of_pass_btn).performClick();
		ListView counts = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		assertEquals(4, counts.getCount());
		assertEquals(View.GONE, form.findViewById(R.id.senior_check_1).getVisibility());

		// Five passengers are saved so that the history has a fifth row to refuse.
		for (String name : new String[] { "Anil", "Bina", "Chetan", "Deepa", "Esha" }) {
			addPassenger(name, "30", "Male").findViewById(R.id.add_button1).performClick();
		}
		PassengerHistory history = history("Tatkal Quota");
		ListView list = history.findViewById(R.id.listView1);
		// Clicking pass_lay on the first four rows selects them, which reaches the Tatkal limit.
		for (int i = 0; i < 4; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.pass_lay).performClick();
		}
		View fifth = list.getAdapter().getView(4, null, list);
		fifth.findViewById(R.id.pass_lay).performClick();
		assertRefused(history, history.getString(R.string.max_pass_str));
		// The refused fifth row must stay unticked, so at most four are ever selected.
		assertFalse(((CheckBox) fifth.findViewById(R.id.checkBox1)).isChecked());
	}

	private static void tickRefused(Activity form, int box, int message) {
		// Clicks the box, expects the alert with the given message, and then checks that the box
		// did not stay ticked.
		form.findViewById(box).performClick();
		assertRefused(form, form.getString(message));
		assertFalse(((CheckBox) form.findViewById(box)).isChecked());
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** PassengersDetails as BookingDetails starts it. */
	private static PassengersDetails passengers(String quota) {
		// The date is passed both as "0101" and as a formatted date, and the boarding station is
		// the same as the source.
		return Robolectric.buildActivity(PassengersDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				PassengersDetails.class).putExtra("source", "BCT").putExtra("destination", "NDLS")
				.putExtra("number", "12951").putExtra("date", "0101").putExtra("date_str_formated", "01-01-2030")
				.putExtra("class", "3A").putExtra("quota", quota).putExtra("boarding", "BCT")).setup().get();
	}

	/** AddPassenger as PassengerHistory's add button starts it, filled in (Veg). */
	private static AddPassenger addPassenger(String name, String age, String gender) {
		// The "Opt" value "add" opens the screen for a new passenger rather than for editing one.
		// The food choice is always Veg.
		AddPassenger add = Robolectric.buildActivity(AddPassenger.class, new Intent(RuntimeEnvironment.getApplication(),
				AddPassenger.class).putExtra("Opt", "add")).setup().get();
		type(add, R.id.name_edit_1, name);
		type(add, R.id.age_edit_1, age);
		choose(add, R.id.gender_btn_1, gender);
		choose(add, R.id.food_pref_btn_1, "Veg");
		return add;
	}

	/** PassengerHistory as PassengersDetails starts it. */
	private static PassengerHistory history(String quota) {
		return Robolectric.buildActivity(PassengerHistory.class, new Intent(RuntimeEnvironment.getApplication(),
				PassengerHistory.class).putExtra("quota", quota)).setup().get();
	}
}
