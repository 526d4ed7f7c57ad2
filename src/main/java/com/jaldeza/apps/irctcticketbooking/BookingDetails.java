/*
 * Drives the train-booking form: it collects source and destination stations, a journey date, a
 * train, a class, a quota and a boarding station, then opens PassengersDetails with the station
 * codes. Trains are found by FindTrainsTask, which scans every stored route in the background and
 * fills six parallel lists indexed by train. Those lists go to TrainsBetStnWithArrDep, which
 * returns a chosen position. The position then selects the train number, the codes and the
 * boarding stations. Editing either station box, or picking a new date, clears the lists so the
 * next train search runs again; picking a past trip from TravelHistory refills the form without a
 * search.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Collects source, destination, date, train, class, quota and boarding station, then hands the
 * station codes to PassengersDetails. DatePickerFragment is a static fragment, so Android can
 * make it again after a restart; it reads and sets this activity's fields through getActivity().
 */
@SuppressLint("ValidFragment")
public class BookingDetails extends FragmentActivity {

	/**
	 * Both boxes share one adapter over stn_alist; an entry reads "<name> - <code>", and the code
	 * is taken from after the first "-".
	 */
	AutoCompleteTextView source_stn_txt, dest_stn_txt;
	/**
	 * Per-train station codes the search matched, kept index-aligned with train_no_alist so a
	 * returned list position selects the right pair.
	 */
	public ArrayList<String> source_stn_code_alist, dest_stn_code_alist;
	/**
	 * date_str is day plus month digits only, for example "0503" for day 5 of the fourth-from-zero
	 * month index 2; date_str_formated adds the year as dd-MM-yyyy.
	 */
	private static String date_str, date_str_formated;
	MarqueeButton trains_btn;
	Button date_btn, next_btn, class_btn, quota_btn, history_btn, home_btn,
			help_btn, boarding_stn_btn;
	/**
	 * Order matters: position i here lines up with character i of a train's class string read in
	 * the class dialog.
	 */
	String[] train_class_arr;
	MyDatabaseManager dbManager;
	/**
	 * Static lists shared with DatePickerFragment; train_alist, train_name_alist, train_no_alist,
	 * arr_alist and dep_alist are filled together per train, so any of them being empty means no
	 * search result is cached.
	 */
	private static ArrayList<String> train_class_alist, train_alist, arr_alist,
			dep_alist, train_no_alist, train_name_alist;

	/**
	 * Display texts of the chosen stations, train and class, stored with a trip in travel history
	 * and compared to find duplicates.
	 */
	private String source_history, destination_history, train_history,
			class_history;
	private ArrayList<String> quota_alist;
	String destination_stn_code_str, source_stn_code_str;
	/**
	 * source and destination hold either the full "<name> - <code>" text or "- <code>"; either way
	 * the code is read after the first "-", and an empty string means "not chosen".
	 */
	private static String source, destination, selected_train_no;
	/**
	 * Boarding choices for the chosen train, each "<name> - <code>", from the source up to but not
	 * including the destination.
	 */
	private static ArrayList<String> train_boarding_route_alist;
	ProgressDialog dialog;
	/**
	 * Request code for the train list; 10 is used for travel history, and onActivityResult
	 * branches on these two values.
	 */
	int TRAIN_LIST_REQ_CODE = 1000;
	ArrayList<String> stn_alist;
	HashMap<String, String> class_map;
	/**
	 * current_date is today and new_date the picked date, both dd-MM-yyyy, compared before
	 * searching or moving on.
	 */
	static String current_date = "", new_date = "";
	/**
	 * Calendar.DAY_OF_WEEK of the picked date (1 is Sunday through 7 is Saturday), passed to
	 * trainRunOnTheDay.
	 */
	static int day_of_run = 1;
	/**
	 * Set just before history values are written into the station boxes so their text watchers do
	 * not wipe the restored train data.
	 */
	boolean fromHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booking_details);
		setupUI(findViewById(R.id.parent));
		// The static fields outlive an activity instance, so they are reset on every create.
		current_date = "";
		new_date = "";
		day_of_run = 1;
		fromHistory = false;
		source_history = new String();
		destination_history = new String();
		train_history = new String();
		class_history = new String();

		train_boarding_route_alist = new ArrayList<String>();
		quota_btn = (Button) findViewById(R.id.quota_btn);
		boarding_stn_btn = (Button) findViewById(R.id.boarding_stn_btn);

		help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(BookingDetails.this);
			}
		});

		home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(BookingDetails.this, MenuScreen.class);
				startActivity(i);
			}
		});

		dbManager = new MyDatabaseManager(this);
		source_stn_code_str = new String();
		destination_stn_code_str = new String();
		source_stn_code_alist = new ArrayList<String>();
		dest_stn_code_alist = new ArrayList<String>();
		date_str = new String();
		date_str_formated = new String();

		train_class_alist = new ArrayList<String>();
		// The first entry is also the quota button's initial text.
		quota_alist = new ArrayList<String>();
		quota_alist.add("General Quota");
		quota_alist.add("Ladies Quota");
		quota_alist.add("Tatkal Quota");
		// Eight classes; the class_map below turns these labels into the class codes sent to
		// PassengersDetails.
		train_class_arr = new String[] { "AC First Class", "AC 2 tier",
				"AC 3 tier", "AC Chair Car", "First Class", "Sleeper",
				"Second Sitting", "AC Executive Chair Class" };
		stn_alist = new ArrayList<String>();
		train_alist = new ArrayList<String>();
		train_name_alist = new ArrayList<String>();
		arr_alist = new ArrayList<String>();
		dep_alist = new ArrayList<String>();
		train_no_alist = new ArrayList<String>();
		selected_train_no = new String();
		source = new String();
		destination = new String();
		class_map = new HashMap<String, String>();
		class_map.put("AC First Class", "1A");
		class_map.put("AC 2 tier", "2A");
		class_map.put("AC 3 tier", "3A");
		class_map.put("AC Chair Car", "CC");
		class_map.put("First Class", "FC");
		class_map.put("Sleeper", "SL");
		class_map.put("Second Sitting", "2S");
		class_map.put("AC Executive Chair Class", "ECC");

		// A failure here leaves the station list empty or partial; the autocomplete still works,
		// only with fewer entries.
		try {

			dbManager.open();
			Cursor c = dbManager.getStationData();

			if (c.moveToFirst()) {
				do {
					// Builds "<column 1> - <column 0>"; the rest of the class relies on the code
					// following the first "-".
					stn_alist.add(c.getString(1) + " - " + c.getString(0));
				} while (c.moveToNext());
			}
			c.close();
			dbManager.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		source_stn_txt = (AutoCompleteTextView) findViewById(R.id.source_stn_txt);
		dest_stn_txt = (AutoCompleteTextView) findViewById(R.id.dest_stn_txt);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_simple_dropdown_item, stn_alist);
		source_stn_txt.setAdapter(adapter);
		dest_stn_txt.setAdapter(adapter);
		// Suggestions start after one typed character; onActivityResult raises this to 100 to keep
		// the dropdown closed after a restore, and touching a box brings it back to 1.
		source_stn_txt.setThreshold(1);
		dest_stn_txt.setThreshold(1);
		source_stn_txt.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only picking a suggestion sets source; typing alone leaves it empty, so
				// validation demands a listed station.
				source = source_stn_txt.getText().toString();
				source_history = source_stn_txt.getText().toString();
				dest_stn_txt.requestFocus();
			}
		});

		dest_stn_txt.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				destination = dest_stn_txt.getText().toString();
				destination_history = dest_stn_txt.getText().toString();
				try {
					hideSoftKeyboard(BookingDetails.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		source_stn_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Any edit to the source invalidates the chosen train, class, boarding station and
				// the cached search, so a stale result cannot be reused.
				if (!fromHistory) {
					source = "";
					trains_btn.setText("");
					class_btn.setText("");
					boarding_stn_btn.setText("");

					train_alist.clear();
					train_name_alist.clear();
					arr_alist.clear();
					dep_alist.clear();
					train_no_alist.clear();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		dest_stn_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (!fromHistory) {
					destination = "";
					trains_btn.setText("");
					class_btn.setText("");
					boarding_stn_btn.setText("");

					train_alist.clear();
					train_name_alist.clear();
					arr_alist.clear();
					dep_alist.clear();
					train_no_alist.clear();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The destination box is set after the source box during a restore, so clearing
				// the flag here ends the restore for both watchers.
				fromHistory = false;
			}
		});

		source_stn_txt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Restores normal suggestions after a history restore set the threshold to 100.
				source_stn_txt.setThreshold(1);
				return false;
			}
		});

		dest_stn_txt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dest_stn_txt.setThreshold(1);
				return false;
			}
		});

		trains_btn = (MarqueeButton) findViewById(R.id.trains_btn);

		class_btn = (Button) findViewById(R.id.class_btn);

		trains_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Date date1 = null;
				Date date2 = null;
				try {
					SimpleDateFormat curFormater = new SimpleDateFormat(
							"dd-MM-yyyy");
					// A parse failure leaves the dates null; the date check below is reached only
					// once date_str is set, and both dates are then already filled.
					date1 = curFormater.parse(current_date);
					date2 = curFormater.parse(new_date);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Checks run in order and show the first problem only: source, destination, same
				// station, missing date, then a date before today.
				if (source.equals(""))
					showDialog("source");
				else if (destination.equals(""))
					showDialog("dest");
				else if (source.equalsIgnoreCase(destination))
					showDialog("same");
				else if (date_str.equalsIgnoreCase(""))
					showDialog("date");
				else if (date2.before(date1))
					showDialog("previousdate");
				else {

					// Codes come from the box text, e.g. "Some Station - ABC" gives "ABC".
					String temp_source = source_stn_txt.getText().toString();
					String temp_dest = dest_stn_txt.getText().toString();
					source_stn_code_str = temp_source.substring(
							temp_source.indexOf("-") + 1).trim();
					destination_stn_code_str = temp_dest.substring(
							temp_dest.indexOf("-") + 1).trim();

					// An empty cache runs a fresh search; otherwise the earlier result list is
					// reopened without querying again.
					if (train_alist.size() == 0) {
						source_stn_code_alist.clear();
						dest_stn_code_alist.clear();
						new FindTrainsTask().execute();
					} else {
						Intent i = new Intent(BookingDetails.this,
								TrainsBetStnWithArrDep.class);
						i.putStringArrayListExtra("train_no_alist",
								train_no_alist);
						i.putStringArrayListExtra("train_name_alist",
								train_name_alist);
						i.putStringArrayListExtra("arr_alist", arr_alist);
						i.putStringArrayListExtra("dep_alist", dep_alist);
						i.putStringArrayListExtra("source_stn_code_alist",
								source_stn_code_alist);
						i.putStringArrayListExtra("dest_stn_code_alist",
								dest_stn_code_alist);
						startActivityForResult(i, TRAIN_LIST_REQ_CODE);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				}
			}
		});

		date_btn = (Button) findViewById(R.id.date_btn);

		date_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fragment reads and writes this activity's fields when the user picks a date.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		class_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A class can only be chosen once a train is set, since classes come from that
				// train's record.
				if (trains_btn.getText().toString().equalsIgnoreCase(""))
					showDialog("number");
				else {
					try {

						train_class_alist.clear();
						dbManager.open();
						String train_class_str = "";
						Cursor c = dbManager.getTrainClass(selected_train_no);
						// Iterates from last to first, so the value kept is from the first row.
						if (c.moveToLast()) {
							do {
								train_class_str = c.getString(0);
							} while (c.moveToPrevious());
						}
						c.close();
						dbManager.close();

						// The string "null" means no class data; every class is then offered.
						// Otherwise a "1" at index i offers train_class_arr[i], e.g. "01000100"
						// offers "AC 2 tier" and "Sleeper".
						if (!train_class_str.equalsIgnoreCase("null")) {
							for (int i = 0; i < train_class_str.length(); i++) {
								if (String
										.valueOf(train_class_str.charAt(i))
										.equalsIgnoreCase("1")) {
									train_class_alist.add(train_class_arr[i]);
								}
							}
						} else {
							train_class_alist.add("AC First Class");
							train_class_alist.add("AC 2 tier");
							train_class_alist.add("AC 3 tier");
							train_class_alist.add("AC Chair Car");
							train_class_alist.add("First Class");
							train_class_alist.add("Sleeper");
							train_class_alist.add("Second Sitting");
							train_class_alist.add("AC Executive Chair Class");
						}

						final Dialog d = new Dialog(BookingDetails.this,
								R.style.PauseDialog);
						d.setContentView(R.layout.custom_dialog);
						d.setTitle(getString(R.string.select_class_dialog));

						ListView lv = (ListView) d.findViewById(R.id.listView1);
						lv.setAdapter(new ArrayAdapter<String>(
								BookingDetails.this,
								R.layout.simple_list_item, train_class_alist));
						lv.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								class_btn.setText(train_class_alist.get(arg2));
								class_history = train_class_alist.get(arg2);
								d.dismiss();
							}
						});
						d.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		// General Quota is preselected so the quota is never empty when moving on.
		quota_btn.setText("General Quota");
		quota_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Dialog d = new Dialog(BookingDetails.this,
						R.style.PauseDialog);
				d.setContentView(R.layout.custom_dialog);
				d.setTitle(getString(R.string.select_quota_dialog));

				ListView lv = (ListView) d.findViewById(R.id.listView1);
				lv.setAdapter(new ArrayAdapter<String>(BookingDetails.this,
						R.layout.simple_list_item, quota_alist));
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						quota_btn.setText(quota_alist.get(arg2));
						d.dismiss();
					}
				});
				d.show();
			}

		});

		boarding_stn_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The boarding list is built when a train is chosen, so without a train there is
				// nothing to show.
				if (trains_btn.getText().toString().equalsIgnoreCase(""))
					showDialog("number");
				else {
					final Dialog d = new Dialog(BookingDetails.this,
							R.style.PauseDialog);
					d.setContentView(R.layout.custom_dialog);
					d.setTitle(getString(R.string.select_boarding_stn_dialog));

					ListView lv = (ListView) d.findViewById(R.id.listView1);
					lv.setAdapter(new ArrayAdapter<String>(BookingDetails.this,
							R.layout.simple_list_item,
							train_boarding_route_alist));
					lv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							boarding_stn_btn
									.setText(train_boarding_route_alist
											.get(arg2));
							d.dismiss();
						}
					});
					d.show();

				}
			}
		});

		next_btn = (Button) findViewById(R.id.next_btn);

		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Days from today to the picked date; set to "0" when either date cannot be
				// parsed, for example when no date was picked.
				String difference;

				try {
					Calendar cal1 = Calendar.getInstance();
					Calendar cal2 = Calendar.getInstance();
					// clear() zeroes the time fields so both calendars sit at midnight and the
					// millisecond gap divides evenly into days, e.g. 3 days apart gives 259200000
					// / 86400000 = 3.
					cal1.clear();
					cal1.set(Calendar.DAY_OF_MONTH, Integer
							.parseInt(current_date.substring(0,
									current_date.indexOf("-"))));
					cal1.set(
							Calendar.MONTH,
							Integer.parseInt(current_date.substring(
									current_date.indexOf("-") + 1,
									current_date.lastIndexOf("-"))) - 1);
					cal1.set(Calendar.YEAR, Integer.parseInt(current_date
							.substring(current_date.lastIndexOf("-") + 1)));

					cal2.clear();
					cal2.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(new_date.substring(0,
									new_date.indexOf("-"))));
					cal2.set(
							Calendar.MONTH,
							Integer.parseInt(new_date.substring(
									new_date.indexOf("-") + 1,
									new_date.lastIndexOf("-"))) - 1);
					cal2.set(Calendar.YEAR, Integer.parseInt(new_date
							.substring(new_date.lastIndexOf("-") + 1)));

					difference = String
							.valueOf((cal2.getTimeInMillis() - cal1
									.getTimeInMillis()) / (24 * 60 * 60 * 1000));
				} catch (Exception e) {
					e.printStackTrace();
					difference = "0";
				}

				// Current local time, for the Tatkal time-window checks below.
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);

				String temp_train_no = trains_btn.getText().toString();
				String temp_class = class_btn.getText().toString();
				String temp_quota_str = quota_btn.getText().toString();
				String temp_boarding_stn = boarding_stn_btn.getText()
						.toString();

				// The first failing rule shows its message: missing stations, date or train, a
				// past date, more than 120 days ahead, no class, Tatkal more than 1 day ahead,
				// Tatkal between 8:30 and 9:59, or Tatkal in Sleeper or Second Sitting between
				// 10:30 and 10:59.
				if (source.equalsIgnoreCase(""))
					showDialog("source");
				else if (destination.equalsIgnoreCase(""))
					showDialog("dest");
				else if (date_str.equalsIgnoreCase(""))
					showDialog("date");
				else if (temp_train_no.equalsIgnoreCase(""))
					showDialog("number");
				else if (Integer.parseInt(difference) < 0)
					showDialog("previousdate");
				else if (Integer.parseInt(difference) > 120)
					showDialog("largedate");
				else if (temp_class.equalsIgnoreCase(""))
					showDialog("class");
				else if (quota_btn.getText().toString()
						.equalsIgnoreCase("Tatkal Quota")
						&& Integer.parseInt(difference) > 1)
					showDialog("tatkallimit");
				// tatkal booking time restrictions
				else if (((hour == 8 && min >= 30) || (hour >= 9 && hour < 10))
						&& quota_btn.getText().toString()
								.equalsIgnoreCase("Tatkal Quota"))
					showDialog("notatkal");
				else if (hour == 10
						&& min >= 30
						&& quota_btn.getText().toString()
								.equalsIgnoreCase("Tatkal Quota")
						&& (class_btn.getText().toString()
								.equalsIgnoreCase("Sleeper") || class_btn
								.getText().toString()
								.equalsIgnoreCase("Second Sitting")))
					showDialog("tatkalAConly");
				else {
					// Everything below the checks records the trip in history before opening
					// PassengersDetails.
					dbManager.open();

					try {

						// Stored form is "<display text>#<code>", which onActivityResult splits
						// back apart on "#".
						String actual_source = source_history
								+ "#"
								+ source.substring(source.indexOf("-") + 1)
										.trim();
						String actual_dest = destination_history
								+ "#"
								+ destination.substring(
										destination.indexOf("-") + 1).trim();

						// The boarding list is stored as one string, each station followed by "#",
						// e.g. "A - X#B - Y#".
						String temp_boarding_list_str = "";
						for (int i = 0; i < train_boarding_route_alist.size(); i++) {
							temp_boarding_list_str += (train_boarding_route_alist
									.get(i) + "#");
						}

						// A trip counts as a duplicate when all six stored fields match, ignoring
						// case; only a new trip is inserted.
						boolean duplicate = false;
						Cursor c = dbManager.getTravelHistory();
						if (c.moveToLast()) {
							do {
								if (c.getString(0).equalsIgnoreCase(
										actual_source)
										&& c.getString(1).equalsIgnoreCase(
												actual_dest)
										&& c.getString(2).equalsIgnoreCase(
												train_history)
										&& c.getString(3).equalsIgnoreCase(
												class_history)
										&& c.getString(4).equalsIgnoreCase(
												temp_quota_str)
										&& c.getString(5).equalsIgnoreCase(
												temp_boarding_stn))
									duplicate = true;
							} while (c.moveToPrevious());
						}
						if (!duplicate)
							dbManager.insertTravelHistory(actual_source,
									actual_dest, train_history, class_history,
									temp_quota_str, temp_boarding_stn,
									temp_boarding_list_str);

						c.close();

					} catch (Exception e) {
						System.out.println("ex....." + e);
						e.printStackTrace();
					}

					dbManager.close();
					Intent i = new Intent(BookingDetails.this,
							PassengersDetails.class);

					// Only codes are passed on: text after the first "-" for stations and
					// boarding, after the last "-" for the train number.
					i.putExtra("source", source.substring(
							source.indexOf("-") + 1).trim());
					i.putExtra("destination",
							destination.substring(destination.indexOf("-") + 1)
									.trim());
					i.putExtra("number",
							temp_train_no.substring(
									temp_train_no.lastIndexOf("-") + 1).trim());
					i.putExtra("date", date_str);
					i.putExtra("date_str_formated", date_str_formated);
					// Turns the class label into its code, e.g. "Sleeper" becomes "SL".
					i.putExtra("class",
							class_map.get(class_btn.getText().toString()));
					i.putExtra("quota", quota_btn.getText().toString());
					i.putExtra("boarding",
							temp_boarding_stn.substring(
									temp_boarding_stn.indexOf("-") + 1).trim());
					startActivity(i);
				}

			}
		});

		history_btn = (Button) findViewById(R.id.history_btn);
		history_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(BookingDetails.this, TravelHistory.class);
				// Request code 10 routes the returned trip to the history branch of
				// onActivityResult.
				startActivityForResult(i, 10);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("onactivityresult..............");

		// A null intent means the user left without choosing, and the form is kept as it was.
		if (requestCode == 10) {
			if (data != null) {

				train_alist.clear();
				train_name_alist.clear();
				arr_alist.clear();
				dep_alist.clear();
				train_no_alist.clear();

				source = data.getStringExtra("source");
				// History fields look like "<display text>#<code>"; the part after "#" is prefixed
				// with "- " so later code still finds the code after a "-".
				source = "- " + source.substring(source.indexOf("#") + 1);
				destination = data.getStringExtra("dest");
				destination = "- "
						+ destination.substring(destination.indexOf("#") + 1);

				source_history = data.getStringExtra("source");
				// The part before "#" is what the station boxes show.
				source_history = source_history.substring(0,
						source_history.indexOf("#"));
				destination_history = data.getStringExtra("dest");
				destination_history = destination_history.substring(0,
						destination_history.indexOf("#"));

				String temp_train = data.getStringExtra("train");
				String temp_class = data.getStringExtra("class");

				date_btn.setText("");
				date_str = "";
				date_str_formated = "";

				trains_btn.setText(temp_train);
				class_btn.setText(temp_class);

				// The restored train and class become the history values again, so resaving the
				// trip is detected as a duplicate.
				train_history = temp_train;
				class_history = temp_class;
				selected_train_no = temp_train.substring(
						temp_train.lastIndexOf("-") + 1).trim();

				// Must be true before the setText calls below, or the text watchers would blank
				// the source, destination and train just restored.
				fromHistory = true;
				source_stn_txt.setText(source_history);
				dest_stn_txt.setText(destination_history);

				quota_btn.setText(data.getStringExtra("quota"));
				boarding_stn_btn.setText(data.getStringExtra("boarding"));

				train_boarding_route_alist.clear();
				// Splitting on "#" drops the trailing empty piece left by the stored "A#B#" form.
				String[] temp_arr = data.getStringExtra("boarding_list").split(
						"#");
				for (int i = 0; i < temp_arr.length; i++) {
					train_boarding_route_alist.add(temp_arr[i]);
				}
				// A high threshold keeps the suggestion dropdown from opening for the restored
				// text.
				source_stn_txt.setThreshold(100);
				dest_stn_txt.setThreshold(100);

			}
		} else if (requestCode == TRAIN_LIST_REQ_CODE) {
			if (data != null) {

				try {
					class_btn.setText("");
					// Position indexes every parallel list filled by FindTrainsTask; missing extra
					// defaults to 0.
					int position = data.getIntExtra("position", 0);

					selected_train_no = train_no_alist.get(position);
					// The codes actually matched for this train, which may be a station sharing
					// the selected one's STD code.
					source = "- " + source_stn_code_alist.get(position);
					destination = "- " + dest_stn_code_alist.get(position);
					trains_btn.setText(train_alist.get(position));
					train_history = train_alist.get(position);

					String temp_route = new String();
					dbManager.open();
					Cursor c = dbManager.getRouteData(selected_train_no);
					if (c.moveToLast()) {
						temp_route = c.getString(0);
					}
					// The leading "#" lets every station, including the first, be found as
					// "#<code>:".
					temp_route = "#" + temp_route;

					// source and destination are "- <code>" here, so substring(2) yields the bare
					// code.
					String temp_source = "#" + source.substring(2).trim() + ":";
					String temp_dest = "#" + destination.substring(2).trim()
							+ ":";

					// keep the part of the route from the source up to (not including) the destination
					temp_route = temp_route.substring(
							temp_route.indexOf(temp_source),
							temp_route.indexOf(temp_dest)).substring(1);

					c.close();
					dbManager.close();

					// Route pieces are "code:arrival:departure:day"; only the code is used to look
					// up a station name.
					train_boarding_route_alist.clear();
					String[] temp_arr = temp_route.split("#");
					for (int i = 0; i < temp_arr.length; i++) {
						dbManager.open();

					}

					// A code with no name row gives " - <code>" since the name stays empty.
					String temp_stn_name = "";
					for (int i = 0; i < temp_arr.length; i++) {
						temp_stn_name = "";
						String temp_stn_code = temp_arr[i].substring(0,
								temp_arr[i].indexOf(":"));
						Cursor c1 = dbManager
								.getStationNameFromCode(temp_stn_code);
						if (c1.moveToLast()) {
							temp_stn_name = c1.getString(0);
						}
						c1.close();

						train_boarding_route_alist.add(temp_stn_name + " - "
								+ temp_stn_code);
					}

					// The first boarding choice is the source station itself.
					boarding_stn_btn.setText(train_boarding_route_alist.get(0));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the same checks and search as the trains button, for use after a date change clears a
	 * train that does not run that day.
	 */
	private void findTrainList() {

		Date date1 = null;
		Date date2 = null;
		try {
			SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
			date1 = curFormater.parse(current_date);
			date2 = curFormater.parse(new_date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (source.equals(""))
			showDialog("source");
		else if (destination.equals(""))
			showDialog("dest");
		else if (source.equalsIgnoreCase(destination))
			showDialog("same");
		else if (date_str.equalsIgnoreCase(""))
			showDialog("date");
		else if (date2.before(date1))
			showDialog("previousdate");
		else {

			String temp_source = source_stn_txt.getText().toString();
			String temp_dest = dest_stn_txt.getText().toString();
			source_stn_code_str = temp_source.substring(
					temp_source.indexOf("-") + 1).trim();
			destination_stn_code_str = temp_dest.substring(
					temp_dest.indexOf("-") + 1).trim();

			if (train_alist.size() == 0) {
				source_stn_code_alist.clear();
				dest_stn_code_alist.clear();

				new FindTrainsTask().execute();

			} else {
				Intent i = new Intent(BookingDetails.this,
						TrainsBetStnWithArrDep.class);
				i.putStringArrayListExtra("train_no_alist", train_no_alist);
				i.putStringArrayListExtra("train_name_alist", train_name_alist);
				i.putStringArrayListExtra("arr_alist", arr_alist);
				i.putStringArrayListExtra("dep_alist", dep_alist);
				i.putStringArrayListExtra("source_stn_code_alist",
						source_stn_code_alist);
				i.putStringArrayListExtra("dest_stn_code_alist",
						dest_stn_code_alist);
				startActivityForResult(i, TRAIN_LIST_REQ_CODE);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
			}
		}

	}

	// Checks the train's running days, shifting the selected weekday back by
	// the day on which the train reaches the given station.
	private boolean trainRunOnTheDay(String train_no, String station_code,
			int day_selected_by_user) {

		// Seven characters, one per weekday, with index 0 for Calendar.DAY_OF_WEEK 1; "Y" means
		// the train runs. All days count as running when lookup fails.
		String train_days = "YYYYYYY";
		try {

			Cursor c = dbManager.getTrainDays(train_no);
			if (c.moveToLast()) {
				do {
					train_days = c.getString(0);
				} while (c.moveToPrevious());
			}
			c.close();
		} catch (Exception e) {
			train_days = "YYYYYYY";
			System.out.println("ex............." + e);
			e.printStackTrace();
		}

		String[] stn_data_arr;
		String temp_route = "";
		try {
			Cursor c = dbManager.getRouteData(train_no);
			if (c.moveToLast()) {
				do {
					temp_route = c.getString(0);
				} while (c.moveToPrevious());
			}
			c.close();
		} catch (Exception e) {
			temp_route = "";
			e.printStackTrace();
		}

		// Route entries are "code:arrival:departure:day"; the fourth field is the journey day on
		// which the train reaches that station.
		stn_data_arr = temp_route.split("#");

		// Day 1 is assumed when the station is not in the route.
		int train_day = 1;
		for (int i = 0; i < stn_data_arr.length; i++) {

			String[] temp_stn_data = stn_data_arr[i].split(":");
			if (temp_stn_data[0].equalsIgnoreCase(station_code)) {
				train_day = Integer.parseInt(temp_stn_data[3]);
				break;
			}
		}

		// Shifts the picked weekday back to the train's starting weekday, wrapping into 1..7, e.g.
		// picked Monday (2) at a station reached on day 3 gives 2 - 2 = 0, which becomes 7,
		// Saturday.
		int i = day_selected_by_user - (train_day - 1);
		if (i == 0)
			i = 7;
		else if (i == -1)
			i = 6;
		else if (i == -2)
			i = 5;
		else if (i == -3)
			i = 4;
		else if (i == -4)
			i = 3;
		else if (i == -5)
			i = 2;
		else if (i == -6)
			i = 1;

		// i is 1-based, so character i - 1 of the running-days string is checked.
		if (String.valueOf(train_days.charAt(i - 1)).equalsIgnoreCase("Y"))
			return true;
		else
			return false;
	}

	/**
	 * Runs the route scan off the UI thread, shows a progress dialog meanwhile, and on finish
	 * either reports no trains or opens the result list.
	 */
	private class FindTrainsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissed in onPostExecute.
			dialog = ProgressDialog.show(BookingDetails.this, "",
					"Please wait...");
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {

				dbManager.open();
				ArrayList<String> temp_source_alist = new ArrayList<String>();
				ArrayList<String> temp_dest_alist = new ArrayList<String>();
				String temp_source_std = "", temp_dest_std = "";
				// Stations sharing an STD code are searched together, so trains from other
				// stations in that area are also found.
				Cursor std_cur = dbManager
						.getStationSTDCodeFromStnCode(source_stn_code_str);
				if (std_cur.moveToFirst()) {
					temp_source_std = std_cur.getString(0);
				}
				std_cur.close();
				std_cur = dbManager
						.getStationSTDCodeFromStnCode(destination_stn_code_str);
				if (std_cur.moveToFirst()) {
					temp_dest_std = std_cur.getString(0);
				}
				std_cur.close();

				// Assumes the query returns at least one row; moveToFirst's result is not checked.
				std_cur = dbManager.getStationCodesFromSTDCode(temp_source_std);
				std_cur.moveToFirst();
				do {
					temp_source_alist.add(std_cur.getString(0));
				} while (std_cur.moveToNext());
				std_cur.close();

				std_cur = dbManager.getStationCodesFromSTDCode(temp_dest_std);
				std_cur.moveToFirst();
				do {
					temp_dest_alist.add(std_cur.getString(0));
				} while (std_cur.moveToNext());
				std_cur.close();

				// the selected stations are searched first
				temp_source_alist.remove(source_stn_code_str);
				// Moving the selected code to the front means a train serving it is matched with
				// that code before any nearby one.
				temp_source_alist.add(0, source_stn_code_str);

				temp_dest_alist.remove(destination_stn_code_str);
				temp_dest_alist.add(0, destination_stn_code_str);

				Cursor c = dbManager.getAllRoutes();
				if (c.moveToFirst()) {
					do {
						String train_no = c.getString(0);
						String train_route = c.getString(1);
						// Prefixing "#" and matching "#<code>:" keeps a code from matching inside
						// a longer code.
						train_route = "#" + train_route;

						for (int i = 0; i < temp_source_alist.size(); i++) {
							String temp_source_code = temp_source_alist.get(i);
							for (int j = 0; j < temp_dest_alist.size(); j++) {
								String temp_dest_code = temp_dest_alist.get(j);
								// A train qualifies when both codes are on its route and the
								// source appears before the destination.
								if (train_route.contains("#"
										+ temp_source_code + ":")
										&& train_route.contains("#"
												+ temp_dest_code + ":")
										&& train_route.indexOf("#"
												+ temp_source_code + ":") < train_route
												.indexOf("#" + temp_dest_code
														+ ":")) {

									// A train is listed once, with the first code pair that
									// matched it and runs on the picked day.
									if (!train_no_alist.contains(train_no)) {

										if (trainRunOnTheDay(train_no,
												temp_source_code, day_of_run)) {

											train_no_alist.add(train_no);
											source_stn_code_alist
													.add(temp_source_code);
											dest_stn_code_alist
													.add(temp_dest_code);

											// The name lists are filled only when a name row
											// exists.
											Cursor c2 = dbManager
													.getTrainNameFromNumber(train_no);
											if (c2.moveToLast()) {
												train_name_alist.add(c2
														.getString(0));
												train_alist.add(c2.getString(0)
														+ " - " + train_no);
											}
											c2.close();

											// Drops the leading "#" so the split below gives no
											// empty first piece.
											train_route = train_route
													.substring(1);
											String[] stn_data = train_route
													.split("#");
											for (int k = 0; k < stn_data.length; k++) {
												String[] temp_stn = stn_data[k]
														.split(":");

												// Departure time from the source and arrival time at
												// the destination, from fields 2 and 1 of the
												// matching route entries.
												if (temp_stn[0]
														.equalsIgnoreCase(temp_source_code)) {
													dep_alist.add(temp_stn[2]);
												} else if (temp_stn[0]
														.equalsIgnoreCase(temp_dest_code)) {
													arr_alist.add(temp_stn[1]);
												}
											}
										}
									}

								}
							}
						}

					} while (c.moveToNext());
				}
				c.close();
				dbManager.close();

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("ex........" + e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			dialog.dismiss();

			// All lists are empty when nothing matched, including after an exception in the scan.
			if (train_alist.size() == 0)
				showDialog("notrains");
			else {
				Intent i = new Intent(BookingDetails.this,
						TrainsBetStnWithArrDep.class);
				i.putStringArrayListExtra("train_no_alist", train_no_alist);
				i.putStringArrayListExtra("train_name_alist", train_name_alist);
				i.putStringArrayListExtra("arr_alist", arr_alist);
				i.putStringArrayListExtra("dep_alist", dep_alist);
				i.putStringArrayListExtra("source_stn_code_alist",
						source_stn_code_alist);
				i.putStringArrayListExtra("dest_stn_code_alist",
						dest_stn_code_alist);
				startActivityForResult(i, TRAIN_LIST_REQ_CODE);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
			}

		}

	}

	/**
	 * Maps a key to its message; a key not listed shows a dialog with only the OK button.
	 */
	private void showDialog(String type) {

		AlertDialog.Builder d = new AlertDialog.Builder(BookingDetails.this);

		if (type.equals("source"))
			d.setMessage(getString(R.string.enter_source_station));
		else if (type.equals("dest"))
			d.setMessage(getString(R.string.enter_destination_station));
		else if (type.equals("same"))
			d.setMessage("Source and Destination station name can not be the same.");
		else if (type.equals("number"))
			d.setMessage(getString(R.string.select_train));
		else if (type.equals("date"))
			d.setMessage(getString(R.string.select_date));
		else if (type.equals("class"))
			d.setMessage(getString(R.string.select_class));
		else if (type.equals("notrains"))
			d.setMessage(getString(R.string.no_train_bet_stations));
		else if (type.equals("previousdate"))
			d.setMessage(getString(R.string.previous_date_str));
		else if (type.equals("largedate"))
			d.setMessage(getString(R.string.large_date_str));
		else if (type.equals("tatkallimit"))
			d.setMessage(getString(R.string.tatkal_limit));
		else if (type.equals("notatkal"))
			d.setMessage(getString(R.string.no_tatkal));
		else if (type.equals("tatkalAConly"))
			d.setMessage(getString(R.string.tatkal_ac_only));

		// The OK button only closes the dialog.
		d.setNegativeButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		d.show();

	}

	/**
	 * Callers catch any exception from this, for example when no view has focus.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Walks the view tree so a touch anywhere outside a text field hides the keyboard.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			// Returning false lets the touch continue to the view's normal handling.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(BookingDetails.this);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});
		}
		// Recursing into every child covers nested layouts as well.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Static so the framework can recreate it; it reaches the activity only through getActivity().
	 */
	public static class DatePickerFragment extends DialogFragment implements
			android.app.DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Writes today's date to current_date each time the picker opens, so date checks
			// compare with the current day.
			BookingDetails activity = (BookingDetails) getActivity();
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			String Day = "";
			if (day < 10)
				Day = "0" + String.valueOf(day);
			else
				Day = "" + day;

			String Month = "";

			// month is zero-based: 8 becomes "09", 9 becomes "10".
			if (month < 9)
				Month = "0" + (month + 1);
			else
				Month = "" + (month + 1);

			// Today in dd-MM-yyyy, zero-padded to match the parse format used elsewhere.
			activity.current_date = Day + "-" + Month + "-" + String.valueOf(year);

			// A date already on the button reopens the picker at that date instead of today.
			String temp = activity.date_btn.getText().toString();
			if (temp.length() != 0) {
				day = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
				month = Integer.parseInt(temp.substring(temp.indexOf("-") + 1,
						temp.lastIndexOf("-"))) - 1;
				year = Integer.parseInt(temp.substring(temp.lastIndexOf("-") + 1));
			}

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			final BookingDetails activity = (BookingDetails) getActivity();

			String Day = "";
			if (day < 10)
				Day = "0" + String.valueOf(day);
			else
				Day = "" + day;

			String Month = "";
			if (month < 9)
				Month = "0" + (month + 1);
			else
				Month = "" + (month + 1);

			// Day and month only, e.g. day 7 of month index 10 gives "0711".
			activity.date_str = Day + Month;
			activity.date_str_formated = Day + "-" + Month + "-" + String.valueOf(year);
			activity.date_btn.setText(Day + "-" + Month + "-" + String.valueOf(year));
			Log.e("Date Formate", activity.date_str);

			// Read by the next button and the date checks as the journey date.
			activity.new_date = Day + "-" + Month + "-" + String.valueOf(year);

			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(
					Calendar.DAY_OF_MONTH,
					Integer.parseInt(activity.new_date.substring(0,
							activity.new_date.indexOf("-"))));
			calendar.set(
					Calendar.MONTH,
					Integer.parseInt(activity.new_date.substring(
							activity.new_date.indexOf("-") + 1,
							activity.new_date.lastIndexOf("-"))) - 1);
			calendar.set(Calendar.YEAR, Integer.parseInt(activity.new_date
					.substring(activity.new_date.lastIndexOf("-") + 1)));
			// Computed from the parsed date with time cleared, giving 1 for Sunday through 7 for
			// Saturday.
			activity.day_of_run = calendar.get(Calendar.DAY_OF_WEEK);

			// Train matches depend on the day, so the cached search is dropped and the next
			// request runs again.
			activity.train_alist.clear();
			activity.train_name_alist.clear();
			activity.arr_alist.clear();
			activity.dep_alist.clear();
			activity.train_no_alist.clear();

			// A train chosen earlier is checked against the new date, using the source code it was
			// matched with.
			String train = activity.trains_btn.getText().toString();
			if (!train.equalsIgnoreCase("")) {

				String train_no = train.substring(train.lastIndexOf("-") + 1)
						.trim();
				activity.dbManager.open();
				if (!activity.trainRunOnTheDay(
						train_no,
						activity.source.substring(activity.source.indexOf("-") + 1).trim(),
						activity.day_of_run)) {

					activity.trains_btn.setText("");
					activity.class_btn.setText("");
					activity.boarding_stn_btn.setText("");

					AlertDialog.Builder d = new AlertDialog.Builder(
							activity);
					// Pressing OK, or cancelling by any other route, runs findTrainList to search
					// again for the new date.
					d.setMessage(getString(R.string.train_does_not_run_on_date));
					d.setCancelable(false);
					d.setNegativeButton(getString(R.string.ok_str),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									activity.findTrainList();
								}
							});

					d.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							activity.findTrainList();

						}
					});

					d.show();

				}
				activity.dbManager.close();
			}

		}
	}

	/**
	 * Starts analytics tracking for this screen; onStop ends it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Paired with activityStart in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
