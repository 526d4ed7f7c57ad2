/*
 * Looks up a reservation number by text message and shows the parsed reply. getPnrDetails checks
 * the entry and records it in the history table, showMessageDialog confirms the outgoing text, and
 * pnrstatusHandler sends it to 139. When the platform reports the send succeeded, a ten-minute
 * timer calls listenSMS each second. listenSMS forwards a matching reply to pnr_handler, which
 * stops the timer, cuts the reply into the public static fields and lists, fills the passenger
 * list and share buttons, and opens PNRDetails. The static fields, the progress dialog and the
 * send time are shared between these steps, so their order matters.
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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class RailYatra extends Activity {

	EditText pnr_edit_txt;
	Button history_btn, message_btn, alarm_btn, pnr_btn, fav_btn, full_detail_btn,
			find_trains_btn, call_btn, train_details_btn, mail_btn, clear_btn;
	ListView lv;
	private String PNRNumber = "";
	MyDatabaseManager dbManager;
	RelativeLayout pnr_status_rel_lay;
	ProgressDialog prog_dial;
	BroadcastReceiver bReceiver;
	/**
	 * Fields parsed from the latest reply. They are public static, so they outlive this activity
	 * instance and other classes can reach them. onCreate resets each one to an empty string.
	 */
	public static String pnr_no_str, train_str, train_date_str,
			boarding_str, destination_str, passenger_str, class_str,
			chart_status_str, schd_depart_str, message_content;
	/**
	 * Parallel lists filled in one loop, so index i of each list belongs to the same passenger;
	 * CustomAdapter relies on this.
	 */
	public static ArrayList<String> passenger_alist, status_alist;
	TextView chart_txtview;
	public static String[] passengers_arr;
	private static boolean isInternerConnected = false;
	int toogle;
	SharedPreferences pref;
	/**
	 * Progress dialog shown while waiting for the reply. The send receiver, the timer's finish and
	 * pnr_handler all dismiss it.
	 */
	ProgressDialog dialog;
	/**
	 * Text of the outgoing request. showMessageDialog sets it and pnrstatusHandler rewrites it
	 * just before sending.
	 */
	private static String sending_message_str;
	/**
	 * Moment the send was confirmed. listenSMS ignores messages dated at or before it.
	 */
	private static long currentTimeInMillis;
	private CountDownTimer mTimer;
	/**
	 * Receives the reply from listenSMS as message code 300.
	 */
	private static Handler pnr_handler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rail_yatra);
		// Walks the whole layout first, so every non-text view hides the keyboard when touched.
		setupUI(findViewById(R.id.parent));

		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Resets the shared static fields so a new instance does not show a reply parsed by an
		// earlier one.
		pnr_no_str = new String();
		train_str = new String();
		train_date_str = new String();
		boarding_str = new String();
		destination_str = new String();
		passenger_str = new String();
		class_str = new String();
		chart_status_str = new String();
		schd_depart_str = new String();
		passenger_alist = new ArrayList<String>();
		status_alist = new ArrayList<String>();
		message_content = new String();
		sending_message_str = new String();

		clear_btn = (Button) findViewById(R.id.clear_btn);
		dbManager = new MyDatabaseManager(this);
		pnr_status_rel_lay = (RelativeLayout) findViewById(R.id.pnr_status_rel_lay);
		pnr_edit_txt = (EditText) findViewById(R.id.pnr_no_edit_txt);
		fav_btn = (Button) findViewById(R.id.fav_btn);
		// history_btn is bound to the get_pnr_btn view and pnr_btn to the history_btn view. Each
		// listener below is attached by field, not by id.
		history_btn = (Button) findViewById(R.id.get_pnr_btn);
		pnr_btn = (Button) findViewById(R.id.history_btn);
		pnr_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				getPnrDetails();

			}
		});

		// Tapping the field hides the previous result and clears pnr_no_str, so onResume will not
		// restore the old number.
		pnr_edit_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pnr_status_rel_lay.setVisibility(View.GONE);
				history_btn.setVisibility(View.VISIBLE);
				clear_btn.setVisibility(View.GONE);
				pnr_no_str = "";

			}
		});

		pnr_edit_txt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						// Only the Done action starts the lookup. Returning false leaves the
						// default handling of the action in place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							getPnrDetails();
						}
						return false;
					}
				});

		Button help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(RailYatra.this, HelpScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
			}
		});

		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(RailYatra.this, MenuScreen.class);
				startActivity(i);
			}
		});

		// Clear only hides the result panel; unlike tapping the field, it keeps pnr_no_str.
		clear_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pnr_status_rel_lay.setVisibility(View.GONE);
				history_btn.setVisibility(View.VISIBLE);
				clear_btn.setVisibility(View.GONE);

			}
		});

		// Opens the history list and resets the panel the same way Clear does.
		history_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(RailYatra.this, PNRNumberHistory.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
				pnr_status_rel_lay.setVisibility(View.GONE);
				history_btn.setVisibility(View.VISIBLE);
				clear_btn.setVisibility(View.GONE);

			}
		});
		
		train_details_btn = (Button) findViewById(R.id.train_details_btn);
		train_details_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(RailYatra.this, TrainTimeTable.class);
				startActivity(i);

			}
		});

		find_trains_btn = (Button) findViewById(R.id.find_trains_btn);
		find_trains_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RailYatra.this, FindTrains.class);
				startActivity(i);

			}
		});

		call_btn = (Button) findViewById(R.id.call_btn);
		call_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				AlertDialog.Builder d = new AlertDialog.Builder(RailYatra.this);
				d.setMessage(getString(R.string.call_txt));
				d.setPositiveButton("Call", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly, which the platform allows only
						// when the app holds the call permission.
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:139")));

					}
				});
				d.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				d.show();
			}
		});

		// Polls the inbox every second for up to ten minutes while waiting for the reply
		mTimer = new CountDownTimer(10 * 60 * 1000, 1 * 1000) {
			public void onTick(long millisUntilFinished) {
				listenSMS();

			}
			public void onFinish() {
				// After ten minutes with no accepted reply the waiting dialog is closed and no
				// message is shown to the user.
				System.out.println("timer finish................");
				try {
					dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};


		// Created in onCreate on the main thread, so handleMessage runs there and may touch views.
		pnr_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only code 300, posted by listenSMS, is handled; other codes are ignored.
				if (msg.what == 300) {
					// Waiting ends here. The progress dialog is closed and the timer cancelled, so
					// no further polling posts another reply.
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

					String PNR_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................." + PNR_CONTENT);

					// A reply without the P1 passenger marker is treated as an invalid number and
					// only a toast is shown.
					if (PNR_CONTENT.contains("P1")) { 
						message_content = PNR_CONTENT;
						// Screen size is read only for logging.
						Display display = getWindowManager().getDefaultDisplay();
						@SuppressWarnings("deprecation")
						int width = display.getWidth();
						@SuppressWarnings("deprecation")
						int height = display.getHeight();
						System.out.println("......" + width + ".........." + height);

						// Each field below is the text between its own label and the next label,
						// taken after the first colon and trimmed. For example, "Train No:12345
						// Dt" gives "12345". A missing label makes indexOf return -1 and substring
						// throw; the catch then leaves only that field empty.
						try {
							train_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("Train"),
									PNR_CONTENT.indexOf("Dt"));
							train_str = train_str.substring(
									train_str.indexOf(":") + 1).trim();
							System.out.println("train.............." + train_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							train_str = "";
						}
						try {
							train_date_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("Dt"),
									PNR_CONTENT.indexOf("Boarding"));
							train_date_str = train_date_str.substring(
									train_date_str.indexOf(":") + 1).trim();
							System.out.println("date............." + train_date_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							train_date_str = "";
						}

						try {
							boarding_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("BoardingStn"),
									PNR_CONTENT.indexOf("ReservedUpTo"));
							boarding_str = boarding_str.substring(
									boarding_str.indexOf(":") + 1).trim();
							System.out.println("boarding.........." + boarding_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							boarding_str = "";
						}

						try {
							destination_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("ReservedUpTo"),
									PNR_CONTENT.indexOf("CLASS"));
							destination_str = destination_str.substring(
									destination_str.indexOf(":") + 1).trim();
							System.out.println("destination............" + destination_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							destination_str = "";
						}
						try {
							// Passenger text runs from P1 to ChartStatus and is split on
							// semicolons, and the piece after the final semicolon is skipped. For
							// "P1:S1,20:CNF;P2:WL 5;" the pieces are "P1:S1,20:CNF", "P2:WL 5" and
							// "". That gives names P1 and P2 with statuses Confirmed and WL 5.
							passenger_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("P1"),
									PNR_CONTENT.indexOf("ChartStatus"));

							System.out.println("passenger............" + passenger_str);
							passengers_arr = passenger_str.split(";");

							// Cleared first, so a second reply does not append to the first
							// reply's rows.
							passenger_alist.clear();
							status_alist.clear();

							for (int i = 0; i < passengers_arr.length - 1; i++) {
								passenger_alist.add(passengers_arr[i].substring(
										0, passengers_arr[i].indexOf(":")).trim());
								System.out.println("pas......"
										+ passenger_alist.get(i));

								// The status is the text after the last colon, and any status
								// containing CNF is shown as Confirmed.
								if (passengers_arr[i]
										.substring(
												passengers_arr[i]
														.lastIndexOf(":") + 1)
										.trim().contains("CNF")) {
									status_alist.add("Confirmed");
								} else {
									status_alist
											.add(passengers_arr[i]
													.substring(
															passengers_arr[i]
																	.lastIndexOf(":") + 1)
													.trim());
								}
								System.out.println("sta....."
										+ status_alist.get(i));
							}

						} catch (Exception e1) {
							e1.printStackTrace();
							passenger_str = "";
							// On failure, fresh empty lists replace the shared ones, so the
							// adapter shows no rows instead of those added before the failure.
							passenger_alist = new ArrayList<String>();
							status_alist = new ArrayList<String>();
						}

						try {
							// Class sits between CLASS and P1, and any value containing SL is
							// renamed Sleeper.
							class_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("CLASS"),
									PNR_CONTENT.indexOf("P1"));
							class_str = class_str.substring(
									class_str.indexOf(":") + 1).trim();
							if (class_str.contains("SL")) {
								class_str = "Sleeper";
							}
							System.out.println("class............" + class_str);

						} catch (Exception e1) {
							e1.printStackTrace();
							class_str = "";
						}

						try {
							chart_status_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("ChartStatus"),
									PNR_CONTENT.indexOf("Schd"));
							chart_status_str = chart_status_str.substring(
									chart_status_str.indexOf(":") + 1).trim();

							System.out.println("chart............"
									+ chart_status_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							chart_status_str = "";
						}

						try {
							// Departure runs from Schd to the end of the reply and is cut between
							// the first colon and "hrs". Without "hrs" the end index is -1,
							// substring throws, and the field is left empty.
							schd_depart_str = PNR_CONTENT.substring(
									PNR_CONTENT.indexOf("Schd"));
							schd_depart_str = schd_depart_str.substring(
									schd_depart_str.indexOf(":") + 1,
									schd_depart_str.indexOf("hrs")).trim();

							System.out.println("schd depart....."
									+ schd_depart_str);
						} catch (Exception e1) {
							e1.printStackTrace();
							schd_depart_str = "";
						}

						chart_txtview = (TextView) findViewById(R.id.chart_status);
						lv = (ListView) findViewById(R.id.listView1);
						chart_txtview.setText("Chart Status : "
								+ chart_status_str + " Scheduled Departure : "
								+ schd_depart_str);

						// The adapter reads the static lists directly, so it must be set after
						// they are filled.
						lv.setAdapter(new CustomAdapter());

						full_detail_btn = (Button) findViewById(R.id.full_detail_btn);
						// Listeners are set again on each reply; setOnClickListener replaces the
						// previous one.
						full_detail_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent i = new Intent(RailYatra.this,
										PNRDetails.class);
								startActivity(i);
							}
						});

						ArrayList<String> temp = new ArrayList<String>();

						dbManager.open();
						// Starred numbers are read from the last row back to the first into temp,
						// with a placeholder string when none exist.
						Cursor c = dbManager.getStarredNo();
						if (c.moveToLast()) {
							do {
								temp.add(c.getString(0));
							} while (c.moveToPrevious());
						}

						else {
							temp.add(getString(R.string.no_pnr_available));
						}

						c.close();
						dbManager.close();

						message_btn = (Button) findViewById(R.id.msg_btn);
						// Both share buttons send the raw reply plus a fixed suffix. The SMS one
						// uses an sms: view intent with the sms_body extra.
						message_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent sendIntent = new Intent(
										Intent.ACTION_VIEW);
								sendIntent.setData(Uri.parse("sms:"));
								sendIntent
										.putExtra(
												"sms_body",
												message_content
														+ " Sent via Rail Yatra. Download for Android: http://download.example/android for iOS: http://download.example/ios");

								startActivity(sendIntent);
								overridePendingTransition(
										R.anim.slide_in_up,
										R.anim.slide_out_up);

							}
						});

						mail_btn = (Button) findViewById(R.id.mail_btn);
						mail_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								try {
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("text/plain");
									String body = message_content
											+ " Sent via Rail Yatra. Download for Android: http://download.example/android for iOS: http://download.example/ios";
									intent.putExtra(Intent.EXTRA_TEXT, body);

									// When several apps pass the name test, the last one in the
									// query result wins, because best is overwritten on each
									// match. With no match the intent stays implicit.
									PackageManager pm = getPackageManager();
									List<ResolveInfo> matches = pm
											.queryIntentActivities(intent, 0);

									// Prefer the Gmail app when it is installed
									ResolveInfo best = null;
									for (final ResolveInfo info : matches) {
										if (info.activityInfo.packageName
												.endsWith(".gm")
												|| info.activityInfo.name
														.toLowerCase().contains(
																"gmail"))
											best = info;
									}
									if (best != null)
										intent.setClassName(
												best.activityInfo.packageName,
												best.activityInfo.name);
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_in_up,
											R.anim.slide_out_up);
								} catch (Exception e) {
									// If the launch throws, a second implicit send intent with the
									// same text is started without a target class.
									e.printStackTrace();
									Intent emailIntent = new Intent(
											Intent.ACTION_SEND);
									emailIntent.setType("text/plain");
									emailIntent
											.putExtra(
													android.content.Intent.EXTRA_TEXT,
													message_content
															+ " Sent via Rail Yatra. Download for Android: http://download.example/android for iOS: http://download.example/ios");
									startActivity(emailIntent);
									overridePendingTransition(
											R.anim.slide_in_up,
											R.anim.slide_out_up);

								}

							}
						});

						alarm_btn = (Button) findViewById(R.id.alarm_btn);
						alarm_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {

								Intent i = new Intent(RailYatra.this,
										AlarmScreen.class);
								// The alarm screen gets the current number inside three prebuilt
								// texts.
								i.putExtra("pnr_txt", "PNR : " + pnr_no_str);
								i.putExtra("status_txt", "Check the status of PNR: "
										+ pnr_no_str);
								i.putExtra("alarm_txt", "Check PNR status");
								startActivity(i);
								overridePendingTransition(R.anim.slide_in_up,
										R.anim.slide_out_up);

							}
						});

						// The detail screen opens as soon as parsing ends, without waiting for a
						// tap.
						Intent i = new Intent(RailYatra.this, PNRDetails.class);
						startActivity(i);

					}

					else {
						Toast.makeText(RailYatra.this,
								getString(R.string.invalid_pnr_str),
								Toast.LENGTH_LONG).show();
					}

				}

			}
		};

	}

	private void getPnrDetails(){

		// Input of fewer than ten characters only shows an alert. Ten or more characters goes on
		// to the history and the send dialog.
		if (pnr_edit_txt.getText().toString().length() < 10) {

			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setMessage(getString(R.string.enter_10_digit_pnr));

			d.setNegativeButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			d.show();
		} 

		else {
			// Stored in the shared field, which the send dialog, the alarm button and onResume
			// read.
			pnr_no_str = pnr_edit_txt.getText().toString();
			try {
				ArrayList<String> temp = new ArrayList<String>();

				dbManager.open();
				// History is read from the last row to the first. When the table is empty, temp
				// gets a placeholder string instead.
				Cursor c = dbManager.getHistoryNo();
				if (c.moveToLast()) {
					do {
						temp.add(c.getString(0));
					} while (c.moveToPrevious());
				}

				else {

					temp.add(getString(R.string.no_pnr_available));
				}
				c.close();
				dbManager.close();

				// Move an already known PNR to the top of the history
				if (temp.contains(pnr_no_str)) {
					System.out.println("yes.....");
					// Each database call opens and closes its own connection.
					dbManager.open();
					dbManager.deleteHistoryNo(pnr_no_str);
					dbManager.close();

					dbManager.open();
					dbManager.insertHistoryNo(pnr_no_str);
					dbManager.close();

				} else {

					dbManager.open();
					dbManager.insertHistoryNo(pnr_no_str);
					dbManager.close();
				}
			} catch (Exception e2) {
			}

			isInternerConnected = true;

			// History errors are swallowed above, so the send dialog appears even if the database
			// fails.
			showMessageDialog();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Restores the number from the static field, which lives as long as the process, so
		// returning from another screen keeps the entry.
		pnr_edit_txt.setText(pnr_no_str);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		// Back starts the menu screen without calling super, so this activity is not finished and
		// stays on the back stack.
		Intent i = new Intent(RailYatra.this, MenuScreen.class);
		startActivity(i);
	}

	@SuppressWarnings("deprecation")
	private void showInternetAlert() {

		// The OK button still goes on to the SMS dialog.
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
		final Dialog d;
		d = new Dialog(this);
		Window window = d.getWindow();

		// requestFeature must come before setContentView; the platform throws if it is called
		// after content is added.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		d.setContentView(R.layout.custom_sms_dialog_);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		EditText et = (EditText) d.findViewById(R.id.editText1_custom);
		// The dialog shows "PNR <number>" read-only; pnrstatusHandler rewrites this text before
		// sending.
		sending_message_str = "PNR " + pnr_no_str;
		et.setText(sending_message_str);
		et.setEnabled(false);
		Button send = (Button) d.findViewById(R.id.send_btn_custom);
		toogle = 0;

		Button cancel_btn = (Button) d.findViewById(R.id.edit_btn_custom);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				d.dismiss();

			}
		});

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				d.dismiss();

				// Kept in the dialog field so the send receiver, the timer and pnr_handler can
				// close it.
				dialog = ProgressDialog.show(RailYatra.this, "",
						getString(R.string.please_wait_while_we_process), true);

				// Message 0 only wakes pnrstatusHandler, which does not read the code.
				pnrstatusHandler.sendEmptyMessage(0);
			}
		});

		d.show();

	}

	private boolean checkConnection(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when the mobile or the Wi-Fi network info exists and is CONNECTED; other network
		// types are not checked.
		return ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
	}

	/**
	 * Rows come by position from the static passenger and status lists. Item lookup returns null
	 * and every id is 0.
	 */
	class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return passenger_alist.size();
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

			// A new row view is inflated on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.custom_list, parent,
					false);

			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(passenger_alist.get(position));
			TextView tv2 = (TextView) v.findViewById(R.id.textView2);
			// Relies on status_alist being as long as passenger_alist, which the parse loop keeps
			// by adding to both on each pass.
			tv2.setText(status_alist.get(position));

			return v;
		}

	}

	/**
	 * getCurrentFocus returns null when nothing has focus, which makes this throw; the touch
	 * listener in setupUI catches that.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	// Hides the keyboard when any view other than a text field is touched
	public void setupUI(View view) {

		// Non-text views get the listener. Returning false leaves the touch to the view's own
		// handling.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(RailYatra.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

			});
		}

		// Recurses into every child, so nested views get the same listener.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public void onStart() {
		super.onStart();
		// Reports activity start and stop to the analytics tracker, paired between onStart and
		// onStop.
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

	// Sends the PNR enquiry SMS to 139 and starts polling for the reply once it is sent
	private Handler pnrstatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A receiver is registered for each send and unregistered in every result branch.
			String SENT = "SMS_SENT";

			Intent sentSMS = new Intent(SENT);
			// Request code 0 and flag 0 make repeated sends share one broadcast; the result code
			// carries the outcome.
			PendingIntent sentPI = PendingIntent.getBroadcast(
					RailYatra.this, 0, sentSMS, 0);

			bReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (getResultCode()) {
					// Only success records the send time and starts the polling timer, so replies
					// dated before the confirmation are never accepted.
					case Activity.RESULT_OK:
						unregisterReceiver(bReceiver);
						currentTimeInMillis = System.currentTimeMillis();
						mTimer.start();

						break;
					// Each failure closes the waiting dialog and shows a toast; nothing is
					// retried.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(RailYatra.this, "Message Sending Failed",
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(RailYatra.this, "Message Sending Failed",
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(RailYatra.this, "Message Sending Failed",
								Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(RailYatra.this, "Message Sending Failed",
								Toast.LENGTH_LONG).show();
						break;
					// A refused send is reported to the user as a cancelled request.
					case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(RailYatra.this, "You have cancelled your request.",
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
			// Every "PNR" becomes "PNRFA", so "PNR 1234567890" is sent as "PNRFA 1234567890".
			// showMessageDialog rebuilds the text before each send, so the prefix is not doubled.
			if (sending_message_str.indexOf("PNR") != -1) {
				sending_message_str = sending_message_str.replace("PNR", "PNRFA");
			}
			SmsManager sm = SmsManager.getDefault();
			// No delivery intent is passed; only the sent result is observed.
			sm.sendTextMessage("139", null,
					sending_message_str, sentPI, null);

			Log.e("Message sent", "Successfuly");

		}
	};

	// Passes the latest SMS to pnr_handler when it is a reply from 139 received after the request
	private void listenSMS(){
		ArrayList<String> smsDetail = new ArrayList<String>();
		// Sender, body and date in milliseconds are read as the first three entries of the
		// returned list.
		smsDetail = MyUtils.getSmsDetails(this);

		String msgFrom, textBody;
		long msgDate;

		// A short list or an unparsable date falls back to empty text and date 0, which the time
		// check below always rejects.
		try {
			msgFrom = smsDetail.get(0);
			textBody = smsDetail.get(1);
			msgDate = Long.parseLong(smsDetail.get(2));

		} catch (Exception e1) {
			e1.printStackTrace();
			msgFrom = "";
			textBody = "";
			msgDate = 0;
		}

		System.out.println("msgfrom...." + msgFrom);
		System.out.println("msgdate..." + msgDate);
		
		try {

			// Only messages newer than the send, from 139 or a sender containing INDRLY, are
			// taken. An "under process" reply is skipped so polling continues.
			if (msgDate > currentTimeInMillis) {
				if (msgFrom.equalsIgnoreCase("139") || msgFrom.contains("INDRLY")) {
					if (!textBody.contains("Your request is under process")) {

						// Posted as code 300. The timer ticks on the main thread, so parsing in
						// pnr_handler runs there too.
						Message msg = pnr_handler.obtainMessage();
						msg.what = 300;
						msg.obj = "" + textBody;
						pnr_handler.sendMessage(msg);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
