/*
 * Watches incoming text messages for a one-time code after a payment step starts. Each start
 * records the time and runs a ten-minute timer that ticks every second, reading the latest message
 * details through MyUtils. The first message newer than the start time from a sender containing
 * "MOBIKW" has its code appended to MyUtils.MOBIKWIK_OTP. MakePayment's handler is then sent
 * message 1000 if the activity is visible, and the timer is stopped. Clients cannot bind to the
 * service.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class SMSMobikwikService extends Service
{
	private CountDownTimer mTimer;
	private static final String TAG = "MyService";
	/**
	 * Static, so it is shared by every instance and is reset on each start.
	 */
	private static long currentTimeInMillis;
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	@Override
	public void onCreate() 
	{
		Log.d(TAG, "onCreate");
	}
	@Override
	public void onStart(Intent intent, int startId) 
	{
		Log.d(TAG, "onStart");
		
		System.out.println("on start service.........");
		
		currentTimeInMillis = System.currentTimeMillis();
		
		// A second start replaces the poller of the first, so the OTP is taken once.
		if(mTimer != null)
			mTimer.cancel();
		mTimer = new CountDownTimer(600000,1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				listenSMS();
			}

			@Override
			public void onFinish() 
			{
				System.out.println("timer finish................");
			}
		};
		
		mTimer.start();
	}
	@Override
	public void onDestroy() 
	{
		Log.d(TAG, "onDestroy");
		if(mTimer != null)
			mTimer.cancel();
	}
	private void listenSMS()
	{
		 String msgFrom="",msgBody="";
		 long msgDate = 0;
		 
		 ArrayList<String> smsDetail = new ArrayList<String>();
		 
		 smsDetail = MyUtils.getSmsDetails(SMSMobikwikService.this);
		 
		 try
		 {
			 msgFrom = smsDetail.get(0);
			 msgBody = smsDetail.get(1);
			 // The details are expected in the order sender, body, date in milliseconds. Any
			 // failure leaves the date at 0 and the sender empty, so the check below fails.
			 msgDate = Long.parseLong(smsDetail.get(2));
		 }
		 catch(Exception e)
		 {
			e.printStackTrace();
			msgFrom = "";
			msgBody = "";
			msgDate = 0;
		 }
		 
		 System.out.println("listning sms.........");
		 
		 try
		 {
			 // Only messages dated after this start count, which skips older codes already in the
			 // inbox.
			 if((msgDate > currentTimeInMillis) && (msgFrom.contains("MOBIKW")))
			 {
				 // Appends the fetched code to whatever MOBIKWIK_OTP already holds rather than
				 // replacing it.
				 MyUtils.MOBIKWIK_OTP = MyUtils.MOBIKWIK_OTP+MyUtils.fetchOTP(msgBody);
				 if(MyApplication.isActivityVisible()) 
				 {
					 Message msg = MakePayment.mobiHandler.obtainMessage();
	                 msg.what=1000;
	                 MakePayment.mobiHandler.sendMessage(msg); 
				 }
				 
				 // Stops further ticks, so a matching message is handled once per start.
				 mTimer.cancel();
			 }
		 }
		 catch(Exception e)
		 {
			e.printStackTrace(); 
		 }
		 
	}
}
