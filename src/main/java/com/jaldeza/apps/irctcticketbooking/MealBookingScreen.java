package com.jaldeza.apps.irctcticketbooking;

/** Orders a meal for the journey of a PNR by SMS to 139; the flow is DestinationAlertScreen's. */
public class MealBookingScreen extends DestinationAlertScreen {

	@Override
	protected String keyword() {
		return "MEAL";
	}
}
