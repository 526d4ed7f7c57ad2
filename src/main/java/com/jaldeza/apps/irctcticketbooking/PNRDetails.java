/*
 * Shows the details of one PNR, held in static fields of RailYatra. It first swaps the boarding
 * and destination station codes for names from the local database. It then fills the text fields
 * and a passenger/status list, and wires buttons that star or unstar the PNR, share
 * RailYatra.message_content by SMS or email, or open AlarmScreen. MyDatabaseManager is opened and
 * closed around each batch of queries, so every read or write reopens it. Analytics tracking
 * starts in onStart and stops in onStop.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class PNRDetails extends Activity {
	
	//#################################		class level variables			########################
	
	ListView lv;
	Button fav_btn, mail_btn, message_btn, alarm_btn;
	TextView pnr_txt, train_txt, class_txt, boarding_txt, destination_txt, date_txt, schd_depart_txt, chart_txt;
	String boarding_str, destination_str;
	MyDatabaseManager dbManager;


	//##########################################################################################################
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pnr_detail);
		
		boarding_str = new String();
		destination_str = new String();
		
		dbManager = new MyDatabaseManager(PNRDetails.this);
		dbManager.open();
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		System.out.println("width........"+width);
		System.out.println("height......."+height);
		
		// replace the boarding and destination station codes with their names
		try {
			System.out.println("........."+RailYatra.boarding_str);
			// The cursor is walked from its last row back to its first, so after the loop
			// RailYatra.boarding_str holds the first row's name. With no rows the code is left as
			// it was. Writing back into the static field means every later reader of RailYatra
			// sees the name, not the code.
			Cursor c= dbManager.getStationNameFromCode(RailYatra.boarding_str);
			if(c.moveToLast())
			{
				do
				{
					RailYatra.boarding_str = c.getString(0);
				}
				while(c.moveToPrevious());
			}
			c.close();
			
			// This lookup uses RailYatra.destination_str as it stands before this activity changes
			// it, and it replaces that value in the same first-row-wins way.
			Cursor c2 =dbManager.getStationNameFromCode(RailYatra.destination_str);
			if(c2.moveToLast())
			{
				do
				{
					RailYatra.destination_str = c2.getString(0);
				}
				while(c2.moveToPrevious());
			}
			c2.close();
		} catch (Exception e) {
			// On any exception the remaining lookup is skipped and whatever is already in
			// RailYatra is shown. The database is still closed on the next line.
			e.printStackTrace();
		}
		dbManager.close();
		
		pnr_txt = (TextView) findViewById(R.id.pnr_txt);
		pnr_txt.setText(getString(R.string.sb_pnr)+RailYatra.pnr_no_str);
		
		train_txt = (TextView) findViewById(R.id.train_txt);
		train_txt.setText(RailYatra.train_str);
		
		boarding_txt = (TextView) findViewById(R.id.boarding_txt);
		boarding_txt.setText(RailYatra.boarding_str);
		
		destination_txt = (TextView) findViewById(R.id.destination_txt);
		destination_txt.setText(RailYatra.destination_str);

		chart_txt = (TextView) findViewById(R.id.chart_status);
		chart_txt.setText(RailYatra.chart_status_str);
		
		schd_depart_txt = (TextView) findViewById(R.id.departure_txt);
		schd_depart_txt.setText(RailYatra.schd_depart_str.trim());
		
		date_txt = (TextView) findViewById(R.id.date_txt);
		date_txt.setText(getString(R.string.pnr_date)+RailYatra.train_date_str);
		
		class_txt = (TextView) findViewById(R.id.class_txt);
		class_txt.setText(getString(R.string.pnr_class)+RailYatra.class_str);
		
		lv = (ListView) findViewById(R.id.listView1);
		// The adapter reads RailYatra.passenger_alist and RailYatra.status_alist directly, so
		// those lists must be filled before this activity starts.
		lv.setAdapter(new CustomAdapter());
		
		fav_btn = (Button) findViewById(R.id.fav_btn);
			
		// Collects every starred number. When there are none, a single placeholder entry goes in,
		// so the contains check below is false unless the PNR equals that text.
		ArrayList<String> temp = new ArrayList<String>();
		dbManager.open();
		Cursor c = dbManager.getStarredNo();
		if(c.moveToLast())
		{
			do
			{
				temp.add(c.getString(0));
			}
			while(c.moveToPrevious());
		}
		else
		{
			temp.add("No PNR's available");
		}
		c.close();
		dbManager.close();
		
		// The icon starts in the starred state only when this PNR is already saved as starred.
		if(temp.contains(RailYatra.pnr_no_str))
		{
			fav_btn.setBackgroundResource(R.drawable.favoritefocus2); 
		}
		else
		{
			fav_btn.setBackgroundResource(R.drawable.favorite2);
		}
		
		fav_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The starred list is re-read on each tap, so the toggle follows the database
				// rather than the icon currently shown.
				ArrayList<String> temp = new ArrayList<String>();
				dbManager.open();
				Cursor c = dbManager.getStarredNo();
				if(c.moveToLast())
				{
					do
					{
						temp.add(c.getString(0));
					}
					while(c.moveToPrevious());
				}
				else
				{
					temp.add("No PNR's available");
				}
				c.close();
				dbManager.close();
				
				
				
				// Already starred: remove it and show the plain icon. Otherwise insert it and show
				// the focused icon. Two taps return both the database and the icon to where they
				// started.
				if(temp.contains(RailYatra.pnr_no_str))
				{
					fav_btn.setBackgroundResource(R.drawable.favorite2); 
					dbManager.open();
					dbManager.deleteStarredNo(RailYatra.pnr_no_str);
					dbManager.close();
				}
				else
				{
				 	fav_btn.setBackgroundResource(R.drawable.favoritefocus2);
				 	dbManager.open();
				 	dbManager.insertStarredNo(RailYatra.pnr_no_str);
				 	dbManager.close();
				}	
			}
		});
		
		message_btn = (Button) findViewById(R.id.msg_btn);
		message_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An ACTION_VIEW intent with a bare sms: URI opens a messaging app with the body
				// prefilled and no recipient set.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", RailYatra.message_content +" Sent via Rail Yatra. Download for Android: http://short.example/android for iOS: http://short.example/ios");  
				startActivity(sendIntent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

			}
		});
		
		mail_btn = (Button) findViewById(R.id.mail_btn);
		mail_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, RailYatra.message_content +" Sent via Rail Yatra. Download for Android: http://short.example/android for iOS: http://short.example/ios");

					// prefer the Gmail app when it is installed
					PackageManager pm = getPackageManager();
					// Lists every activity that can take a plain-text ACTION_SEND.
					List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
					ResolveInfo best = null;
					// The loop keeps the last match, not the first. If nothing matches, the intent
					// stays implicit and the system picks the handler.
					for (ResolveInfo info : matches) {
					    if (info.activityInfo.packageName.endsWith(".gm") || 
					    		info.activityInfo.name.toLowerCase().contains("gmail"))
					        best = info;
					}
					if (best != null) {
						emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
					}
					
					startActivity(emailIntent);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				
				} catch (Exception e) {
					e.printStackTrace();
					
					// The fallback resends the same text without a pinned class. If this start
					// also fails, the exception is not caught here.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, RailYatra.message_content +" Sent via Rail Yatra. Download for Android: http://short.example/android for iOS: http://short.example/ios");
					
					startActivity(emailIntent);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}
			}
		});
		
		alarm_btn = (Button) findViewById(R.id.alarm_btn);
		alarm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// AlarmScreen receives three prebuilt strings under the keys pnr_txt, status_txt
				// and alarm_txt.
				Intent i = new Intent(PNRDetails.this,AlarmScreen.class);
				i.putExtra("pnr_txt", getString(R.string.sb_pnr)+RailYatra.pnr_no_str);
				i.putExtra("status_txt", getString(R.string.check_pnr_status)+RailYatra.pnr_no_str);
				i.putExtra("alarm_txt", getString(R.string.alarm_txt));
				
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		
		
		
	}//end of onCreate
	
	//------------------------------------------------------------------------------------------------

	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	//------------------------------------------------------------------------------------------------
	
	
	class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// The row count comes from passenger_alist, but getView also indexes status_alist at
			// the same position. status_alist must therefore be at least as long, or building a
			// row throws.
			return RailYatra.passenger_alist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row is built
			// from scratch from the two lists.
			View v = getLayoutInflater().inflate(R.layout.custom_list2, parent,false);
			
			TextView passenger = (TextView) v.findViewById(R.id.textView1);
			passenger.setText(RailYatra.passenger_alist.get(position));
			
			TextView tv2 = (TextView) v.findViewById(R.id.textView2);
			tv2.setText(RailYatra.status_alist.get(position));
			
			return v;
		}	
	}
	
	//--------------------------------------------------------------------------------------
	
}//end of class
