/*
 * Shows a train's live running status from string extras passed in the launching Intent, then lets
 * the user share a prepared message by email or SMS. onCreate binds the views and copies each
 * extra into a field. It then marks the train as on time or late by comparing the expected and
 * scheduled times for the next station. It fills the text views, looks up station codes for the
 * source and destination through MyDatabaseManager, and sets up a share dialog. onStart and onStop
 * report the activity's visible lifetime to EasyTracker.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class WhereMyTrain extends Activity {

	TextView train_name_no_txt;
	TextView sch_nxt_stn_txt;
	TextView exp_nxt_stn_txt;
	TextView late_by_txt;
	TextView next_stn_txt;
	TextView source_stn_txt;
	TextView dest_stn_txt;
	TextView depart_arrive_stn_txt;
	TextView depart_arrive_stn_heading_txt;
	TextView at_time_txt;
	TextView timeText;
	ImageView smileyImage;
	String train_name_no_str;
	LinearLayout linearFirst,linearSec,linearThird,station_code_lay;
	String source_stn_str;
	String departed_stn_str;
	String departed_at_str;
	String arrived_stn_str;
	String arrived_at_str;
	String late_by_str;
	String next_stn_str;
	String next_exp_str;
	String next_sch_str;
	String destination_stn_str;
	String message_content;
	Button source_btn,dest_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.where_my_train);
		
		station_code_lay = (LinearLayout) findViewById(R.id.station_code_lay);
		train_name_no_txt = (TextView) findViewById(R.id.train_name_no_txt);
		source_stn_txt = (TextView) findViewById(R.id.source_stn_txt);
		dest_stn_txt = (TextView) findViewById(R.id.dest_stn_txt);
		depart_arrive_stn_txt = (TextView) findViewById(R.id.depart_arriv_stn_txt);
		depart_arrive_stn_heading_txt = (TextView) findViewById(R.id.depart_arriv_stn_heading_txt);
		at_time_txt = (TextView) findViewById(R.id.at_time_txt);
		late_by_txt = (TextView) findViewById(R.id.late_by_txt);
		next_stn_txt = (TextView) findViewById(R.id.next_stn_txt);
		sch_nxt_stn_txt = (TextView) findViewById(R.id.sch_next_stn);
		exp_nxt_stn_txt = (TextView) findViewById(R.id.exp_next_stn);
		timeText = (TextView) findViewById(R.id.time_txt);
		smileyImage = (ImageView) findViewById(R.id.smiley_img);
		source_btn = (Button) findViewById(R.id.source_btn);
		dest_btn = (Button) findViewById(R.id.dest_btn);
		
		linearFirst = (LinearLayout) findViewById(R.id.linear_first);
		linearSec = (LinearLayout) findViewById(R.id.linear_sec);
		linearThird = (LinearLayout) findViewById(R.id.linear_third);
		// setAlpha takes 0 to 255, so 100 leaves each panel background partly see-through (about
		// 39 percent opaque).
		linearFirst.getBackground().setAlpha(100);
		linearSec.getBackground().setAlpha(100);
		linearThird.getBackground().setAlpha(100);
		
		
		train_name_no_str = new String();
		source_stn_str = new String();
		departed_stn_str = new String();
		departed_at_str = new String();
		arrived_stn_str = new String();
		arrived_at_str = new String();
		late_by_str = new String();
		next_stn_str = new String();
		next_exp_str = new String();
		next_sch_str = new String();
		destination_stn_str = new String();
		message_content = new String();
		
		
		
		
		// Each extra is read by key, and getStringExtra returns null for any key the sender did
		// not set.
		train_name_no_str = getIntent().getStringExtra("train_name_no_str");
		source_stn_str = getIntent().getStringExtra("source_stn_str");
		departed_stn_str = getIntent().getStringExtra("departed_stn_str");
		departed_at_str = getIntent().getStringExtra("departed_at_str");
		arrived_stn_str = getIntent().getStringExtra("arrived_stn_str");
		arrived_at_str = getIntent().getStringExtra("arrived_at_str");
		late_by_str = getIntent().getStringExtra("late_by_str");
		next_stn_str = getIntent().getStringExtra("next_stn_str");
		next_exp_str = getIntent().getStringExtra("next_exp_str");
		next_sch_str = getIntent().getStringExtra("next_sch_str");
		destination_stn_str = getIntent().getStringExtra("destination_stn_str");
		message_content = getIntent().getStringExtra("message_content");
		
		
		
		
		// With null extras, the string comparisons throw. The catch only logs, so the status row
		// keeps whatever the layout shows by default.
		try {
			// An empty or "N/A" time on either side means there is nothing to compare, so the
			// whole late/on-time row is hidden.
			if(next_sch_str.equalsIgnoreCase("") || next_exp_str.equalsIgnoreCase("") || next_sch_str.equalsIgnoreCase("N/A") || next_exp_str.equalsIgnoreCase("N/A")){
				findViewById(R.id.late_lay).setVisibility(View.GONE);
			}else{
				// Times are compared as plain text, ignoring case, not parsed. For example,
				// scheduled "10:15" with expected "10:15" gives "On Time", while expected "10:40"
				// gives the late text and the sad icon.
				if (next_exp_str.equalsIgnoreCase(next_sch_str)) {
					System.out.println("inside contains part");
					timeText.setText("On Time");
					smileyImage.setBackgroundResource(R.drawable.icon_smiely);
					timeText.setTextColor(Color.parseColor("#336600"));
				} else {
					System.out.println("inside else contain part");
					timeText.setText("Runing Late");
					smileyImage.setBackgroundResource(R.drawable.icon_smiely_sad);
					timeText.setTextColor(Color.parseColor("#9e2216"));
				}
			}
		} catch (Exception e) {
			System.out.println("error in time comparison ......" + e);
		}

		// This block fills the views in order, so if a trim() hits a null the views after it stay
		// empty and only a log line is printed.
		try {
			train_name_no_txt.setText(train_name_no_str.trim());
			source_stn_txt.setText("" + source_stn_str.trim());
			dest_stn_txt.setText("" + destination_stn_str.trim());
			// An empty departed-station extra means the train's last event was an arrival. The
			// heading, station and time then come from the arrived_* extras instead of the
			// departed_* ones.
			if (departed_stn_str.equalsIgnoreCase("")) {
				depart_arrive_stn_heading_txt.setText("Arrived");
				depart_arrive_stn_txt.setText("" + arrived_stn_str.trim());
				at_time_txt.setText(arrived_at_str);
			} else {
				depart_arrive_stn_heading_txt.setText("Departed");
				depart_arrive_stn_txt.setText("" + departed_stn_str.trim());
				at_time_txt.setText(departed_at_str);
			}
			late_by_txt.setText(late_by_str);
			next_stn_txt.setText(next_stn_str);
			sch_nxt_stn_txt.setText(next_sch_str);
			exp_nxt_stn_txt.setText(next_exp_str);

		} catch (Exception e) {
			System.out.println("error in data." + e);
		}
		
		String sourceTemp = "";
		String destTemp = "";
		// The database must be opened before the lookups, and it is closed after the try block so
		// it is released even if a lookup throws.
		MyDatabaseManager dbManager = new MyDatabaseManager(WhereMyTrain.this);
		dbManager.open();
		try{
			// The first column of the first row is taken as the station code. With no row,
			// sourceTemp stays empty.
			Cursor curSource = dbManager.getStationCodeFromName(source_stn_str.trim());
			if (curSource.moveToFirst()) 
				sourceTemp = curSource.getString(0);
			
			curSource.close();
			// destTemp has not been looked up yet here, so this log always prints it empty.
			System.out.println("source btn text.........."+sourceTemp);
			System.out.println("dest btn text.........."+destTemp);
			Cursor curDest = dbManager.getStationCodeFromName(destination_stn_str.trim());
			
			if (curDest.moveToFirst()) 
				destTemp = curDest.getString(0);
			
			curDest.close();
			System.out.println("source btn text.........."+sourceTemp);
			System.out.println("dest btn text.........."+destTemp);
			
		}catch(Exception e){
			System.out.println("error in get Name......"+e);
		}
		
		dbManager.close();
		System.out.println("source btn text.........."+sourceTemp);
		System.out.println("dest btn text.........."+destTemp);
		source_btn.setText(sourceTemp);
		dest_btn.setText(destTemp);
		// Both code buttons are hidden together if either lookup gave nothing, so the row never
		// shows a single code.
		if(sourceTemp.equalsIgnoreCase("") || destTemp.equalsIgnoreCase("")){
			station_code_lay.setVisibility(View.GONE);
		}
		
		


		

		Button share = (Button) findViewById(R.id.share_btn);
		// A new dialog is built on each tap of share, and every handler inside dismisses it before
		// acting.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog d = new Dialog(WhereMyTrain.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_share_dialog);

				Button email_btn = (Button) d.findViewById(R.id.email_btn);
				email_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						d.dismiss();
						try {

							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							// text/plain with EXTRA_TEXT lets any app that accepts shared text
							// match, not only mail apps.
							emailIntent.setType("text/plain");
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											message_content
													+ " Sent via Rail Yatra. Download for Android: http://tiny.cc/yatrarail for iOS: http://tiny.cc/railYatraIOS");

							// Prefer a Gmail activity if one can handle the intent
							final PackageManager pm = getPackageManager();
							List<ResolveInfo> matches = pm.queryIntentActivities(
									emailIntent, 0);
							// The loop keeps the last match whose package ends in ".gm" or whose
							// activity name contains "gmail". With no match, the intent stays
							// implicit and the system picks the receiver.
							ResolveInfo best = null;
							for (final ResolveInfo info : matches)
								if (info.activityInfo.packageName
										.endsWith(".gm")
										|| info.activityInfo.name
												.toLowerCase().contains("gmail"))
									best = info;
							// Naming the class makes the intent explicit. If that activity cannot
							// be started, the catch below resends the same text as an implicit
							// intent.
							if (best != null)
								emailIntent.setClassName(
										best.activityInfo.packageName,
										best.activityInfo.name);
							startActivity(emailIntent);
							// The slide animations apply to the transition into the activity just
							// started.
							overridePendingTransition(R.anim.slide_in_up,
									R.anim.slide_out_up);

						} catch (Exception e) {
							// This fallback repeats the message without the package search. Any
							// exception it throws is not caught here.
							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											message_content
													+ " Sent via Rail Yatra. Download for Android: http://tiny.cc/yatrarail for iOS: http://tiny.cc/railYatraIOS");
							startActivity(emailIntent);
							overridePendingTransition(R.anim.slide_in_up,
									R.anim.slide_out_up);
						}

					}
				});

				Button sms_btn = (Button) d.findViewById(R.id.sms_btn);
				sms_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
						// An ACTION_VIEW on a bare "sms:" URI opens the messaging app with no
						// recipient. The "sms_body" extra pre-fills the text.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent
								.putExtra(
										"sms_body",
										message_content
												+ " Sent via Rail Yatra. Download for Android: http://tiny.cc/yatrarail for iOS: http://tiny.cc/railYatraIOS");
						startActivity(sendIntent);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				});

				// Cancel only closes the dialog and nothing is sent.
				Button cancel_btn = (Button) d.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						d.dismiss();
					}
				});

				// The dialog appears only after all three listeners are attached.
				d.show();
			}
		});
	}

	/**
	 * activityStart here and activityStop in onStop are paired, so the tracker records the span
	 * while the activity is visible.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(WhereMyTrain.this)
				.activityStart(WhereMyTrain.this);
	}

	/**
	 * Calling super first and then the tracker mirrors the order used in onStart.
	 */
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(WhereMyTrain.this)
				.activityStop(WhereMyTrain.this);
	}

}
