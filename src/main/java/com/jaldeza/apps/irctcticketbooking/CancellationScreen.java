/*
 * Lets the user cancel a booked ticket, fully or for chosen passengers, by SMS. It checks the PNR
 * and user id fields and builds a "CAN ..." text. A dialog shows that text, and sending it
 * rewrites the keyword to "CANFA" and sends it to 139 on a background thread. sendSMS waits for
 * the sent report, then starts a ten-minute timer whose one-second ticks let listenSMS poll the
 * newest SMS; a fitting reply reaches the static handler as what 300. That either asks for
 * confirmation, which sends "YESFA" the same way, or just shows the reply. Other code can fill the
 * PNR and passenger boxes by setting pnr_str and pass_name_alist and posting a message whose obj
 * is "pnr".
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class CancellationScreen extends Activity {

	EditText pnr_edit, userid_edit;
	CheckBox check1, check2, check3, check4, check5, check6;
	Button continue_full_btn, continue_partial_btn,help_btn;
	Spinner type_spinner;
	ProgressDialog dialog;
	BroadcastReceiver bReceiver;
	String sms_str;
	int toogle;
	Button pnr_history_btn;
	private CountDownTimer mTimer;
	/**
	 * Set only when a send report comes back OK; listenSMS accepts only replies dated after it.
	 * Being static, it keeps its value across instances of the screen.
	 */
	private static long currentTimeInMillis;
	LinearLayout partial_layout;
	/**
	 * Each holds "0" or its own passenger digit ("1" to "6"), kept in step with its checkbox by
	 * the listeners in onCreate.
	 */
	String p1, p2, p3, p4, p5, p6;
	public static String pnr_str;
	public static ArrayList<String> pass_name_alist;
	/**
	 * Gates the PNR text watcher: false while a "pnr" message fills the field, true from onResume
	 * on.
	 */
	public static boolean text_change_bol;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancellation_screen);
		setupUI(findViewById(R.id.parent));
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Recreated empty on each onCreate, so names from a previous instance are not carried
		// over.
		pass_name_alist  = new ArrayList<String>();
		text_change_bol = false;
		Button help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(CancellationScreen.this);
			}
		});
		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(CancellationScreen.this, MenuScreen.class);
				startActivity(i);
			}
		});

		// Start at "0" to match the six boxes, which begin unchecked.
		p1 = "0";
		p2 = "0";
		p3 = "0";
		p4 = "0";
		p5 = "0";
		p6 = "0";

		// 600000 ms is ten minutes, ticking every 1000 ms, so up to 600 polls. It is built here
		// but only started by the sent-report receiver on RESULT_OK.
		mTimer = new CountDownTimer(600000, 1000) {
			public void onTick(long millisUntilFinished) {
				listenSMS();

			}

			// No fitting reply within ten minutes: only the progress dialog is closed, with no
			// alert shown.
			public void onFinish() {
				System.out.println("timer finish................");
				try {
					CancellationScreen.this.dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		};

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// views. It is static, so each new instance replaces it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// What 300 is posted only by listenSMS, with the reply body as obj.
				if (msg.what == 300) {
					try {
						dialog.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					try {
						// Stops polling at the first fitting reply, so the same message is not
						// handled again on the next tick.
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String CANCEL_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................."
							+ CANCEL_CONTENT);
					// A reply with this phrase needs a second SMS, so the user is asked to
					// confirm. Any other reply is just shown.
					if (CANCEL_CONTENT
							.contains("received your request to cancel")) {
						showConfirmAlert(CANCEL_CONTENT);
					} else {
						showAlert(CANCEL_CONTENT);
					}

				} else if (msg.obj.toString().equalsIgnoreCase("pnr")) {
					// Setting the text runs the PNR watcher. It leaves the names alone only while
					// text_change_bol is false, as the history button leaves it. Unchecking the
					// boxes resets p1 to p6 to "0" through their listeners.
					pnr_edit.setText(pnr_str);
					check1.setChecked(false);
					check2.setChecked(false);
					check3.setChecked(false);
					check4.setChecked(false);
					check5.setChecked(false);
					check6.setChecked(false);
					// Reads entries 0 to 5, so the list must hold at least six. An empty name
					// hides its box; any other name becomes its label.
					if(pass_name_alist.get(0).equalsIgnoreCase("")){
						check1.setVisibility(View.GONE);
					}else{
						check1.setText(pass_name_alist.get(0));
						check1.setVisibility(View.VISIBLE);
					}
					if(pass_name_alist.get(1).equalsIgnoreCase("")){
						check2.setVisibility(View.GONE);
					}else{
						check2.setText(pass_name_alist.get(1));
						check2.setVisibility(View.VISIBLE);
					}
					if(pass_name_alist.get(2).equalsIgnoreCase("")){
						check3.setVisibility(View.GONE);
					}else{
						check3.setText(pass_name_alist.get(2));
						check3.setVisibility(View.VISIBLE);
					}
					if(pass_name_alist.get(3).equalsIgnoreCase("")){
						check4.setVisibility(View.GONE);
					}else{
						check4.setText(pass_name_alist.get(3));
						check4.setVisibility(View.VISIBLE);
					}
					if(pass_name_alist.get(4).equalsIgnoreCase("")){
						check5.setVisibility(View.GONE);
					}else{
						check5.setText(pass_name_alist.get(4));
						check5.setVisibility(View.VISIBLE);
					}
					if(pass_name_alist.get(5).equalsIgnoreCase("")){
						check6.setVisibility(View.GONE);
					}else{
						check6.setText(pass_name_alist.get(5));
						check6.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		pnr_edit = (EditText) findViewById(R.id.pnr_edit);
	
		userid_edit = (EditText) findViewById(R.id.userod_edit);
		// Prefilled from default shared preferences, trimmed. It is empty when nothing is stored.
		String tempuser_id = pref.getString("IRCTCUSERID", "");
		tempuser_id = tempuser_id.trim();
		userid_edit.setText(tempuser_id);
		continue_full_btn = (Button) findViewById(R.id.continue_full_btn);
		continue_partial_btn = (Button) findViewById(R.id.continue_partial_btn);
		partial_layout = (LinearLayout) findViewById(R.id.layout_partial);

		check1 = (CheckBox) findViewById(R.id.checkBox1);
		check2 = (CheckBox) findViewById(R.id.checkBox2);
		check3 = (CheckBox) findViewById(R.id.checkBox3);
		check4 = (CheckBox) findViewById(R.id.checkBox4);
		check5 = (CheckBox) findViewById(R.id.checkBox5);
		check6 = (CheckBox) findViewById(R.id.checkBox6);

		// Spinner position 0 is full cancellation, position 1 is partial.
		type_alist = new ArrayList<String>();
		type_alist.add("Full Ticket");
		type_alist.add("Partial Ticket");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, type_alist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type_spinner = (Spinner) findViewById(R.id.spinner1);
		type_spinner.setAdapter(adapter);
		type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 shows only the full button. Any other position shows the partial
				// button and the passenger boxes.
				if (arg2 == 0) {
					continue_full_btn.setVisibility(View.VISIBLE);
					continue_partial_btn.setVisibility(View.GONE);
					partial_layout.setVisibility(View.GONE);
				} else {
					continue_full_btn.setVisibility(View.GONE);
					continue_partial_btn.setVisibility(View.VISIBLE);
					partial_layout.setVisibility(View.VISIBLE);
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The six listeners keep p1 to p6 equal to their box states, for use by the partial send.
		check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p1 = "1";
				} else {
					p1 = "0";
				}

			}
		});

		check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p2 = "2";
				} else {
					p2 = "0";
				}
			}
		});

		check3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p3 = "3";
				} else {
					p3 = "0";
				}

			}
		});

		check4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p4 = "4";
				} else {
					p4 = "0";
				}

			}
		});

		check5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p5 = "5";
				} else {
					p5 = "0";
				}

			}
		});

		check6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					p6 = "6";
				} else {
					p6 = "0";
				}

			}
		});
		
		// Any change to the PNR while the flag is true puts the default labels back, shows all six
		// boxes and clears the names. Names loaded for an earlier PNR are dropped this way.
		pnr_edit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(text_change_bol){
					check1.setText(getString(R.string.pass_1_txt));
					check2.setText(getString(R.string.pass_2_txt));
					check3.setText(getString(R.string.pass_3_txt));
					check4.setText(getString(R.string.pass_4_txt));
					check5.setText(getString(R.string.pass_5_txt));
					check6.setText(getString(R.string.pass_6_txt));
					check1.setVisibility(View.VISIBLE);
					check2.setVisibility(View.VISIBLE);
					check3.setVisibility(View.VISIBLE);
					check4.setVisibility(View.VISIBLE);
					check5.setVisibility(View.VISIBLE);
					check6.setVisibility(View.VISIBLE);
					pass_name_alist.clear();
				}
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			public void afterTextChanged(Editable arg0) {
				
			}
		});

		continue_full_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Checks run in order: empty PNR, PNR shorter than 10 characters, empty user id.
				// Only the length is checked, so 10 or more characters of any kind pass.
				if (pnr_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("pnr");
				} else if (pnr_edit.getText().toString().length() < 10) {
					showDialog("validpnr");
				} else if (userid_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("userid");
				} else {
					// For PNR 1234567890 and user id abc this gives "CAN 1234567890 abc".
					sms_str = "CAN " + pnr_edit.getText().toString() + " "
							+ userid_edit.getText().toString();
					System.out.println("sms............" + sms_str);
					final Dialog d = new Dialog(CancellationScreen.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(R.layout.custom_sms_dialog_);
					final EditText et = (EditText) d
							.findViewById(R.id.editText1_custom);
					et.setText(sms_str);
					// The field is disabled, so the text read back on send is the text shown.
					et.setEnabled(false);
					Button send = (Button) d.findViewById(R.id.send_btn_custom);
					send.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							d.dismiss();
							dialog = ProgressDialog
									.show(CancellationScreen.this,
											"",
											getString(R.string.please_wait_while_we_process),
											true);
							// replaceFirst changes only the first "CAN": "CAN 1234567890 abc"
							// becomes "CANFA 1234567890 abc". Text without "CAN" gets "CANFA " put
							// in front.
							sms_str = et.getText().toString();
							if (sms_str.contains("CAN")) {
							sms_str = sms_str.replaceFirst("CAN", "CANFA");
							} else {
								sms_str = "CANFA " + sms_str;
							}
							// The send runs off the main thread, and the progress dialog stays up
							// until the sent report or a reply closes it.
							Thread thread = new Thread() {
								@Override
								public void run() {
									super.run();
									sendSMS("139", sms_str);
								}
							};
							thread.start();

						}
					});

					toogle = 0;
					Button edit_btn = (Button) d
							.findViewById(R.id.edit_btn_custom);
					// Edit only closes the dialog; the user changes the fields and presses
					// continue again to rebuild the text.
					edit_btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							d.dismiss();
						}
					});

					d.show();
				}

			}
		});

		continue_partial_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (pnr_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("pnr");
				} else if (pnr_edit.getText().toString().length() < 10) {
					showDialog("validpnr");
				}else if (userid_edit.getText().toString().equalsIgnoreCase("")) {
					showDialog("userid");
				} else if (!check1.isChecked() && !check2.isChecked()
						&& !check3.isChecked() && !check4.isChecked()
						&& !check5.isChecked() && !check6.isChecked()) {
					// Partial cancellation needs at least one checked passenger.
					showDialog("notchecked");
				} else {
					// Removing every "0" leaves the checked digits in order. Boxes 1 and 3 give
					// "103000", then "13", so the text ends " 13".
					String temp =( p1 + p2 + p3 + p4 + p5 + p6).replaceAll("0","");
					sms_str = "CAN " + pnr_edit.getText().toString() + " "
							+ userid_edit.getText().toString() + " " + temp;
					System.out.println("sms............" + sms_str);
					final Dialog d = new Dialog(CancellationScreen.this);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.setContentView(R.layout.custom_sms_dialog_);
					final EditText et = (EditText) d
							.findViewById(R.id.editText1_custom);
					et.setText(sms_str);
					et.setEnabled(false);
					Button send = (Button) d.findViewById(R.id.send_btn_custom);
					send.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							
							d.dismiss();
							dialog = ProgressDialog.show(CancellationScreen.this, "",getString(R.string.please_wait_while_we_process),true);
							sms_str = et.getText().toString();
							if (sms_str.contains("CAN")) {
								sms_str = sms_str.replaceFirst("CAN", "CANFA");
							} else {
								sms_str = "CANFA " + sms_str;
							}
							Thread thread = new Thread() {
								@Override
								public void run() {
									super.run();
									sendSMS("139", sms_str);
								}
							};
							thread.start();
							
						}
					});

					toogle = 0;
					Button edit_btn = (Button) d
							.findViewById(R.id.edit_btn_custom);
					edit_btn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							d.dismiss();
						}
					});
					
					d.show();
				}
			}
		});
		
		pnr_history_btn = (Button) findViewById(R.id.pnr_history_btn);
		pnr_history_btn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View arg0) {
				// Clearing the names and the flag before opening the history lets a "pnr" message
				// fill the PNR without the watcher wiping the names. onResume turns the watcher
				// back on afterwards.
				pass_name_alist.clear();
				text_change_bol = false;
				Intent i = new Intent(CancellationScreen.this,BookedPNRHistory.class);
				startActivity(i);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here, after onCreate filled the user id and any "pnr" message filled the PNR, so
		// only later edits by the user reset the boxes.
		text_change_bol = true;
		
	}
	
	/**
	 * Uses a String key, so it does not override the int form of Activity.showDialog. A key not
	 * listed gives an alert with no message and only the OK button.
	 */
	private void showDialog(String type) {
		AlertDialog.Builder d = new AlertDialog.Builder(CancellationScreen.this);
		if (type.equals("pnr")) {
			d.setMessage(getString(R.string.enter_pnr_str));
		} else if (type.equals("validpnr")) {
			d.setMessage(getString(R.string.enter_valid_pnr));
		} else if (type.equals("userid")) {
			d.setMessage(getString(R.string.enter_irctc_userid));
		} else if (type.equals("notchecked")) {
			d.setMessage(getString(R.string.select_atleast_1_pass));
		}

		d.setNegativeButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		d.show();

	}

	/**
	 * A broadcast with action "SMS_SENT" carries the sent report. The receiver is registered
	 * before sending, so it cannot miss the report. Every branch unregisters it, so each receiver
	 * handles one report. Each call replaces bReceiver.
	 */
	void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		// ---when the SMS has been sent---
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				// Only a good send starts the wait for a reply. Replies dated before this moment
				// are then ignored, and start() restarts the countdown at ten minutes.
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					unregisterReceiver(bReceiver);
					currentTimeInMillis = System.currentTimeMillis();
					mTimer.start();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					dialog.dismiss();
					System.out.println("Generic failure");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					dialog.dismiss();
					System.out.println("No service");
					showAlert(getString(R.string.no_service));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
					dialog.dismiss();
					System.out.println("cancel by user");
					showAlert(getString(R.string.sms_cancel));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					dialog.dismiss();
					System.out.println("Radio off");
					showAlert(getString(R.string.radio_off));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					dialog.dismiss();
					System.out.println("Null PDU");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				// Any other result code closes the progress dialog with no message to the user.
				default:
					dialog.dismiss();
					unregisterReceiver(bReceiver);
					System.out.println("in default case");
					break;
				}
			}
		};
		registerReceiver(bReceiver, new IntentFilter(SENT));
		SmsManager sms = SmsManager.getDefault();

		// Only a sent report is asked for; no delivery report is passed.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}

	void showAlert(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNeutralButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alert.create();
		alert.show();
	}

	/**
	 * Confirm sends "YESFA" through the same sendSMS path. A good send restarts the timer, so the
	 * next reply again goes through the handler. Cancel sends nothing.
	 */
	void showConfirmAlert(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setPositiveButton(getString(R.string.confirm_txt),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dial, int which) {
						sms_str = "YESFA";
						System.out.println("sms............" + sms_str);
						dialog = ProgressDialog.show(
								CancellationScreen.this,
								"",
								getString(R.string.please_wait), true);
						Thread thread = new Thread() {
							@Override
							public void run() {
								super.run();
								sendSMS("139", sms_str);
							}
						};
						thread.start();
					}
				});
		alert.setNegativeButton(getString(R.string.cancel_str),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alert.create();
		alert.show();
	}

	public static Handler handler;
	ArrayList<String> type_alist;

	/**
	 * getCurrentFocus can be null when no view has focus; the touch listener in setupUI catches
	 * the exception this throws.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Walks the view tree from the given root. Every view that is not an EditText gets a touch
	 * listener that hides the keyboard. Returning false leaves the touch to be handled as normal.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {

						hideSoftKeyboard(CancellationScreen.this);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses into each child, so nested layouts are covered at any depth.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen start and stop to Google Analytics through EasyTracker.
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
	/**
	 * Runs on each timer tick, on the main thread, since the timer was built there. It reads the
	 * newest SMS as a list of sender, body and date, and posts it as what 300 when it passes the
	 * checks below.
	 */
	private void listenSMS() {
		ArrayList<String> smsDetail = new ArrayList<String>();
		smsDetail = MyUtils.getSmsDetails(CancellationScreen.this);
		String msgFrom = "";
		String msgBody = "";
		long msgDate = 0;
		try {
			msgFrom = smsDetail.get(0);
			msgBody = smsDetail.get(1);
			// If the details are missing or the date does not parse, msgDate stays 0, so the time
			// check below rejects the message.
			msgDate = Long.parseLong(smsDetail.get(2));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// A reply fits only if it is newer than the sent report, comes from 139 or a sender
			// containing "INDRLY", and is not the interim "Your request is under process" text.
			// That text is skipped so polling goes on until the final answer.
			if (msgDate > currentTimeInMillis
					&& (msgFrom.equalsIgnoreCase("139") || msgFrom
							.contains("INDRLY"))
					&& !msgBody.contains("Your request is under process")) {

				// The body is posted as a string; prefixing "" turns a null body into "null"
				// rather than a null obj.
				Message msg = handler.obtainMessage();
				msg.what = 300;
				msg.obj = "" + msgBody;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
