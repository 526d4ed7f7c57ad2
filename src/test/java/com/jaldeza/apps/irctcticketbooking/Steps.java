/*
 * Small actions shared by the screen tests, all on the main thread, with idle() draining the main
 * looper. pick() and choose() scan an adapter for a matching item and fail the test when none
 * matches. addTrain() writes straight into the app's database file, which must already exist.
 * pickDate() finds the date dialog through its fragment tag.
 */
package com.jaldeza.apps.irctcticketbooking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a person does on the screens: tap a suggestion, pick from a list dialog, set a date. */
final class Steps {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		// Buttons pass the cast too, since Button extends TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the dropdown suggestion that ends with suffix. */
	static void pick(AutoCompleteTextView box, String suffix) {
		ListAdapter items = box.getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			String item = items.getItem(i).toString();
			if (item.endsWith(suffix)) {
				// false keeps the text from filtering the suggestions again; the listener is then
				// called directly with null views and i as both position and id, so it must not
				// need the views.
				box.setText(item, false);
				box.getOnItemClickListener().onItemClick(null, null, i, i);
				return;
			}
		}
		fail(suffix + " is not offered");
	}

	/** Taps a button that opens a list dialog and picks item from it. */
	static void choose(Activity screen, int button, String item) {
		screen.findViewById(button).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(item + " is not offered");
	}

	/** Stores a train in the app's database as the shipped ones are, running every day. */
	static void addTrain(String number, String name, String route, String classes) {
		// OPEN_READWRITE without CREATE_IF_NECESSARY fails on a missing file, so the tests'
		// createDataBase must have run first.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("Train_Database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO train VALUES (?, ?, ?, ?, 'YYYYYYY')", new Object[] { number, name, route, classes });
		db.close();
	}

	/** Sets the open "datePicker" dialog to day and presses its OK button. */
	static void pickDate(FragmentActivity screen, Calendar day) {
		// The fragment holding the dialog is added by a transaction run from the main looper, so
		// without idling findFragmentByTag can return null.
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// Calendar.MONTH is zero-based, as updateDate expects, so no shift is needed.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
