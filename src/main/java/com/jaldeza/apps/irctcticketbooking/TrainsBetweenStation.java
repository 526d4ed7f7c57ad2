/*
 * Lists the trains running between two stations and opens the fare screen for whichever train the
 * user taps. Station names and codes, train names and numbers, and arrival and departure times all
 * come from the launching Intent as parallel lists indexed by row. When train_name_alist is empty,
 * a message layout is shown in place of the list. One Intent aimed at TrainFare is created in
 * onCreate and reused for every tap. Each tap overwrites the same extra keys, so no value from an
 * earlier tap carries over. onStart and onStop report the screen to EasyTracker.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

public class TrainsBetweenStation extends Activity {
	
	/**
	 * Created once in onCreate and refilled on each row tap before startActivity. Every key is
	 * written on every tap, so a new selection fully replaces the last one.
	 */
	Intent intent;
	static Calendar cal;
	ProgressDialog dialog;
	ArrayList<String> source_stn_name_alist,dest_stn_name_alist,source_stn_code_alist,dest_stn_code_alist,arr_alist,dep_alist;
	ArrayList<String> train_no_alist,train_name_alist;
	ListView lv;
	String train_name,train_no;
	String buttonOption = "";
	private String days_of_run_str;
	private String scheduled_date_str,scheduled_source_time_str,scheduled_dest_time_str,arriv_or_depart;
	int position,days_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainsbetweenstation);		
		
		position=0;
		days_count=0;
		
		days_of_run_str = new String();
		scheduled_date_str = new String();
		scheduled_source_time_str = new String();
		scheduled_dest_time_str = new String();
		arriv_or_depart = new String();
		source_stn_code_alist = new ArrayList<String>();		
		source_stn_name_alist = new ArrayList<String>();
		dest_stn_code_alist = new ArrayList<String>();
		dest_stn_name_alist = new ArrayList<String>();
		arr_alist = new ArrayList<String>();
		dep_alist = new ArrayList<String>();
		
		// These replace the empty lists created just above with the Intent's lists, and every list
		// is later read at the same row index.
		source_stn_code_alist = getIntent().getStringArrayListExtra("source_stn_code_alist");
		source_stn_name_alist = getIntent().getStringArrayListExtra("source_stn_name_alist");
		dest_stn_code_alist = getIntent().getStringArrayListExtra("dest_stn_code_alist");
		dest_stn_name_alist = getIntent().getStringArrayListExtra("dest_stn_name_alist");		
		arr_alist = getIntent().getStringArrayListExtra("arr_alist");
		dep_alist = getIntent().getStringArrayListExtra("dep_alist");
		
		train_name_alist = new ArrayList<String>();
		train_no_alist = new ArrayList<String>();			
		train_name_alist = getIntent().getStringArrayListExtra("train_name_alist");
		train_no_alist =  getIntent().getStringArrayListExtra("train_no_alist");
		
		intent = new Intent(TrainsBetweenStation.this,TrainFare.class);
		
		lv = (ListView)findViewById(R.id.listView1);
		
		// Checks train_name_alist because getCount also uses it, so an empty list here means the
		// adapter would show no rows.
		if(train_name_alist.size() == 0){
			
			// linearLayout4 is the empty-result view. Hiding the list keeps the two from showing
			// at the same time.
			LinearLayout l = (LinearLayout)findViewById(R.id.linearLayout4);
			l.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
		else{		
			
			train_name = new String();
			train_no = new String();
			
			lv.setAdapter(new CustomAdapter());
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
					
					train_name = train_name_alist.get(position);
					train_no = train_no_alist.get(position);
					// Qualified with the class name because the listener parameter of the same
					// name hides the field.
					TrainsBetweenStation.this.position = position;
								
					// The source and destination sent are taken from the tapped row, so each train
					// can carry its own pair of stations.
					intent.putExtra("source_stn_str", source_stn_name_alist.get(position));
					intent.putExtra("source_stn_code_str", source_stn_code_alist.get(position));
					intent.putExtra("destination_stn_str", dest_stn_name_alist.get(position));
					intent.putExtra("destination_stn_code_str", dest_stn_code_alist.get(position));			

					intent.putExtra("train_name", train_name);
					intent.putExtra("train_no", train_no);
					// The schedule-related keys are sent as empty strings, so the keys are always
					// present in the extras, but they hold no schedule data from this screen.
					intent.putExtra("days_of_run_str", "");
					intent.putExtra("scheduled_source_time_str", "");
					intent.putExtra("scheduled_dest_time_str", "");
					
					startActivity(intent);			
					
				}
			});
		}
			

	}
	
	/**
	 * Returns true only when the mobile or the Wi-Fi network info is non-null and in the CONNECTED
	 * state. Any other case, including both being null, returns false.
	 */
	private boolean checkConnection(Context ctx){
		
	boolean connected = false;
	
    ConnectivityManager conMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    if ((conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
    	(conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)){
    	
    	connected = true;
    }
	
	return connected;
	}
	
	@Override
	public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so that EasyTracker counts this screen's visible
        // time.
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	private class CustomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count matches the emptiness check in onCreate, and every other list is read at
			// the same index.
			return train_name_alist.size();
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
			
			// Inflates a new row on every call without reusing convertView. Passing parent with
			// false takes the parent's layout params without attaching the row.
			View v = getLayoutInflater().inflate(R.layout.custom_train_between_station_list, parent, false);
	
			TextView train_name,train_no;
			
			train_name = (TextView)v.findViewById(R.id.train_name_txt);
			train_no = (TextView)v.findViewById(R.id.train_no_txt);
			
			train_name.setText(train_name_alist.get(position));
			train_no.setText(train_no_alist.get(position));
			
			TextView station_txt = (TextView)v.findViewById(R.id.station_txt);
			// Builds "source, lowercased from_txt resource, destination" with single spaces
			// between the parts.
			station_txt.setText(source_stn_name_alist.get(position)+" "+getString(R.string.from_txt).toLowerCase()+" "+dest_stn_name_alist.get(position));
			TextView departure_time_txt = (TextView)v.findViewById(R.id.departure_time_txt);
			TextView arrival_time_txt = (TextView)v.findViewById(R.id.arrival_time_txt);
			
			// The departure and arrival times are shown as the strings supplied in the Intent,
			// with no parsing or formatting.
			departure_time_txt.setText(dep_alist.get(position));
			arrival_time_txt.setText(arr_alist.get(position));
		
			return v;
		}
		
	}



}
