/*
 * Checks that RailYatra, DestinationAlertScreen and CancellationScreen refuse short or missing
 * input before any SMS is sent. Each case types into a field, clicks, and relies on
 * OpeningHoursTest.assertRefused, which also checks that no next screen started.
 * CancellationScreen's checks are walked one by one, and each fix reveals the next refusal.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.OpeningHoursTest.assertRefused;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens that send a PNR to 139 want all ten digits (and, to cancel, a user ID and a passenger) before any SMS. */
@RunWith(RobolectricTestRunner.class)
public class PnrInputTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void statusAndDestinationAlertWantTenDigits() {
		RailYatra status = Robolectric.buildActivity(RailYatra.class).setup().get();
		// Nine digits is one short of the ten a PNR needs.
		type(status, R.id.pnr_no_edit_txt, "123456789"); // an empty PNR takes the same branch
		status.findViewById(R.id.history_btn).performClick(); // this id starts the lookup
		assertRefused(status, status.getString(R.string.enter_10_digit_pnr));

		DestinationAlertScreen alert = Robolectric.buildActivity(DestinationAlertScreen.class).setup().get();
		type(alert, R.id.pnr_no_edit_txt, "123456789");
		alert.findViewById(R.id.submit_btn).performClick();
		assertRefused(alert, alert.getString(R.string.enter_10_digit_pnr));
	}

	@Test
	public void cancellingWantsPnrUserIdAndAPassenger() {
		CancellationScreen cancel = Robolectric.buildActivity(CancellationScreen.class).setup().get();
		// An empty PNR gets its own message, different from the one for a nine-digit PNR that
		// follows.
		cancel.findViewById(R.id.continue_full_btn).performClick();
		assertRefused(cancel, cancel.getString(R.string.enter_pnr_str));
		type(cancel, R.id.pnr_edit, "123456789");
		cancel.findViewById(R.id.continue_full_btn).performClick();
		assertRefused(cancel, cancel.getString(R.string.enter_valid_pnr));
		type(cancel, R.id.pnr_edit, "1234567890");
		cancel.findViewById(R.id.continue_full_btn).performClick();
		// With a full ten-digit PNR, the missing IRCTC user ID is the next thing refused.
		assertRefused(cancel, cancel.getString(R.string.enter_irctc_userid));
		type(cancel, R.id.userod_edit, "ravik0503");
		((Spinner) cancel.findViewById(R.id.spinner1)).setSelection(1); // Partial Ticket
		// The partial-cancel button is clicked with no passenger chosen, so the refusal asks for
		// at least one.
		cancel.findViewById(R.id.continue_partial_btn).performClick();
		assertRefused(cancel, cancel.getString(R.string.select_atleast_1_pass));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
