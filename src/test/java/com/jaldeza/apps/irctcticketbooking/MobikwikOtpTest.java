/*
 * Drives a Mobikwik booking from ChoosePaymentOption through PaymentDetails to MakePayment, and
 * checks that the six-digit OTP from an incoming SMS ends up in MakePayment's OTP field. The
 * payment option is written to the default shared preferences before the first screen is built.
 * SmsSteps then delivers the outgoing SMS and the replies, moving from screen to screen.
 * SMSMobikwikService is run by hand in between, because Robolectric only records that it was
 * started.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking with Mobikwik: SMSMobikwikService reads the OTP SMS and puts it into MakePayment. */
@RunWith(RobolectricTestRunner.class)
public class MobikwikOtpTest {

	@Before
	public void setUp() throws Exception {
		// createDataBase runs before every test, so any screen that opens the database finds it in
		// place.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	@Test
	public void otpIsFilledIn() {
		// commit writes synchronously, so the Mobikwik choice is stored before ChoosePaymentOption
		// is built and reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("paymentoption", "Mobikwik").commit();
		ChoosePaymentOption choose = Robolectric.buildActivity(ChoosePaymentOption.class,
				SmsSteps.bookingExtras()).setup().get();
		choose.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		// The " mobi" ending of the outgoing SMS shows that the stored payment option was used to
		// build the message.
		assertTrue(SmsSteps.lastSent().endsWith(" mobi"));
		// Robolectric records started services without running them: run it as Android would,
		// started twice, as a second Continue does.
		Robolectric.buildService(SMSMobikwikService.class, shadowOf(choose).getNextStartedService())
				.create().startCommand(0, 1).startCommand(0, 2);
		SmsSteps.wait(3);
		PaymentDetails details = SmsSteps.next(choose, PaymentDetails.class);
		details.findViewById(R.id.pay_btn).performClick();
		MakePayment pay = SmsSteps.next(details, MakePayment.class);
		SmsSteps.wait(3);

		String otp = Steps.text(pay, R.id.mobikwik_otp_edit);
		assertTrue(otp.matches("\\d{6}"));
		// Equality with the stored MyUtils.MOBIKWIK_OTP shows that the field holds the OTP the
		// service recorded, even though the service got two start commands.
		assertEquals(otp, MyUtils.MOBIKWIK_OTP); // taken once
		// The OTP must also lead the newest SMS in the inbox, so the digits came from that message
		// and not from elsewhere.
		assertTrue(SmsSteps.newestSms().startsWith(otp + " is your MobiKwik OTP"));
	}
}
