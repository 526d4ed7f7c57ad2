/*
 * Sends an SMS made of a keyword and the entered PNR, then waits for the reply and shows it. The
 * submit button checks the text, and showSMSDialog previews the message. On send, sendSMS sends it
 * from a background thread while a broadcast receiver waits for the radio's sent result. Only a
 * successful send starts a ten-minute CountDownTimer, which checks the inbox every second through
 * listenSMS. A matching reply goes through the static handler, which closes the progress dialog,
 * stops the timer and shows the reply text, so dialog, mTimer and currentTimeInMillis are shared
 * by all these steps.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

public class DestinationAlertScreen extends Activity {
	/**
	 * Progress dialog that stays up from Send until a sent error, a matching reply or the end of
	 * the timer.
	 */
	ProgressDialog dialog;
	BroadcastReceiver bReceiver;
	private CountDownTimer mTimer;
	/**
	 * Send time in milliseconds, set only when the sent result is OK; listenSMS accepts only
	 * messages dated after it.
	 */
	private static long currentTimeInMillis;
    private static Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_alert_screen);
		// A failure while attaching the keyboard-hiding listeners is ignored, so the screen still
		// loads.
		try {
			setupUI(findViewById(R.id.parent));
		} catch (Exception e) {
		}
		Button help_btn=(Button)findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				HelpDialog dailog=new HelpDialog();
				dailog.showDialog(DestinationAlertScreen.this);
			}
		});
        Button home_btn=(Button)findViewById(R.id.home_btn);
        home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts MenuScreen without finishing this screen.
				Intent i=new Intent(DestinationAlertScreen.this,MenuScreen.class);
				startActivity(i);
			}
		});
         // Message 300 is posted by listenSMS once a reply matches; dismiss and cancel are each
         // wrapped so that a failure in either still lets the reply be shown.
         handler = new Handler() {
	    		
	    		@Override
	    		public void handleMessage(Message msg) {
	    			super.handleMessage(msg);
	    			if (msg.what == 300) {
	    	    		
	    	    		try {
	    	    			dialog.dismiss();
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    	    		try {
	    	    			mTimer.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
	    				String resp=msg.obj.toString();
	    				System.out.println("msg resp..................."+resp);
	    				showAlert(resp);
	    			}
	    		}
	    	};
	    	
	    	pnrEdit=(EditText)findViewById(R.id.pnr_no_edit_txt);
	    	submitBtn=(Button)findViewById(R.id.submit_btn);
	    	submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String pnrStr = pnrEdit.getText().toString();
					// Only the length is checked: 9 characters bring up the alert, and 10 or more
					// are accepted as typed.
					if (pnrStr.length() < 10) {
						AlertDialog.Builder d = new AlertDialog.Builder(DestinationAlertScreen.this);
						d.setMessage(getString(R.string.enter_10_digit_pnr));
						d.setNegativeButton(getString(R.string.ok_str),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});
						d.show();
					} else {
						// For "1234567890" the preview text is "ALERT 1234567890".
						final String smsStr=keyword()+" "+pnrStr;
						showSMSDialog(smsStr);
					}
				}
			});
	    	// With 600000 ms and 1000 ms ticks, the inbox is checked about 600 times over ten
	    	// minutes; the timer starts only from the sent receiver, and onFinish only hides the
	    	// progress dialog.
	    	mTimer=new CountDownTimer(600000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					listenSMS();
				}
				
				@Override
				public void onFinish() {
					System.out.println("timer finish................");
					try {
		  				dialog.dismiss();
		  			} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}; 
	}
	EditText pnrEdit;
	Button submitBtn;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
	}

	/** The SMS keyword: "ALERT <pnr>" is sent as "ALERTBA <pnr>". */
	protected String keyword() {
		return "ALERT";
	}
	
	/**
	 * Shows the message read-only; Edit just closes the dialog so the PNR can be changed, while
	 * Send closes it, shows a progress dialog and hands the text to sendSMS on a new thread.
	 */
	private void showSMSDialog(String sms_str)
	{
		final Dialog d=new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);
		
		final EditText et=(EditText)d.findViewById(R.id.editText1_custom);
		et.setText(sms_str);
		et.setEnabled(false);
		
		Button send=(Button)d.findViewById(R.id.send_btn_custom);
		Button edit_btn=(Button)d.findViewById(R.id.edit_btn_custom);
		edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			
		
			
			@Override
			public void onClick(View arg0) {
				d.dismiss();
				dialog = ProgressDialog.show(
						DestinationAlertScreen.this, "",
						getString(R.string.please_wait_while_we_process), true);
				
				Thread thread=new Thread()
				{

					@Override
					public void run() {
						super.run();
						String sms_str=et.getText().toString();
						
						// The service expects the "ALERTBA" keyword
						if(sms_str.contains(keyword()))
						{
							// String.replace swaps every occurrence of the keyword, not just the
							// first.
							sms_str=sms_str.replace(keyword(), keyword()+"BA");
						}
						else
						{
							// Text without the keyword gets it as a prefix, so "1234567890"
							// becomes "ALERTBA 1234567890".
							sms_str=keyword()+"BA "+sms_str;
						}
						// The request goes to the number 139, the same sender that listenSMS
						// accepts replies from.
						sendSMS("139", sms_str);
					}
					
				};
				thread.start();
				
			}
		});
		
		d.show();
	}
	
	
		/**
		 * Registers the receiver before sending so the SMS_SENT broadcast for this send is caught.
		 * A new receiver is made per call, and every branch unregisters it. Only RESULT_OK starts
		 * the polling timer; error codes close the progress dialog and show a matching message,
		 * and other codes just close it.
		 */
		void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		bReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				int result_code=getResultCode();
				System.out.println("result======"+result_code);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					unregisterReceiver(bReceiver);
					// Set right before the timer starts, so replies dated before this send are
					// ignored.
					currentTimeInMillis=System.currentTimeMillis();
					mTimer.start();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					dialog.dismiss();
					System.out.println("Null PDU");
					showAlert(getString(R.string.generic_faliure));
					unregisterReceiver(bReceiver);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					dialog.dismiss();
					System.out.println("Radio off");
					showAlert(getString(R.string.radio_off));
					unregisterReceiver(bReceiver);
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
	 * The OK button's listener is empty, so pressing it only closes the alert.
	 */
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
	 * When no view holds focus, getCurrentFocus returns null and this call throws; the touch
	 * listener in setupUI catches that.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Walks the view tree from the given root, so every view except an EditText hides the keyboard
	 * when touched; tapping outside a field closes the keyboard, while tapping a field keeps it.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					try {
						hideSoftKeyboard(DestinationAlertScreen.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false leaves the touch unconsumed, so buttons and other views
					// still get their own click handling.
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

	
	// Checks the latest SMS for a reply received after the request was sent.
	private void listenSMS() {
		ArrayList<String> originAddressList = new ArrayList<String>();
		// The sender is read from index 0, the body from 1 and the date from 2, parsed as a long;
		// a short list or a bad date falls back to empty text and date 0, which never passes the
		// time check.
		ArrayList<String> smsDetail = MyUtils.getSmsDetails(this);
		String msgFrom = "", msgBody = "";
		long msgDate=0;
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
			// A reply qualifies only when it is dated after the send, comes from "139" in any case
			// or from a sender containing "INDRLY", and does not contain "Your request is under
			// process". A message with that text therefore does not end the wait.
			if ((msgDate>currentTimeInMillis) && (msgFrom.equalsIgnoreCase("139") || msgFrom.contains("INDRLY")) && !(msgBody.contains("Your request is under process"))) {
				Message msg =handler.obtainMessage();
				msg.what = 300;
				msg.obj = "" + msgBody;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
