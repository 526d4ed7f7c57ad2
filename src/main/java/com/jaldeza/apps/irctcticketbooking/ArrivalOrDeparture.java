/*
 * Shows one train's arrival or departure details, passed in through Intent extras, and lets the
 * user share them. onCreate copies each extra into a string field and writes it to its TextView,
 * then picks the scheduled and expected labels from the arriv_or_depart extra. The share button
 * opens a dialog whose buttons send message_content by email or SMS, or open AlarmScreen with text
 * taken from TrainTimeTable's static train name and number. Each dialog button dismisses the
 * dialog first, and onStart and onStop pair the analytics tracker's start and stop calls.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class ArrivalOrDeparture extends Activity {
	
	TextView train_name_no_txt,station_name_txt,platform_number_txt,scheduled_time_txt,scheduled_date_txt,
	expected_time_txt,expected_date_txt,scheduled_txt,expected_txt;
	String arriv_or_depart;

	String train_name_no_str,station_name_str,scheduled_date_str,scheduled_time_str,
	expected_date_str,expected_time_str,platform_no_str,message_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrival_or_departure);
		
		train_name_no_txt = (TextView)findViewById(R.id.train_name_no_txt);
		station_name_txt = (TextView)findViewById(R.id.station_name_txt);
		platform_number_txt = (TextView)findViewById(R.id.platform_number_txt);
		scheduled_time_txt = (TextView)findViewById(R.id.scheduled_time_txt);
		scheduled_date_txt = (TextView)findViewById(R.id.scheduled_date_txt);
		expected_time_txt = (TextView)findViewById(R.id.expected_time_txt);
		expected_date_txt = (TextView)findViewById(R.id.expected_date_txt);
		
		
		// These empty strings are overwritten by getStringExtra just below, which yields null for
		// any extra the launching intent did not set.
		message_content=new String();
		train_name_no_str = new String();
		station_name_str = new String();
		scheduled_date_str = new String();
		scheduled_time_str = new String();
		expected_date_str = new String();
		expected_time_str = new String();
		platform_no_str = new String();
		arriv_or_depart = new String();
		
		message_content = getIntent().getStringExtra("message_content");
		
		train_name_no_str = getIntent().getStringExtra("train_name_no_str");
		station_name_str  = getIntent().getStringExtra("station_name_str");
		scheduled_date_str = getIntent().getStringExtra("scheduled_date_str");
		scheduled_time_str  = getIntent().getStringExtra("scheduled_time_str");
		expected_date_str = getIntent().getStringExtra("expected_date_str");
		expected_time_str = getIntent().getStringExtra("expected_time_str");
		platform_no_str = getIntent().getStringExtra("platform_no_str");
		arriv_or_depart = getIntent().getStringExtra("arriv_or_depart");
		
		
		
		// setText accepts null, so a missing extra shows as empty text.
		train_name_no_txt.setText(train_name_no_str);
		station_name_txt.setText(station_name_str);
		platform_number_txt.setText(platform_no_str);
		scheduled_time_txt.setText(scheduled_time_str);
		scheduled_date_txt.setText(scheduled_date_str);
		expected_time_txt.setText(expected_time_str);
		expected_date_txt.setText(expected_date_str);
		
		
		scheduled_txt = (TextView)findViewById(R.id.scheduled_txt);
		 expected_txt = (TextView)findViewById(R.id.expected_txt);
		
		// Only "arriv", in any letter case, selects the arrival labels; any other value falls to
		// the departure labels, and a missing extra throws NullPointerException here.
		if(arriv_or_depart.equalsIgnoreCase("arriv")){
			scheduled_txt.setText(getString(R.string.ad_sch_arr));
			 expected_txt.setText(getString(R.string.ad_exp_arr)); 
			
		}else{
			scheduled_txt.setText(getString(R.string.ad_sch_dep));
			 expected_txt.setText(getString(R.string.ad_exp_dep)); 
			
		}
		
		
		
	    Button share= (Button)findViewById(R.id.share_btn);

	      share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// custom dialog
				final Dialog d = new Dialog(ArrivalOrDeparture.this);
				
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_share_dialog2);
				Button email_btn=(Button)d.findViewById(R.id.email_btn);
				email_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						d.dismiss();


						try
						{

							// The shared text is message_content followed by a fixed promotional
							// suffix; the SMS path appends the same suffix.
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT,message_content+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios" );

							// Prefer the Gmail app if it is installed
							final PackageManager pm = getPackageManager();
							// Lists every activity that can handle the send intent. The loop keeps
							// the last one whose package ends in .gm or whose lowercased class
							// name contains "gmail", so with several matches the later one wins.
							// With no match, the intent stays implicit and the system picks the
							// handler or asks the user.
							final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
							ResolveInfo best = null;
							for(final ResolveInfo info : matches)
								if (info.activityInfo.packageName.endsWith(".gm") ||
										info.activityInfo.name.toLowerCase().contains("gmail"))
									best = info;
							if (best != null)
								intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
							startActivity(intent);

							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);


						}
						catch (Exception e) 
						{
							// Reached if building or starting the targeted intent threw, for
							// example when no handler exists; a fresh implicit send intent without
							// a class name is tried instead.
							Intent emailIntent = new android.content.Intent(

									android.content.Intent.ACTION_SEND);

							emailIntent.setType("text/plain");

							emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,message_content+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios" );


							startActivity(emailIntent);

							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

						}

					}
				});



				Button sms_btn=(Button)d.findViewById(R.id.sms_btn);
				sms_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
						
						// An sms: URI with no number opens a compose view, and the text travels in
						// the sms_body extra.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent.putExtra("sms_body", message_content +" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");	
							startActivity(sendIntent);
						
							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							}
				});
				
				
				Button setalarm_btn=(Button)d.findViewById(R.id.setalarm_btn);
				setalarm_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();
						
						Intent i = new Intent(ArrivalOrDeparture.this,AlarmScreen.class);
						  
						// The alarm text reads TrainTimeTable's static train_name and train_no,
						// not this activity's extras, so it shows whatever train TrainTimeTable
						// last stored.
						i.putExtra("pnr_txt","Train: "+TrainTimeTable.train_name+" - "+TrainTimeTable.train_no);
						i.putExtra("status_txt","Check the arrival/departure of Train: "+TrainTimeTable.train_name+" - "+TrainTimeTable.train_no);
						i.putExtra("alarm_txt","Check train arrival/departure status");
					    startActivity(i);
					    
					    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);	
					}
				});
				
				
				Button cancel_btn=(Button)d.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.dismiss();	
					}
				});
				

				
				d.show();
			}
		});

		
	}

	@Override
	public void onStart() {

	    super.onStart();

	    // activityStart here and activityStop in onStop must stay paired so the tracker sees the
	    // period this screen is visible.
	    EasyTracker.getInstance(this).activityStart(this);

	  }

	@Override

	public void onStop() {

	    super.onStop();

	    EasyTracker.getInstance(this).activityStop(this);

	  }
}
