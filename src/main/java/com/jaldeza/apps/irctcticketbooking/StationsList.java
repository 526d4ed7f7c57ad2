/*
 * Lists the stations on the current train's route, read from the local database, and lets the user
 * send an SMS query for one of them. It then waits for the reply SMS and opens ArrivalOrDeparture
 * with fields parsed from that reply. onCreate builds the list and sets up the timer and the reply
 * handler. Tapping a row sets station_code and opens a confirmation dialog; its Send button posts
 * to arivedeparHandler, which registers a sent-status receiver and sends the text. A confirmed
 * send starts a CountDownTimer that polls listenSMS, which hands a matching reply to ad_handler as
 * message 300; ad_handler dismisses the shared progress dialog, cancels the timer and ends the
 * activity.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

public class StationsList extends Activity{
	ListView lv;
	MyDatabaseManager dbManager;
	ArrayList<String> route_alist;
	Button cancel_btn;
	static Calendar cal;
	/**
	 * Shared between the dialog and the send handler: station_code is set by a row tap, and
	 * sending_message_str is built from it in showInternetAlert before arivedeparHandler sends it.
	 */
	private static String sending_message_str,station_code;
	int days_count;
	BroadcastReceiver bReceiver;
	ProgressDialog dialog;
	int toogle;
	public String train_name_no_str,station_name_str,platform_no_str,scheduled_time_str,scheduled_date_str,expected_time_str,expected_date_str,arriv_or_depart,message_content;
	/**
	 * Set when the send is confirmed; listenSMS ignores any SMS dated at or before this moment, so
	 * an older message from the same sender is not taken as the answer.
	 */
	private static long currentTimeInMillis;
	private CountDownTimer mTimer;
	/**
	 * Receives message 300 from listenSMS, which runs inside the timer's onTick.
	 */
	private static Handler ad_handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_list);
		sending_message_str=new String();

		days_count=0;
		dbManager=new MyDatabaseManager(StationsList.this);
		route_alist=new ArrayList<String>();
		station_code=new String();
		train_name_no_str=new String();
		station_name_str=new String();
		platform_no_str=new String();
		scheduled_time_str=new String();
		scheduled_date_str=new String();
		expected_time_str=new String();
		expected_date_str =new String();
		arriv_or_depart=new String();
		message_content=new String();

		dbManager.open();
		// Only the last row's first column is used: a '#'-separated list whose entries each start
		// with a station code followed by ':', for example "AAA:x#BBB:y" gives the codes "AAA" and
		// "BBB".
		Cursor c=dbManager.getRouteData(TrainTimeTable.train_no);
		String temp = "";
		if(c.moveToLast())
		{
			temp=c.getString(0);
		}
		c.close();
		dbManager.close();
		// An empty route yields an empty array, because splitting "" would give one empty entry
		// with no ':', and the substring below would throw on it.
		String[] temp_arr=temp.length() == 0 ? new String[0] : temp.split("#");

		dbManager.open();
		String temp_name="";
		for(int i=0;i<temp_arr.length;i++)
		{
			temp_name="";
			// Each entry must contain ':'; otherwise indexOf returns -1 and substring throws.
			String temp_code=temp_arr[i].substring(0, temp_arr[i].indexOf(":"));
			c=dbManager.getStationNameFromCode(temp_code);
			if(c.moveToLast())
			{
				temp_name=c.getString(0);
			}
			// Each entry becomes "Name(CODE)", or "(CODE)" when no station name is found; the
			// adapter and the click listener take it apart again by its parentheses.
			temp_arr[i]=temp_name+"("+temp_code+")";
			c.close();
		}
		dbManager.close();
		for(int i=0;i<temp_arr.length;i++)
		{
			route_alist.add(temp_arr[i]);
		}

		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
			}
		});

		lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(new CustomListAdapter());

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String temp = route_alist.get(arg2);

				// The code is the text between the first '(' and the first ')' of the row string.
				station_code = temp.substring(temp.indexOf("(")+1,temp.indexOf(")"));
				showInternetAlert();
			}
		});

		// Runs for 600000 ms, which is ten minutes, and ticks every 1000 ms, so the inbox is
		// polled about 600 times; it is started only from the RESULT_OK branch of bReceiver.
		mTimer = new CountDownTimer(600000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				listenSMS();
			}

			@Override
			public void onFinish() {
				System.out.println("timer finish................");

				// The try covers the case where dialog was never created and is still null.
				try {
					dialog.dismiss();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		};

		ad_handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);

				// Only what 300 is handled; it carries the reply body as msg.obj.
				if(msg.what==300)
				{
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
					// The blocks below cut this body into sections at fixed labels, each section
					// running from one label to the next.
					String MESSAGE_CONTENT = msg.obj.toString();
					System.out.println("msg resp..................."+MESSAGE_CONTENT);
					try {
						if(MESSAGE_CONTENT.contains("Stn Name"))
						{
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							message_content=MESSAGE_CONTENT;
							try {
								// The train name and number are the text before "Stn Name", taken
								// after its first ':'; for example "Train: 123 X\nStn Name: ..."
								// gives "123 X".
								train_name_no_str = MESSAGE_CONTENT.substring(0,MESSAGE_CONTENT.indexOf("Stn Name")).trim();
								train_name_no_str=train_name_no_str.substring(train_name_no_str.indexOf(":")+1).trim();
								System.out.println("train_name_no_str........"+ train_name_no_str);
							} catch (Exception e) {
								e.printStackTrace();
								train_name_no_str="";
							}

							// The label "Stn To Start" selects the departure format; without it,
							// the arrival format with "Schd Arr" and "Exp Arr" is used.
							if(MESSAGE_CONTENT.contains("Stn To Start"))
							{
								arriv_or_depart="depart";
								try {									
									station_name_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Stn Name"),MESSAGE_CONTENT.indexOf("Stn To Start")).trim();
									station_name_str=station_name_str.substring(station_name_str.indexOf(":")+1).trim();
									System.out.println("station_name_str........"+station_name_str);

								} catch (Exception e) {
									e.printStackTrace();
									station_name_str="";
								}
								try {
									// Each section reads as "Label: date, time". The date is the
									// text between the first ':' and the first ',', and the time
									// is everything after the first ','; for example "Stn To
									// Start: X, 10:30" gives the date "X" and the time "10:30".
									scheduled_date_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Stn To Start"),MESSAGE_CONTENT.indexOf("Exp Dept")).trim();
									scheduled_time_str = scheduled_date_str.substring(scheduled_date_str.indexOf(",")+1).trim();
									scheduled_date_str=scheduled_date_str.substring(scheduled_date_str.indexOf(":")+1,scheduled_date_str.indexOf(",")).trim();
									System.out.println("scheduled_date_str........"+scheduled_date_str+"........time....."+scheduled_time_str);
								} catch (Exception e) {
									// Each field is parsed in its own try, so a missing label
									// empties only that field and the others are still filled.
									e.printStackTrace();
									scheduled_date_str="";
									scheduled_time_str ="";
								}
								try {
									expected_date_str	= MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Exp Dept"),MESSAGE_CONTENT.indexOf("Late by")).trim();
									expected_time_str = expected_date_str.substring(expected_date_str.indexOf(",")+1).trim();
									expected_date_str=expected_date_str.substring(expected_date_str.indexOf(":")+1,expected_date_str.indexOf(",")).trim();
									// Any "Hrs" inside the expected-date part is removed.
									if(expected_date_str.contains("Hrs"))
									{
										expected_date_str=expected_date_str.replace("Hrs","").trim();
									}
								} catch (Exception e) {
									e.printStackTrace();
									expected_date_str="";
									expected_time_str="";
								}
								System.out.println("expected_date_str........"+expected_date_str+"........expected_time_str....."+expected_time_str);
							}
							else
							{
								// Same slicing as the departure branch, with the arrival labels as
								// section boundaries.
								arriv_or_depart="arriv";
								try {

									station_name_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Stn Name"),MESSAGE_CONTENT.indexOf("Schd Arr")).trim();
									station_name_str=station_name_str.substring(station_name_str.indexOf(":")+1).trim();
									System.out.println("station_name_str........"+station_name_str);
								} catch (Exception e) {
									e.printStackTrace();
									station_name_str="";
								}
								try {
									scheduled_date_str = MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Schd Arr"),MESSAGE_CONTENT.indexOf("Exp Arr")).trim();
									scheduled_time_str = scheduled_date_str.substring(scheduled_date_str.indexOf(",")+1).trim();
									scheduled_date_str=scheduled_date_str.substring(scheduled_date_str.indexOf(":")+1,scheduled_date_str.indexOf(",")).trim();
									System.out.println("scheduled_date_str........"+scheduled_date_str+"........scheduled_time_str....."+scheduled_time_str);
								} catch (Exception e) {
									e.printStackTrace();
									scheduled_date_str="";
									scheduled_time_str ="";
								}
								try {
									expected_date_str	= MESSAGE_CONTENT.substring(MESSAGE_CONTENT.indexOf("Exp Arr"),MESSAGE_CONTENT.indexOf("Late by")).trim();
									expected_time_str = expected_date_str.substring(expected_date_str.indexOf(",")+1).trim();
									expected_date_str=expected_date_str.substring(expected_date_str.indexOf(":")+1,expected_date_str.indexOf(",")).trim();
									if(expected_date_str.contains("Hrs"))
									{
										expected_date_str=expected_date_str.replace("Hrs","").trim();
									}

								} catch (Exception e) {
									e.printStackTrace();
									expected_time_str="";
									expected_date_str="";
								}
								System.out.println("expected_date_str........"+expected_date_str+"........expected_time_str....."+expected_time_str);
							}
							try {
								// The platform is the sixth line (index 5), after its first ':'
								// and without trimming; a reply with fewer than six lines leaves
								// it empty.
								String[] msg_arr = MESSAGE_CONTENT.split("\n");
								platform_no_str = msg_arr[5];
								platform_no_str=platform_no_str.substring(platform_no_str.indexOf(":")+1);
								System.out.println("platform.........."+platform_no_str);
							} catch (Exception e) {
								e.printStackTrace();
								platform_no_str="";
							}
							// The activity finishes before the next screen starts, so Back does
							// not return to this list.
							finish();
							Intent i = new Intent(StationsList.this,ArrivalOrDeparture.class);
							i.putExtra("message_content",message_content);
							i.putExtra("train_name_no_str", train_name_no_str);
							i.putExtra("station_name_str", station_name_str);
							i.putExtra("scheduled_date_str", scheduled_date_str);
							i.putExtra("scheduled_time_str", scheduled_time_str);
							i.putExtra("expected_date_str", expected_date_str);
							i.putExtra("expected_time_str", expected_time_str);
							i.putExtra("platform_no_str",platform_no_str);
							i.putExtra("arriv_or_depart",arriv_or_depart);
							startActivity(i);
							overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
						}
						else
						{
							// Any reply without "Stn Name" is shown as a toast and the screen
							// closes.
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(StationsList.this, MESSAGE_CONTENT, Toast.LENGTH_LONG).show();
							finish();
							overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
						}
					}catch(Exception ex)
					{
						System.out.println("ex...."+ex);
						ex.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onBackPressed() 
	{
		finish();
		overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
	}

	/**
	 * Builds the confirmation dialog with the query text "AD <train_no> <station_code>" shown and
	 * made non-editable; nothing is sent unless Send is pressed.
	 */
	private void showInternetAlert() {
		final Dialog d = new Dialog(StationsList.this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_sms_dialog_);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final EditText et = (EditText)d.findViewById(R.id.editText1_custom);
		try {
			// If building the query text throws, the message falls back to empty.
			sending_message_str ="AD "+ TrainTimeTable.train_no +" "+station_code.trim();
		} catch (Exception e1) {
			sending_message_str="";
			e1.printStackTrace();
		}
		et.setText(sending_message_str);
		et.setEnabled(false);

		final Button send=(Button) d.findViewById(R.id.send_btn_custom);
		toogle=0;

		final Button cancel_btn=(Button) d.findViewById(R.id.edit_btn_custom);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});

		// Send closes the dialog, shows an indeterminate progress dialog that later code
		// dismisses, and hands over to arivedeparHandler.
		send.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				d.dismiss();
				dialog = ProgressDialog.show(StationsList.this, "",
						"Please wait while we process your request....", true);
				arivedeparHandler.sendEmptyMessage(0);
			}
		});
		d.show();
	}

	/**
	 * getItem returns null and getItemId returns 0, so rows are identified only by position.
	 * getView inflates a new row on every call and splits the "Name(CODE)" string for its two text
	 * views.
	 */
	private class CustomListAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return route_alist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			View v=getLayoutInflater().inflate(R.layout.custom_station_list, arg2,false);

			TextView train_name=(TextView)v.findViewById(R.id.train_name_txt);
			TextView train_code=(TextView)v.findViewById(R.id.train_code_txt);

			String temp= route_alist.get(arg0);
			train_name.setText(temp.substring(0,temp.indexOf("(")));
			train_code.setText(temp.substring(temp.indexOf("(")+1 ,temp.indexOf(")")));

			return v;
		}

	}

	/**
	 * Each call makes a PendingIntent for the "SMS_SENT" broadcast and a new receiver. Every
	 * branch of that receiver unregisters it, so one receiver serves one send.
	 */
	private Handler arivedeparHandler=new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			String SENT = "SMS_SENT";

			Intent sentSMS=new Intent(SENT);
			PendingIntent sentPI = PendingIntent.getBroadcast(StationsList.this, 0,sentSMS, 0);

			bReceiver= new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context arg0, Intent arg1) 
				{
					switch (getResultCode()) 
					{
					// The confirmed send time becomes the lower bound for replies, and then
					// polling begins.
					case Activity.RESULT_OK:

						unregisterReceiver(bReceiver);
						currentTimeInMillis=System.currentTimeMillis();
						mTimer.start();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(StationsList.this, "Message Sending Failed",Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(StationsList.this, "Message Sending Failed",Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(StationsList.this, "Message Sending Failed",Toast.LENGTH_LONG).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(StationsList.this, "Message Sending Failed",Toast.LENGTH_LONG).show();
						break;
					// A refused send is reported to the user as a cancelled request.
					case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
						unregisterReceiver(bReceiver);
						dialog.dismiss();
						Toast.makeText(StationsList.this, "You have cancelled your request.",Toast.LENGTH_LONG).show();
						break;
					default:
						dialog.dismiss();
						unregisterReceiver(bReceiver);
						System.out.println("in default case");
						break;
					}
				}
			};

			// The receiver is registered before sending so the sent-status broadcast cannot arrive
			// unheard.
			registerReceiver(bReceiver, new IntentFilter(SENT));

			try
			{
				// The first "AD" is replaced by "ADFA" just before sending, so the text sent
				// differs from the one shown in the dialog; showInternetAlert rebuilds the string
				// for each dialog, so the replacement is applied once per send.
				if(sending_message_str.indexOf("AD")!=-1)
				{
					sending_message_str = sending_message_str.replaceFirst("AD","ADFA");
				}
				// An SMS goes out only when a station code has been picked.
				if(!station_code.equalsIgnoreCase(""))
				{
					SmsManager sm=SmsManager.getDefault();
					// The sent status comes back through sentPI to bReceiver; no delivery intent
					// is requested.
					sm.sendTextMessage("139",null, sending_message_str, sentPI,null);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// If sending throws, this branch cleans up the same way as the receiver's failure
				// cases.
				unregisterReceiver(bReceiver);
				dialog.dismiss();
				Toast.makeText(StationsList.this, "Message Sending Failed",Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Returns true when the mobile or the Wi-Fi network info exists and is in the CONNECTED state.
	 */
	private boolean checkConnection(Context ctx) 
	{
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)||(conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics count this screen only while it is
		// visible.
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

	private void listenSMS()
	{
		// The list is read as sender, body and date in milliseconds, in that order. A missing or
		// unparsable entry sets the date to 0, which is never after currentTimeInMillis, so
		// nothing is forwarded.
		ArrayList<String> smsDetail = MyUtils.getSmsDetails(this);
		String msgFrom;
		String msgBody;
		long msgDate;

		try
		{
			msgFrom = smsDetail.get(0);
			msgBody = smsDetail.get(1);
			msgDate = Long.parseLong(smsDetail.get(2));
		} catch (Exception e1) {
			e1.printStackTrace();
			msgFrom="";
			msgBody="";
			msgDate=0;
		}
		try {
			if(msgDate>currentTimeInMillis)
			{
				// Accepts a sender equal to "139" ignoring case, or one containing "INDRLY".
				if((msgFrom.equalsIgnoreCase("139"))||(msgFrom.contains("INDRLY")))
				{
					// The interim "Your request is under process" text is skipped, so polling
					// continues until a final reply arrives.
					if(!msgBody.contains("Your request is under process"))
					{
						Message msg=ad_handler.obtainMessage();
						msg.what=300;
						msg.obj=""+msgBody;
						ad_handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
