/*
 * Lets the user look up trains either between two stations or by a single train, using station and
 * train lists read from the local database through MyDatabaseManager. Each dropdown pick is a
 * "name - code" string that is split into the static name and code fields, and any later typing in
 * a field clears that field's confirmed text, so a search only runs on a fresh pick. A station
 * search runs FindTrainsTask, which scans every stored route for trains passing the source and
 * then the destination, also trying stations that share their STD code. The task fills eight
 * result lists and hands them to TrainsBetweenStation. The static handler lets the fields be
 * refilled from the shared static values, and each pick is recorded as a favourite train or a most
 * used station pair.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Timer;

public class FindTrains extends Activity{

	AutoCompleteTextView source_stn_edit,destination_stn_edit,train_no_edit;
	Button cross_btn,find_trains_btn,cross_train_btn,cross_btn2,by_stations_btn,by_train_btn;
	Button pnr_btn,train_details_btn,most_used_btn,most_used_train_btn,find_route_btn;
	/**
	 * Hold the full "name - code" text of the last dropdown pick in each field. Each text watcher
	 * resets its value to "" on any edit, so an empty value means there is no valid pick since the
	 * last keystroke.
	 */
	private static String source_str,destination_str,train_str;
	/**
	 * Parsed station names and codes from the last pick; FindTrainsTask reads the codes. Being
	 * public static, they can be assigned from outside before a message to handler copies them
	 * into the fields.
	 */
	public static String source_stn_str,source_stn_code_str,destination_stn_str,destination_stn_code_str;
	public static String train_name,train_no;
		/**
		 * Assigned in onCreate and static, so it points at the most recently created instance; it
		 * reacts only to messages whose what is 100 and whose obj text names an update.
		 */
		public static Handler handler;
	SharedPreferences pref;
	Button call_btn;
	MyDatabaseManager dbManager;
	ArrayList<String> train_alist;
	/**
	 * Filled together by FindTrainsTask and passed as extras to TrainsBetweenStation. When each
	 * name lookup returns one row, index i of every list describes the same matched train.
	 */
	public ArrayList<String> train_name_alist,train_no_alist,source_stn_name_alist,source_stn_code_alist,dest_stn_name_alist,dest_stn_code_alist,arr_alist,dep_alist;
	ProgressDialog dialog;
	LinearLayout by_stations_layout,by_train_layout;
	Timer banner_timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_trains);
		// Walks the whole view tree from the root so that touching anywhere outside a text field
		// hides the keyboard.
		setupUI(findViewById(R.id.parent));


		pref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbManager=new MyDatabaseManager(this);

		train_name_alist=new ArrayList<String>();
		train_no_alist=new ArrayList<String>();
		arr_alist=new ArrayList<String>();
		dep_alist=new ArrayList<String>();
		source_stn_name_alist=new ArrayList<String>();
		source_stn_code_alist=new ArrayList<String>();
		dest_stn_name_alist=new ArrayList<String>();
		dest_stn_code_alist=new ArrayList<String>();
		// Start every string as empty so the equals("") checks in the click handlers treat nothing
		// as selected yet; the private static ones would otherwise keep a value from an earlier
		// instance.
		source_stn_str=new String();
		source_stn_code_str=new String();
		destination_stn_str=new String();
		destination_stn_code_str=new String();

		source_str=new String();
		destination_str=new String();
		train_str=new String();

		cross_train_btn=(Button)findViewById(R.id.cross_train_btn);
		// Hidden until the train field has text; the train text watcher toggles it.
		cross_train_btn.setVisibility(View.GONE);
		cross_train_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing train_str here and in the watcher means the find route button asks for
				// a train again until a new pick is made.
				train_str="";
				train_no_edit.setText("");
			}
		});

		by_stations_btn=(Button)findViewById(R.id.by_stations_btn);
		by_train_btn=(Button)findViewById(R.id.by_train_btn);
		by_stations_layout=(LinearLayout)findViewById(R.id.by_station_lauout);
		by_train_layout=(LinearLayout)findViewById(R.id.by_train_lauout);
		by_train_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				by_train_layout.setVisibility(View.VISIBLE);
				by_stations_layout.setVisibility(View.GONE);
				by_train_btn.setBackgroundResource(R.drawable.tab_button_bg);
				by_stations_btn.setBackgroundColor(Color.TRANSPARENT);
				by_stations_btn.setTextColor(Color.parseColor("#00478d"));
				by_train_btn.setTextColor(Color.parseColor("#ffffff"));
			}
		});
		by_stations_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				by_train_layout.setVisibility(View.GONE);
				by_stations_layout.setVisibility(View.VISIBLE);
				by_stations_btn.setBackgroundResource(R.drawable.tab_button_bg);
				by_train_btn.setBackgroundColor(Color.TRANSPARENT);
				by_train_btn.setTextColor(Color.parseColor("#00478d"));
				by_stations_btn.setTextColor(Color.parseColor("#ffffff"));
			}
		});

		// Initial tab state, the same as pressing by_stations_btn: the station form is shown and
		// its tab is highlighted.
		by_train_layout.setVisibility(View.GONE);
		by_stations_layout.setVisibility(View.VISIBLE);
		by_stations_btn.setBackgroundResource(R.drawable.tab_button_bg);
		by_train_btn.setBackgroundColor(Color.TRANSPARENT);
		by_train_btn.setTextColor(Color.parseColor("#00478d"));
		by_stations_btn.setTextColor(Color.parseColor("#ffffff"));

		train_alist=new ArrayList<String>();
		// Loads every train into the dropdown list. An exception is only printed, so the list may
		// be partly filled or empty and the field then shows fewer or no suggestions.
		try
		{
			dbManager.open();
			Cursor c=dbManager.getTrainData();

			if(c.moveToFirst())
			{
				do
				{
					// Column 1 is followed by column 0, giving "name - number" text such as
					// "Express - 12345", which the item click handler splits at the last '-'.
					train_alist.add(c.getString(1)+" - "+c.getString(0));
				}
				while(c.moveToNext());
			}
			c.close();
			dbManager.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		ArrayAdapter<String> adapter_train=new ArrayAdapter<String>(this,R.layout.custom_simple_dropdown_item,train_alist);
		train_no_edit=(AutoCompleteTextView)findViewById(R.id.train_no_edit_txt);
		train_no_edit.setAdapter(adapter_train);
		// Suggestions appear after the first typed character.
		train_no_edit.setThreshold(1);
		train_no_edit.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				train_str = train_no_edit.getText().toString();
				// The text is split at the last '-', since a train name may hold one. The trimmed
				// left part goes to train_name and the right part to train_no, matching the "x - y"
				// form built when the list was loaded.
				train_name=train_str.substring(0,train_str.lastIndexOf("-")).trim();
				train_no=train_str.substring(train_str.lastIndexOf("-")+1).trim();
				
					try
					{
						// getCurrentFocus can return null, which makes hideSoftKeyboard throw; the
						// catch keeps the selection flow running.
						FindTrains.hideSoftKeyboard(FindTrains.this);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					
					if(train_str.equals(""))
					{
						showDialog("train");
					}
					else
					{
						try
						{
							ArrayList<String> temp=new ArrayList<String>();
							dbManager.open();
							// Reads the stored favourite train numbers, from the last row back to
							// the first, into temp.
							Cursor c=dbManager.getFavTrain();
							if(c.moveToLast())
							{
								do
								{
									temp.add(c.getString(0));
								}while(c.moveToPrevious());
							}
							else
							{
								temp.add("");
							}
							
							// A train that is already stored is deleted and inserted again, so the
							// favourites hold one entry per number that is written anew on each
							// use.
							if(temp.contains(train_no))
							{
								System.out.println("yes.....");
								dbManager.deleteFavTrain(train_no);
								dbManager.insertFavTrain(train_no,train_name);
							}
							else
							{
								dbManager.insertFavTrain(train_no,train_name);
							}
							c.close();
							dbManager.close();
						}
						catch (Exception e) {
						}	
						
						// StationSelection gets the full "name - number" text, not the split
						// parts.
						Intent i=new Intent(FindTrains.this,StationSelection.class);
						i.putExtra("train_str", train_str);
						startActivity(i);
					}
			}
		});
		
		train_no_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Any edit, including setText from elsewhere, drops the confirmed train text, so a
				// typed but unpicked name never counts as a selection.
				train_str="";
				if(train_no_edit.getText().toString().equalsIgnoreCase(""))
				{
					cross_train_btn.setVisibility(View.GONE);
				}
				else
				{
					cross_train_btn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		find_route_btn=(Button)findViewById(R.id.find_route_btn);
		find_route_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// train_str is non-empty only after a dropdown pick or an "updatetrain" message,
				// and train_no and train_name then hold the matching parts.
				if(train_str.equals(""))
				{
					showDialog("train");
				}
				else
				{
					try
					{
						ArrayList<String> temp=new ArrayList<String>();
						dbManager.open();
						Cursor c=dbManager.getFavTrain();
						if(c.moveToLast())
						{
							do
							{
								temp.add(c.getString(0));
							}while(c.moveToPrevious());
						}
						else
						{
							temp.add("");
						}
						// The cursor is closed here before the favourite writes, while the item
						// click handler closes it after them; both leave the database closed at
						// the end.
						c.close();
						
						if(temp.contains(train_no))
						{
							System.out.println("yes.....");
							dbManager.deleteFavTrain(train_no);
							dbManager.insertFavTrain(train_no,train_name);
						}
						else
						{
							dbManager.insertFavTrain(train_no,train_name);
						}
						dbManager.close();
					}
					catch (Exception e) {
					}	
					
					Intent i=new Intent(FindTrains.this,StationSelection.class);
					i.putExtra("train_str", train_str);
					startActivity(i);
				}
				
			}
		});

		// Same "name - code" layout as the train list, with column 1 as the name and column 0 as
		// the code.
		station_alist=new ArrayList<String>();
		try
		{
			dbManager.open();
			Cursor c=dbManager.getStationData();
			if(c.moveToFirst())
			{
				do
				{
					station_alist.add(c.getString(1)+" - "+c.getString(0));
					
				}
				while(c.moveToNext());
			}
			c.close();
			dbManager.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		cross_btn=(Button)findViewById(R.id.cross_btn);
		cross_btn.setVisibility(View.GONE);

		cross_btn2=(Button)findViewById(R.id.cross_btn2);
		cross_btn2.setVisibility(View.GONE);


		most_used_btn = (Button)findViewById(R.id.most_used_btn);

		source_stn_edit=(AutoCompleteTextView)findViewById(R.id.source_stn_edit);
		destination_stn_edit=(AutoCompleteTextView)findViewById(R.id.destination_stn_edit);
		find_trains_btn=(Button)findViewById(R.id.find_trains_btn);

		// One adapter serves both station fields, so they offer the same suggestions.
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.custom_simple_dropdown_item,station_alist);
		source_stn_edit.setAdapter(adapter);
		source_stn_edit.setThreshold(1);
		destination_stn_edit.setAdapter(adapter);
		destination_stn_edit.setThreshold(1);

		source_stn_edit.setOnItemClickListener(new  OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				source_str = source_stn_edit.getText().toString();
				// Splits at the first '-': "Central - ABC" gives the name "Central" and the code
				// "ABC". Every entry is built with " - ", so a picked text always holds a '-'.
				source_stn_str=source_str.substring(0, source_str.indexOf("-")).trim();
				source_stn_code_str=source_str.substring(source_str.indexOf("-")+1).trim();
				// Moves the user straight on to the destination field.
				destination_stn_edit.requestFocus();
			}
		});

		source_stn_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				source_str="";
				if(source_stn_edit.getText().toString().equalsIgnoreCase(""))
				{
					cross_btn.setVisibility(View.GONE);
				}
				else
				{
					cross_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		cross_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				source_str="";
				source_stn_edit.setText("");
			}
		});

		destination_stn_edit.setOnItemClickListener(new  OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				destination_str = destination_stn_edit.getText().toString();
				destination_stn_str = destination_str.substring(0, destination_str.indexOf("-")).trim();
				destination_stn_code_str = destination_str.substring(destination_str.indexOf("-")+1).trim();
				try
				{
					FindTrains.hideSoftKeyboard(FindTrains.this);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Searches at once only when a source has been picked and it differs from the
				// destination; otherwise the user must press find_trains_btn, which explains what
				// is missing.
				if(!source_str.equalsIgnoreCase("") && !source_str.equalsIgnoreCase(destination_str))
				{
						// The task only appends to these lists, so they must be emptied before
						// each search or old results would mix in.
						train_name_alist.clear();
						train_no_alist.clear();
						arr_alist.clear();
						dep_alist.clear();
						source_stn_name_alist.clear();
						source_stn_code_alist.clear();
						dest_stn_name_alist.clear();
						dest_stn_code_alist.clear();
						
						new FindTrainsTask().execute();
				}
			}
		});
		destination_stn_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				destination_str="";
				if(destination_stn_edit.getText().toString().equalsIgnoreCase(""))
				{
					cross_btn2.setVisibility(View.GONE);
				}
				else
				{
					cross_btn2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		cross_btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				destination_str="";
				destination_stn_edit.setText("");
			}
		});
		most_used_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FindTrains.this,MostUsedStations.class);
				i.putExtra("mostused", "Stations");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	        
			}
		});
		most_used_train_btn=(Button)findViewById(R.id.most_used_train_btn);
		most_used_train_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FindTrains.this,MostUsedStations.class);
				i.putExtra("mostused", "Trains");
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		
		Button help_btn=(Button)findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FindTrains.this,HelpScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	        
			}
		});
		
		Button home_btn=(Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(FindTrains.this,MenuScreen.class);
				startActivity(i);
	        
			}
		});

		find_trains_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in this order, so a missing source is reported before a missing
				// destination, and both before a same-station pair.
				if(source_str.equals(""))
				{
					showDialog("source");
				}
				else if(destination_str.equals(""))
				{
					showDialog("dest");
				}
				else if(source_str.equalsIgnoreCase(destination_str))
				{
					showDialog("same");
				}
				else
				{
					
					train_name_alist.clear();
					train_no_alist.clear();
					arr_alist.clear();
					dep_alist.clear();
					source_stn_name_alist.clear();
					source_stn_code_alist.clear();
					dest_stn_name_alist.clear();
					dest_stn_code_alist.clear();

					new FindTrainsTask().execute();
				}
			}
		});
		
		
		// Only "updateboth" and "updatetrain" change anything, and msg.obj must be non-null for
		// toString. Each setText fires the text watcher, which clears the confirmed string, so the
		// string is assigned after setText; the other order would leave it empty.
		handler=new Handler()
				{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==100 && msg.obj.toString().equalsIgnoreCase("updatesource"))
				{
				}
				else if(msg.what==100 && msg.obj.toString().equalsIgnoreCase("updatedestination"))
				{
				}
				else if(msg.what==100 && msg.obj.toString().equalsIgnoreCase("updateboth"))
				{
					source_stn_edit.setText(source_stn_str+" - "+source_stn_code_str);
					source_str=source_stn_str+" - "+source_stn_code_str;
					destination_stn_edit.setText(destination_stn_str+" - "+destination_stn_code_str);
					destination_str=destination_stn_str+" - "+destination_stn_code_str;
				}
				else if(msg.what==100 && msg.obj.toString().equalsIgnoreCase("updatetrain"))
				{
					train_no_edit.setText(train_name+" - "+train_no);
					train_str=train_name+" - "+train_no;
				}
			}
				};
		train_details_btn=(Button)findViewById(R.id.train_details_btn);
		train_details_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent i=new Intent(FindTrains.this,TrainTimeTable.class);
				startActivity(i);
			}
		});
		
		pnr_btn=(Button)findViewById(R.id.pnr_btn);
		pnr_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FindTrains.this,RailYatra.class);
				startActivity(i);
			}
		});
		
		call_btn=(Button)findViewById(R.id.call_btn);
		call_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder d = new AlertDialog.Builder(FindTrains.this);
				d.setMessage(getString(R.string.call_txt));
				d.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// ACTION_CALL dials 139 at once instead of opening the dialler, and
						// Android requires the CALL_PHONE permission for it.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+139)));
					}
				});
				d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				d.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
	
		// Starts MenuScreen instead of calling super, so this activity is not finished and stays
		// on the back stack.
		Intent i=new Intent(FindTrains.this,MenuScreen.class);
		startActivity(i);
	}

	
	/**
	 * Maps a type to its message: "source", "dest" and "train" each have one, and any other value,
	 * such as "same", shows the same source and destination message.
	 */
	private void showDialog(String type) {
		Builder d = new AlertDialog.Builder(this);
		if(type.equals("source"))
			d.setMessage(getString(R.string.enter_source_station));
		else if(type.equals("dest"))
			d.setMessage(getString(R.string.enter_destination_station));
		else if(type.equals("train"))
			d.setMessage(getString(R.string.enter_train_name_no_msg));
		else
			d.setMessage(getString(R.string.same_source_and_dest_str));
		
		d.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		d.show();
	}
	
	private ArrayList<String> station_alist;




	/**
	 * Hides the keyboard using the window token of the focused view. With no focused view
	 * getCurrentFocus returns null and this throws, which is why every caller wraps it in try.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Recurses depth first over every view. Each view that is not an EditText or one of the two
	 * cross buttons gets a touch listener that hides the keyboard and returns false, so the touch
	 * still reaches the view's own handling.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText) && !(view.equals(findViewById(R.id.cross_btn))) && !(view.equals(findViewById(R.id.cross_btn2)))) {
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try
					{
						FindTrains.hideSoftKeyboard(FindTrains.this);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

			});
		}

		//If a layout container, iterate over children.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
	
	/**
	 * Runs the station search off the main thread between showing and dismissing a progress
	 * dialog, reading and writing the activity's fields directly. onPostExecute opens the result
	 * screen even if the search threw, passing whatever the lists hold.
	 */
	private class FindTrainsTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=ProgressDialog.show(FindTrains.this, "", getString(R.string.please_wait));
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try
			{
				dbManager.open();
				ArrayList<String> temp_source_alist=new ArrayList<String>();
				ArrayList<String> temp_dest_alist=new ArrayList<String>();
				String temp_source_std="",temp_dest_std="";
				
				System.out.println("source........."+source_stn_code_str);
				// Looks up the STD code of each picked station; if there is no row, the code stays
				// "" and is still used in the next lookup.
				Cursor std_cur=dbManager.getStationSTDCodeFromStnCode(source_stn_code_str);
				if(std_cur.moveToFirst())
				{
					temp_source_std=std_cur.getString(0);
				}
				std_cur.close();
				
				std_cur=dbManager.getStationSTDCodeFromStnCode(destination_stn_code_str);
				if(std_cur.moveToFirst())
				{
					temp_dest_std=std_cur.getString(0);
				}
				std_cur.close();
				
				// Collects every station code that shares the source's STD code, so nearby
				// stations in the same area also count as the source; the next block does the same
				// for the destination.
				std_cur=dbManager.getStationCodesFromSTDCode(temp_source_std);
				if(std_cur.moveToFirst())
				{
				do
				{
					temp_source_alist.add(std_cur.getString(0));
				}
				while(std_cur.moveToNext());
				}
				
				std_cur.close();
				
				
				std_cur=dbManager.getStationCodesFromSTDCode(temp_dest_std);
				if(std_cur.moveToFirst()){
				do
				{
					temp_dest_alist.add(std_cur.getString(0));
				}
				while(std_cur.moveToNext());
				}
				
				std_cur.close();
				
				// Moves the picked code to the front, adding it if the lookup missed it. Only the
				// first match per train is recorded, so a train that serves the exact station is
				// listed with it rather than with a nearby one.
				temp_source_alist.remove(source_stn_code_str);
				temp_source_alist.add(0,source_stn_code_str);
				
				temp_dest_alist.remove(destination_stn_code_str);
				temp_dest_alist.add(0,destination_stn_code_str);
				
				System.out.println("temp source alist............."+temp_source_alist);
				System.out.println("temp destination alist............."+temp_dest_alist);
				
				Cursor c=dbManager.getAllRoutes();
				if(c.moveToFirst())
				{
					do
					{
						String train_no=c.getString(0);
						String train_route=c.getString(1);
						
							// Adding a leading '#' lets the first stop match the "#CODE:" pattern
							// too. The trailing ':' stops a code from matching a longer one that
							// starts with it, so "#AB:" does not match inside "#ABC:".
							train_route="#"+train_route;
						
							
							for(int i=0;i<temp_source_alist.size();i++)
							{
								String temp_source_code=temp_source_alist.get(i);
								
								for(int j=0;j<temp_dest_alist.size();j++)
								{
									String temp_dest_code=temp_dest_alist.get(j);
									
									// A train matches when both codes appear and the first
									// occurrence of the source comes before that of the
									// destination, which rejects trains running the other way. The
									// contains check records each train once.
									if(train_route.contains("#"+temp_source_code+":")
											&& train_route.contains("#"+temp_dest_code+":")
											&& train_route.indexOf("#"+temp_source_code+":")<train_route.indexOf("#"+temp_dest_code+":")
											&& !(train_no_alist.contains(train_no)))
									{
										train_no_alist.add(train_no);
										source_stn_code_alist.add(temp_source_code);
										dest_stn_code_alist.add(temp_dest_code);
										// Adds one name per returned row, reading from the last
										// row to the first; the two lookups below fill the station
										// names the same way.
										Cursor c2=dbManager.getTrainNameFromNumber(train_no);
										if(c2.moveToLast())
										{
											do
											{
												train_name_alist.add(c2.getString(0));

											}while(c2.moveToPrevious());
										}
										c2.close();

										c2=dbManager.getStationNameFromCode(temp_source_code);
										if(c2.moveToLast())
										{
											do
											{
												source_stn_name_alist.add(c2.getString(0));

											}while(c2.moveToPrevious());
										}
										c2.close();

										c2=dbManager.getStationNameFromCode(temp_dest_code);
										if(c2.moveToLast())
										{
											do
											{
												dest_stn_name_alist.add(c2.getString(0));

											}while(c2.moveToPrevious());
										}
										c2.close();

										
										// Removes the added '#' so split does not yield an empty
										// first entry. This changes train_route for the rest of
										// the loops over this row, but the train is already in
										// train_no_alist, so no later pair can match it again.
										train_route=train_route.substring(1);
										
										// Route entries look like CODE:ARRIVAL:DEPARTURE, separated by '#'
										String[] stn_data=train_route.split("#");
										
										// For entries "AAA:a1:d1#BBB:a2:d2" with source AAA and
										// destination BBB, dep_alist gets d1 and arr_alist gets
										// a2. Field 2 is read for the source stop and field 1 for
										// the destination stop.
										for(int k=0;k<stn_data.length;k++)
										{
											String[] temp_stn=stn_data[k].split(":");
											if(temp_stn[0].equalsIgnoreCase(temp_source_code))
											{
												dep_alist.add(temp_stn[2]);
											}
											else if(temp_stn[0].equalsIgnoreCase(temp_dest_code))
											{
												arr_alist.add(temp_stn[1]);
											}
										}
									}
								}
							}
						
							
						
					}while(c.moveToNext());
				}
				c.close();

				ArrayList<String> from_temp=new ArrayList<String>();
				ArrayList<String> to_temp=new ArrayList<String>();
				
				// Reads the stored most used pairs, with column 0 as the from code and column 2 as
				// the to code, from the last row to the first.
				Cursor cur=dbManager.getMostUsedStation();
				if(cur.moveToLast())
				{
					do
					{
						from_temp.add(cur.getString(0));
						to_temp.add(cur.getString(2));

					}while(cur.moveToPrevious());
				}
				cur.close();
				// The two contains checks are made separately, not on the same row. When both
				// pass, the pair is deleted and then inserted; otherwise it is only inserted.
				// Either way the current search is recorded.
				if(from_temp.contains(source_stn_code_str) && to_temp.contains(destination_stn_code_str))
				{
					System.out.println("in if..........");
					dbManager.deleteMostUsedStations(source_stn_code_str,destination_stn_code_str);
					dbManager.insertMostUsedStation(source_stn_code_str, source_stn_str,destination_stn_code_str ,destination_stn_str);
				}
				else
				{
					System.out.println("in else.........");
					dbManager.insertMostUsedStation(source_stn_code_str, source_stn_str,destination_stn_code_str ,destination_stn_str);
						
				}
				
				dbManager.close();
				

			}
			catch (Exception e) {
				// Any database failure is only printed, and the lists keep whatever was added
				// before it happened.
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result screen starts, and the lists are sent as
			// extras under their own field names.
			dialog.dismiss();
			
			
			Intent i=new Intent(FindTrains.this,TrainsBetweenStation.class);
			i.putStringArrayListExtra("source_stn_code_alist", source_stn_code_alist);
			i.putStringArrayListExtra("source_stn_name_alist", source_stn_name_alist);
			i.putStringArrayListExtra("dest_stn_code_alist", dest_stn_code_alist);
			i.putStringArrayListExtra("dest_stn_name_alist", dest_stn_name_alist);
			i.putStringArrayListExtra("train_name_alist", train_name_alist);
			i.putStringArrayListExtra("train_no_alist", train_no_alist);
			i.putStringArrayListExtra("arr_alist", arr_alist);
			i.putStringArrayListExtra("dep_alist", dep_alist);
			startActivity(i);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are tied to onStart and onStop, so each visible session of the
		// screen is reported as one activity view.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
