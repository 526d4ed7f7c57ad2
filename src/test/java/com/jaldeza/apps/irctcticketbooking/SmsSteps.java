/*
 * Helpers for tests whose screens talk to 139 by SMS. Every message sent lands in one list from
 * ShadowSmsNetwork, and its size is the counter send() and waitForSend() wait on; wait() moves the
 * main-looper clock so replies in the inbox get picked up. bookTicket() skips the screens, sending
 * the booking and payment texts itself and cutting the transaction id and PNR out of the replies;
 * pnrStatus() then looks that PNR up through RailYatra.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.sms.ShadowSmsNetwork;

/** Sending a screen's SMS to 139 and letting its answer arrive (the stand-ins are in stubs.sms). */
final class SmsSteps {

	/** Presses Send in the SMS dialog the screen shows and waits until the SMS has gone out. */
	static void send() {
		// Idling first shows the dialog the screen posted; the target count is taken before the
		// press, so with two SMS already sent it waits for the third.
		Steps.idle();
		int count = sent().size() + 1;
		ShadowDialog.getLatestDialog().findViewById(R.id.send_btn_custom).performClick();
		waitForSend(count);
	}

	/** Waits for the count-th SMS (screens send from the main looper or a worker thread). */
	static void waitForSend(int count) {
		// At most 500 rounds of 10 ms, about five seconds of real time; each round also idles the
		// main looper, so sends from either thread are seen.
		for (int i = 0; i < 500 && sent().size() < count; i++) {
			Steps.idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails the test if the SMS never went out, and also if more than one did.
		assertEquals(count, sent().size());
		Steps.idle(); // the "SMS_SENT" report
	}

	/** Lets time pass on the main looper, where the screens poll the inbox once a second. */
	static void wait(int seconds) {
		// idleFor advances Robolectric's clock without real waiting and runs every task due in
		// that span, so wait(3) covers three polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static List<String> sent() {
		return ShadowSmsNetwork.sent();
	}

	static String lastSent() {
		List<String> all = sent();
		// With nothing sent yet this asks for index -1 and throws.
		return all.get(all.size() - 1);
	}

	/** The body of the newest inbox message, as the screens read it. */
	static String newestSms() {
		return MyUtils.getSmsDetails(RuntimeEnvironment.getApplication()).get(1);
	}

	static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the screen the given one started last, checking that it is a T. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Checking the class name first turns a wrong screen into a clear assertion failure
		// instead of a later crash.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The day 40 days ahead (seats are free that far out) as pattern. */
	static String journeyDate(String pattern) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 40);
		// Locale.US keeps the digits ASCII whatever the default locale is.
		return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
	}

	/** What PassengersDetails passes to ChoosePaymentOption for two adults, New Delhi to Mumbai. */
	static Intent bookingExtras() {
		String date = journeyDate("ddMM");
		return new Intent(RuntimeEnvironment.getApplication(), ChoosePaymentOption.class)
				.putExtra("source", "NDLS").putExtra("destination", "BCT").putExtra("number", "12952")
				.putExtra("date", date).putExtra("date_str_formated", journeyDate("dd-MM-yyyy"))
				.putExtra("class", "3A")
				.putStringArrayListExtra("pass_name_alist", new ArrayList<String>(Arrays.asList("Ravi", "Sita")))
				.putExtra("sms_str", "BOOK 12952 NDLS BCT NDLS " + date + " 3A G Ravi 45 N L V na na M Sita 40 N U V F");
	}

	/** Books and pays a ticket by SMS as ChoosePaymentOption and MakePayment do; returns the PNR. */
	static String bookTicket(String userId) {
		SmsManager sms = SmsManager.getDefault();
		// The booking text with BOOK turned into BOOKUA and icici appended, sent straight to 139
		// without any screen.
		sms.sendTextMessage("139", null, bookingExtras().getStringExtra("sms_str").replace("BOOK", "BOOKUA") + " icici",
				null, null);
		wait(2);
		// Splitting on spaces gives Trans, Id: and then the id at index 2.
		String transId = newestSms().split(" ")[2]; // "Trans Id: <id> Ticket Amount: ..."
		sms.sendTextMessage("139", null, "PAYTA " + transId + " icici 12345678 919876543210 " + userId, null, null);
		wait(2);
		// Here index 1 is the word right after PNR:.
		return newestSms().split(" ")[1]; // "PNR: <pnr> Ticket No: ..."
	}

	/** Asks RailYatra for the status of a PNR and lets the answer arrive. */
	static RailYatra pnrStatus(String pnr) {
		RailYatra screen = Robolectric.buildActivity(RailYatra.class).setup().get();
		type(screen, R.id.pnr_no_edit_txt, pnr);
		screen.findViewById(R.id.history_btn).performClick(); // this id starts the lookup
		send();
		wait(3);
		return screen;
	}
}
