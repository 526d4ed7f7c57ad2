package com.jaldeza.apps.irctcticketbooking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Most state lives in fields because the anonymous listeners, the handlers, the inner tasks and
 * the fragments all read and write it across separate callbacks.
 */
public class TrainFare extends FragmentActivity {
	
	/**
	 * Filled from Intent extras in onCreate. The station codes are put into every query string and
	 * shown on source_btn and dest_btn.
	 */
	String source_stn_str;
	String source_stn_code_str;
	String destination_stn_str;
	String destination_stn_code_str;
	String train_name;
	String train_no;
	String days_of_run_str;
	private String scheduled_source_time_str;
	private String scheduled_dest_time_str;
	
	Button source_btn;
	Button dest_btn;
	Button book_ticket_btn;
	LinearLayout timetable_firstlinear;
	LinearLayout timetable_seclinear;
	
	TextView train_name_no_txt;
	TextView from_station_txt;
	TextView to_station_txt;
	
	Button date_btn;
	Button class_btn;
	Button quota_btn;
	
	/**
	 * Gates that the fare, seat and booking buttons check in the order date, class, quota.
	 * onCreate sets all three to true by choosing defaults, so the "Please select" dialogs only
	 * show if a default step is skipped.
	 */
	boolean date_boolean;
	boolean class_boolean;
	boolean quota_boolean;
	
	/**
	 * Holds the per-train class flags read from the database: a string of '0' and '1' where
	 * position i says whether train_class_arr[i] runs. It holds the literal "null" when the query
	 * returns no row.
	 */
	String train_class_str;
	
	ArrayList<String> train_class_alist;
	ArrayList<String> quota_alist;
	ArrayList<String> date_alist;
	ArrayList<String> seat_alist;
	
	/**
	 * The order must match the flag positions in train_class_str, and each label must be a key of
	 * class_map.
	 */
	String []train_class_arr;
	/**
	 * Parallel to quota_alist by index, so the position picked in the quota list selects the code
	 * sent in queries.
	 */
	String []quota_arr;
	
	/**
	 * Maps the label shown on class_btn to the class code sent in queries. The lookup uses the
	 * button text, so that text must always be exactly one of these keys.
	 */
	HashMap <String, String> class_map;
	
	/**
	 * Travel date as ddMMyy, used in FARE and SEAT queries. For day 5 of the third month it is
	 * "0503" followed by the last two digits of the year. It is static so the date fragments can
	 * write it directly.
	 */
	public static String date_str;
	public static String quota_str;
	public static String train_fare_str;
	
	MyDatabaseManager dbManager;
	
	private static Handler button_handler;
	ProgressDialog dialog;
	
	String msg_query;
	String QuotaString = "";
	
	RelativeLayout rel_lay;
	RelativeLayout rel_lay2;
	
	Button train_fare_btn;
	Button seat_availability_btn;
	TextView train_fare_txt;
	TextView train_seat_txt;
	
	/**
	 * Polls the inbox once a second for ten minutes after a successful send. It is cancelled as
	 * soon as fare_handler receives a reply.
	 */
	private CountDownTimer mTimer;
	/**
	 * Time the query was confirmed as sent. listenSMS ignores any message with an older timestamp,
	 * so earlier replies are not mistaken for the answer.
	 */
	private static long currentTimeInMillis;
	/**
	 * Receives reply bodies from listenSMS. msg.what is 5000 for a fare reply and 6000 for a seat
	 * reply.
	 */
	private static Handler fare_handler;
	/**
	 * Query text built by showMessageDialog. trainFareHandler changes its keyword before sending,
	 * so the dialog shows the unchanged form.
	 */
	private static String sending_message_str;
	/**
	 * Booking date as dd-MM-yyyy, set only by DatePickerForBooking and passed on to
	 * PassengersDetails.
	 */
	private static String date_str_formated;
	
	/**
	 * A new receiver is created for each send and unregisters itself in every result case.
	 */
	BroadcastReceiver bReceiver;
	
	Button msg_btn;
	Button mail_btn;
	Button msg_btn2;
	Button mail_btn2;
	
	int toogle;
	
	/**
	 * dd-MM-yyyy strings that DatePickerForBooking uses to count days between today and the chosen
	 * date.
	 */
	static String current_date = "";
	static String new_date = "";
	
	private static boolean isInternerConnected = false;
	/**
	 * Selects the reply parser. The fare button sets 5000; the seat button and DatePickerFragment
	 * set 6000. listenSMS copies it into msg.what, so the value in force when the reply arrives
	 * decides how it is read.
	 */
	private static int WHAT=0;
	SharedPreferences pref;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics outlive any single instance of the screen, so they are cleared on each
		// creation.
		current_date="";
		new_date="";
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.train_fare); 
		
		sending_message_str = new String();
		
		// The measured size is only printed to the console.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		System.out.println("width........"+width);
		System.out.println("height......."+height);
		
		
		dbManager = new MyDatabaseManager(this);
		
		// A missing extra is null. The two station codes must be present, because trainFareHandler
		// calls equalsIgnoreCase on them.
		source_stn_str      =   getIntent().getStringExtra("source_stn_str");
		source_stn_code_str =   getIntent().getStringExtra("source_stn_code_str");
		destination_stn_str =   getIntent().getStringExtra("destination_stn_str");
		destination_stn_code_str = getIntent().getStringExtra("destination_stn_code_str");
		train_name = 		getIntent().getStringExtra("train_name");
		train_no   =        getIntent().getStringExtra("train_no");
		days_of_run_str =   getIntent().getStringExtra("days_of_run_str");
		scheduled_source_time_str =         getIntent().getStringExtra("scheduled_source_time_str");
		scheduled_dest_time_str   =         getIntent().getStringExtra("scheduled_dest_time_str");
		
		
		source_btn = (Button) findViewById(R.id.source_btn);
		dest_btn = (Button) findViewById(R.id.dest_btn);
		
		timetable_firstlinear = (LinearLayout) findViewById(R.id.linearLayout2);
		// Alpha 100 out of 255 makes the timetable background partly see-through.
		timetable_firstlinear.getBackground().setAlpha(100);
		
		System.out.println("TrainFare........................."+source_stn_str);
		System.out.println("TrainFare........................."+source_stn_code_str);
		System.out.println("TrainFare........................."+destination_stn_str);
		System.out.println("TrainFare........................."+destination_stn_code_str);
		System.out.println("TrainFare........................."+train_name);
		System.out.println("TrainFare........................."+train_no);
		System.out.println("TrainFare........................."+days_of_run_str);
		System.out.println("TrainFare........................."+scheduled_source_time_str);
		System.out.println("TrainFare........................."+scheduled_dest_time_str);
		
		book_ticket_btn = (Button)findViewById(R.id.booking_btn);
		
		// Booking is refused in this order: a missing date, class or quota, a quota other than GN,
		// or a time inside the blocked window. Otherwise the booking date picker opens.
		book_ticket_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				System.out.println("quota_str......."+quota_str);
					
					if(!date_boolean){
						showDialog("date");
					}else if(!class_boolean){
						showDialog("class");
					}else if(!quota_boolean){
						showDialog("quota");
					}else if(!quota_str.equalsIgnoreCase("GN")){
						showDialog("onlygeneral");
					}else{
						 
						 Calendar c = Calendar.getInstance(); 
						 int hour = c.get(Calendar.HOUR_OF_DAY);
						 int min = c.get(Calendar.MINUTE);
						 
						 System.out.println("......"+hour+"......."+min);
						 
						 // The blocked window is 08:00–11:59, 23:30–23:59 and 00:00–00:29. For
						 // example, at 23:45 hour>=23 and min>=30 are both true, so the alert
						 // shows. At 23:10 none of the three tests holds, so the picker opens.
						 if(((hour>=8 && hour <12)||(hour>=23 && min>=30)||(hour==0 && min<30))){
							 showTimeAlert(TrainFare.this);
						 }else{
							//create an instance of the DialogFragment
							DialogFragment newFragment = new DatePickerForBooking();
							newFragment.show(getSupportFragmentManager(), "datePicker");
						}
					}
			}
		});
		
		// These are reset before the defaults further down set them. set_default_date runs after
		// this point; if it ran earlier, date_boolean would end up false.
		date_boolean = false;
		class_boolean = false;
		quota_boolean = false;
		
		
		// A flag at index i in train_class_str turns on the label at index i here.
		train_class_arr = new String[]{"AC First Class","AC 2 tier","AC 3 tier",
				"AC Chair Car","First Class","Sleeper","Second Sitting","AC Executive Chair Class"};
		
		train_class_str = new String();
		date_str = new String();
		date_str_formated = new String();
		quota_str = new String();
		train_fare_str = new String();
		date_alist = new ArrayList<String>();
		seat_alist = new ArrayList<String>();
				
		rel_lay = (RelativeLayout)findViewById(R.id.relativeLayout4); 
		rel_lay2 = (RelativeLayout)findViewById(R.id.relativeLayout5);
		
		
		class_map  = new HashMap<String, String>();
		class_map.put("AC First Class","1A");
		class_map.put("AC 2 tier","2A");
		class_map.put("AC 3 tier","3A");
		class_map.put("AC Chair Car","CC");
		class_map.put("First Class","FC");
		class_map.put("Sleeper","SL");
		class_map.put("Second Sitting","2S");
		class_map.put("AC Executive Chair Class","ECC");
		
		train_class_alist = new ArrayList<String>();
		quota_alist = new ArrayList<String>();
		
		dbManager.open();
		// Reads the class flags for this train number. The database is opened and closed just
		// around this one query.
		Cursor c=dbManager.getTrainClass(train_no);
		// The cursor is walked from last row to first, so train_class_str ends up holding the
		// first row's value. With no rows it is "null": there is no class data.
		if(c.moveToLast()){
			do{
				train_class_str = c.getString(0);					       
			}while(c.moveToPrevious());
		}else{
			train_class_str = "null";
		}
		c.close();
		dbManager.close();
		
		// The flag string is walked by position. For example, "00110100" has '1' at positions 2, 3
		// and 5, which gives AC 3 tier, AC Chair Car and Sleeper. A '1' past position 7 has no
		// label in the array, so the flags must not run past eight positions.
		if(!train_class_str.equalsIgnoreCase("null")){
			for(int i=0;i<train_class_str.length();i++){
				if(String.valueOf(train_class_str.charAt(i)).equalsIgnoreCase("1")){
					train_class_alist.add(train_class_arr[i]);
				}
			}
		}else{
			train_class_alist.add("AC First Class");
			train_class_alist.add("AC 2 tier");
			train_class_alist.add("AC 3 tier");
			train_class_alist.add("AC Chair Car");
			train_class_alist.add("First Class");
			train_class_alist.add("Sleeper");
			train_class_alist.add("Second Sitting");
			train_class_alist.add("AC Executive Chair Class");
		}
		
		
		
		// AC 3 tier is moved to the front, or AC Chair Car if the train has no AC 3 tier, so that
		// it becomes the default class set below. For example, flags "10100000" give AC First
		// Class then AC 3 tier, which is reordered to AC 3 tier then AC First Class.
		if(train_class_alist.contains("AC 3 tier")){
			train_class_alist.remove("AC 3 tier");
			train_class_alist.add(0,"AC 3 tier");
		}else if(train_class_alist.contains("AC Chair Car")){
			train_class_alist.remove("AC Chair Car");
			train_class_alist.add(0,"AC Chair Car");
		}
		
		// The order here must match quota_arr, because the picked position indexes both lists.
		quota_alist.add("General Quota");
		quota_alist.add("Tatkal Quota");
		quota_alist.add("Ladies Quota");
		quota_alist.add("Defense Quota");
	    quota_alist.add("Foreign Tourist Quota");
	    quota_alist.add("Physically Handicapped Quota");
	    quota_alist.add("High Official Quota");
	    quota_alist.add("Parliament House Quota");
	    
	    quota_arr = new String[]{"GN","CK","LD","DF","FT","HP","HO","PH"};
		
		
		train_name_no_txt = (TextView) findViewById(R.id.train_name_no_txt); 
		from_station_txt = (TextView) findViewById(R.id.from_station_txt);
		to_station_txt = (TextView) findViewById(R.id.to_station_txt);
		
		date_btn = (Button) findViewById(R.id.date_edit);
		class_btn = (Button) findViewById(R.id.class_edit);
		quota_btn = (Button) findViewById(R.id.quota_edit);
		
		 
		train_name_no_txt.setText(train_name+"-"+train_no);
		from_station_txt.setText(source_stn_str);
		to_station_txt.setText(destination_stn_str);
		
		source_btn.setText(source_stn_code_str);
		dest_btn.setText(destination_stn_code_str);
		
		
		// This needs date_btn, which is found above; it writes both date_str and the button label.
		set_default_date();
		
		// DatePickerFragment does more than store the date: setting a date also starts a seat
		// query through showMessageDialog.
		date_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//create an instance of the DialogFragment
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
				
			}
			
		});
		
		class_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The label picked here becomes the class_btn text, which later serves as the key
				// into class_map when queries are built.
				final Dialog d=new Dialog(TrainFare.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_dialog);
				ListView lv=(ListView)d.findViewById(R.id.listView1);
				lv.setAdapter(new ArrayAdapter<String>(TrainFare.this, android.R.layout.simple_list_item_1, train_class_alist));
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						class_btn.setText(train_class_alist.get(position)); 
						d.dismiss();
						class_boolean = true;
						button_handler.sendEmptyMessage(0);
					}
					
				});
				d.show();
			}
			
		});
		// The default class is whatever is first after the reordering above.
		class_btn.setText(train_class_alist.get(0));
		class_boolean = true;
		
		quota_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				final Dialog d=new Dialog(TrainFare.this);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.setContentView(R.layout.custom_dialog);
				ListView lv=(ListView)d.findViewById(R.id.listView1);
				lv.setAdapter(new ArrayAdapter<String>(TrainFare.this, android.R.layout.simple_list_item_1, quota_alist));
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						quota_btn.setText(quota_alist.get(position));
						// quota_str is taken from the parallel code array at the same index as the
						// picked label.
						quota_str = quota_arr[position];
						d.dismiss();
						quota_boolean = true;
						button_handler.sendEmptyMessage(0);
					}
					
				});
				d.show();
			}
			
		});
		// The default is the first quota, General Quota, with code GN, which is also the only
		// quota the booking button accepts.
		quota_btn.setText(quota_alist.get(0));
		quota_str = quota_arr[0];
		quota_boolean = true;
		
		
		train_fare_txt = (TextView) findViewById(R.id.fare_txt);
		train_seat_txt = (TextView) findViewById(R.id.seat_txt);
		
		train_fare_btn = (Button) findViewById(R.id.train_fate_btn);
		
		
		
		// WHAT is set before validation, so a reply that arrives later is parsed as a fare reply.
		// On success, the confirmation dialog builds a FARE query.
		train_fare_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				   WHAT = 5000;
					if(!date_boolean){
						showDialog("date");
					}else if(!class_boolean){
						showDialog("class");
					}else if(!quota_boolean){
						showDialog("quota");
					}else{
						msg_query = "fare";
						showInternetAlert();
					}
			}	
		});
		
		
		
		seat_availability_btn = (Button) findViewById(R.id.seat_availability_btn);
		
		
		
		// This sets the seat reply code and opens the date picker. Choosing a date there opens the
		// SEAT confirmation, so this button does not call showMessageDialog itself.
		seat_availability_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				WHAT = 6000;
					if(!date_boolean){
						showDialog("date");
					}else if(!class_boolean){
						showDialog("class");
					}else if(!quota_boolean){
						showDialog("quota");
					}else{
						//create an instance of the DialogFragment
						DialogFragment newFragment = new DatePickerFragment();
						newFragment.show(getSupportFragmentManager(), "datePicker");
					}
			}	
		});
		
		
		
		button_handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(date_boolean && class_boolean){
							
				}
			};
		};
		
		
		// 600000 ms with a 1000 ms interval gives up to about 600 inbox checks. This timer is only
		// started by the sent-status receiver after RESULT_OK. When it finishes with no reply, it
		// only closes the progress dialog.
		mTimer=new CountDownTimer(600000,1000) {
			public void onTick(long arg0) {
				listenSMS();
			}
			public void onFinish() {
				 System.out.println("timer finish................");
				 try{
		    	    	dialog.dismiss();
		    	    }catch (Exception e) {
						e.printStackTrace();
					}
		    }
		 };
		 
		 
		 
		 // A new handler is created each time onCreate runs, and it reads the views of the current
		 // instance. It runs on the main thread, so it can touch views directly.
		 fare_handler = new Handler() {
				public void handleMessage(Message msg) {
					
					super.handleMessage(msg);
			
					// Fare replies are handled here.
					if(msg.what==5000){
				
				    // The progress dialog is closed and polling stops first, so one reply ends the
				    // wait. Each step is wrapped because dialog or mTimer may not be in the
				    // expected state.
				    try{
				    	   dialog.dismiss();
				    }catch (Exception e) {
				    	e.printStackTrace();
				    }
				    
			    	try{
			    	   mTimer.cancel();
			    	}catch (Exception e) {
						e.printStackTrace();
					}
			    	
				// listenSMS always stores the body as a String in obj.
				String MESSAGE_CONTENT = msg.obj.toString();
				System.out.println("msg resp..................."+MESSAGE_CONTENT);
				
				 // A fare reply is recognised by "Fare Info". Any parse failure below is caught
				 // and printed, and the fare panel may then be left visible without a value.
				 try{
						/*
						 * Train fare works here
						 */
					 
							if(MESSAGE_CONTENT.contains("Fare Info")){
								rel_lay.setVisibility(View.VISIBLE);
								
								// The reply is cut to start at "Fare Info".
								train_fare_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Fare Info"));
								
								// Skipping 9 characters drops "Fare Info", and the text stops at
								// the first "." after it. For example, "Fare Info Rs 1,234.00 ..."
								// becomes " Rs 1,234", then "Rs 1,234" after trim, then "Rs 1234"
								// once commas are removed.
								train_fare_str = train_fare_str.substring(9, train_fare_str.indexOf(".")).trim();
								train_fare_str = train_fare_str.replaceAll(",","");
											    
								train_fare_txt.setText(train_fare_str);
								// The share buttons are wired again on each reply. Each listener
								// captures that reply's full text, not just the parsed fare.
								msg_btn = (Button) findViewById(R.id.msg_btn);
								msg_btn.setOnClickListener(new OnClickListener(){
										
										@Override
										public void onClick(View arg0) {
											// Opens the messaging composer with no recipient and
											// the reply plus a promotional line as the body.
											Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
											sendIntent.setData(Uri.parse("sms:"));
											sendIntent.putExtra("sms_body", MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
											startActivity(sendIntent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										}
								});
								
								mail_btn = (Button) findViewById(R.id.mail_btn);
								mail_btn.setOnClickListener(new OnClickListener(){
									
									@Override
									public void onClick(View arg0) {
										// This builds a plain-text share intent and, among the
										// apps that can take it, prefers one whose package ends in
										// ".gm" or whose activity name contains "gmail". The last
										// such match in the list wins. If startActivity throws, it
										// retries with a share intent that has no target class.
										try {
											final Intent intent = new Intent(Intent.ACTION_SEND);
										     intent.setType("text/plain");
										     intent.putExtra(Intent.EXTRA_TEXT, MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");

										     // gmail application start
										     final PackageManager pm = getPackageManager();
										     final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
										     ResolveInfo best = null;
										     for(final ResolveInfo info : matches)
										     {
										         if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
										     }
										     if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
										 	// gmail application end

										    startActivity(intent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										} catch (Exception e) {
											final Intent emailIntent = new Intent(Intent.ACTION_SEND);
											emailIntent.setType("text/plain");
											emailIntent.putExtra(Intent.EXTRA_TEXT, MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
											startActivity(emailIntent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										}
									}
								});
										
			        		}else{
			        			// A reply without "Fare Info" is shown as it is, in a toast.
			        			Toast.makeText(TrainFare.this,MESSAGE_CONTENT, Toast.LENGTH_LONG).show();
			        		}
						}catch (Exception ex) {
							System.out.println("ex......"+ex);
							ex.printStackTrace();
						}
					 }else if(msg.what==6000){
						 
						 try{
					    	   dialog.dismiss();
					    }catch (Exception e) {
					    	e.printStackTrace();
					    }
					    
				    	try{
				    	   mTimer.cancel();
				    	}catch (Exception e) {
							e.printStackTrace();
						}
				    	
					String MESSAGE_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................."+MESSAGE_CONTENT);
					
					 // A seat reply is recognised by "TRAIN :". The shown text runs from the first
					 // "Class" up to the next ".", with commas removed. If there is no "Class",
					 // indexOf returns -1 and substring throws; the catch below handles it.
					 try{
							/*
							 * Seat availability works here
							 */
						 
								if(MESSAGE_CONTENT.contains("TRAIN :")){
									rel_lay2.setVisibility(View.VISIBLE);
											    
									String train_seat_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Class"));
									train_seat_str = train_seat_str.substring(0, train_seat_str.indexOf(".")).trim().replaceAll(",","");
									train_seat_txt.setText(train_seat_str);
											
									msg_btn2 = (Button) findViewById(R.id.msg_btn2);
									msg_btn2.setOnClickListener(new OnClickListener(){
										
										@Override
										public void onClick(View arg0) {
											Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
											sendIntent.setData(Uri.parse("sms:"));
											sendIntent.putExtra("sms_body", MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
											startActivity(sendIntent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										}
								});
								
									mail_btn2 = (Button) findViewById(R.id.mail_btn2);
									mail_btn2.setOnClickListener(new OnClickListener(){
									
									@Override
									public void onClick(View arg0) {
										try {
											final Intent intent = new Intent(Intent.ACTION_SEND);
										     intent.setType("text/plain");
										     intent.putExtra(Intent.EXTRA_TEXT, MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");

										     // gmail application start
										     final PackageManager pm = getPackageManager();
										     final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
										     ResolveInfo best = null;
										     for(final ResolveInfo info : matches)
										     {
										         if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
										     }
										     if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
										 	// gmail application end

										    startActivity(intent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										} catch (Exception e) {
											final Intent emailIntent = new Intent(Intent.ACTION_SEND);
											emailIntent.setType("text/plain");
											emailIntent.putExtra(Intent.EXTRA_TEXT, MESSAGE_CONTENT+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
											startActivity(emailIntent);
											overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										}
									}
								});
										
				        		}else{
				        			// A seat reply without "TRAIN :" is shown in full in a dialog
				        			// whose button only closes it.
				        			AlertDialog.Builder d = new AlertDialog.Builder(TrainFare.this);
									d.setMessage(MESSAGE_CONTENT);
									d.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {

										}
									});
									d.show();
				        		}
							}catch (Exception ex) {
								System.out.println("ex......"+ex);
								ex.printStackTrace();
							}
					 }
				}
				
			};

	}
	
	/**
	 * Sets today as the default travel date. date_str gets ddMMyy and the button gets dd-MM-yyyy.
	 */
	private void set_default_date(){
		int year,month,day;
		// current date as the default date
		Calendar c = Calendar.getInstance(); 
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH); 
		   
		String Day;
		if(day < 10){
			Day = "0"+ String.valueOf(day);
		}else{
			Day = ""+ day;
		}
		String Month;
		// Calendar months count from 0, so a value below 9 means months 1 to 9 need a leading
		// zero. For example, 8 becomes "09" and 9 becomes "10".
		if(month < 9){
			Month = "0" + (month + 1);
		}else{
			Month = "" + (month + 1);
		}
		
		// substring(2) keeps the last two digits of the four-digit year.
		date_str = Day + Month+String.valueOf(year).substring(2);
		date_btn.setText(Day+"-"+Month+"-"+String.valueOf(year));
		Log.e("Date Formate", date_str);
		date_boolean = true;
		
		System.out.println("date....................."+date_str);
		System.out.println("date_btn....................."+Day+"-"+Month+"-"+String.valueOf(year));
	}
	
	/**
	 * Leads straight to the SMS confirmation dialog.
	 */
	private void showInternetAlert(){
		showMessageDialog();
	}
	
	/**
	 * Shows the query that will be sent, in a dialog with Send and Cancel. msg_query equal to
	 * "fare" (any case) gives a FARE query; any other value gives SEAT.
	 */
	private void showMessageDialog(){
		final Dialog d=new Dialog(TrainFare.this);
		   d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		   d.setContentView(R.layout.custom_sms_dialog_);
		   d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		  
		 // to set edit textview text and disable it
		   EditText et = (EditText)d.findViewById(R.id.editText1_custom);
		   // The query has the form "FARE <train no> <ddMMyy> <source code> <destination code>
		   // <class code> <quota code>". A class label missing from class_map would insert the
		   // word null.
		   if(msg_query.equalsIgnoreCase("fare")){
					try{
						sending_message_str = "FARE"+" "+train_no+" "+date_str+" "+source_stn_code_str+" "+
								destination_stn_code_str+" "+class_map.get(class_btn.getText().toString())+" "+
								quota_str;
						et.setText(sending_message_str);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try{
						sending_message_str = "SEAT"+" "+train_no+" "+date_str+" "+source_stn_code_str+" "+
								destination_stn_code_str+" "+class_map.get(class_btn.getText().toString())+" "+
								quota_str;
						et.setText(sending_message_str);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			   // The field is disabled, so the user can see the query but cannot change it.
			   et.setEnabled(false);
		
		   Button send = (Button)d.findViewById(R.id.send_btn_custom);
		   
		   toogle = 0;
		   
		   Button cancel_btn = (Button)d.findViewById(R.id.edit_btn_custom);
		   
		   cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		   // Send closes this dialog and shows a progress dialog stored in the dialog field. The
		   // sent receiver, fare_handler or the timer's finish later closes it.
		   send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				d.dismiss();
				dialog = ProgressDialog.show(TrainFare.this, "", 
		        		   getString(R.string.please_wait_while_we_process), true);
				trainFareHandler.sendEmptyMessage(0);
			}
		});
		  d.show();
	}
	
	/**
	 * On each message, this registers a fresh sent-status receiver and then sends the query.
	 * Registering first means the sent broadcast cannot arrive before anything is listening for
	 * it.
	 */
	private Handler trainFareHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			String SENT = "SMS_SENT";
			
			Intent sentSMS = new Intent(SENT);
			// With request code 0 and no flags, repeated sends reuse the same broadcast
			// PendingIntent, which the receiver below matches by the SMS_SENT action.
			PendingIntent sentPI = PendingIntent.getBroadcast(TrainFare.this, 0,
					sentSMS, 0);
	
			// Each result unregisters this receiver, so at most one is live per send. Only
			// RESULT_OK moves on to polling for the reply; every error closes the progress dialog.
			bReceiver = new BroadcastReceiver(){
            	@Override
    	        public void onReceive(Context arg0, Intent arg1) {
    	            switch (getResultCode())
    	            {
    	                // Recording the time before starting the timer means that only messages
    	                // received after this point count as replies.
    	                case Activity.RESULT_OK:
    	                	
    	                	unregisterReceiver(bReceiver);
    	                	currentTimeInMillis = System.currentTimeMillis();
    	                	mTimer.start();
    	                    break;
    	                // The failure results all show the same toast. The limit-exceeded result
    	                // shows a cancellation message instead.
    	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
    	                	unregisterReceiver(bReceiver); 
    	                	dialog.dismiss();
    	                	Toast.makeText(TrainFare.this, "Message Sending Failed",
    							Toast.LENGTH_LONG).show();
    	                    break;
    	                case SmsManager.RESULT_ERROR_NO_SERVICE:
    	                	unregisterReceiver(bReceiver);
    	                	dialog.dismiss();
    	                    Toast.makeText(TrainFare.this, "Message Sending Failed",
        							Toast.LENGTH_LONG).show();
    	                    break;
    	                case SmsManager.RESULT_ERROR_NULL_PDU:
    	                	unregisterReceiver(bReceiver);
    	                	dialog.dismiss();
    	                    Toast.makeText(TrainFare.this, "Message Sending Failed",
        							Toast.LENGTH_LONG).show();
    	                    break;
    	                case SmsManager.RESULT_ERROR_RADIO_OFF:
    	                	unregisterReceiver(bReceiver);
    	                	dialog.dismiss();
    	                    Toast.makeText(TrainFare.this, "Message Sending Failed",
        							Toast.LENGTH_LONG).show();
    	                    break;
    	                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
    	                	unregisterReceiver(bReceiver);
    	                	dialog.dismiss();
    	                    Toast.makeText(TrainFare.this, "You have cancelled your request.",
        							Toast.LENGTH_LONG).show();
    	                    break;
    	                default:
    	                	dialog.dismiss();
    	                	unregisterReceiver(bReceiver);
    	                	System.out.println("in default case");
    	                    break;
    	            }
    	        }
            	};
            	registerReceiver(bReceiver, new IntentFilter(SENT));
            	
					// The query is only sent when both station codes are non-empty.
					if ((!source_stn_code_str.equalsIgnoreCase(""))
							&& !destination_stn_code_str
									.equalsIgnoreCase("")) {
						SmsManager sm = SmsManager.getDefault();
						// The keyword is given an "FA" suffix just before sending. For example,
						// "FARE 12345 ..." becomes "FAREFA 12345 ...". replace changes every
						// occurrence, not only the first.
						if (msg_query.equals("fare")) {
							if(sending_message_str.indexOf("FARE")!=-1){
								sending_message_str = sending_message_str.replace("FARE", "FAREFA");
							}
							// The query goes as one plain text message to the number 139. Delivery
							// reports are not requested, only the sent status.
							sm.sendTextMessage("139", null,sending_message_str, sentPI, null);
						} else {
							if(sending_message_str.indexOf("SEAT")!=-1){
								sending_message_str = sending_message_str.replace("SEAT", "SEATFA");
							}
							sm.sendTextMessage("139", null,sending_message_str, sentPI, null);
						}

					}
		}
	  };
	  
	/**
	 * Returns true when either the mobile or the Wi-Fi network info exists and is in the CONNECTED
	 * state. A null info for a type counts as not connected.
	 */
	private boolean checkConnection(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Takes a String key, so it does not clash with Activity.showDialog(int). An unknown key gives
	 * a dialog with only the Ok button.
	 */
	private void showDialog(String type){
		AlertDialog.Builder d = new AlertDialog.Builder(TrainFare.this);
		if(type.equals("date")){
			d.setMessage("Please select Date.");
		}else if(type.equals("class")){
			d.setMessage("Please select Class.");
		}else if(type.equals("quota")){
			d.setMessage("Please select Quota.");
		}else if(type.equals("previousdate")){
			d.setMessage("Please select a date which is equal or greater than today's date.");
		}else if(type.equals("largedate")){
			d.setMessage("Please select a date within two months from today's date.");
		}else if(type.equals("onlygeneral")){
			d.setMessage("You can book ticket only for General Quota.");
		}
		d.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		d.show();
	}
    
    /**
     * Shows the time-window notice; its OK button only closes the dialog.
     */
    private void showTimeAlert(Context ctx){
	AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
	alertDialog.setMessage("Please note the ticket booking facility is not available from 8:00 am to 12:00 pm and 11:30 pm to 12:30 am");
	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		return;
	}
	});
	
	alertDialog.show();
	
 }

	/**
	 * Analytics tracking is started here and stopped in onStop, so the two stay paired with the
	 * visible lifetime.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
	}
	
	/**
	 * Static fragment that writes into the activity's fields through getActivity(). Picking a date
	 * here always starts a SEAT query, whether it was opened from the date button or the seat
	 * button.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
	    /**
	     * The dialog opens on today's date; nothing restricts the range that can be picked.
	     */
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(),this, year, month, day);
	    }
	    
		/**
		 * Pads the day and the month the same way set_default_date does, stores ddMMyy in the
		 * static date_str, and then goes straight into a SEAT confirmation.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The cast requires this fragment to be hosted by TrainFare.
			TrainFare activity = (TrainFare) getActivity();
			
			String Day;
			if(day < 10){
				Day = "0"+ String.valueOf(day);
			}else{
				Day = ""+ day;
			}
			String Month;
			if(month < 9){
				Month = "0" + (month+1);
			}else{
				Month = "" + (month+1);
			}
			
			date_str = Day + Month+String.valueOf(year).substring(2);
			activity.date_btn.setText(Day+"-"+Month+"-"+String.valueOf(year));
			Log.e("Date Formate", date_str);
			activity.date_boolean = true;
			// Setting these three together makes the dialog build a SEAT query and makes the reply
			// go to the seat branch of fare_handler.
			activity.msg_query = "seat";
			WHAT = 6000;
			activity.showMessageDialog();
			
			System.out.println("date....................."+date_str);
			System.out.println("date_btn....................."+Day+"-"+Month+"-"+String.valueOf(year));
		}
	}
	
	/**
	 * Gets the fare over HTTP instead of by text message. onPreExecute shows the progress dialog,
	 * doInBackground returns the response text or "" on any failure, and onPostExecute closes the
	 * dialog and shows the result.
	 */
	class TrainFareTask extends AsyncTask<Object,Object,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(TrainFare.this, "", "Please wait...", true);
		}
		
		/**
		 * The request carries the same fields as the SMS query, with %20 between them. The class
		 * code is looked up from the button text while the task is running.
		 */
		@Override
		protected String doInBackground(Object... params) {
			
			String temp=new String();
			String	str="http://203.0.113.10/rail_feed/getInfo.jsp?username=USERNAME&password=PASSWORD&msisdn=910000000000&source_addr=139&message=FARE%20"+train_no+"%20"
					  +date_str+"%20"+source_stn_code_str+"%20"
					  +destination_stn_code_str+"%20"
					  +class_map.get(class_btn.getText().toString())+"%20"
					  +quota_str;
			
			// log only the query, not the credentials
			Log.e("Train fare", str.substring(str.indexOf("message=")));
			
			try {
				URL url=new URL(str);
				InputStream io=url.openStream();
				int i;
				// Each byte is added as one char, so only single-byte text comes through
				// unchanged. Each step rebuilds the whole string.
				while((i=io.read())!=-1)
				{
					temp=temp+(char)i;
				}
				System.out.println("..........."+temp);
				return temp;
			}catch (Exception e) {
				e.printStackTrace();
			}
			// An empty result is how onPostExecute tells a network failure apart from a reply.
			return "";
		}
		
		/**
		 * A reply with "Fare Rs" is shown from that point on, with commas removed. A reply with
		 * "Dear" is shown whole. An empty reply gives "Network error". Anything else gives a
		 * generic retry message.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			System.out.println("result......" + result);
			
			dialog.dismiss();
			
			// The share buttons are only wired when a fare was found, and they share the full
			// response.
			if(result.contains("Fare Rs")){
				rel_lay.setVisibility(View.VISIBLE);
		    		  
		    		 train_fare_str = result.substring(result.indexOf("Fare Rs"));
		    		 
		    		 train_fare_str = train_fare_str.replaceAll(",","");
		    		  train_fare_txt.setText(train_fare_str);
		    		  
		    		  msg_btn = (Button) findViewById(R.id.msg_btn);
		    		  
		    		  msg_btn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
							sendIntent.setData(Uri.parse("sms:"));
							sendIntent.putExtra("sms_body", result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
							startActivity(sendIntent);
							overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
						}  
		    		  });
		    		  
		    		  mail_btn = (Button) findViewById(R.id.mail_btn);
		    		  mail_btn.setOnClickListener(new OnClickListener(){
							
							@Override
							public void onClick(View arg0) {
								try {
									final Intent intent = new Intent(Intent.ACTION_SEND);
								     intent.setType("text/plain");
								     intent.putExtra(Intent.EXTRA_TEXT, result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");

								     // gmail application start
								     final PackageManager pm = getPackageManager();
								     final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
								     ResolveInfo best = null;
								     for(final ResolveInfo info : matches)
								     {
								         if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
								     }
								     if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
								 	// gmail application end

								    startActivity(intent);
									overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
								} catch (Exception e) {
									final Intent emailIntent = new Intent(Intent.ACTION_SEND);
									emailIntent.setType("text/plain");
									emailIntent.putExtra(Intent.EXTRA_TEXT, result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
									startActivity(emailIntent);
									overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
								}
							
							}
					    });  
		    		  
		    }else if(result.contains("Dear")){
		    	Toast.makeText(TrainFare.this,result, Toast.LENGTH_LONG).show();
		    }else if(result.equalsIgnoreCase("")){
		    	Toast.makeText(TrainFare.this,"Network error", Toast.LENGTH_LONG).show();
		    }else{
		    	Toast.makeText(TrainFare.this, "There seems to be a temporary issue please try after some time.", Toast.LENGTH_LONG).show();
		    }
		}
	}
	
	/**
	 * Gets seat availability over HTTP. onPostExecute looks for the chosen date and the two dates
	 * after it in the reply and takes the status text that follows each one.
	 */
	class SeatAvailabilityTask extends AsyncTask<Object,Object,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(TrainFare.this, "", "Please wait...", true);
		}
		
		/**
		 * Builds the same fields as the SMS SEAT query, then reads the response byte by byte as in
		 * TrainFareTask.
		 */
		@Override
		protected String doInBackground(Object... arg0) {
			
			String temp=new String();
			
			String str="http://203.0.113.10/rail_feed/getInfo.jsp?username=USERNAME&password=PASSWORD&msisdn=910000000000&source_addr=139&message=SEAT%20"+train_no+"%20"
					  +date_str+"%20"+source_stn_code_str+"%20"
					  +destination_stn_code_str+"%20"
					  +class_map.get(class_btn.getText().toString())+"%20"
					  +quota_str;
			
			// print only the query, not the credentials
			System.out.println("url......"+str.substring(str.indexOf("message=")));
			
			Log.e("Seat Avail", train_no+"  "+date_str+" "+source_stn_code_str+" "+destination_stn_code_str+" "+class_map.get(class_btn.getText().toString())+" "+quota_str);
			
			try {
				URL url=new URL(str);
				InputStream io=url.openStream();
				int i;
				while((i=io.read())!=-1)
				{
					temp=temp+(char)i;
				}
				System.out.println("..........."+temp);
				return temp;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		
		/**
		 * The chosen date is read back from the date button text, which is always dd-MM-yyyy.
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			System.out.println("res......"+result);
		    
		    // The button text is split at its first and last '-' into day, month and year, and the
		    // Calendar month is set from zero.
		    String date = date_btn.getText().toString();
		    
		    Calendar cal = Calendar.getInstance();
		    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(0, date.indexOf("-"))));
		    cal.set(Calendar.MONTH, Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")))-1);
		    cal.set(Calendar.YEAR, Integer.parseInt(date.substring(date.lastIndexOf("-")+1)));
		    
		    SimpleDateFormat dateFormat;
		    // For month indexes below 10 the month is formatted without padding. For example,
		    // "05-03-…" becomes "05-3-…". Indexes 10 and 11 print two digits either way.
		    if(Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")))-1 < 10){
		    	dateFormat = new SimpleDateFormat("dd-M-yyyy");
		    }else{
		    	dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		    }
		    
		    date = dateFormat.format(cal.getTime());
		    
		    // The day's leading zero is dropped too, so "05-3-…" becomes "5-3-…", the form matched
		    // in the reply.
		    if(date.startsWith("0")){
		    	date = date.substring(1);
		    }
		    System.out.println("date..........."+date);
		    
		    // Only a reply that contains the chosen date in that form is parsed; otherwise it
		    // falls through to the same messages as TrainFareTask.
		    if(result.contains(date)){
		    	String d1,d2,d3;
		    	
		    	d1 = date;
		    	String temp = result.substring(result.indexOf(d1));
		    	
		    	// next date present in the reply
		    	do{
		    		 d2 = "";
		    		 // Steps forward one day at a time until a date appears in the text after d1.
		    		 // That gives d2, and the next loop finds d3 after it in the same way.
		    		 cal.add(Calendar.DAY_OF_MONTH,+1);
		    		 
		    		 d2 = dateFormat.format(cal.getTime());
		    		 
		    		 if(d2.startsWith("0")){
		    			 d2 = d2.substring(1);
		    		 } 
		    		 
		    	}while(!(temp.contains(d2)));
		    	
		    	do{
		    		 d3 = "";
		    		 cal.add(Calendar.DAY_OF_MONTH,+1);
		    		 
		    		 d3 = dateFormat.format(cal.getTime());
		    		 
		    		if(d3.startsWith("0")){
			    		 d3 = d3.substring(1);
		    		}
		    		 
		    	}while(!(temp.contains(d3)));
		    	
		    	System.out.println("d1....."+d1);
				System.out.println("d2....."+d2);
				System.out.println("d3....."+d3);
		    	
		    	date_alist = new ArrayList<String>();
				date_alist.add(d1);
				date_alist.add(d2);
				date_alist.add(d3);
		    	
				String s1,s2,s3;
		    	
		    	// The status for d1 is the text between d1 and d2, after the last '-' in it. For a
		    	// segment "<d1>-AVAILABLE 12 " that is "AVAILABLE 12 ".
		    	s1 = temp.substring(temp.indexOf(d1), temp.indexOf(d2));
		    	s1 = s1.substring(s1.lastIndexOf("-")+1);
		    	// Text containing "ING DONE" is replaced with "Chart Prepared". d2 and d3 get the
		    	// same treatment, with d3 running to the end of the reply.
		    	if(s1.contains("ING DONE")){
		    		s1 = "Chart Prepared";
		    	}
		    	
		    	s2 = temp.substring(temp.indexOf(d2), temp.indexOf(d3));
		    		s2 = s2.substring(s2.lastIndexOf("-")+1);
		    		if(s2.contains("ING DONE")){
			    		s2 = "Chart Prepared";
			    	}
		    	
		    	s3 = temp.substring(temp.indexOf(d3));
		    		s3 = s3.substring(s3.lastIndexOf("-")+1);
		    		if(s3.contains("ING DONE")){
				    	s3 = "Chart Prepared";
				    }
		    	System.out.println("..."+s1+"..."+s2+"...."+s3);
		    	
		    	// The three dates and three statuses are kept in matching order in date_alist and
		    	// seat_alist, so index i of one belongs to index i of the other.
		    	seat_alist = new ArrayList<String>();
		    	seat_alist.add(s1);
		    	seat_alist.add(s2);
		    	seat_alist.add(s3);
		    	
		    	rel_lay2.setVisibility(View.VISIBLE);
		    	
		    }else if(result.contains("Dear")){
		    	Toast.makeText(TrainFare.this,result, Toast.LENGTH_LONG).show();
		    }else if(result.equals("")){
		    	Toast.makeText(TrainFare.this,"Network error", Toast.LENGTH_LONG).show();
		    }else{
		    	Toast.makeText(TrainFare.this, "There seems to be a temporary issue please try after some time.", Toast.LENGTH_LONG).show();
		    }
		    
		    // The share buttons are wired after every reply, whichever branch ran above, and share
		    // the full response.
		    msg_btn2 = (Button) findViewById(R.id.msg_btn2);
  		  msg_btn2.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
						sendIntent.setData(Uri.parse("sms:"));
						sendIntent.putExtra("sms_body", result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
						startActivity(sendIntent);
						overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					}
	    		  });
		    
		    mail_btn2 = (Button) findViewById(R.id.mail_btn2);
	    		  mail_btn2.setOnClickListener(new OnClickListener(){
						
						@Override
						public void onClick(View arg0) {
							try {
								final Intent intent = new Intent(Intent.ACTION_SEND);
							     intent.setType("text/plain");
							     intent.putExtra(Intent.EXTRA_TEXT, result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");

							     // gmail application start
							     final PackageManager pm = getPackageManager();
							     final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
							     ResolveInfo best = null;
							     for(final ResolveInfo info : matches)
							     {
							         if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
							     }
							     if (best != null) intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
							 	// gmail application end

							    startActivity(intent);
								overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							} catch (Exception e) {
								final Intent emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.setType("text/plain");
								emailIntent.putExtra(Intent.EXTRA_TEXT, result+" Sent via Rail Yatra. Download for Android: http://links.example/android for iOS: http://links.example/ios");
								startActivity(emailIntent);
								overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
							}
						
						}
				    });  
		    
		}  
	}
	
	
	/**
	 * Runs on every timer tick. It reads the newest message and forwards it to fare_handler only
	 * if it came after the send, from an expected sender, and is not an interim notice.
	 */
	private void listenSMS()
	 {


		ArrayList<String> smsList = new ArrayList<String>();
		// The list is read as sender at index 0, body at 1 and a millisecond timestamp at 2.
		smsList = MyUtils.getSmsDetails(this);
		String msgFrom = "";
		String msgBody = "";
		long   msgDate = 0;
		
		// If the list is short or the timestamp does not parse, msgDate stays 0. That is never
		// later than a recorded send time, so nothing is forwarded.
		try{
			msgFrom = smsList.get(0);
			msgBody = smsList.get(1);
			msgDate = Long.parseLong(smsList.get(2));
		}catch (Exception ex) {
			ex.printStackTrace();
		}
			
			try{
				
				// only a reply from 139 that arrived after the request was sent
				if(msgDate > currentTimeInMillis)
				{	
					
					   // The sender must equal "139" (any case) or contain "INDRLY". A body
					   // containing "Your request is under process" is skipped, so polling goes on
					   // until the real answer arrives.
					   if((msgFrom.equalsIgnoreCase("139") || msgFrom.contains("INDRLY"))
					 && !msgBody.contains("Your request is under process"))
					{
							Message msg=fare_handler.obtainMessage();
							// WHAT at this moment decides whether fare_handler reads the body as a
							// fare reply (5000) or a seat reply (6000).
							msg.what=WHAT;
							msg.obj=""+msgBody;
							/*it drive the handler function to handle this message*/
							fare_handler.sendMessage(msg);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}



	 }
	
	
	/**
	 * Date picker for booking. onCreateDialog records today's date, and onDateSet checks the
	 * chosen date against it before opening PassengersDetails.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerForBooking extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	    	 Calendar c = Calendar.getInstance();
	    	 int year = c.get(Calendar.YEAR);
	    	 int month = c.get(Calendar.MONTH);
	    	 int day = c.get(Calendar.DAY_OF_MONTH);
	        // Create a new instance of DatePickerDialog and return it
	    	 
	    	 System.out.println("current date................"+day+month+year);
	    	 
	    	 String Day;
 			if(day < 10){
 				Day = "0"+ String.valueOf(day);
 			}else{
 				Day = ""+ day;
 			}
 			String Month;
 			if(month < 9){
 				Month = "0" + (month + 1);
 			}else{
 				Month = "" + (month + 1);
 			}
 			
 			// Today is stored as dd-MM-yyyy, so onDateSet can parse it back with the same '-'
 			// splitting it uses for the chosen date.
 			current_date = Day + "-" + Month+"-" +String.valueOf(year);
 			
 			System.out.println("final current date.........."+current_date);
 			
	        return new DatePickerDialog(getActivity(),this, year, month, day);
	    }
	    
		/**
		 * The clock is checked again when the date is set. Only the 08:00–11:59 part of the window
		 * is tested here; the button already checked the late-night part.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			TrainFare activity = (TrainFare) getActivity();
			
			Calendar c = Calendar.getInstance(); 
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);
			 
			System.out.println("......"+hour+"......."+min);
			 
			// Within that window only the time alert shows and none of the dates are changed.
			if((hour>=8 && hour <12)){
				 activity.showTimeAlert(activity);
			}else{
				
				String Day;
				if(day < 10){
					Day = "0"+ String.valueOf(day);
				}else{
					Day = ""+ day;
				}
				String Month;
				if(month < 9){
					Month = "0" + (month+1);
				}else{
					Month = "" + (month+1);
				}
				
				// The booking date is ddMM with no year, for example "0503". That is the form
				// passed to PassengersDetails as "date"; the full date travels separately in
				// date_str_formated. It stays apart from date_str, which FARE and SEAT send as
				// ddMMyy and which follows the date the button shows, as in the other pickers.
				String booking_date_str = Day + Month;
				date_str = Day + Month + String.valueOf(year).substring(2);
				date_str_formated = Day + "-" + Month+"-" +String.valueOf(year);
				activity.date_btn.setText(Day+"-"+Month+"-"+String.valueOf(year));
				Log.e("Date Formate", booking_date_str);
				activity.date_boolean = true;
				
				new_date = Day + "-" + Month + "-" +String.valueOf(year);
				
				// days between today and the chosen date
				String difference;
				// Both calendars are cleared before being set, so they hold midnight of each date,
				// and the difference divides into whole days.
				try{
					
					Calendar cal1 = Calendar.getInstance();
		    		Calendar cal2 = Calendar.getInstance();
		    		
		    		// The day, month and year are parsed back out of the dd-MM-yyyy strings; the
		    		// month is set from zero.
		    		cal1.clear();
		    		cal1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(current_date.substring(0, current_date.indexOf("-"))));
		    		cal1.set(Calendar.MONTH, Integer.parseInt(current_date.substring(current_date.indexOf("-")+1, current_date.lastIndexOf("-")))-1);
		    		cal1.set(Calendar.YEAR, Integer.parseInt(current_date.substring(current_date.lastIndexOf("-")+1)));
		    		
		    		cal2.clear();
		    		cal2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(new_date.substring(0, new_date.indexOf("-"))));
		    		cal2.set(Calendar.MONTH, Integer.parseInt(new_date.substring(new_date.indexOf("-")+1, new_date.lastIndexOf("-")))-1);
		    		cal2.set(Calendar.YEAR, Integer.parseInt(new_date.substring(new_date.lastIndexOf("-")+1)));
		    		
		    		long milis1 = cal1.getTimeInMillis();
		    		long milis2 = cal2.getTimeInMillis();
		    		
		    		long diff = milis2 - milis1;
		    		
		    		// Dividing by 86400000 ms per day gives the day count. For example, today
		    		// being day 5 and day 7 of the same month chosen gives 172800000 ms, which is
		    		// 2.
		    		difference = String.valueOf(diff / (24 * 60 * 60 * 1000));
		    		
		    		System.out.println("diff......"+difference);
		    		
				}catch (Exception e) {
					// If parsing fails, the difference counts as 0, which falls in the allowed
					// range.
					difference = "0";
					e.printStackTrace();
				}
				
				// Only 0 to 60 days ahead is accepted. A negative count gives the earlier-date
				// message and more than 60 gives the two-month message.
				if(Integer.parseInt(difference) < 0){
					activity.showDialog("previousdate");
				}else if(Integer.parseInt(difference) > 60){
					activity.showDialog("largedate");
				}else{
					// The station and train codes come from the activity, and the class code comes
					// from class_map using the current class_btn label.
					Intent i = new Intent(activity, PassengersDetails.class);
					i.putExtra("source", activity.source_stn_code_str);
					i.putExtra("destination", activity.destination_stn_code_str);
					i.putExtra("number", activity.train_no);
					i.putExtra("date", booking_date_str);
					i.putExtra("date_str_formated", date_str_formated);
					i.putExtra("class", activity.class_map.get(activity.class_btn.getText().toString()));
					// Booking from here is General quota only, boarding at the source station.
					i.putExtra("quota", "General Quota");
					i.putExtra("boarding", activity.source_stn_code_str);
					activity.startActivity(i);
				}
				
			}
		}
	}
	
		
}
