/*
 * Reuses the parent screen's flow, only relabels it for meals and gives keyword() the value MEAL.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.os.Bundle;
import android.widget.TextView;

/** Orders a meal for the journey of a PNR by SMS to 139; the flow is DestinationAlertScreen's. */
public class MealBookingScreen extends DestinationAlertScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This class sets no layout of its own, so the views relabelled below exist only once the
		// parent's onCreate has run.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.meal_booking_title);
		((TextView) findViewById(R.id.message_txt)).setText(R.string.meal_booking_msg);
		submitBtn.setText(R.string.meal_booking_btn);
	}

	@Override
	protected String keyword() {
		return "MEAL";
	}
}
