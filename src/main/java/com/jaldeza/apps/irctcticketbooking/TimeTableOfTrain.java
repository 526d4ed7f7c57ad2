/*
 * Shows one train's timetable from Intent extras and lets the user share a prepared message by
 * email or SMS. onCreate fills in the train name, stations and times, then looks up the station
 * codes for the two station names in the local database. It hides the code row when either lookup
 * finds nothing. The days-of-run text becomes seven HTML day labels, with running days in black
 * and underlined and other days in grey, joined by light separators. The share button opens a
 * small dialog whose buttons send message_content, plus a fixed suffix with download links,
 * through an email or SMS app.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class TimeTableOfTrain extends Activity {

	/**
	 * Views filled from the extras of the same names; days_of_run_txt gets the HTML day strip
	 * instead of raw text.
	 */
	TextView train_name_no_txt, source_stn_txt, departure_time_txt,
			destination_stn_txt, arrival_time_txt, days_of_run_txt;
	String train_name_no_str, source_stn_str, departure_time_str,
			destination_stn_str, arrival_time_str, days_of_run_str;

	/**
	 * Holds exactly seven entries, Monday first, once the day parsing below has run; the display
	 * code reads indexes 0 to 6.
	 */
	ArrayList<String> dayWise;
	LinearLayout timetable_firstlinear, timetable_seclinear;

	Button source_btn, dest_btn;
	String message_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_table_of_train);

		dayWise = new ArrayList<String>();
		train_name_no_str = new String();
		source_stn_str = new String();
		departure_time_str = new String();
		destination_stn_str = new String();
		arrival_time_str = new String();
		days_of_run_str = new String();
		message_content = new String();

		// These reads replace the empty strings set just above with the Intent's values.
		train_name_no_str = getIntent().getStringExtra("train_name_no_str");
		source_stn_str = getIntent().getStringExtra("source_stn_str");
		departure_time_str = getIntent().getStringExtra("departure_time_str");
		destination_stn_str = getIntent()
				.getStringExtra("destination_stn_str");
		arrival_time_str = getIntent().getStringExtra("arrival_time_str");
		days_of_run_str = getIntent().getStringExtra("days_of_run_str");
		message_content = getIntent().getStringExtra("message_content");

		source_btn = (Button) findViewById(R.id.source_btn);
		dest_btn = (Button) findViewById(R.id.dest_btn);

		timetable_firstlinear = (LinearLayout) findViewById(R.id.timetable_firstlinear);
		timetable_seclinear = (LinearLayout) findViewById(R.id.timetable_sesclinear);
		// Background alpha runs from 0 to 255, so 100 leaves both panels partly see-through.
		timetable_firstlinear.getBackground().setAlpha(100);
		timetable_seclinear.getBackground().setAlpha(100);

		train_name_no_txt = (TextView) findViewById(R.id.train_name_no_txt);
		source_stn_txt = (TextView) findViewById(R.id.source_stn_txt);
		departure_time_txt = (TextView) findViewById(R.id.departure_time_txt);
		destination_stn_txt = (TextView) findViewById(R.id.destination_stn_str);
		arrival_time_txt = (TextView) findViewById(R.id.arrival_time_txt);
		days_of_run_txt = (TextView) findViewById(R.id.days_of_run_txt);

		train_name_no_txt.setText(train_name_no_str);
		source_stn_txt.setText(source_stn_str);
		departure_time_txt.setText(departure_time_str);
		destination_stn_txt.setText(destination_stn_str);
		arrival_time_txt.setText(arrival_time_str);

		String sourceTemp = "";
		String destTemp = "";
		// Opened only for the two station-code lookups and closed right after them.
		MyDatabaseManager dbManager = new MyDatabaseManager(
				TimeTableOfTrain.this);
		dbManager.open();

		try {
			// The name is trimmed so surrounding spaces in the extra don't block a match; the
			// first column of the first row is taken as the code.
			Cursor curSource = dbManager.getStationCodeFromName(source_stn_str
					.trim());
			if (curSource.moveToFirst()) {
				sourceTemp = curSource.getString(0);
			}
			curSource.close();
			System.out.println("source btn text.........." + sourceTemp);
			System.out.println("dest btn text.........." + destTemp);

			Cursor curDest = dbManager
					.getStationCodeFromName(destination_stn_str.trim());
			if (curDest.moveToFirst()) {
				destTemp = curDest.getString(0);
			}
			curDest.close();
			System.out.println("source btn text.........." + sourceTemp);
			System.out.println("dest btn text.........." + destTemp);
		} catch (Exception e) {
			// A failed lookup is only printed; the code stays empty, which hides the code row
			// below.
			System.out.println("error in get Name......" + e);
		}

		dbManager.close();
		System.out.println("source btn text.........." + sourceTemp);
		System.out.println("dest btn text.........." + destTemp);
		source_btn.setText(sourceTemp);
		dest_btn.setText(destTemp);

		// The row shows both codes together, so a missing one hides the whole row.
		if (sourceTemp.equalsIgnoreCase("") || destTemp.equalsIgnoreCase("")) {
			findViewById(R.id.station_code_lay).setVisibility(View.GONE);
		}

		// Lowercased so the contains checks below match whatever case the caller used; for
		// example, "Mon, Wed, Fri" becomes "mon, wed, fri".
		days_of_run_str = days_of_run_str.toLowerCase();

		try {

			// "daily", in any case, marks all seven days as running.
			if (days_of_run_str.equalsIgnoreCase("Daily")) {
				dayWise.clear();
				days_of_run_str = "MON TUE WED THU FRI SAT SUN";
				dayWise.add("<b><u><font color=\"#000000\">MON</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">TUE</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">WED</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">THU</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">FRI</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">SAT</font></u></b>");
				dayWise.add("<b><u><font color=\"#000000\">SUN</font></u></b>");
			} else {
				// Each day is tested on its own three-letter prefix, so "mon, wed, fri" gives MON,
				// WED and FRI in black and underlined, and TUE, THU, SAT and SUN in grey.
				dayWise.clear();
				if (days_of_run_str.contains("mon")) {
					System.out.println("inside contain monday");
					dayWise.add("<b><u><font color=\"#000000\">MON</font></u></b>");
				} else {
					System.out.println("inside not contain monday");
					dayWise.add("<b><font color=\"#999999\">MON</font></b>");
				}
				if (days_of_run_str.contains("tue")) {
					dayWise.add("<b><u><font color=\"#000000\">TUE</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">TUE</font></b>");
				}
				if (days_of_run_str.contains("wed")) {
					dayWise.add("<b><u><font color=\"#000000\">WED</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">WED</font></b>");
				}
				if (days_of_run_str.contains("thu")) {
					dayWise.add("<b><u><font color=\"#000000\">THU</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">THU</font></b>");
				}
				if (days_of_run_str.contains("fri")) {
					dayWise.add("<b><u><font color=\"#000000\">FRI</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">FRI</font></b>");
				}
				if (days_of_run_str.contains("sat")) {
					dayWise.add("<b><u><font color=\"#000000\">SAT</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">SAT</font></b>");
				}
				if (days_of_run_str.contains("sun")) {
					dayWise.add("<b><u><font color=\"#000000\">SUN</font></u></b>");
				} else {
					dayWise.add("<b><font color=\"#999999\">SUN</font></b>");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Joins the seven labels in weekday order, with light grey bars between them, into one
		// styled line.
		days_of_run_txt
				.setText(Html
						.fromHtml(dayWise.get(0)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(1)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(2)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(3)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(4)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(5)
								+ "<b><u><font color=\"#d3d3d3\">|</font></u></b>"
								+ dayWise.get(6)));

		Button share = (Button) findViewById(R.id.share_btn);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new untitled dialog is built on each tap; each of its buttons dismisses it
				// before acting.
				final Dialog d = new Dialog(TimeTableOfTrain.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_share_dialog);

				Button email_btn = (Button) d.findViewById(R.id.email_btn);
				email_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();

						try {
							// ACTION_SEND with text/plain offers the message to any app that
							// accepts shared text.
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(
									android.content.Intent.EXTRA_TEXT,
									""
											+ message_content
											+ " Sent via Rail Yatra. Download for Android: http://links.example/android-app for iOS: http://links.example/ios-app");
							PackageManager pm = getPackageManager();

							// Lists every activity that can take the intent, so one can be picked
							// by its name.
							List<ResolveInfo> resInfo = pm
									.queryIntentActivities(i, 0);

							ResolveInfo bestMatch = null;

							// Prefer a Gmail client; the last matching one wins
							for (ResolveInfo temp : resInfo) {

								// A match is an app whose package name ends in ".gm" or whose
								// activity name contains "gmail" in any case.
								if (temp.activityInfo.packageName
										.endsWith(".gm")
										|| temp.activityInfo.name
												.toLowerCase().contains("gmail")) {

									bestMatch = temp;

								}

							}

							// With a match, the intent becomes explicit and opens that app
							// directly; with none, it stays implicit and the system resolves it.
							if (bestMatch != null) {
								i.setClassName(bestMatch.activityInfo.packageName,
										bestMatch.activityInfo.name);
							}

							startActivity(i);
							// Called right after startActivity so the slide-up animations apply to
							// this transition.
							overridePendingTransition(
									R.anim.slide_in_up, R.anim.slide_out_up);
						} catch (Exception e) {
							// On any failure above, the same text is sent through a plain implicit
							// share intent with no app chosen.
							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											""
													+ message_content
													+ " Sent via Rail Yatra. Download for Android: http://links.example/android-app for iOS: http://links.example/ios-app");
							startActivity(emailIntent);
							overridePendingTransition(
									R.anim.slide_in_up, R.anim.slide_out_up);
						}
					}
				});

				Button sms_btn = (Button) d.findViewById(R.id.sms_btn);
				sms_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						d.dismiss();

						// The bare "sms:" URI opens a messaging app with no recipient set, and the
						// sms_body extra fills in the text.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent
								.putExtra(
										"sms_body",
										""
												+ message_content
												+ " Sent via Rail Yatra. Download for Android: http://links.example/android-app for iOS: http://links.example/ios-app");
						startActivity(sendIntent);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				});

				Button cancel_btn = (Button) d.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						d.dismiss();
					}
				});

				d.show();
			}
		});

	}

	/**
	 * Reported to analytics, paired with activityStop in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
