package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DestinationAlertScreen sends "ALERTBA <pnr>" and shows 139's answer. */
@RunWith(RobolectricTestRunner.class)
public class DestinationAlertTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void alertIsConfirmed() {
		String pnr = SmsSteps.bookTicket("ravik0503");
		DestinationAlertScreen screen = Robolectric.buildActivity(DestinationAlertScreen.class).setup().get();
		SmsSteps.type(screen, R.id.pnr_no_edit_txt, pnr);
		screen.findViewById(R.id.submit_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		assertEquals("ALERTBA " + pnr, SmsSteps.lastSent());
		assertEquals(SmsSteps.newestSms(), SmsSteps.alertText());
		assertTrue(SmsSteps.alertText().contains(pnr));
	}
}
