/*
 * Main menu activity: each tile opens a feature screen, some after first writing a mode value into
 * the default shared preferences. onCreate wires the tiles, sets up push messaging through
 * GcmUtility, shows any "dialogtext" extra, animates the header and starts BannerTask. BannerTask
 * posts device details to a server and, from the JSON reply, shows a clickable banner and then an
 * optional or forced update dialog. Banner clicks go through onBannerClick, which maps action
 * names onto the same handlers the tiles use, so the two paths must stay in step. Back opens a
 * custom exit dialog instead of closing the screen.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Holds view references and the default preferences shared by all click handlers; pref must be set
 * in onCreate before any handler can run.
 */
public class MenuScreen extends Activity{
	
	/**
	 * Menu tiles, each a LinearLayout used as a button, bound in onCreate by id from the
	 * menu_screen layout.
	 */
	LinearLayout pnr_btn, current_status_btn, time_table_btn, arrival_depart_btn, train_fare_btn, seat_avail_btn, call_btn, booking_btn, cance_ticket_btn, dest_alert_btn, meal_booking_btn;
	
	EventTracking event_track;
	/**
	 * Default shared preferences; handlers write the "traininfo", "journey", "registered" and
	 * "showUpdateDialog" keys here with commit.
	 */
	SharedPreferences pref;
	
	/**
	 * bannerLay keeps its layout visibility until a server reply makes handleBanner show it;
	 * crossImg hides it again.
	 */
	RelativeLayout bannerLay,header_lay;
	TextView bannerTxt;
	ImageView crossImg;
	
	String operatorName;
	
    MyDatabaseManager dbManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
   	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.menu_screen);
    	
    	event_track = new EventTracking();
    	dbManager = new MyDatabaseManager(this);
    	
    	pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	
    	Log.d("MenuScreen", "update gcm...........");
    	
    	GcmUtility gcmUtility = new GcmUtility();
    	// Push setup runs on every creation of this activity, not only on first launch.
    	gcmUtility.setup(MenuScreen.this);
    	
    	// A launch intent may carry a message under "dialogtext"; onNewIntent repeats this check
    	// for intents delivered to an existing instance.
    	String dialogTxt = getIntent().getStringExtra("dialogtext");
    	if(dialogTxt!=null){
    		MyUtils.showMsgDialog(MenuScreen.this, dialogTxt);
    	}
    	
    	header_lay = (RelativeLayout) findViewById(R.id.rel_topTitle);
    	bannerLay = (RelativeLayout)findViewById(R.id.bannerLay);
    	bannerTxt = (TextView)findViewById(R.id.bannerTxt);
    	crossImg = (ImageView)findViewById(R.id.crossImg);
    	
    	pnr_btn = (LinearLayout) findViewById(R.id.pnr_btn);
    	current_status_btn = (LinearLayout) findViewById(R.id.current_status_btn);
    	time_table_btn = (LinearLayout) findViewById(R.id.time_table_btn);
    	arrival_depart_btn = (LinearLayout) findViewById(R.id.arrival_depart_btn);
    	train_fare_btn = (LinearLayout) findViewById(R.id.train_fare_btn);
    	seat_avail_btn = (LinearLayout) findViewById(R.id.seat_availability_btn);
    	call_btn = (LinearLayout) findViewById(R.id.call_btn);
    	booking_btn = (LinearLayout) findViewById(R.id.booking_btn);
    	cance_ticket_btn = (LinearLayout) findViewById(R.id.cancel_ticket_btn);
    	dest_alert_btn = (LinearLayout) findViewById(R.id.dest_alert_btn);
    	meal_booking_btn = (LinearLayout) findViewById(R.id.meal_booking_btn);
    	
    	// The PNR tile opens RailYatra directly and writes no preference.
    	pnr_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(MenuScreen.this, RailYatra.class);
				startActivity(i);
				
			}
		});
    	
    	current_status_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Three tiles open TrainTimeTable and differ only in the "traininfo" value written
				// first: "spot", "time" or "arriv". commit writes synchronously, so the value is
				// stored before startActivity runs.
				Editor edit = pref.edit();
				edit.putString("traininfo", "spot");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
				startActivity(i);
				
			}
		});
    	
    	time_table_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Editor edit = pref.edit();
				edit.putString("traininfo", "time");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
				startActivity(i);
				
			}
		});
    	
    	arrival_depart_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Editor edit = pref.edit();
				edit.putString("traininfo", "arriv");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
				startActivity(i);
				
			}
		});
    	
    	// Booking and cancellation go through helpers so the banner actions reuse the same
    	// time-window checks.
    	booking_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				bookBtnClick();
				
			}
		});
    	
    	cance_ticket_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				cancelBtnClick();
				
			}
		});
    	
    	train_fare_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The fare and seat tiles share FindTrains; the "journey" pref (fare or seat) and
				// the "find" extra (bytrain or bystation) are set as a pair, and onBannerClick
				// repeats the same pairs.
				Editor edit = pref.edit();
				edit.putString("journey", "fare");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, FindTrains.class);
				i.putExtra("find", "bytrain");
				startActivity(i);
				
			}
		});
    	
    	seat_avail_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Editor edit = pref.edit();
				edit.putString("journey", "seat");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, FindTrains.class);
				i.putExtra("find", "bystation");
				startActivity(i);
				
			}
		});
    	
    	call_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				callBtnClick();
				
			}
		});
    	
    	// The registration row is looked up in place because no other code needs the view.
    	findViewById(R.id.reg_lay).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(MenuScreen.this, NewUserReg.class);
				startActivity(i);
				
			}
		});
    	
    	dest_alert_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(MenuScreen.this, DestinationAlertScreen.class);
				startActivity(i);
				
			}
		});
    	
    	meal_booking_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MenuScreen.this, MealBookingScreen.class);
				startActivity(i);
			}
		});
		
		// banner3 and banner4 alternate every 1000 ms in a repeating loop.
		BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.banner3);
		BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.banner4);
		
		AnimationDrawable animation2 = new AnimationDrawable();
		animation2.addFrame(frame3, 1000);
		animation2.addFrame(frame4, 1000);
		animation2.setOneShot(false);
		animation2.start();
		
		
    	BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.header);
		BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.header_image2);
		
		// Header background alternates between two images
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(frame1, 5000);
		animation.addFrame(frame2, 5000);
		animation.setOneShot(false);
		
		// setBackgroundDrawable is the older name for setBackground; each header frame lasts 5000
		// ms, so one full cycle takes ten seconds.
		header_lay.setBackgroundDrawable(animation);
		animation.start();
    	
		// Tapping the header opens the same help dialog as the HELP banner action.
		header_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				HelpDialogMenu dailog = new HelpDialogMenu();
				dailog.showDialog(MenuScreen.this);
				
			}
		});
    	
    	// The banner fetch starts last, so every view that handleBanner touches is already bound
    	// when onPostExecute runs on the UI thread.
    	new BannerTask().execute();
    }
    
    
    /**
     * super.onBackPressed is never called, so back alone never closes the screen; only the
     * dialog's exit button calls finish, and dismissing the dialog any other way leaves the menu
     * open.
     */
    @Override
	public void onBackPressed() {
		
    	final Dialog d = new Dialog(this);
		
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.custom_exit_dialog);
		
		// A transparent window background lets the custom layout's own shape show instead of the
		// default dialog frame.
		d.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		
		Button review_btn = (Button)d.findViewById(R.id.ratereview_btn);
		review_btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				d.dismiss();
				
				// connectionAlert shows its own error dialog when offline, so this click then does
				// nothing further.
				if(connectionAlert(MenuScreen.this)){
					
					// The market: scheme targets the store app; if starting it throws, the web
					// store page is opened instead.
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.jaldeza.apps.irctcticketbooking")));
					} catch (Exception e) {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.jaldeza.apps.irctcticketbooking")));
					}				
				}				
			}
		});
		
		Button feedback_btn = (Button)d.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				d.dismiss();
				
				boolean connection = connectionAlert(MenuScreen.this);
				
				try {
					if(connection){
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("text/plain");				
						email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example"}); 	

						// Prefer the Gmail app when it is installed
						List<ResolveInfo> matches = getPackageManager().queryIntentActivities(email, 0);
						ResolveInfo best = null;
						for(ResolveInfo info : matches)
					    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
					    if (best != null)
					    email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
						
					    startActivity(email);
					    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					}
				} catch (Exception e) {
					
					// Any exception from the targeted send retries with a plain implicit intent,
					// and this retry skips the connection check.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("text/plain");				
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example"}); 		

					startActivity(email);
					overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}
				  
			}
		});
		
		Button share_btn = (Button)d.findViewById(R.id.share_btn);
		share_btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				d.dismiss();
				
				// Fixed share text handed to the system share flow through MyUtils.
				String msg = "Now access Railway Enquiry Services 139 through mobile application with easy to use options, to download click http://play.google.com/store/apps/details?id=com.jaldeza.apps.irctcticketbooking";
				MyUtils.openShareViaApps(MenuScreen.this, msg);
				
			}
		});
		
		Button moreapp_btn = (Button)d.findViewById(R.id.moreapp_btn);
		moreapp_btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				d.dismiss();
				
				if(connectionAlert(MenuScreen.this)){
					
					// Opens a store search page in whatever app handles ACTION_VIEW for it.
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/search?q=sdlapps&c=apps"));						
					startActivity(i);
				}								
			}
		});
		
		Button exit_btn = (Button)d.findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				d.dismiss();
				// finish closes only this activity.
				finish();								
			}
		});
		
		d.show();
	}
    
    
    /**
     * Returns true when the mobile or Wi-Fi network is CONNECTED; otherwise it shows an Error
     * alert and returns false, so callers just skip their action. The alert is built on this
     * activity rather than ctx, so it needs this activity to be showing.
     */
    public boolean connectionAlert(Context ctx) {
		boolean connection = false;
		String message;

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null tests cover network types the device lacks; for example, a device without
		// mobile data returns null for TYPE_MOBILE and falls through to the Wi-Fi test.
		if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
			connection = true;
		} else {
			connection = false;
			message = "Internet connection is not available.";

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle("Error");
			alertDialog.setMessage(message);
			// Empty listener: OK only dismisses the alert.
			alertDialog.setButton("OK",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
		}
		return connection;

	}
    
    /**
     * Same network test as connectionAlert, but silent, with no dialog.
     */
    private boolean checkConnection(Context ctx) {

		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {
			return false;
		}

	}
    
    
    /**
     * Untitled alert with one OK button that only dismisses; used for the booking and cancellation
     * time-window messages.
     */
    public void showTimeAlert(Context ctx, String message){
		
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(getString(R.string.ok_str), new DialogInterface.OnClickListener() {
			
		      public void onClick(DialogInterface dialog, int which) {				
		    	 
		      }
		  });
		alertDialog.show();
	}
    
    
    /**
     * EasyTracker analytics is paired with the activity's start and stop; both calls are needed to
     * keep each screen session balanced.
     */
    public void onStart() {
        super.onStart();
        
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    public void onStop() {
    	super.onStop();
    	
    	EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Shows the banner text and binds both click targets. Action and text are captured as final
     * values, so each later click replays this reply's values, and a second call replaces the
     * listeners with the newer reply's.
     */
    private void handleBanner(String bannerStr, final String bannerAction, final String dynamicTxt){

		bannerLay.setVisibility(View.VISIBLE);
		bannerTxt.setText(bannerStr);

		crossImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				bannerLay.setVisibility(View.GONE);
				
			}
		});
		
		bannerLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBannerClick(bannerAction, dynamicTxt);
				
			}
		});
		
	}
    
    
    /**
     * Dispatches a server-chosen action name, compared ignoring case, to the matching menu
     * behaviour; an unknown name does nothing. Branches that open TrainTimeTable or FindTrains
     * write the same preference values as the tiles in onCreate, so a change to a tile must be
     * repeated here. dynamicText is share text, dialog text or a URL depending on the action.
     */
    private void onBannerClick(String bannerAction, String dynamicText) {

		if(bannerAction.equalsIgnoreCase("SHARE_VIA_APPS")){
			
			MyUtils.openShareViaApps(MenuScreen.this, dynamicText);
			
		} else if (bannerAction.equalsIgnoreCase("INFO_DIALOG")){
			
			MyUtils.showMsgDialog(MenuScreen.this, dynamicText);
			
		} else if (bannerAction.equalsIgnoreCase("RATING")){
			MyUtils.showRateDialog(MenuScreen.this);
			
		} else if (bannerAction.equalsIgnoreCase("WEBVIEW")){
		
			// WEBVIEW opens the in-app browser with an empty title, while WEBBROWSER below hands
			// the URL to an external viewer.
			Intent i = new Intent(MenuScreen.this, BrowserScreen.class);
			i.putExtra("url", dynamicText);
			i.putExtra("title", "");
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("WEBBROWSER")){
			
			Intent i = new Intent(Intent.ACTION_VIEW,
			         Uri.parse(dynamicText));
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("BOOK_TICKET")){
			
			bookBtnClick();
			
		} else if(bannerAction.equalsIgnoreCase("CANCEL_TICKET")){
			
			cancelBtnClick();
			
		} else if(bannerAction.equalsIgnoreCase("PNR")){
			
			Intent i = new Intent(MenuScreen.this, RailYatra.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("IRCTC_REGISTER")){
			
			Intent i = new Intent(MenuScreen.this, NewUserReg.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("SPOT_THE_TRAIN")){
			
			Editor edit = pref.edit();
			edit.putString("traininfo", "spot");
			edit.commit();
			
			Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("ARRIVAL_DEPARTURE")){
			
			Editor edit = pref.edit();
			edit.putString("traininfo", "arriv");
			edit.commit();
			
			Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("SEAT_AVAILABILITY")){
			
			Editor edit = pref.edit();
			edit.putString("journey", "seat");
			edit.commit();
			
			Intent i = new Intent(MenuScreen.this, FindTrains.class);
			i.putExtra("find", "bystation");
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("TIME_TABLE")){
			
			Editor edit = pref.edit();
			edit.putString("traininfo", "time");
			edit.commit();
			
			Intent i = new Intent(MenuScreen.this, TrainTimeTable.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("TRAIN_FARE")){
			
			Editor edit = pref.edit();
			edit.putString("journey", "fare");
			edit.commit();
			
			Intent i = new Intent(MenuScreen.this, FindTrains.class);
			i.putExtra("find", "bytrain");
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("DESTINATION_ALERT")){
			
			Intent i = new Intent(MenuScreen.this, DestinationAlertScreen.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("MEAL_BOOKING")){
			
			Intent i = new Intent(MenuScreen.this, MealBookingScreen.class);
			startActivity(i);
			
		} else if(bannerAction.equalsIgnoreCase("CALL_139")){
			
			callBtnClick();
			
		} else if(bannerAction.equalsIgnoreCase("HELP")){
			
			HelpDialogMenu dailog = new HelpDialogMenu();
			dailog.showDialog(MenuScreen.this);
			
		}
		
	}
    
    
/**
 * Blocks booking in fixed windows by device local time. Outside those windows, first-time users go
 * through a one-off registration notice and everyone else goes to BookingDetails.
 */
private void bookBtnClick(){		
		
		Calendar c = Calendar.getInstance();
		
		// && binds tighter than ||, so the test below means five windows: 08:00–08:29,
		// 10:00–10:29, 11:00–11:29, 23:30–23:59 and 00:00–00:29. For example, 10:15 matches the
		// second window and shows the alert, while 10:45 matches none and goes on to the
		// registration check.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		System.out.println("......"+hour+"......."+min);
		
		// Booking is not allowed during these time windows
		if(hour == 8 && min>=00 && min<30 || hour == 10 && min>=00 && min<30 || hour == 11 && min>=00 && min<30 || hour>=23 && min>=30 
				|| hour == 00 && min<30){
			
			System.out.println("book button inside if in time limit");
			String message = getString(R.string.book_time_limit_txt);
			showTimeAlert(MenuScreen.this, message);
			
		} else {
			
			// The flag is set before the notice opens, so the notice appears only on the first
			// allowed tap; because preferences persist, every later tap, even after a restart,
			// goes to BookingDetails.
			if(pref.getString("registered", "notreg").equalsIgnoreCase("notreg")){
				
				Editor edit = pref.edit();
				edit.putString("registered", "registered");
				edit.commit();
				
				Intent i = new Intent(MenuScreen.this, UserRegMessageScreen.class);
				startActivity(i);
			} else {
				
				Intent i = new Intent(MenuScreen.this, BookingDetails.class);
				startActivity(i);
			}
			
	}
		
}
	
	
	private void cancelBtnClick(){		
		
		Calendar c = Calendar.getInstance();
		
		// HOUR_OF_DAY runs 0 to 23, so the two clauses below cover 23:30–23:59 and 00:00–00:29;
		// for example, 00:10 shows the alert and 00:30 opens CancellationScreen.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		System.out.println("......"+hour+"......."+min);		
		
		// Cancellation is not allowed between 23:30 and 00:30
		if(hour>=23 && min>=30 || hour == 00 && min<30){
			
			System.out.println("cancel button inside if in time limit");
			String message = getString(R.string.cancel_time_limit_txt);
			showTimeAlert(MenuScreen.this, message);
			
		} else {
			
			System.out.println("cancel button inside else case");
			Intent i = new Intent(MenuScreen.this, CancellationScreen.class);
			startActivity(i);		
			
		}		
		
	}
	
	
	/**
	 * Asks for confirmation before calling; ACTION_CALL places the call with no further dialer
	 * step and needs the CALL_PHONE permission. The empty cancel listener only closes the dialog.
	 */
	private void callBtnClick(){		
		
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setMessage(getString(R.string.call_txt));
		d.setPositiveButton(getString(R.string.call_str), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				startActivity(new Intent(Intent.ACTION_CALL,  Uri.parse("tel:139")));
			}
		});
		d.setNegativeButton(getString(R.string.cancel_str), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		d.show();
	}
    
    /**
     * Posts device details to the message-board endpoint off the UI thread, then applies the JSON
     * reply on the UI thread: first the optional banner, then the version check.
     */
    private class BannerTask extends AsyncTask<Void, Void, String>{
		
		
		@Override
		protected String doInBackground(Void... params) {
			
			// Names and values are matched by index, so both arrays must keep the same length and
			// order; unfilled fields are sent as empty strings and mobileApp as "true".
			String param_names[] = {"handsetMake", "handsetModel", "mobileOs", "mobileAppVersion", "deviceId", "imei", "emailId", "mcc", "mnc", "cellId", "accuracy", "mobileApp", "mobileNumber", "latitude", "longitude", "uniqueId"};
			String param_values[] = {MyUtils.getDeviceMake(), 
					MyUtils.getDeviceModel(), 
					MyUtils.getMobileOS(), 
					MyUtils.getAppVersionCode(MenuScreen.this), 
					MyUtils.getAndroidId(MenuScreen.this),
					MyUtils.getIMEI(MenuScreen.this),
					MyUtils.getEmail(MenuScreen.this),				
					"",
					"",
					"",			
					"",
					"true",
					"",			
					"",
					"",
					""};
			
			String url_response = AppAsyncReqUtil.readHTTPPostResp("https://gcm.backend.example/irctcticketbooking/messageBoard", param_names, param_values);
			
			Log.d("Banner Response", url_response);
	        
	        return url_response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			
			try {
				
				// A reply equal to "ERROR" is ignored. A parse error, missing key or null result
				// throws inside this try and is only logged, so the menu simply shows no banner
				// and no update prompt.
				if(!result.equals("ERROR")){
					
					JSONObject job = new JSONObject(result);					
					
					// Any status other than ok is ignored.
					if(job.getString("status").equalsIgnoreCase("ok")){						
						
						// getString throws on a missing key, so all four banner keys must be
						// present even when showBanner is false.
						JSONObject payload = job.getJSONObject("payload");
						String showBanner = payload.getString("showBanner");
						String bannerTxt = payload.getString("bannerTxt");
						String bannerAction = payload.getString("bannerAction");
						String dynamicText = payload.getString("dynamicText");
						
						if(showBanner.equalsIgnoreCase("true")){
							
							handleBanner(bannerTxt, bannerAction, dynamicText);
						}
						
						// Format: version|dialog text|force update flag
						String newVersion = payload.getString("versionUpdate");
						
						// Example: "12|New features|false" gives version 12, dialog text New
						// features and no forced update. With an installed code of 10, 10 < 12, so
						// the optional dialog appears unless the user opted out. A value with
						// fewer than three fields throws, and the catch below absorbs it.
						String version = newVersion.split("\\|")[0].trim();
						String updateDialogText = newVersion.split("\\|")[1].trim();
						String forceUpdate = newVersion.split("\\|")[2].trim();
						
						// Both version strings must parse as integers; a non-numeric one throws
						// and skips the prompt.
						int currenVer = Integer.parseInt(MyUtils.getAppVersionCode(MenuScreen.this));
						if(currenVer < Integer.parseInt(version)){
							
							//HERE WE HAVE NEW UPDATE
							
							if(forceUpdate.equalsIgnoreCase("true")){
								// A forced update ignores the user's do-not-show choice.
								showForceUpdateDialog(updateDialogText);		
							} else{
								
								// A missing key defaults to "true", so the optional dialog keeps
								// appearing until the checkbox writes "false".
								if(pref.getString("showUpdateDialog", "true").equalsIgnoreCase("true")){
									showUpdateDialog(updateDialogText);
								}								
							}												
						}						
						
					} 
					
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}
	
    
    /**
     * Optional update prompt that back and outside touches cannot close, so only Update or Cancel
     * dismiss it. The checkbox writes showUpdateDialog on every change, so unticking it before
     * closing restores the default.
     */
    private void showUpdateDialog(String message){
    	
    	final Dialog updateAppDialog = new Dialog(MenuScreen.this);
    	updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	updateAppDialog.setContentView(R.layout.dialog_update_app);
    	try {
			updateAppDialog.setCancelable(false);
			updateAppDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	Button updateBtn = (Button) updateAppDialog.findViewById(R.id.btn_update_app);
    	Button cancelBtn = (Button) updateAppDialog.findViewById(R.id.btn_cancel);
    	CheckBox doNotShowChkBox = (CheckBox) updateAppDialog.findViewById(R.id.cb_do_not_show);
    	
    	TextView updateDialogTextView = (TextView) updateAppDialog.findViewById(R.id.updateDialogTextView);
    	updateDialogTextView.setText(message);
    	
    	updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Tries the store app first and the web page if no activity handles market: URIs;
				// the dialog closes either way.
				final String appPackageName = MenuScreen.this.getPackageName();
				try {
					MenuScreen.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					MenuScreen.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				
				updateAppDialog.dismiss();
			}
		});
    	
    	cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateAppDialog.dismiss();
			}
		});
    	
    	doNotShowChkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
				// arg1 is the new checked state.
				if(arg1){
					
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("showUpdateDialog", "false");
					edit.commit();
					
				} else{
					
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("showUpdateDialog", "true");
					edit.commit();
					
				}
				
			}
		});
		
		// A failure to show, such as a window token error when the activity is finishing as the
		// reply arrives, is swallowed silently.
		try {
			updateAppDialog.show();
		} catch (Exception e) {
		}   	
		
    }
    
    
    /**
     * Forced variant with no cancel button that cannot be cancelled, so Update is the only way
     * out, and it also finishes this activity. While the installed version stays behind, the
     * prompt returns each time the activity is created.
     */
    private void showForceUpdateDialog(String message){
    	
    	final Dialog updateAppDialog = new Dialog(MenuScreen.this);
    	updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	updateAppDialog.setContentView(R.layout.dialog_force_update_app);
    	try {
			updateAppDialog.setCancelable(false);
			updateAppDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	Button updateBtn = (Button) updateAppDialog.findViewById(R.id.btn_update_app);
    	
    	TextView updateDialogTextView = (TextView) updateAppDialog.findViewById(R.id.updateDialogTextView);
    	updateDialogTextView.setText(message);
    	
    	updateBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				final String appPackageName = MenuScreen.this.getPackageName();
				try {
					MenuScreen.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					MenuScreen.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				
				updateAppDialog.dismiss();
				
				MenuScreen.this.finish();
			}
		});
    	
		
		try {
			updateAppDialog.show();
		} catch (Exception e) {
		}   	
		
    }
    
    /**
     * Runs instead of onCreate when an intent reaches an existing instance; setIntent makes
     * getIntent return the new intent so its dialogtext extra is read.
     */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		Log.d("IRCTCTicketBooking", "onNewIntent.........");
		
		try {
			
			String dialogTxt = getIntent().getStringExtra("dialogtext");
			
			if(dialogTxt!=null){
				MyUtils.showMsgDialog(MenuScreen.this, dialogTxt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}  
    
    /**
     * Fetches a text reply, then downloads two images when its flag is not "0" and records the
     * outcome under the "banner" pref.
     */
    private class DownloadBanner extends AsyncTask<Void, Void, Bitmap[]>{
		
		@Override
		protected Bitmap[] doInBackground(Void... params) {
			String url_response = hitURL("http://203.0.113.10/appsapi/resources/html/bannerserve.html");			
	        
			System.out.println("res..............."+url_response);
			
			 // Response format: flag#imageUrl1#imageUrl2
			 Bitmap bmp[] = new Bitmap[2];
			 // Without a # in the reply, the array stays two nulls and the banner pref is left
			 // unchanged.
			 if(url_response.contains("#")){
				String  res[] = url_response.split("#");
				 
				 // Example: "1#u1#u2" stores "show" and downloads both images; "0#u1#u2" stores
				 // "dontshow" with no downloads.
				 if(!res[0].equalsIgnoreCase("0")){
					 bmp[0] = getImage(res[1]);
					 bmp[1] = getImage(res[2]);
					Editor edit = pref.edit();
					edit.putString("banner", "show");								
					edit.commit();
				} else{
					
					Editor edit = pref.edit();
					edit.putString("banner", "dontshow");
					edit.commit();
				}
			 }
			 
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap[] result) {
			super.onPostExecute(result);
			
			// bmp is always allocated, so result is never null here; its entries are null when
			// downloads failed or were skipped.
			if(result != null){
				
				System.out.println("in if..................................."+result.length);
				
				BitmapDrawable frame1 = new BitmapDrawable(getResources(), result[0]);
				BitmapDrawable frame2 = new BitmapDrawable(getResources(), result[1]);
				
				AnimationDrawable animation = new AnimationDrawable();
				animation.addFrame(frame1, 1000);
				animation.addFrame(frame2, 1000);
				animation.setOneShot(false);
				animation.start();
			}
			
		}
		
		/**
		 * Reads the whole body one byte at a time into a StringBuilder. Every failure is logged,
		 * and whatever was read so far, possibly an empty string, is returned.
		 */
		private String hitURL(String url) {
			System.out.println("url......." + url);
			InputStream in = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);

			int i;
			StringBuilder sb = new StringBuilder();

			try {
				HttpResponse response = httpclient.execute(request);
				HttpEntity en = response.getEntity(); 
				in = en.getContent();
				while ((i = in.read()) != -1) {
					sb.append((char) i);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {

					}
				}
			}

			return sb.toString();
		}
		
		/**
		 * Downloads and decodes one image; a bad URL, network error or undecodable body leaves the
		 * result null. BufferedHttpEntity holds the whole body in memory before decoding.
		 */
		private Bitmap getImage(String str)
        {
        	 Bitmap bitmap = null;
             System.out.println("image url.........."+str);
             try {
                  URL imageurl = new URL(str);  
                  HttpGet httpRequest = null;
                  try {
                	  // If toURI fails, httpRequest stays null, execute throws, and the outer
                	  // catch returns a null bitmap.
                	  httpRequest = new HttpGet(imageurl.toURI());
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} 
                  HttpClient httpclient = new DefaultHttpClient();
                  HttpResponse response = httpclient.execute(httpRequest);
                  HttpEntity entity = response.getEntity();
                  BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                  InputStream instream = bufHttpEntity.getContent();
                  bitmap = BitmapFactory.decodeStream(instream);
                  System.out.println("image downloaded in 1......................");

             } catch (Exception e) {
                  e.printStackTrace();
             }

        return bitmap;
        }
		
	}

}
