/*
 * Posts a notification each time the alarm broadcast arrives, using the "note" extra as its
 * heading and the "title" extra as its text, and it opens MenuScreen when tapped. Sound and
 * vibration come from the system defaults.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
    
	/**
	 * Incremented after each notify, so every alarm gets its own ID and earlier notifications are
	 * not replaced; the count starts over at 1 in a new process.
	 */
	public static int NOTIFICATION_ID = 1;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	  NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);   
		
      Notification notification = new Notification(R.drawable.launcher_icon,"Rail Yatra",System.currentTimeMillis()); 
      
      Intent notificationIntent = new Intent(context, MenuScreen.class);
      PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent, 0);
      
      Bundle bundle = intent.getExtras();
      String title = bundle.getString("title");
      String note = bundle.getString("note");
      
      notification.setLatestEventInfo(context, note, title, contentIntent);      
      
      notification.flags = Notification.FLAG_INSISTENT;
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_VIBRATE;
      // Send the notification.
      notificationManager.notify(NOTIFICATION_ID++, notification);
	}

}
