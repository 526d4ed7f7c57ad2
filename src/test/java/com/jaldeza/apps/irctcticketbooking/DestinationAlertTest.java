/*
 * Books a ticket by SMS, types its PNR into a screen and checks both the request sent and the
 * alert shown. This is done for the destination alert screen and the meal booking screen. One flow
 * covers both because MealBookingScreen is used as a DestinationAlertScreen with the same field
 * and button ids.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DestinationAlertScreen sends "ALERTBA <pnr>", MealBookingScreen "MEALBA <pnr>"; each shows 139's answer. */
@RunWith(RobolectricTestRunner.class)
public class DestinationAlertTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void alertIsConfirmed() {
		confirms(DestinationAlertScreen.class, "ALERTBA");
	}

	@Test
	public void mealIsConfirmed() {
		confirms(MealBookingScreen.class, "MEALBA");
	}

	/** Sends the screen's request for a booked PNR; 139's answer is shown. */
	private static void confirms(Class<? extends DestinationAlertScreen> kind, String keyword) {
		String pnr = SmsSteps.bookTicket("ravik0503");
		DestinationAlertScreen screen = Robolectric.buildActivity(kind).setup().get();
		SmsSteps.type(screen, R.id.pnr_no_edit_txt, pnr);
		screen.findViewById(R.id.submit_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		// The request is the screen's keyword followed by the PNR, with a single space between
		// them.
		assertEquals(keyword + " " + pnr, SmsSteps.lastSent());
		assertEquals(SmsSteps.newestSms(), SmsSteps.alertText());
		// This ensures the reply shown belongs to this PNR and is not just any newest message.
		assertTrue(SmsSteps.alertText().contains(pnr));
	}
}
