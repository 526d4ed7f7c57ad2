/*
 * Checks that a reminder set on AlarmScreen is scheduled with AlarmManager as an RTC_WAKEUP alarm
 * at the picked day and time. Firing its pending intent must post one notification whose title is
 * the "alarm_txt" extra. A second test checks that the date picker survives the activity being
 * recreated and still writes the chosen date into the date field.
 */
package com.jaldeza.apps.irctcticketbooking;

import static com.jaldeza.apps.irctcticketbooking.Steps.idle;
import static com.jaldeza.apps.irctcticketbooking.Steps.pickDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** A reminder set on AlarmScreen is scheduled with AlarmManager and, when it fires, AlarmReceiver posts it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void alarmSetOnAlarmScreenFiresAsNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the extras RailYatra's alarm button puts
		Intent start = new Intent(app, AlarmScreen.class).putExtra("pnr_txt", "PNR : 1234567890")
				.putExtra("status_txt", "Check the status of PNR: 1234567890").putExtra("alarm_txt", "Check PNR status");
		AlarmScreen screen = Robolectric.buildActivity(AlarmScreen.class, start).setup().get();
		Calendar when = Calendar.getInstance();
		// Tomorrow's date keeps the alarm in the future whatever time the test runs.
		when.add(Calendar.DAY_OF_MONTH, 1);

		screen.findViewById(R.id.date_edit).performClick();
		pickDate(screen, when);
		screen.findViewById(R.id.time_edit).performClick();
		// Idling first lets the time picker fragment be added, so it can be found by its tag.
		idle();
		TimePickerDialog time = (TimePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("timePicker")).getDialog();
		// The time is set on the dialog before confirming it, as if the user had picked 7:30.
		time.updateTime(7, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		screen.findViewById(R.id.add_btn).performClick();

		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Only the day of the year, the hour and the minute are compared, so seconds and
		// milliseconds in the trigger time do not matter.
		assertEquals(when.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		alarm.operation.send(); // what AlarmManager does at that time
		// Idling delivers the broadcast sent by the pending intent before the notifications are
		// read.
		idle();
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Check PNR status", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void datePickerStaysOpenWhenTheScreenTurns() {
		ActivityController<AlarmScreen> controller = Robolectric.buildActivity(AlarmScreen.class).setup();
		controller.get().findViewById(R.id.date_edit).performClick();
		idle();
		// recreate destroys the activity and builds a new one as a configuration change would. The
		// date is then picked on the new instance, controller.get().
		controller.recreate();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(controller.get(), when);
		// The expected text is day-month-year without zero padding, and the month gets 1 added
		// because Calendar months start at 0. For example, 5 March 2030 gives "5-3-2030".
		assertEquals(when.get(Calendar.DAY_OF_MONTH) + "-" + (when.get(Calendar.MONTH) + 1) + "-" + when.get(Calendar.YEAR),
				Steps.text(controller.get(), R.id.date_edit));
	}
}
