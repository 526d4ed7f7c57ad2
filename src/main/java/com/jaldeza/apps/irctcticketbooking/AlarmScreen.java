/*
 * Lets the user pick a date and a time, then schedules a one-shot alarm that fires AlarmReceiver
 * with the "alarm_txt" extra as the notification text, while showing the PNR and status passed in.
 * The date and time pickers are static nested dialog fragments that write the chosen values into
 * the static strings and onto the activity's buttons. The add handler then parses those strings
 * into a Calendar, so both a date and a time must be picked before adding. onCreate resets the
 * strings to empty for each new screen.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class AlarmScreen extends FragmentActivity {

	TextView pnr_txt, status_txt;
	Button  cancel_btn, add_btn, date_btn, time_btn;
	/**
	 * Shared with the picker fragments through static fields. month_str holds the picker's
	 * zero-based month, which Calendar.MONTH also expects.
	 */
	public static String day_str, month_str, year_str, hour_str, min_str;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_screen);	
		
		pnr_txt = (TextView)findViewById(R.id.pnr_txt);
		status_txt = (TextView)findViewById(R.id.status_txt);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		add_btn = (Button)findViewById(R.id.add_btn);
		date_btn = (Button)findViewById(R.id.date_edit);
		time_btn = (Button)findViewById(R.id.time_edit);
		
		day_str = new String();
		month_str = new String();
		year_str = new String();
		hour_str = new String();
		min_str = new String();
		
		pnr_txt.setText(getIntent().getStringExtra("pnr_txt"));
		status_txt.setText(getIntent().getStringExtra("status_txt"));
		
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			
			 public void onClick(View v) {
				finish();
			    overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);	
			 }
		});
		
		date_btn.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View v) {
				 DialogFragment newFragment = new DatePickerFragment();
			     newFragment.show(getSupportFragmentManager(), "datePicker"); 
			}});
		
		
		time_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragment();
			    newFragment.show(getSupportFragmentManager(), "timePicker"); 
			}});
		
		add_btn.setOnClickListener(new View.OnClickListener(){
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// An empty label is taken to mean its picker has not run yet, so the strings
				// behind it are not parsed.
				if(date_btn.getText().toString().equals("")) {
					Toast.makeText(AlarmScreen.this, getString(R.string.select_date), Toast.LENGTH_LONG).show();				 
				}
				else if(time_btn.getText().toString().equals("")){
					Toast.makeText(AlarmScreen.this, getString(R.string.select_time), Toast.LENGTH_LONG).show();
				}
				else
				{
				
				 // The Calendar starts from now, so seconds and milliseconds keep the current
				 // clock values and the alarm falls within the chosen minute rather than at its
				 // start.
				 Calendar cal = Calendar.getInstance();
				 cal.set(Calendar.DATE, Integer.parseInt(day_str));
				 cal.set(Calendar.MONTH, Integer.parseInt(month_str));
				 cal.set(Calendar.YEAR, Integer.parseInt(year_str));
				 cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour_str));
				 cal.set(Calendar.MINUTE, Integer.parseInt(min_str));
		
				 Intent alarmintent = new Intent(AlarmScreen.this, AlarmReceiver.class);
				 alarmintent.putExtra("title", getString(R.string.app_name));
				 alarmintent.putExtra("note", getIntent().getStringExtra("alarm_txt"));
				 
				 // Each call uses the same request code and target, so a new alarm replaces any
				 // pending one from this screen, and FLAG_UPDATE_CURRENT swaps in the new note.
				 PendingIntent sender = PendingIntent.getBroadcast(AlarmScreen.this, 1, alarmintent,
						 								 PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
				
				 AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		         am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);		
		         
		         // Adds 1 to the stored month for display: picking 5 March stores "2" and shows
		         // 5-3 with the year. Hour and minute print without zero padding, such as 9:5.
		         Toast.makeText(AlarmScreen.this, getString(R.string.alarm_set) + getString(R.string.date_hint) + " " + 
		        		 					day_str + "-" + String.valueOf(Integer.parseInt(month_str) + 1) + "-" + year_str +
		        		 					" " + getString(R.string.time_hint) + " " + hour_str + ":" +
		        		 					min_str, Toast.LENGTH_LONG).show();
		        
		         finish();
				 overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
				 
				}
			  
			}});		
	}

	
	 /**
	  * Back leaves the same way as the cancel button, with the same slide animation.
	  */
	 @Override
	 public void onBackPressed(){
		 finish();
		 overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
	 }
	 
	@Override
	public void onStart()
	{
	 super.onStart();
	 EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	public void onStop()
	{
	 super.onStop();
	 EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Opens on today's date; the chosen date comes back through onDateSet on this same instance.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
		    int year = c.get(Calendar.YEAR);
		    int month = c.get(Calendar.MONTH);
		    int day = c.get(Calendar.DAY_OF_MONTH);

		    // Create a new instance of DatePickerDialog and return it
		    return new DatePickerDialog(getActivity(), this, year, month, day);	
		}


		/**
		 * The month arrives zero-based and is stored that way for Calendar; only the button text
		 * adds 1. The cast assumes the fragment is shown by AlarmScreen.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
		  // Keep the chosen date and show it on the button
			day_str = String.valueOf(day);
			month_str = String.valueOf(month);
			year_str = String.valueOf(year);
			
			((AlarmScreen) getActivity()).date_btn.setText(day + "-" + String.valueOf(month+1) + "-" + year);
		}
	}
	
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
		    int hour = c.get(Calendar.HOUR_OF_DAY);
		    int minute = c.get(Calendar.MINUTE);

		    // Create a new instance of TimePickerDialog and return it
		    return new TimePickerDialog(getActivity(), this, hour, minute,
		            DateFormat.is24HourFormat(getActivity()));				
		}
		
		/**
		 * hourOfDay runs from 0 to 23 whatever display mode the dialog uses, which matches
		 * Calendar.HOUR_OF_DAY in the add handler.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	
		   System.out.println("hour....." + hourOfDay);
		   System.out.println("min......." + minute);
		   
		   hour_str = String.valueOf(hourOfDay);
		   min_str = String.valueOf(minute);
		   
		   ((AlarmScreen) getActivity()).time_btn.setText(hourOfDay + ":" + minute);
		 }
	   }
	
	

}
