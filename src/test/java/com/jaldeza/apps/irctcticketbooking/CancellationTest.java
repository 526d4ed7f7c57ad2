/*
 * Cancels a whole booked ticket through the screens. A ticket is first booked by SMS, its PNR is
 * stored in the booked table, and then it is chosen from BookedPNRHistory to fill
 * CancellationScreen. The request and its confirmation are two SMS round trips. A final PNR status
 * check reads RailYatra.status_alist, a static list, to see that both passengers are cancelled.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A PNR picked from the booked ones, CancellationScreen sends CANFA, confirms with YESFA; RailYatra then shows the PNR cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CancellationTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void fullTicketIsCancelled() {
		String pnr = SmsSteps.bookTicket("ravik0503");
		MyDatabaseManager db = new MyDatabaseManager(RuntimeEnvironment.getApplication());
		db.open();
		// Two passengers are stored and the other four slots are left empty, which is why two
		// CANCELLED entries are expected at the end.
		db.insertBookedPNR(pnr, "NDLS", "BCT", SmsSteps.journeyDate("dd-MM-yyyy"), "Ravi", "Sita", "", "", "", "");
		db.close();
		CancellationScreen screen = Robolectric.buildActivity(CancellationScreen.class).setup().get();
		screen.findViewById(R.id.pnr_history_btn).performClick();
		BookedPNRHistory history = SmsSteps.next(screen, BookedPNRHistory.class);
		ListView booked = (ListView) history.findViewById(R.id.listView1);
		// Tapping the first row hands the PNR back to CancellationScreen; idle lets that result
		// arrive before the field is read.
		booked.performItemClick(null, 0, 0);
		Steps.idle();
		assertEquals(pnr, Steps.text(screen, R.id.pnr_edit));
		SmsSteps.type(screen, R.id.userod_edit, "ravik0503");
		screen.findViewById(R.id.continue_full_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		assertEquals("CANFA " + pnr + " ravik0503", SmsSteps.lastSent());
		assertTrue(SmsSteps.alertText().contains("received your request to cancel"));

		// The positive button of the cancel-request alert is what sends the confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This expects exactly one more message than has already been sent: the YESFA that the
		// dialog button triggered.
		SmsSteps.waitForSend(SmsSteps.sent().size() + 1);
		SmsSteps.wait(3);
		assertEquals("YESFA", SmsSteps.lastSent());
		assertEquals(SmsSteps.newestSms(), SmsSteps.alertText());

		// The status lookup fills RailYatra.status_alist with one entry per passenger.
		SmsSteps.pnrStatus(pnr);
		assertEquals(Arrays.asList("CANCELLED", "CANCELLED"), RailYatra.status_alist);
	}
}
