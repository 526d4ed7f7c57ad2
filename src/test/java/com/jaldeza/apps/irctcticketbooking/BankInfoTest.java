/*
 * Runs BankInfo under Robolectric with the "content" extra set to OTP and checks the heading and
 * the help shown for a chosen bank, then feeds a small XML document straight to ParseClass.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** BankInfo, opened from MakePayment's OTP help, tells how to get an OTP from the bank picked. */
@RunWith(RobolectricTestRunner.class)
public class BankInfoTest {

	@Test
	public void pickedBankShowsItsOwnOtpHelp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankInfo.class).putExtra("content", "OTP");
		BankInfo info = Robolectric.buildActivity(BankInfo.class, intent).setup().get();
		assertEquals("How to get OTP", Steps.text(info, R.id.heading_txt));
		Spinner banks = info.findViewById(R.id.spinner1);
		// The third spinner entry is the bank whose help text is checked below.
		assertEquals("ICICI Bank", banks.getItemAtPosition(2));
		banks.setSelection(2);
		// The spinner reports a selection through a posted callback, so the looper must run before
		// the text changes.
		Steps.idle();
		assertTrue(Steps.text(info, R.id.bank_details).contains("ICICI Bank mobile banking app"));
	}

	@Test
	public void bankNameWithAnEntityStaysOneName() throws Exception {
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		ParseClass banks = new ParseClass();
		reader.setContentHandler(banks);
		// SAX may split text at &amp; into several characters calls; the bank name must still come
		// out whole.
		reader.parse(new InputSource(new StringReader("<banks><bank><bank_name>Jammu &amp; Kashmir Bank</bank_name>"
				+ "<otp>Ask the bank.</otp><mmid>In the app.</mmid></bank></banks>")));
		assertEquals(Arrays.asList("Jammu & Kashmir Bank"), banks.getBankList());
	}
}
