package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BankInfo, opened from MakePayment's OTP help, tells how to get an OTP from the bank picked. */
@RunWith(RobolectricTestRunner.class)
public class BankInfoTest {

	@Test
	public void pickedBankShowsItsOwnOtpHelp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankInfo.class).putExtra("content", "OTP");
		BankInfo info = Robolectric.buildActivity(BankInfo.class, intent).setup().get();
		assertEquals("How to get OTP", Steps.text(info, R.id.heading_txt));
		Spinner banks = info.findViewById(R.id.spinner1);
		assertEquals("ICICI Bank", banks.getItemAtPosition(2));
		banks.setSelection(2);
		Steps.idle();
		assertTrue(Steps.text(info, R.id.bank_details).contains("ICICI Bank mobile banking app"));
	}
}
