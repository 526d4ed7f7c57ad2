/*
 * Collects a first name, last name and date of birth, checks the person is at least 18, and after
 * the user confirms the prepared text, sends a registration SMS to 139 on a background thread.
 * When the sent-status broadcast reports success, a countdown timer polls the newest inbox message
 * once a second for up to ten minutes. listenSMS filters that message by date, sender and body,
 * and posts what=100 to the static handler, which closes the progress dialog, stops the timer and
 * shows the reply. A reply containing "Username" leads to a second SMS carrying the parsed code,
 * sent through sendTPINSMS. The static fields MESSAGE_CONTENT, VERIFICATION_CODE and
 * currentTimeInMillis carry state between these steps, so polling is only meaningful after a
 * successful send.
 */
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
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

public class NewUserReg extends FragmentActivity {

	EditText first_name_edit,last_name_edit;
	Button dob_btn,continue_btn;
	/**
	 * Replaced on every onCreate; listenSMS posts to it, and it reacts only to what=100.
	 */
	public static Handler handler;
	/**
	 * MESSAGE_CONTENT holds the last accepted reply body and VERIFICATION_CODE the code parsed
	 * from a TPIN reply; both are reset to empty strings when the registration SMS is sent.
	 */
	public static String MESSAGE_CONTENT,VERIFICATION_CODE;
	/**
	 * Set when the registration SMS is reported sent; listenSMS ignores inbox messages dated at or
	 * before it.
	 */
	private static long currentTimeInMillis;
	/**
	 * Each send replaces this receiver, and every branch of its onReceive unregisters it, so one
	 * receiver serves one send.
	 */
	BroadcastReceiver bReceiver;
	ProgressDialog dialog;
	SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_reg);
		// Touching any view except an EditText now hides the soft keyboard.
		setupUI(findViewById(R.id.parent));

		Button help_btn = (Button)findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(NewUserReg.this);
			}
		});

		Button home_btn = (Button)findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i  =  new Intent(NewUserReg.this, MenuScreen.class);
				startActivity(i);
			}
		});

		first_name_edit = (EditText)findViewById(R.id.first_name_edit);
		last_name_edit = (EditText)findViewById(R.id.last_name_edit);
		dob_btn = (Button)findViewById(R.id.dob_btn);
		continue_btn = (Button)findViewById(R.id.continue_btn);

		// Poll the inbox for the reply SMS for up to ten minutes
		mTimer = new CountDownTimer(10 * 60 * 1000, 1000) {

			@Override
			public void onTick(long arg0) {

				// Runs about once a second until the timer ends or the handler cancels it; the
				// timer starts only from sendSMS on a successful send.
				listenSMS();
			}

			@Override
			public void onFinish() {
				// After ten minutes with no handled reply, only the progress dialog closes and no
				// message is shown.
				System.out.println("timer finish................");
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==100)
				{
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try{
					mTimer.cancel();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					System.out.println("SMSDemo..................."+MESSAGE_CONTENT);
					// This test is what makes the two-step flow work: a TPIN reply sets
					// VERIFICATION_CODE and posts what=100 without touching MESSAGE_CONTENT, which
					// still holds the earlier Username reply, so the TPIN alert is shown.
					if(MESSAGE_CONTENT.contains("Username"))
					{
						showTPINAlert(MESSAGE_CONTENT);
					}
					else
					{
						showAlert(MESSAGE_CONTENT);	
					}
				}
			}

		};

		dob_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		continue_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in order and only the first empty one is reported; a name of
				// spaces counts as filled.
				String first_name = first_name_edit.getText().toString();
				String last_name = last_name_edit.getText().toString();
				String dob_str = dob_btn.getText().toString();
				if(first_name.equalsIgnoreCase(""))
				{
					showDialog("first");
				}
				else if(last_name.equalsIgnoreCase(""))
				{
					showDialog("last");
				}
				else if(dob_str.equalsIgnoreCase(""))
				{
					showDialog("dob");
				}
				else
				{
					// Relies on the dd-MM-yyyy text written by DatePickerFragment, so "05-03-1990"
					// gives day 5, month 3, year 1990 after parsing.
					String[] temp = dob_str.split("-");
					String year = temp[2];
					String month = temp[1];
					String day = temp[0];

					int year_diff = getYearDiff(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
					if(year_diff>=18)
					{
						String sms_str = "REG "+first_name+" "+last_name+" "+dob_str;
						// Every hyphen is removed, including any inside a name: "REG First Last
						// 05-03-1990" becomes "REG First Last 05031990".
						sms_str = sms_str.replaceAll("-", "");
						System.out.println("sms..."+sms_str);
						showSMSDialog(sms_str);
					}
					else
					{
						showDialog("age");
					}
				}
			}
		});

	}


	/**
	 * Counts whole years since the birth date by stepping a copy forward one year at a time until
	 * it passes now, starting from -1 so the birth date itself is not counted. Born 05-03-2000, on
	 * 04-03-2018 the copy reaches 05-03-2018 after 18 steps, giving 17; from 05-03-2018 it gives
	 * 18. A future date returns -1.
	 */
	private int getYearDiff(int year,int month,int day) 
	{ 
		int years = -1;
		Calendar myBirthDate = Calendar.getInstance();
		// Clearing sets the time of day to midnight, so on the birthday itself the copy is not
		// after now and the year counts.
		myBirthDate.clear();
		myBirthDate. set(year, month-1, day);


		Calendar now = Calendar.getInstance(); 
		Calendar clone = (Calendar) myBirthDate. clone(); 

		while (! clone.after(now)) { 
			clone.add(Calendar.YEAR, 1); 
			years++; 
		} 
		System.out.println(",,,,,,,,,,,"+years);
		return years; 
	} 

	/**
	 * Shows the prepared text read-only; the edit button only closes the dialog so the form can be
	 * changed and resubmitted.
	 */
	private void showSMSDialog(String sms_str) {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);

		final EditText et = (EditText)d.findViewById(R.id.editText1_custom);
		et.setText(sms_str);
		et.setEnabled(false);
		Button send = (Button)d.findViewById(R.id.send_btn_custom);
		Button edit_btn = (Button)d.findViewById(R.id.edit_btn_custom);
		edit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Resetting these means a Username reply from an earlier attempt can no longer
				// select the TPIN alert in the handler.
				MESSAGE_CONTENT = new String();
				VERIFICATION_CODE = new String();
				d.dismiss();
				// Stays up until the handler, a failed send or the timer's end dismisses it.
				dialog = ProgressDialog.show(NewUserReg.this, "", getString(R.string.please_wait_while_we_process), true);


				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						String sms_str = et.getText().toString();
						// Only the leading "REG" changes, not one inside a name.
						if(sms_str.contains("REG"))
						{
							// For example, "REG First Last 05031990" becomes "REGBA First Last
							// 05031990".
							sms_str = sms_str.replaceFirst("REG","REGBA");
						}
						else
						{
							sms_str = "REGBA"+" "+sms_str;
						}

						sendSMS("139", sms_str);
					}
				};
				thread.start();
			}
		});


		d.show();
	}

	/**
	 * The PendingIntent broadcasts the "SMS_SENT" action with the send result, and the receiver
	 * registered here reacts to it; no delivery intent is passed, so only the send outcome is
	 * tracked.
	 */
	void sendSMS(String phoneNumber, String message)
	{        
		String SENT = "SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		//---when the SMS has been sent---
		bReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {

				int result_code = getResultCode();
				System.out.println("result======"+result_code);

				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					unregisterReceiver(bReceiver);
					// The time is stored before the timer starts, so the first poll already
					// ignores older inbox messages; a reply that arrives before this broadcast is
					// also ignored.
					currentTimeInMillis = System.currentTimeMillis();
					mTimer.start();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
					// handle failure 
					dialog.dismiss();
					System.out.println("Generic failure");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF: 
					// handle failure
					dialog.dismiss();
					System.out.println("Radio off");
					showAlert(getString(R.string.radio_off));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU: 
					// handle failure
					dialog.dismiss();
					System.out.println("Null PDU");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: 
					// handle failure 
					dialog.dismiss();
					System.out.println("No service");
					showAlert(getString(R.string.no_service));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
					// handle failure
					dialog.dismiss();
					System.out.println("cancel by user");
					showAlert(getString(R.string.sms_cancel));
					unregisterReceiver(bReceiver);
					break;
				// Any other result code closes the progress dialog without an alert.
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
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}  

	/**
	 * Same structure as sendSMS, but success shows the tpin_send alert and neither starts the
	 * timer nor updates currentTimeInMillis, so no further reply is polled.
	 */
	void sendTPINSMS(String phoneNumber, String message)
	{        
		String SENT = "SMS_SENT";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		//---when the SMS has been sent---
		bReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {

				int result_code = getResultCode();
				System.out.println("result======"+result_code);

				switch (getResultCode())
				{
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					showAlert(getString(R.string.tpin_send));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
					// handle failure 
					dialog.dismiss();
					System.out.println("Generic failure");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF: 
					// handle failure
					dialog.dismiss();
					System.out.println("Radio off");
					showAlert(getString(R.string.radio_off));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU: 
					// handle failure
					dialog.dismiss();
					System.out.println("Null PDU");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: 
					// handle failure 
					dialog.dismiss();
					System.out.println("No service");
					showAlert(getString(R.string.no_service));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
					// handle failure
					dialog.dismiss();
					System.out.println("cancel by user");
					showAlert(getString(R.string.sms_cancel));
					unregisterReceiver(bReceiver);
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
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	} 

	private CountDownTimer mTimer;
	/**
	 * An unknown key produces a dialog with only the OK button and no message.
	 */
	private void showDialog(String type) {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		if(type.equals("first"))
		{
			d.setMessage(getString(R.string.enter_first_name));	
		}
		else if(type.equals("last"))
		{
			d.setMessage(getString(R.string.enter_last_name));
		}
		else if(type.equals("dob"))
		{
			d.setMessage(getString(R.string.enter_dob));
		}
		else if(type.equals("age"))
		{
			d.setMessage(getString(R.string.age_limit));
		}
		d.setNegativeButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		d.show();
	}

	void showAlert(String msg)
	{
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

	void showTPINAlert(String msg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);

		alert.setNeutralButton(getString(R.string.continue_txt),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For example, code 4821 gives "REGCODE 4821", which showTPINSMSDialog then sends
				// as "REGCODEBA 4821".
				String sms_str = "REGCODE "+VERIFICATION_CODE;
				showTPINSMSDialog(sms_str);
			}
		});
		alert.create();
		alert.show();
	}

	/**
	 * Mirrors showSMSDialog for the code message, but shows no progress dialog and does not reset
	 * the static strings.
	 */
	private void showTPINSMSDialog(String sms_str) {
		final Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);

		final EditText et = (EditText)d.findViewById(R.id.editText1_custom);
		et.setText(sms_str);
		et.setEnabled(false);
		Button send = (Button)d.findViewById(R.id.send_btn_custom);
		Button edit_btn = (Button)d.findViewById(R.id.edit_btn_custom);
		edit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();


				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();
						String sms_str = et.getText().toString();
						if(sms_str.contains("REGCODE"))
						{
							sms_str = sms_str.replaceFirst("REGCODE","REGCODEBA");
						}
						else
						{
							sms_str = "REGCODEBA"+" "+sms_str;
						}

						sendTPINSMS("139", sms_str);
					}
				};
				thread.start();
			}
		});


		d.show();
	}

	/**
	 * getCurrentFocus can return null when nothing has focus, so this can throw; the caller in
	 * setupUI catches it.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				activity.getCurrentFocus().getWindowToken(), 0);
	}


	/**
	 * Walks the view tree depth-first from the given root, attaching the keyboard-hiding listener
	 * to every non-EditText view, containers included.
	 */
	public void setupUI(View view) {

		if(!(view instanceof EditText)) 
		{
			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try{
						hideSoftKeyboard(NewUserReg.this);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Returning false leaves the touch to the view's own handling, so buttons
					// still receive clicks.
					return false;
				}

			});
		}
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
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
		// A reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
	}

	/**
	 * Expects MyUtils.getSmsDetails to return sender, body and date in that order; if reading or
	 * parsing fails, msgDate stays 0 and the message is ignored, since currentTimeInMillis is set
	 * before polling starts.
	 */
	private void listenSMS()
	{
		String msgFrom = "";
		String msgBody = "";
		long msgDate = 0;
		ArrayList<String> smsDetail = MyUtils.getSmsDetails(this);
		try {
			msgFrom = smsDetail.get(0);
			msgBody = smsDetail.get(1);
			msgDate = Long.parseLong(smsDetail.get(2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			// Only messages received after the registration SMS was sent count
			if(msgDate>currentTimeInMillis)
			{
				// Registration replies are accepted from 139 or a sender containing INDRLY; TPIN
				// replies come from a sender containing IRCTCi.
				if(msgFrom.equalsIgnoreCase("139")||msgFrom.contains("INDRLY"))
				{
					System.out.println("in if..........");
					// Interim "under process" replies are skipped, so polling continues until the
					// real answer arrives.
					if(!msgBody.contains("Your request is under process"))
					{
						System.out.println("if not.........");
						// This branch stores the reply and the user ID but posts nothing to the
						// handler, so the timer keeps running until the TPIN reply triggers the
						// alert.
						if(msgBody.contains("Username"))
						{
							System.out.println("in username..........");
							try {
								MESSAGE_CONTENT = msgBody;
								// "Username is" is 11 characters: "... Username is abc123. To
								// activate ..." cuts to "Username is abc123", then " abc123",
								// trimmed to "abc123". A missing marker makes substring throw,
								// which the catch absorbs.
								String user_name = msgBody.substring(msgBody.indexOf("Username is"),msgBody.indexOf(". To activate")).substring(11).trim();
								pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								Editor edit = pref.edit();
								edit.putString("IRCTCUSERID", user_name);
								edit.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else
						{
							System.out.println("in else.........");
							Message msg = handler.obtainMessage();
							MESSAGE_CONTENT = msgBody;
							System.out.println("broadcast............"+MESSAGE_CONTENT);
							msg.what = 100;
							msg.obj = ""+msgBody;
							handler.sendMessage(msg);
						}
					}
				}
				else if(msgFrom.contains("IRCTCi"))
				{
					if(msgBody.contains("TPIN"))
					{
						// "TPIN is" is 7 characters: "Your TPIN is 4821." cuts to "TPIN is 4821",
						// then " 4821", trimmed to "4821". If the last period comes before the
						// marker, substring throws and the outer catch drops the message.
						VERIFICATION_CODE = msgBody.substring(msgBody.lastIndexOf("TPIN is"),msgBody.lastIndexOf(".")).substring(7).trim();
						Message msg = handler.obtainMessage();
						msg.what = 100;
						handler.sendMessage(msg);
					}
					else
					{
						// Any other IRCTCi message is shown as a plain alert with its full text.
						Message msg = handler.obtainMessage();
						MESSAGE_CONTENT = "";
						MESSAGE_CONTENT = msgBody;
						msg.what = 100;
						msg.obj = ""+msgBody;
						handler.sendMessage(msg);
					}

				}
			} 
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Opens on today's date and writes the chosen date straight into the host's dob_btn, so it
	 * must be shown from NewUserReg.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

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

		public void onDateSet(DatePicker view, int year, int month, int day) {
			String Day,Month;

			if(day<10){    Day="0"+String.valueOf(day); }else{    Day=""+day; }
			// month is zero-based, so month < 9 covers months 1 to 9, which get a leading zero:
			// year 1990, month 2, day 5 gives "05-03-1990".
			if(month<9){    Month="0"+String.valueOf(month+1); }else{    Month=""+(month+1); }


			((NewUserReg) getActivity()).dob_btn.setText(Day+"-"+Month+"-"+String.valueOf(year));
		}
	}

}
