/*
 * Sends one Google Analytics event through EasyTracker, with fixed prefixes added to the given
 * names.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class EventTracking
{
	public void capture_event(Context ctx,String ui_action,String event_name)
	{
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		// For ("Click", "Submit") the category is "Category Click", the action "Event Submit" and
		// the label "Label Submit", with no value.
		easyTracker.send(MapBuilder.createEvent("Category "+ui_action,		// Event category (required)
			      "Event "+event_name,  // Event action (required)
			      "Label "+event_name,   // Event label
			      null)            // Event value
			.build());
	}
}
