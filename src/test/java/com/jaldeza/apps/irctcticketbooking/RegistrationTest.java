/*
 * Checks NewUserReg's two-step registration by SMS. The name and date of birth go out as REGBA,
 * and the Username in the reply is stored under "IRCTCUSERID" and shown in an alert. The alert's
 * neutral button then sends REGCODEBA, whose TPIN must match the one in the newest incoming SMS. A
 * second test destroys the screen before the replies arrive and checks that no Username is stored.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** NewUserReg sends REGBA, stores the Username from 139, then sends the IRCTC TPIN back (REGCODEBA). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Test
	public void usernameIsKeptAndTpinSent() {
		NewUserReg screen = Robolectric.buildActivity(NewUserReg.class).setup().get();
		SmsSteps.type(screen, R.id.first_name_edit, "Ravi");
		SmsSteps.type(screen, R.id.last_name_edit, "Kumar");
		((Button) screen.findViewById(R.id.dob_btn)).setText("05-03-1990"); // as its date picker writes it
		screen.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		SmsSteps.wait(6); // the Username, then the TPIN SMS
		// The dashes are removed from the date of birth, so "05-03-1990" becomes "05031990" after
		// the first and last names.
		assertEquals("REGBA Ravi Kumar 05031990", SmsSteps.sent().get(0));
		String userId = PreferenceManager.getDefaultSharedPreferences(screen).getString("IRCTCUSERID", "");
		// The alert must name the same Username that was stored in the preferences.
		assertTrue(SmsSteps.alertText().contains("Your Username is " + userId + "."));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		SmsSteps.send();
		// Everything after "REGCODEBA " in the last sent SMS is the TPIN. The newest incoming SMS
		// must end with that same value.
		String tpin = SmsSteps.lastSent().substring("REGCODEBA ".length());
		assertTrue(SmsSteps.newestSms().endsWith("TPIN is " + tpin + "."));
		assertEquals(screen.getString(R.string.tpin_send), SmsSteps.alertText());
	}

	@Test
	public void leavingBeforeTheAnswerStopsWaitingForIt() {
		ActivityController<NewUserReg> controller = Robolectric.buildActivity(NewUserReg.class).setup();
		NewUserReg screen = controller.get();
		SmsSteps.type(screen, R.id.first_name_edit, "Ravi");
		SmsSteps.type(screen, R.id.last_name_edit, "Kumar");
		((Button) screen.findViewById(R.id.dob_btn)).setText("05-03-1990");
		screen.findViewById(R.id.continue_btn).performClick();
		SmsSteps.send();
		// The screen goes through pause, stop and destroy before any reply is delivered.
		controller.pause().stop().destroy();
		SmsSteps.wait(6);
		// The null default separates "never stored" from a stored empty string.
		assertNull(PreferenceManager.getDefaultSharedPreferences(screen).getString("IRCTCUSERID", null));
	}
}
