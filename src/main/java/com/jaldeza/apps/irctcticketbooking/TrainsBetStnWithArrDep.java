/*
 * Shows the trains found between two stations, with departure and arrival times, in a list the
 * user can pick one row from. Train numbers, names, times and station codes arrive from the
 * launching Intent as parallel string lists, where index i in each list describes the same train.
 * onCreate looks up a display name for each source and destination code through MyDatabaseManager
 * once, before the adapter is attached, so getView only reads the lists by position. Tapping a row
 * sends its position back as the activity result and closes the screen with a slide animation.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainsBetStnWithArrDep extends Activity {
	
	/**
	 * Parallel lists: index i in every list belongs to row i, so all of them must be at least as
	 * long as train_no_alist, which sets the row count.
	 */
	ArrayList<String> source_stn_name_alist,dest_stn_name_alist,source_stn_code_alist,dest_stn_code_alist,arr_alist,dep_alist;
	ArrayList<String> train_no_alist,train_name_alist;
	ListView lv;
	/**
	 * Passed to setResult as the result code, so the caller tells a picked row apart from a back
	 * press by this value.
	 */
	int TRAIN_LIST_REQ_CODE = 1000;
	MyDatabaseManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trains_bet_stn_with_arr_dep);
		
		// Opened only for the name lookups below and closed again before the list is shown.
		dbManager = new MyDatabaseManager(TrainsBetStnWithArrDep.this);

		lv = (ListView)findViewById(R.id.listView1);
		
		train_no_alist = new ArrayList<String>();
		train_name_alist = new ArrayList<String>();
		arr_alist = new ArrayList<String>();
		dep_alist = new ArrayList<String>();
		source_stn_code_alist = new ArrayList<String>();
		dest_stn_code_alist = new ArrayList<String>();
		source_stn_name_alist = new ArrayList<String>();
		dest_stn_name_alist = new ArrayList<String>();
		
		// These assignments replace the empty lists created above with the lists carried by the
		// Intent.
		train_no_alist = getIntent().getStringArrayListExtra("train_no_alist");
		train_name_alist = getIntent().getStringArrayListExtra("train_name_alist");
		arr_alist = getIntent().getStringArrayListExtra("arr_alist");
		dep_alist = getIntent().getStringArrayListExtra("dep_alist");
		source_stn_code_alist = getIntent().getStringArrayListExtra("source_stn_code_alist");
		dest_stn_code_alist = getIntent().getStringArrayListExtra("dest_stn_code_alist");
		
		Cursor c;
		dbManager.open();
		
		// Source and destination names are looked up in the same pass so they stay in train order.
		// A code with no matching row adds the code itself, so the name lists always line up.
		for(int i = 0;i<source_stn_code_alist.size();i++){
			
			// Column 0 of the returned cursor holds the station name. Each cursor is closed right
			// after use, so only one is open at a time.
			c = dbManager.getStationNameFromCode(source_stn_code_alist.get(i));
			if(c.moveToFirst()){
				
				source_stn_name_alist.add(c.getString(0));
			}
			else{
				source_stn_name_alist.add(source_stn_code_alist.get(i));
			}
			c.close();
			
			c = dbManager.getStationNameFromCode(dest_stn_code_alist.get(i));
			if(c.moveToFirst()){
				
				dest_stn_name_alist.add(c.getString(0));
			}
			else{
				dest_stn_name_alist.add(dest_stn_code_alist.get(i));
			}
			c.close();
		}
		
		// The database is not needed after this point, because the adapter reads only the
		// in-memory name lists.
		dbManager.close();
		
		// ItemClick Event
		
		lv.setAdapter(new CustomAdapter());
						
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent returnIntent = new Intent();
				
				// The row position is also the index into the caller's own parallel lists, so the
				// caller can find the chosen train without any more data.
				returnIntent.putExtra("position", position);
				
				setResult(TRAIN_LIST_REQ_CODE,returnIntent);
				
				finish();
				// Called after finish so the slide animation applies to leaving this screen.
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);

			}
		});

	}

	
	/**
	 * Closes without calling setResult, so the caller gets the default canceled result and no
	 * position.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
	}




	private class CustomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Row count comes from train_no_alist, and every other list is read at the same index.
			return train_no_alist.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so click handling relies only on the
			// position argument.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			ViewHolder holder;			
						
			// Inflates and caches the row's TextViews only when there is no recycled view to
			// reuse. Otherwise the holder stored in the tag is reused.
			if(v == null){
				
			
				v = getLayoutInflater().inflate(R.layout.custom_train_bet_stn_with_arr_dep,null);			
				
				holder = new ViewHolder();
				
				holder.train_no_txt = (TextView)v.findViewById(R.id.train_no_txt);
				holder.train_name_txt = (TextView)v.findViewById(R.id.train_name_txt);
				holder.station_txt = (TextView)v.findViewById(R.id.station_txt);
				holder.departure_time_txt = (TextView)v.findViewById(R.id.departure_time_txt);
				holder.arrival_time_txt = (TextView)v.findViewById(R.id.arrival_time_txt);
				
				v.setTag(holder);
			}
			else{
				
				holder = (ViewHolder) v.getTag();
			}
			
			holder.train_no_txt.setText(train_no_alist.get(position));
			holder.train_name_txt.setText(train_name_alist.get(position));
			// Shows the two resolved names joined by a dash, for example "A - B" for source name A
			// and destination name B.
			holder.station_txt.setText(source_stn_name_alist.get(position)+" - "+dest_stn_name_alist.get(position));
			holder.departure_time_txt.setText(dep_alist.get(position));
			holder.arrival_time_txt.setText(arr_alist.get(position));
			
			return v;
		}
		
	}
		
		/**
		 * Keeps the five TextViews of one row so recycled rows skip repeated findViewById calls.
		 */
		public static class ViewHolder{
			
			public TextView train_no_txt;
			public TextView train_name_txt;
			public TextView station_txt;
			public TextView departure_time_txt;
			public TextView arrival_time_txt;
			
			
			
		}
		

}
