/*
 * Drives the SMS booking flow under Robolectric. It starts ChoosePaymentOption with
 * SmsSteps.bookingExtras and presses each screen's button. SmsSteps.send and SmsSteps.wait let the
 * reply arrive, and then SmsSteps.next builds the screen that was started. The payment helper
 * stops just before the payment SMS, so a test can change how the network behaves before it
 * presses continue. After a payment, the booked ticket is read back from the app database that
 * setUp creates.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.sms.ShadowSmsNetwork;

/** ChoosePaymentOption (BOOKUA) → PaymentDetails → MakePayment (PAYTA) → SuccessfulBooking. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void setUp() throws Exception {
		// This runs before every test so that each screen has the app database to read stations
		// and booked tickets from.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void paidTicketKeepsItsPnr() {
		MakePayment pay = payment();
		pay.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		// The payment SMS carries the transaction id shown on MakePayment, then the bank keyword
		// and the account typed in payment(); startsWith leaves anything after the account
		// unchecked.
		assertTrue(SmsSteps.lastSent().startsWith("PAYTA " + Steps.text(pay, R.id.trans_id) + " icici 12345678"));

		SuccessfulBooking done = SmsSteps.next(pay, SuccessfulBooking.class);
		String pnr = Steps.text(done, R.id.pnr_txt);
		// A booking reply is expected to yield a ten-digit PNR, so any other text means the reply
		// was not read as a booking.
		assertTrue(pnr.matches("\\d{10}"));
		MyDatabaseManager db = new MyDatabaseManager(done);
		db.open();
		Cursor c = db.getBookedPNRNumber();
		// moveToLast picks the newest booked row, the one this payment stored; column 0 holds its
		// PNR and column 4 the passenger name.
		assertTrue(c.moveToLast());
		assertEquals(pnr, c.getString(0));
		assertEquals("Ravi", c.getString(4));
		c.close();
		db.close();
	}

	@Test
	public void paymentSmsTheNetworkWillNotSendIsReported() {
		MakePayment pay = payment();
		// This is set before the click, so the payment SMS itself fails with this result code and
		// the screen shows the generic failure string.
		ShadowSmsNetwork.report(SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED);
		pay.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		assertEquals(pay.getString(R.string.generic_faliure), SmsSteps.alertText());
	}

	@Test
	public void leavingBeforeTheAnswerStopsWaitingForIt() {
		ActivityController<ChoosePaymentOption> choose = Robolectric.buildActivity(ChoosePaymentOption.class,
				SmsSteps.bookingExtras()).setup();
		choose.get().findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		// The activity is torn down while the reply is still pending, so waiting afterwards must
		// not start PaymentDetails from a destroyed screen.
		choose.pause().stop().destroy();
		SmsSteps.wait(3);
		assertNull(shadowOf(choose.get()).getNextStartedActivity());
	}

	/** MakePayment for a ticket booked with ICICI Bank, the default, with the account filled in. */
	private static MakePayment payment() {
		ChoosePaymentOption choose = Robolectric.buildActivity(ChoosePaymentOption.class,
				SmsSteps.bookingExtras()).setup().get();
		// The BOOKUA request is sent and given three seconds for its reply before PaymentDetails
		// is expected to have been started.
		choose.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		PaymentDetails details = SmsSteps.next(choose, PaymentDetails.class);
		details.findViewById(R.id.pay_btn).performClick();
		MakePayment pay = SmsSteps.next(details, MakePayment.class);
		// These values only need to be well formed here; paidTicketKeepsItsPnr checks the account
		// number in the outgoing SMS.
		SmsSteps.type(pay, R.id.icici_acc_edit, "12345678");
		SmsSteps.type(pay, R.id.userod_edit, "ravik0503");
		SmsSteps.type(pay, R.id.mobile_edit, "9876543210");
		return pay;
	}

	@Test
	public void answerWithoutTransIdIsShownAsIs() {
		Intent extras = SmsSteps.bookingExtras();
		extras.putExtra("sms_str", extras.getStringExtra("sms_str").replace(" 3A ", " SL ")); // no Sleeper on a Rajdhani
		ChoosePaymentOption choose = Robolectric.buildActivity(ChoosePaymentOption.class, extras).setup().get();
		choose.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(3);
		// The reply has no transaction id, so the alert shows the newest SMS word for word and no
		// payment screen is started.
		assertEquals(SmsSteps.newestSms(), SmsSteps.alertText());
		assertNull(shadowOf(choose).getNextStartedActivity());
	}
}
