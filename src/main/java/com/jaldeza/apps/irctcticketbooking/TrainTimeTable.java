/*
 * Lets the user pick a train from a suggestion list built from the local database, then sends a
 * fixed text query for it by SMS and waits for the SMS reply. A button click sets msg_query and
 * WHAT and calls showMessageDialog. Its Send button posts to timetableHandler, which registers a
 * send-status receiver and sends the text. Once the send is confirmed, that receiver stamps
 * currentTimeInMillis and starts mTimer, whose ticks call listenSMS. A qualifying reply goes to
 * time_handler, which cuts it into fields between label words and opens TimeTableOfTrain or
 * WhereMyTrain with those fields as extras.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

public class TrainTimeTable extends Activity {
	private String arrival_time_str;
	private String days_of_run_str;
	private String message_content;
	private String departure_time_str;
	private String scheduled_platform_str;
	/**
	 * Query text shown in the preview dialog. timetableHandler rewrites it before sending, so the
	 * text sent can differ from the text shown.
	 */
	private static String sending_message_str;
	/**
	 * Set only by the suggestion click. Any text change clears it, so the query buttons go ahead
	 * only after a pick from the dropdown.
	 */
	private static String train_str;
	private CountDownTimer mTimer;
	public String train_name_no_str;
	public String source_stn_str;
	public String departed_stn_str;
	public String arrived_stn_str;
	public String departed_at_str;
	public String arrived_at_str;
	public String late_by_str;
	public String next_stn_str;
	public String next_exp_str;
	public String next_sch_str;
	public String destination_stn_str;
	public String destination_exp_str;
	public String destination_sch_str;
	/**
	 * Time at which the send was confirmed. listenSMS ignores any message whose date is not later
	 * than this.
	 */
	private static long currentTimeInMillis;
	/**
	 * Set to 1000 by the locate button and 2000 by the timetable button. listenSMS copies it into
	 * msg.what, and that picks which parser in time_handler handles the reply.
	 */
	private static int WHAT = 0;
	/**
	 * Progress dialog shown from the Send tap until a reply, a send failure or the timer's end.
	 */
	ProgressDialog dialog;
	static Calendar cal;
	SharedPreferences pref;
	Timer banner_timer;
	public static String train_name;
	public static String train_no;
	/**
	 * Either "locate" or "time". It picks the query prefix in showMessageDialog and
	 * timetableHandler.
	 */
	static String msg_query;
	Button where_is_my_train_btn;
	Button time_table_btn;
	Button arrival_depart_btn;
	Button find_trains_btn;
	Button pnr_btn;
	Button call_btn;
	int days_count;
	int toogle;
	Button cross_btn;
	MyDatabaseManager dbManager;
	AutoCompleteTextView train_no_edit;
	ArrayList<String> train_alist;
	/**
	 * Send-status receiver. timetableHandler replaces it on every send, and it unregisters itself
	 * once a status arrives.
	 */
	BroadcastReceiver bReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setContentView(R.layout.train_timetable);
		setupUI(findViewById(R.id.parent));
		// Cleared so that no pick is held until the user chooses from the dropdown again.
		train_str = new String();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		days_count = 0;

		train_name_no_str = new String();
		source_stn_str = new String();
		departed_stn_str = new String();
		departed_at_str = new String();
		late_by_str = new String();
		next_stn_str = new String();
		destination_stn_str = new String();
		departure_time_str = new String();
		arrival_time_str = new String();
		scheduled_platform_str = new String();
		days_of_run_str = new String();
		message_content = new String();
		sending_message_str = new String();

		cross_btn = (Button) findViewById(R.id.cross_btn);
		// Stays hidden until the text field has text; the TextWatcher below toggles it.
		cross_btn.setVisibility(View.GONE);
		dbManager = new MyDatabaseManager(this);
		train_alist = new ArrayList<String>();
		// If the database read throws, the list stays empty or partial and the dropdown offers
		// only what was read.
		try {
			dbManager.open();
			Cursor c = dbManager.getTrainData();
			if (c.moveToFirst()) {
				do {
					// Entries read "column1 - column0". The item click below splits them at the
					// last "-" back into train_name and train_no.
					train_alist.add(c.getString(1) + " - " + c.getString(0));
				} while (c.moveToNext());
			}
			c.close();
			dbManager.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_simple_dropdown_item,
				train_alist);
		train_no_edit = (AutoCompleteTextView) findViewById(R.id.train_no_edit_txt);
		train_no_edit.setAdapter(adapter);
		// Suggestions appear from the first typed character.
		train_no_edit.setThreshold(1);
		train_no_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				train_str = train_no_edit.getText().toString();
				// Splits at the last hyphen, since a train name may hold one: "Express - 12345" gives
				// train_name "Express" and train_no "12345".
				train_name = train_str.substring(0, train_str.lastIndexOf("-")).trim();
				train_no = train_str.substring(train_str.lastIndexOf("-") + 1).trim();
				try {
					// hideSoftKeyboard dereferences the focused view and throws when nothing has
					// focus, so each caller guards it.
					hideSoftKeyboard(TrainTimeTable.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		train_no_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int start, int before) {
				// Any edit, including one right after a pick, drops the chosen train until a
				// suggestion is clicked again.
				train_str = "";
				if (train_no_edit.getText().toString().equalsIgnoreCase(""))
					cross_btn.setVisibility(View.GONE);
				else
					cross_btn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cross_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the pick explicitly as well as the text.
				train_str = "";
				train_no_edit.setText("");

			}
		});

		Button help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrainTimeTable.this, HelpScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			}
		});
		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrainTimeTable.this, MenuScreen.class);
				startActivity(i);

			}
		});

		where_is_my_train_btn = (Button) findViewById(R.id.where_is_my_train_btn);
		where_is_my_train_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no picked train, the user is prompted instead of sending. Otherwise a
				// locate query is prepared with reply code 1000.
				if (train_str.equals("")) {
					showDialog();
				} else {
					msg_query = "locate";
					WHAT = 1000;
					showMessageDialog();
				}

			}
		});
		time_table_btn = (Button) findViewById(R.id.time_table_btn);
		time_table_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as above; this path prepares a timetable query with reply code 2000.
				if (train_str.equals("")) {
					showDialog();
				} else {
					msg_query = "time";
					WHAT = 2000;
					showMessageDialog();
				}

			}
		});

		arrival_depart_btn = (Button) findViewById(R.id.arrival_depart);
		arrival_depart_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs a picked train but passes no extras; it only opens the station list
				// screen.
				if (train_str.equals("")) {
					showDialog();
				} else {
					Intent i = new Intent(TrainTimeTable.this, StationsList.class);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}

			}
		});

		pnr_btn = (Button) findViewById(R.id.pnr_btn);
		pnr_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrainTimeTable.this, RailYatra.class);
				startActivity(i);

			}
		});

		find_trains_btn = (Button) findViewById(R.id.find_trains_btn);
		find_trains_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrainTimeTable.this, FindTrains.class);
				startActivity(i);

			}
		});

		call_btn = (Button) findViewById(R.id.call_btn);
		call_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation before dialing.
				AlertDialog.Builder d = new AlertDialog.Builder(TrainTimeTable.this);
				d.setMessage(getString(R.string.call_txt));
				d.setPositiveButton("Call", new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call to 139 directly rather than opening the
						// dialer.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:139")));

					}
				});
				d.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				d.show();
			}
		});

		// Polls once a second for up to 600000 ms (ten minutes), that is up to 600 calls to
		// listenSMS. On finish it only drops the progress dialog, with no message to the user.
		mTimer = new CountDownTimer(600000, 1000) {

			public void onTick(long millisUntilFinished) {
				listenSMS();
			}

			public void onFinish() {
				System.out.println("timer finish................");
				try {
					dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}; 

		// Assigned here but kept static so that listenSMS can post to it. The reply codes match
		// WHAT: 2000 for a timetable reply and 1000 for a locate reply.
		time_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 2000) {
					try {
						// Dismissing and cancelling come first. Without the cancel, every later
						// tick would find the same reply, still newer than currentTimeInMillis,
						// and open the result screen again.
						dialog.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String MESSAGE_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................." + MESSAGE_CONTENT);
					try {
						// A reply containing "From" is taken as a timetable; any other reply is
						// shown as a toast.
						if (MESSAGE_CONTENT.contains("From")) {
							message_content = MESSAGE_CONTENT;

							try {
								// Each field is the text between its label and the next label,
								// taken after the first ":" and trimmed. For "Tr: 123 X From: AAA
								// DeptTime : 10 :30 To Stn: BBB", the name/number is "123 X" and
								// the source is "AAA".
								train_name_no_str = MESSAGE_CONTENT.substring(0, MESSAGE_CONTENT.indexOf("From"));
								train_name_no_str = train_name_no_str.substring(train_name_no_str.indexOf(":") + 1)
										.trim();
								System.out.println("train_name_no_str.............." + train_name_no_str);
							} catch (Exception e) {
								e.printStackTrace();
								train_name_no_str = "";
							}
							try {
								source_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("From"),
										MESSAGE_CONTENT.indexOf("DeptTime")).trim();
								source_stn_str = source_stn_str.substring(source_stn_str.indexOf(":") + 1).trim();
								System.out.println("source_stn_str.............." + source_stn_str);
							} catch (Exception e) {
								e.printStackTrace();
								source_stn_str = "";
							}

							try {
								departure_time_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("DeptTime"),
										MESSAGE_CONTENT.indexOf("To Stn")).trim();
								departure_time_str = departure_time_str.substring(departure_time_str.indexOf(":") + 1)
										.trim();
								// Removes spaces before colons in the time, so " 10 :30" after the
								// label's colon becomes "10:30".
								if (departure_time_str.contains(" :"))
									departure_time_str = departure_time_str.replaceAll(" :", ":");
								System.out.println("departure_time_str.............." + departure_time_str);
							} catch (Exception e) {
								e.printStackTrace();
								departure_time_str = "";
							}
							try {
								// Starts at the first "To" anywhere in the reply and ends at
								// "ArrivalTime".
								destination_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("To"),
										MESSAGE_CONTENT.indexOf("ArrivalTime")).trim();
								destination_stn_str = destination_stn_str.substring(
										destination_stn_str.indexOf(":") + 1).trim();
								System.out.println("destination_stn_str.............." + destination_stn_str);
							} catch (Exception e) {
								e.printStackTrace();
								destination_stn_str = "";
							}
							try {
								arrival_time_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("ArrivalTime"),
										MESSAGE_CONTENT.indexOf("Days of Run")).trim();
								arrival_time_str = arrival_time_str.substring(arrival_time_str.indexOf(":") + 1).trim();
								if (arrival_time_str.contains(" :"))
									arrival_time_str = arrival_time_str.replaceAll(" :", ":");
								System.out.println("arrival_time_str.............." + arrival_time_str);
							} catch (Exception e) {
								e.printStackTrace();
								arrival_time_str = "";
							}
							try {
								days_of_run_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Days of Run"),
										MESSAGE_CONTENT.indexOf("Available")).trim();
								days_of_run_str = days_of_run_str.substring(days_of_run_str.indexOf(":") + 1).trim();
								System.out.println("days_of_run_str.............." + days_of_run_str);
							} catch (Exception e) {
								e.printStackTrace();
								days_of_run_str = "";
							}

							// The raw reply goes along with the parsed fields, so the next screen
							// has the full text as well.
							Intent i = new Intent(TrainTimeTable.this, TimeTableOfTrain.class);
							i.putExtra("train_name_no_str", train_name_no_str);
							i.putExtra("source_stn_str", source_stn_str);
							i.putExtra("departure_time_str", departure_time_str);
							i.putExtra("destination_stn_str", destination_stn_str);
							i.putExtra("arrival_time_str", arrival_time_str);
							i.putExtra("days_of_run_str", days_of_run_str);
							i.putExtra("message_content", message_content);
							startActivity(i);

						} else {
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A reply without "From" is shown to the user as is.
							Toast.makeText(TrainTimeTable.this, MESSAGE_CONTENT, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1000) {
					try {
						dialog.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String MESSAGE_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................." + MESSAGE_CONTENT);

					try {
						// Either label marks a train-status reply; anything else is shown as a
						// toast.
						if (MESSAGE_CONTENT.contains("Tr. No") || MESSAGE_CONTENT.contains("TRAIN")) {
							message_content = MESSAGE_CONTENT;

							try {
								// First form: the number before "Tr. Name" and the name up to
								// "From Stn" are joined as number/name, so "Tr. No: 123 Tr. Name:
								// X From Stn" gives "123/X". If this throws, the text between
								// "TRAIN" and "From Stn" is used instead.
								String temp_no = MESSAGE_CONTENT.substring(0, MESSAGE_CONTENT.indexOf("Tr. Name"));
								temp_no = temp_no.substring(temp_no.indexOf(":") + 1).trim();
								String temp_name = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Tr. Name"),
										MESSAGE_CONTENT.indexOf("From Stn"));
								temp_name = temp_name.substring(temp_name.indexOf(":") + 1).trim();
								train_name_no_str = temp_no + "/" + temp_name;
								System.out.println("train_name_no_str.............." + train_name_no_str);
							} catch (Exception e) {
								e.printStackTrace();
								try {
									train_name_no_str = MESSAGE_CONTENT.substring(
											MESSAGE_CONTENT.indexOf("TRAIN"),
											MESSAGE_CONTENT.indexOf("From Stn"));
									train_name_no_str = train_name_no_str.substring(
											train_name_no_str.indexOf(":") + 1).trim();
									System.out.println("train_name_no_str.............." + train_name_no_str);
								} catch (Exception e1) {
									e1.printStackTrace();
									train_name_no_str = "";

								}
							}

							// Only one of the departed or arrived branches fills its station. The
							// other station field is set to "" so the next screen can tell which
							// applies.
							if (MESSAGE_CONTENT.contains("Departed")) {

								try {
									source_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("From Stn"),
											MESSAGE_CONTENT.indexOf("To Stn"));
									source_stn_str = source_stn_str.substring(source_stn_str.indexOf(":") + 1).trim();
									System.out.println("source_stn_str.............." + source_stn_str);
								} catch (Exception e) {
									e.printStackTrace();
									source_stn_str = "";
								}
								try {
									// From "Departed: AAA at 10:30 Late By", the time is the text
									// after " at " ("10:30") and the station is the text between
									// the first ":" and " at " ("AAA").
									departed_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Departed"),
											MESSAGE_CONTENT.indexOf("Late By"));
									departed_at_str = departed_stn_str.substring(
											departed_stn_str.indexOf(" at ") + 3).trim();
									departed_stn_str = departed_stn_str.substring(
											departed_stn_str.indexOf(":") + 1, departed_stn_str.indexOf(" at "))
											.trim();
									System.out.println("departed_stn_str.............." + departed_stn_str + "......."
											+ "at" + "......." + departed_at_str);
								} catch (Exception e) {
									e.printStackTrace();
									departed_at_str = "";
									departed_stn_str = "";
								}
								arrived_stn_str = "";
							} else {
								try {
									source_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("From Stn"),
											MESSAGE_CONTENT.indexOf("To Stn"));
									source_stn_str = source_stn_str.substring(source_stn_str.indexOf(":") + 1).trim();
									System.out.println("source_stn_str.............." + source_stn_str);
								} catch (Exception e) {
									e.printStackTrace();
									source_stn_str = "";
								}

								try {
									// The station starts at a fixed offset of 8, the length of
									// "Arrived:". So "Arrived: BBB at 11:00 Late By" gives "BBB"
									// and "11:00".
									arrived_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Arrived"),
											MESSAGE_CONTENT.indexOf("Late By"));
									arrived_at_str = arrived_stn_str.substring(arrived_stn_str.indexOf(" at ") + 3)
											.trim();
									arrived_stn_str = arrived_stn_str.substring(8, arrived_stn_str.indexOf(" at "))
											.trim();
									System.out.println("arrived_stn_str.............." + arrived_stn_str + "......."
											+ "at" + "......." + arrived_at_str);
								} catch (Exception e) {
									e.printStackTrace();
									arrived_stn_str = "";
									arrived_at_str = "";
								}
								departed_stn_str = "";
							}

							// The next-station times are read by line position, not by label, so
							// they depend on the reply's line layout.
							String msg_arr[] = MESSAGE_CONTENT.split("\n");

							try {
								// The delay normally runs up to "Next Stn". If that label is
								// missing, it runs through the last "Hrs" (+3 keeps the word), so
								// "Late By: 01:20 Hrs" gives "01:20 Hrs".
								late_by_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Late By"),
										MESSAGE_CONTENT.indexOf("Next Stn"));
								late_by_str = late_by_str.substring(late_by_str.indexOf(":") + 1).trim();
								System.out.println("late_by_str.............." + late_by_str);
							} catch (Exception e) {
								e.printStackTrace();
								try {
									late_by_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Late By"),
											MESSAGE_CONTENT.lastIndexOf("Hrs") + 3);
									late_by_str = late_by_str.substring(late_by_str.indexOf(":") + 1).trim();
									System.out.println("late_by_str.............." + late_by_str);
								} catch (Exception e1) {
									e1.printStackTrace();
									late_by_str = "";
								}
							}

							try {
								// Not trimmed, unlike most fields. A failure gives "N/A" rather
								// than "".
								next_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Next Stn"),
										MESSAGE_CONTENT.indexOf("Sch. Arr"));
								next_stn_str = next_stn_str.substring(next_stn_str.indexOf(":") + 1);
							} catch (Exception e) {
								e.printStackTrace();
								next_stn_str = "N/A";
							}

							try {
								// The ninth line, from its first ":" through "Hrs": "x: 12:40 Hrs"
								// gives "12:40 Hrs". A reply with fewer than nine lines, or
								// without "Hrs", gives "N/A".
								next_exp_str = msg_arr[8];
								next_exp_str = next_exp_str.substring(next_exp_str.indexOf(":") + 1,
										next_exp_str.indexOf("Hrs") + 3).trim();
							} catch (Exception e) {
								e.printStackTrace();
								next_exp_str = "N/A";
							}

							try {
								// The eighth line after its first colon, trimmed. Fewer than eight
								// lines gives "N/A".
								next_sch_str = msg_arr[7];
								next_sch_str = next_sch_str.substring(next_sch_str.indexOf(":") + 1).trim();
							} catch (Exception e) {
								e.printStackTrace();
								next_sch_str = "N/A";
							}

							try {
								// The destination runs from "To Stn" to "Start" and, like the next
								// station, is not trimmed.
								destination_stn_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("To Stn"),
										MESSAGE_CONTENT.indexOf("Start"));
								destination_stn_str = destination_stn_str.substring(
										destination_stn_str.indexOf(":") + 1);
							} catch (Exception e) {
								e.printStackTrace();
								destination_stn_str = "";
							}

							Intent i = new Intent(TrainTimeTable.this, WhereMyTrain.class);
							i.putExtra("train_name_no_str", train_name_no_str);
							i.putExtra("source_stn_str", source_stn_str);
							i.putExtra("departed_stn_str", departed_stn_str);
							i.putExtra("departed_at_str", departed_at_str);
							i.putExtra("arrived_stn_str", arrived_stn_str);
							i.putExtra("arrived_at_str", arrived_at_str);
							i.putExtra("late_by_str", late_by_str);
							i.putExtra("next_stn_str", next_stn_str);
							i.putExtra("next_exp_str", next_exp_str);
							i.putExtra("next_sch_str", next_sch_str);
							i.putExtra("destination_stn_str", destination_stn_str);
							i.putExtra("message_content", message_content);
							startActivity(i);

						} else {
							Toast.makeText(TrainTimeTable.this, MESSAGE_CONTENT, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back opens the menu screen as a new activity instead of just finishing this one.
		Intent i = new Intent(this, MenuScreen.class);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Its OK button reopens the query preview rather than closing the flow.
	 */
	private void showInternetAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage("Internet connection is not available.");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showMessageDialog();
			}
		});
		alertDialog.show();
	}

	private void showMessageDialog() {
		final Dialog d = new Dialog(TrainTimeTable.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);

		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final EditText et = (EditText) d.findViewById(R.id.editText1_custom);

		// With train_no "12345", a locate query reads "SPOT 12345" and any other reads "TIME
		// 12345".
		if (msg_query.equalsIgnoreCase("locate")) {
			sending_message_str = "SPOT " + train_no;
			et.setText(sending_message_str);
		} else {
			sending_message_str = "TIME " + train_no;
			et.setText(sending_message_str);
		}
		// The query is shown read-only, so the user can send or cancel but not edit it.
		et.setEnabled(false);
		Button send = (Button) d.findViewById(R.id.send_btn_custom);

		toogle = 0;

		Button cancel_btn = (Button) d.findViewById(R.id.edit_btn_custom);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches post the same empty message. The query type is read later from
				// msg_query, and the send itself runs when the main-thread handler takes the
				// message.
				d.dismiss();
				dialog = ProgressDialog.show(TrainTimeTable.this, "",
						getString(R.string.please_wait_while_we_process), true);
				if (msg_query.equalsIgnoreCase("locate")) {
					timetableHandler.sendEmptyMessage(0);
				} else {
					timetableHandler.sendEmptyMessage(0);
				}
			}
		});
		d.show();
	}

	/**
	 * True when either the mobile or the Wi-Fi network reports CONNECTED. A type with no network
	 * info counts as not connected.
	 */
	private boolean checkConnection(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Shown when a query button is pressed with no train picked from the list.
	 */
	private void showDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(TrainTimeTable.this);
		d.setMessage(getString(R.string.enter_train_name_no_msg));
		d.setNegativeButton(getString(R.string.ok_str), new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		d.show();
	}

	/**
	 * Throws when no view has focus, because getCurrentFocus returns null then; the callers catch
	 * this.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Walks the view tree from the given root. Every view except text fields and the clear button
	 * hides the keyboard on touch.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText) && !view.equals(findViewById(R.id.cross_btn))) {

			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(TrainTimeTable.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false leaves the touch unconsumed, so buttons still get their
					// clicks.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A send report or reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
		try {
			unregisterReceiver(bReceiver);
		} catch (IllegalArgumentException e) {
			// nothing was sent, or its report has come already
		}
	}

	private static Handler time_handler;
	private static boolean isInternerConnected = false;

	/**
	 * Reads entry 0 as sender, 1 as body and 2 as the date in milliseconds from
	 * MyUtils.getSmsDetails. Missing or unparsable entries give "" and 0, and those fail the date
	 * check below.
	 */
	private void listenSMS() {
		ArrayList<String> smsDetail = new ArrayList<String>();
		String msgFrom, msgBody;
		long msgDate;

		smsDetail = MyUtils.getSmsDetails(this);
		try {
			msgFrom = smsDetail.get(0);
			msgBody = smsDetail.get(1);
			msgDate = Long.parseLong(smsDetail.get(2));
		} catch (Exception e1) {
			e1.printStackTrace();
			msgFrom = "";
			msgBody = "";
			msgDate = 0;
		}

		try {
			// The message must be dated after the send confirmation, come from "139" or a sender
			// containing "INDRLY", and not be the interim "under process" notice. This keeps
			// polling until the real answer arrives.
			if (msgDate > currentTimeInMillis
					&& (msgFrom.equalsIgnoreCase("139") || msgFrom.contains("INDRLY"))
					&& !msgBody.contains("Your request is under process")) {
				{
					// The WHAT value tells time_handler which reply parser to use.
					Message msg = time_handler.obtainMessage();
					msg.what = WHAT;
					msg.obj = "" + msgBody;
					time_handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does the actual send on the main thread. Each run builds a fresh status receiver and
	 * registers it before sending, so the status broadcast can't arrive unheard.
	 */
	private Handler timetableHandler = new Handler() {
		public void handleMessage(Message msg) {
			String SENT = "SMS_SENT";
			Intent sentSMS = new Intent(SENT);
			// SmsManager fires this broadcast with a result code once the send is attempted; the
			// receiver reads that code.
			PendingIntent sentPI = PendingIntent.getBroadcast(TrainTimeTable.this, 0, sentSMS, 0);
			bReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					switch (getResultCode()) {
					// Stamps the time before starting the timer, so the first tick already
					// compares reply dates against the confirmed send time.
					case Activity.RESULT_OK:
						unregisterReceiver(bReceiver);
						currentTimeInMillis = System.currentTimeMillis();
						mTimer.start();
						break;
					// Each failure code unregisters, drops the progress dialog and tells the user.
					// The timer never starts on these paths.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
						break;
					// A refused send is reported to the user as a cancelled request.
					case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "You have cancelled your request.", Toast.LENGTH_LONG)
								.show();
						break;
					default:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
			registerReceiver(bReceiver, new IntentFilter(SENT));
			try {
				SmsManager sm = SmsManager.getDefault();
				// The prefix gets "FA" added before sending: "TIME 12345" is sent as "TIMEFA
				// 12345", and "SPOT 12345" as "SPOTFA 12345".
				if (msg_query.equalsIgnoreCase("time")) {
					if (sending_message_str.indexOf("TIME") != -1)
						sending_message_str = sending_message_str.replace("TIME", "TIMEFA");
					// Only a sent-status intent is passed; no delivery report is asked for.
					sm.sendTextMessage("139", null, sending_message_str, sentPI, null);
				} else{
					if (sending_message_str.indexOf("SPOT") != -1)
						sending_message_str = sending_message_str.replace("SPOT", "SPOTFA");
					sm.sendTextMessage("139", null, sending_message_str, sentPI, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				unregisterReceiver(bReceiver);
				dialog.dismiss();
				Toast.makeText(TrainTimeTable.this, "Message Sending Failed", Toast.LENGTH_LONG).show();
			}

		}
	};
}
