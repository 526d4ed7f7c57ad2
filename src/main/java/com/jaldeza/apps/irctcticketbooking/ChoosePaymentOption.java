/*
 * Lets the user pick one of four payment options, sends the booking request by SMS to the number
 * 139, then watches the inbox for the reply. onCreate restores the saved option and wires the
 * radio rows. Continue appends the option's code word and opens a confirmation dialog, whose send
 * button rewrites the text on a worker thread and calls sendSMS. Only a successful send result
 * records the send time and starts a ten-minute timer whose ticks call listenSMS. listenSMS parses
 * a new reply into static fields and posts message 100 to handler, which stops waiting and either
 * opens PaymentDetails or shows the reply in an alert.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ChoosePaymentOption extends Activity {

	
	Button  help_btn;
	LinearLayout imps_lay_radio,icici_lay_radio,mpesa_lay_radio,mobikwik_lay_radio;
	ImageView radio_icici,radio_imps,radio_mpesa,radio_mobikwik ;
	/**
	 * Static, so the sent-result receiver and onDestroy read the selection the radio rows last
	 * set. It holds one of the four exact strings written by the click listeners, or whatever the
	 * saved preference returned.
	 */
	static String paymentoption;
	int toogle=0;
	
	String sms_str,source,destination,train_number,date,class_str,date_str_formated;
	ArrayList<String>pass_name_alist;
	SharedPreferences pref;
	private ProgressDialog dialog;
	/**
	 * Filled by listenSMS from the reply and forwarded as extras to PaymentDetails; each onCreate
	 * resets them to empty strings.
	 */
	public static String trans_id,ticket_amount,service_charge,total_amount,seat;
	/**
	 * Static so listenSMS can post to it; each onCreate replaces it with a handler bound to the
	 * newest instance.
	 */
	public static Handler handler;
	private CountDownTimer mTimer; 
	/**
	 * Time of the last successful send. Only inbox messages dated after it count as replies, so an
	 * older message from the same sender is ignored.
	 */
	private static long currentTimeInMillis=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_payment_option);
		
		pref=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		help_btn = (Button) findViewById(R.id.help_btn);
		help_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpDialog dailog = new HelpDialog();
				dailog.showDialog(ChoosePaymentOption.this);

			}
		});
		Button home_btn = (Button) findViewById(R.id.home_btn);
		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChoosePaymentOption.this, MenuScreen.class);
				startActivity(i);
			}
		});
		
		radio_imps=(ImageView)findViewById(R.id.radio_imps);
		radio_icici=(ImageView)findViewById(R.id.radio_icici);
		radio_mpesa=(ImageView)findViewById(R.id.radio_mpesa);
		radio_mobikwik=(ImageView)findViewById(R.id.radio_mobikwik);
		imps_lay_radio=(LinearLayout)findViewById(R.id.imps_lay_radio);
		icici_lay_radio=(LinearLayout)findViewById(R.id.icici_lay_radio);
		mpesa_lay_radio=(LinearLayout)findViewById(R.id.mpesa_lay_radio);
		mobikwik_lay_radio=(LinearLayout)findViewById(R.id.mobikwik_lay_radio);
		
		trans_id=new String();
		ticket_amount=new String();
		service_charge=new String();
		total_amount=new String();
		seat=new String();
		source=getIntent().getStringExtra("source");
		destination=getIntent().getStringExtra("destination");
		train_number=getIntent().getStringExtra("number");
		date=getIntent().getStringExtra("date");
		date_str_formated=getIntent().getStringExtra("date_str_formated");
		class_str=getIntent().getStringExtra("class");
		pass_name_alist=getIntent().getStringArrayListExtra("pass_name_alist");
		sms_str=getIntent().getStringExtra("sms_str");
		
		// polls the inbox every second for up to ten minutes for the reply SMS
		mTimer=new CountDownTimer(600000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				listenSMS();
			}
			// After ten minutes with no accepted reply, the progress dialog is closed; the try
			// keeps a failed dismiss from propagating.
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
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 100, the value listenSMS posts, is handled. The progress dialog is
				// closed and the timer cancelled first, so polling stops once a reply is accepted.
				if(msg.what==100){
					try{
					dialog.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}
					try {
						mTimer.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String response=msg.obj.toString();
					// A reply with "Trans Id" has already been parsed into the static fields by
					// listenSMS, so those values go on together with the booking extras from the
					// incoming intent. Any other reply is shown to the user as it arrived.
					if(response.contains("Trans Id")){
						Intent i=new Intent(ChoosePaymentOption.this,PaymentDetails.class);
						i.putExtra("trans_id", trans_id);
						i.putExtra("ticket_amount", ticket_amount);
						i.putExtra("service_charge", service_charge);
						i.putExtra("total_amount", total_amount);
						i.putExtra("seat", seat);
						i.putExtra("source",source);
						i.putExtra("destination",destination);
						i.putExtra("number",train_number);
						i.putExtra("date",date);
						i.putExtra("date_str_formated",date_str_formated);
						i.putExtra("class",class_str);
						i.putExtra("paymentoption", paymentoption);
						i.putStringArrayListExtra("pass_name_alist", pass_name_alist);
						startActivity(i);
					}else{
						showAlert(response);
					}
				}
			}
		};
		
		// The saved choice only decides which radio is drawn as selected. A stored value matching
		// none of the four strings leaves the radios as laid out and keeps that value in
		// paymentoption.
		paymentoption=pref.getString("paymentoption", "ICICI Bank");
		if(paymentoption.equalsIgnoreCase("IMPS")){
			radio_imps.setBackgroundResource(R.drawable.radio_btn_select);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
			radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
			
		}else if(paymentoption.equalsIgnoreCase("ICICI Bank")){
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn_select);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
			radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
		}else if(paymentoption.equalsIgnoreCase("MPesa")){
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn_select);
			radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
		}else if(paymentoption.equalsIgnoreCase("Mobikwik")){
			radio_imps.setBackgroundResource(R.drawable.radio_btn);
			radio_icici.setBackgroundResource(R.drawable.radio_btn);
			radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
			radio_mobikwik.setBackgroundResource(R.drawable.radio_btn_select);
		}
		
		// Each row selects its own radio, clears the other three and sets paymentoption, so
		// exactly one option is marked after a tap.
		imps_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn_select);
				radio_icici.setBackgroundResource(R.drawable.radio_btn);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
				radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
				paymentoption="IMPS";
			}
		});
		icici_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn);
				radio_icici.setBackgroundResource(R.drawable.radio_btn_select);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
				radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
				paymentoption="ICICI Bank";
			}
		});
		mpesa_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn);
				radio_icici.setBackgroundResource(R.drawable.radio_btn);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn_select);
				radio_mobikwik.setBackgroundResource(R.drawable.radio_btn);
				paymentoption="MPesa";
			}
		});
		mobikwik_lay_radio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				radio_imps.setBackgroundResource(R.drawable.radio_btn);
				radio_icici.setBackgroundResource(R.drawable.radio_btn);
				radio_mpesa.setBackgroundResource(R.drawable.radio_btn);
				radio_mobikwik.setBackgroundResource(R.drawable.radio_btn_select);
				paymentoption="Mobikwik";
			}
		});
		findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Maps the display string to a lowercase code word appended after a space. For
				// example, "BOOK 12345" with the second option becomes "BOOK 12345 icici". An
				// unmatched option appends only a trailing space.
				String temp="";
				if(paymentoption.equalsIgnoreCase("IMPS")){
					temp="imps";
				}else if(paymentoption.equalsIgnoreCase("ICICI Bank")){
					temp="icici";
				}else if(paymentoption.equalsIgnoreCase("MPesa")){
					temp="mpesa";
				}else if(paymentoption.equalsIgnoreCase("Mobikwik")){
					temp="mobi";
				}
				showSMSDialog(sms_str+" "+temp);
			}
		});
		
	}
	private void showSMSDialog(String sms_str){
		System.out.println("sms............"+sms_str);
		final Dialog d=new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);
		final EditText et=(EditText)d.findViewById(R.id.editText1_custom);
		et.setText(sms_str);
		// The field is disabled, so the message sent is the built text as shown. The edit button
		// only closes the dialog, letting the user choose another option and press continue again.
		et.setEnabled(false);
		final Button send=(Button)d.findViewById(R.id.send_btn_custom);
		toogle=0;
		Button edit_btn=(Button)d.findViewById(R.id.edit_btn_custom);
		
		edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				d.dismiss();
				// This progress dialog stays up until the sent-result receiver reports a failure,
				// the handler accepts a reply, or the timer ends.
				dialog=ProgressDialog.show(ChoosePaymentOption.this, "", getString(R.string.please_wait_while_we_process),true);
				// The send runs off the UI thread. The send result and the reply polling come back
				// on the main thread through the broadcast receiver and the timer.
				Thread thread=new Thread(){

					@Override
					public void run() {
						super.run();
						String s=sms_str;
						s=et.getText().toString();
						// Only the first "BOOK" changes to "BOOKUA", so "BOOK 12345 icici"
						// becomes "BOOKUA 12345 icici". Text without "BOOK" gets "BOOKUA " added
						// in front.
						if(s.contains("BOOK")){
							s=s.replaceFirst("BOOK", "BOOKUA");
						}else{
							s="BOOKUA "+s;
						}
						sendSMS("139", s);
					}
					
				};
				
				
				thread.start();
			}
		});
		
		d.show();
	}
	private BroadcastReceiver bReceiver;
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";

		// A broadcast with action SMS_SENT fires once the platform knows the send result, and the
		// receiver registered below reads it with getResultCode.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				int result_code=getResultCode();
				System.out.println("result======"+result_code);
				switch (getResultCode()) {
				// On success, the send time becomes the new cutoff for replies and polling starts.
				// For the option whose code word is "mobi", the stored OTP is cleared and a
				// background service is started.
				case Activity.RESULT_OK:
					System.out.println("Message Sent Successfully........");
					// Every branch unregisters the receiver, so one receiver exists per send and a
					// later send registers a fresh one.
					unregisterReceiver(bReceiver);
					currentTimeInMillis=System.currentTimeMillis();
					mTimer.start();
					if(paymentoption.equalsIgnoreCase("Mobikwik")){
						MyUtils.MOBIKWIK_OTP="";
						startService(new Intent(ChoosePaymentOption.this, SMSMobikwikService.class));
					}
					break;
				// Each failure branch closes the progress dialog and shows a matching message. No
				// timer starts, so no reply is awaited.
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
		// The receiver is registered before sendTextMessage, so it is already listening when the
		// sent-result broadcast arrives.
		registerReceiver(bReceiver, new IntentFilter(SENT));
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);

	}
	/**
	 * The OK handler is empty because a builder button already closes the dialog when pressed.
	 */
	void showAlert(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNeutralButton(getString(R.string.ok_str),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alert.create();
		alert.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes after the screen is gone is no longer waited for.
		mTimer.cancel();
		// Stops the service that a successful send started for that option; the try keeps a failed
		// stop from escaping onDestroy.
		try {
			if(paymentoption.equalsIgnoreCase("Mobikwik")){
				stopService(new Intent(this, SMSMobikwikService.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks only at the newest inbox message from MyUtils.getSmsDetails, taking sender, body and
	 * date from positions 0, 1 and 2. If the list is short or the date is not numeric, msgDate
	 * stays 0 and fails the time check below.
	 */
	private void listenSMS(){
		ArrayList<String> smsDetail=new ArrayList<String>();
		smsDetail=MyUtils.getSmsDetails(this);
		
		String msgFrom="",msgBody="";
		long msgDate=0;
		try {
			msgFrom=smsDetail.get(0);
			msgBody=smsDetail.get(1);
			msgDate=Long.parseLong(smsDetail.get(2));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		try {
			if(msgDate>currentTimeInMillis){
				// Accepts a sender equal to 139 or containing INDRLY. An interim reply with "Your
				// request is under process" is skipped, so polling goes on toward the final reply.
				if(msgFrom.equalsIgnoreCase("139")||msgFrom.contains("INDRLY")){
					
					String message=msgBody;
					if(!msgBody.contains("Your request is under process")){
						if(message.contains("Trans Id")){
							// Each value is the text between its label and the next label, taken
							// after the first colon and trimmed. For example, "Trans Id: 123
							// Ticket Amount: 500 ..." gives trans_id "123". If a label is missing,
							// indexOf gives -1 and substring throws. The outer catch then skips
							// posting for this tick, and the next tick reads the inbox again.
							String temp=message.substring(0, message.indexOf("Ticket Amount"));
							trans_id=temp.substring(temp.indexOf(":")+1).trim();
							System.out.println("trans id......."+trans_id);
							
							temp=message.substring(message.indexOf("Ticket Amount"), message.indexOf("IRCTC SC"));
							ticket_amount=temp.substring(temp.indexOf(":")+1).trim();
							System.out.println("ticket amount..........."+ticket_amount);
							
							temp=message.substring(message.indexOf("IRCTC SC"), message.indexOf("Total Amount"));
							service_charge=temp.substring(temp.indexOf(":")+1).trim();
							System.out.println("service charge..........."+service_charge);
							
							temp=message.substring(message.indexOf("Total Amount"), message.indexOf("Seat"));
							total_amount=temp.substring(temp.indexOf(":")+1).trim();
							System.out.println("total amount..........."+total_amount);
							
							temp=message.substring(message.indexOf("Seat"), message.indexOf("For Payment"));
							seat=temp.substring(temp.indexOf(":")+1).trim();
							System.out.println("seat..........."+seat);
							
						}
						// Any accepted reply, with or without a transaction id, is posted to the
						// handler, and that ends the wait.
						Message msg=handler.obtainMessage();
						msg.what=100;
						msg.obj=""+msgBody;
						handler.sendMessage(msg);
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
