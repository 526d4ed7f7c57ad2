/*
 * Books a ticket through SmsSteps and asks RailYatra for its status. The SMS reply is expected to
 * open PNRDetails with the booked stations, and to fill RailYatra.status_alist with one status per
 * passenger. Starring the PNR on PNRDetails adds it to the starred numbers that MyDatabaseManager
 * returns. An unknown PNR only shows a toast and starts nothing.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RailYatra sends "PNRFA <pnr>" to 139; a known PNR's answer opens PNRDetails, where it can be starred. */
@RunWith(RobolectricTestRunner.class)
public class PnrStatusTest {

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void bookedPnrOpensDetails() {
		String pnr = SmsSteps.bookTicket("ravik0503");
		RailYatra railYatra = SmsSteps.pnrStatus(pnr);
		assertEquals("PNRFA " + pnr, SmsSteps.lastSent());
		PNRDetails details = SmsSteps.next(railYatra, PNRDetails.class);
		// status_alist is static, so the test reads it straight from the class. Two entries means
		// the booking had two passengers.
		assertEquals(Arrays.asList("Confirmed", "Confirmed"), RailYatra.status_alist);
		assertEquals("New Delhi", Steps.text(details, R.id.boarding_txt));
		assertEquals("Mumbai Central", Steps.text(details, R.id.destination_txt));

		details.findViewById(R.id.fav_btn).performClick();
		MyDatabaseManager db = new MyDatabaseManager(details);
		db.open();
		// moveToLast picks the most recently starred row, and column 0 is expected to hold the
		// PNR.
		Cursor starred = db.getStarredNo();
		assertTrue(starred.moveToLast());
		assertEquals(pnr, starred.getString(0));
		// The manager is closed once the cursor has been read.
		db.close();
	}

	@Test
	public void unknownPnrIsInvalid() {
		RailYatra railYatra = SmsSteps.pnrStatus("1234567890");
		assertEquals(railYatra.getString(R.string.invalid_pnr_str), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(railYatra).getNextStartedActivity());
	}
}
